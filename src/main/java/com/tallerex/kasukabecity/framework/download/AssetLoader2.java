/*
 * Prepares downloaded texture atlases for the game. loadAll either hands off to a local debug
 * load, or decompresses the session's asset list on a new thread and then walks the list one entry
 * at a time through load. Each step removes the head entry and does one of three things: skips it
 * if the asset manager already holds its atlas, records its path without loading it for types
 * outside 1–6, or queues an encrypted atlas load and waits for it on the game thread before
 * continuing. The static TextureAtlasConstants fields are the shared state that receives each
 * atlas path. The callback ends the run with onComplete once the list is empty, or with onFailure
 * on a decompress or load error.
 */
package com.tallerex.kasukabecity.framework.download;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.api.asset.model.AssetInfo;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.ResourceManager;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.loaders.CryptoTextureAtlasLoader2;
import com.tallerex.kasukabecity.logic.DebugLogic;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Objects;

class AssetLoader2 {

    private final byte[] buffer = new byte[1024 * 4];
    private final RootStage rootStage;
    private final Actor actor;
    private final AssetDownloadManager.AssetLoadCallback callback;
    private final FileHandle rootDir;
    /**
     * loadStartTime is set only after decompression finishes, so the logged load time excludes
     * decompression; loadEndTime is set only when the list runs out.
     */
    long loadStartTime;
    long loadEndTime;

    public AssetLoader2(RootStage rootStage, Actor actor, AssetDownloadManager.AssetLoadCallback callback) {
        this.rootStage = rootStage;
        this.actor = actor;
        this.callback = callback;
        this.rootDir = AssetDownloadManager.getRootDirectory(rootStage);
    }

    void loadAll() {
        // In local-asset mode nothing is decompressed or decrypted; the debug loader queues the
        // assets and the waiter's onLoad reports completion.
        if (DebugLogic.isLocalAsset()) {
            DebugLogic.loadLocalAsset(rootStage.assetManager);
            ResourceManager.LoadingWaiter waiter = Objects.requireNonNull(ResourceManager.INSTANCE).new LoadingWaiter() {
                @Override
                public void onLoad() {
                    callback.onComplete();
                }
            };
            rootStage.environment.runGameThread(new Runnable() {
                @Override
                public void run() {
                    waiter.waitWith(actor);
                }
            });
            return;
        }

        // The list is copied because load consumes it by removing its head, which would otherwise
        // empty the session's own list.
        final Array<AssetInfo> assetInfoList = new Array<>(rootStage.gameData.sessionData.assetInfoList);

        // Decompression runs off the calling thread, and the first load call also runs on this
        // thread; later steps run from the waiter's onLoad callback.
        new Thread(){
            @Override
            public void run() {
                try {
                    AssetDecompresser.decompress(assetInfoList, AssetDownloadManager.getRootDirectory(rootStage));
                } catch (IOException e) {
                    Logger.debug("Failed to decompress.", e);
                    callback.onFailure();
                    return;
                }

                loadStartTime = System.currentTimeMillis();

                load(assetInfoList);
            }
        }.start();
    }

    /**
     * Handles one entry per call. It recurses directly for skipped entries and from the waiter's
     * onLoad for loaded ones, so each consecutive skipped entry adds one stack frame.
     */
    private void load(final Array<AssetInfo> loadList) {
        if (loadList.size == 0) {
            loadEndTime = System.currentTimeMillis();
            long loadTime = loadEndTime - loadStartTime;
            Logger.debug("download assets load Time: " + loadTime + "ms");
            callback.onComplete();
            return;
        }

        AssetInfo assetInfo = loadList.removeIndex(0);
        FileHandle atlasFile = AssetDownloadManager.getAtlasFile(rootDir, assetInfo);
        final String fileName = atlasFile.path();

        // Atlases the asset manager already holds are neither reloaded nor passed to the constants
        // update again.
        if (rootStage.assetManager.isLoaded(fileName, TextureAtlas.class)) {
            load(loadList);
            return;
        }

        final FileHandle assetRootDir = AssetDownloadManager.getAssetDirectory(rootDir, assetInfo);

        // For types outside 1–6 only the atlas path is recorded in the constants, and nothing is
        // queued in the asset manager here.
        if (isNotAlwaysLoadedAsset(assetInfo)) {
            updateTextureAtlasConstantsOf(assetRootDir, assetInfo, fileName);
            load(loadList);
            return;
        }

        CryptoTextureAtlasLoader2.CryptoTextureAtlasParameter2 param = new CryptoTextureAtlasLoader2.CryptoTextureAtlasParameter2();
        // Key and IV are the asset info strings encoded with the platform default charset, so for
        // non-ASCII text their byte lengths depend on that charset.
        param.key = assetInfo.secretKey.getBytes(Charset.defaultCharset());
        param.iv = assetInfo.iv.getBytes(Charset.defaultCharset());

        Logger.debug("Start loading " + atlasFile);
        rootStage.assetManager.load(fileName, TextureAtlas.class, param);

        ResourceManager.LoadingWaiter waiter = Objects.requireNonNull(ResourceManager.INSTANCE).new LoadingWaiter() {
            @Override
            public void onLoad() {
                updateTextureAtlasConstantsOf(assetRootDir, assetInfo, fileName);
                load(loadList);
            }

            @Override
            public void onError(Throwable t) {
                Logger.debug("Failed to load " + atlasFile, t);
                // On failure, every file in the atlas's directory is deleted except names ending
                // in .zip.dat, and the entries still left in the list are abandoned.
                for (FileHandle file : atlasFile.parent().list()) {
                    if (!file.name().endsWith(".zip.dat")) file.delete();
                }
                callback.onFailure();
            }
        };
        rootStage.environment.runGameThread(new Runnable() {
            @Override
            public void run() {
                waiter.waitWith(actor);
            }
        });
    }

    /**
     * Returns false, meaning load now, for types 1 through 6; for example, type 3 is loaded
     * immediately, while type 7 falls to default and returns true.
     */
    private boolean isNotAlwaysLoadedAsset(AssetInfo assetInfo) {
        switch (assetInfo.assetType) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                return false;
            default:
                return true;
        }
    }

    /**
     * Maps the asset type to its constant and stores the path there; types not listed leave every
     * constant unchanged. Where replaceAssetName is called, it must run before the assignment,
     * because it needs the old constant value as the name to replace.
     */
    static void updateTextureAtlasConstantsOf(FileHandle assetRootDir, AssetInfo assetInfo, String path) {
        switch (AssetDownloadManager.AssetType.valueOf(assetInfo.assetType)) {
            case deco:
                TextureAtlasConstants.DECO = path;
                break;
            case chara:
                TextureAtlasConstants.CHARA = path;
                break;
            case chara_ui:
                TextureAtlasConstants.CHARA_UI = path;
                break;
            case bgdeco:
                TextureAtlasConstants.BGDECO = path;
                break;
            case social_icon:
                TextureAtlasConstants.SOCIAL_ICON = path;
                break;
            case raid_chara:
                TextureAtlasConstants.RAID_CHARA = path;
                break;
            case raid_charaicon:
                ResourceManager.TextureAtlasSet.replaceAssetName(TextureAtlasConstants.RAID_CHARA_ICON, path);
                TextureAtlasConstants.RAID_CHARA_ICON = path;
                break;
            case deco_custom: {
                // The suffix follows the atlas path: a path ending ".txt.dat2" gives
                // "deco_custom-%d.txt.dat2", and any other path gives "deco_custom-%d.txt". The %d
                // is kept literally in the stored path.
                String suffix = path.endsWith(".txt.dat2") ? "txt.dat2" : "txt";
                TextureAtlasConstants.CUSTOM_HOUSE_IMAGE = assetRootDir.child("deco_custom-%d." + suffix).path();
                TextureAtlasConstants.CUSTOM_THUMB = assetRootDir.child("deco_custom_thumb." + suffix).path();
                break;
            }
            case cutin:
                ResourceManager.TextureAtlasSet.replaceAssetName(TextureAtlasConstants.CUT_IN, path);
                TextureAtlasConstants.CUT_IN = path;
                break;
            case raid32:
                ResourceManager.TextureAtlasSet.replaceAssetName(TextureAtlasConstants.RAID32, path);
                TextureAtlasConstants.RAID32 = path;
                break;
            case gacha_curtain32:
                ResourceManager.TextureAtlasSet.replaceAssetName(TextureAtlasConstants.GACHA_CURTAIN32, path);
                TextureAtlasConstants.GACHA_CURTAIN32 = path;
                break;
        }
    }
}
