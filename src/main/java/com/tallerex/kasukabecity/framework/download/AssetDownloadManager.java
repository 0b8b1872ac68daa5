/*
 * Entry point for the asset pipeline. validate fetches the server's asset list and compares it
 * with local files; download fetches listed assets one after another; decomporess unpacks them on
 * a background thread; load hands over to AssetLoader2. Downloader, validator and decompressor all
 * build paths through the helpers here: root, then asset type, client version and asset version.
 * Changing that layout in one place therefore affects every stage. Outcomes reach callers only
 * through the nested callback interfaces.
 */
package com.tallerex.kasukabecity.framework.download;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.api.asset.model.AssetInfo;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.RootStage;

import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * アセットのダウンロード
 * 
 */
public class AssetDownloadManager {

    /**
     * Name of the directory appended to the platform base directory.
     */
    public static final String ROOT = "assets";

    /**
     * リソースのサイズ
     */
    public interface Resolution {
        /**
         * Codes sent as the request's resolutionType. AssetValidator chooses only ETC2_MIDDLE,
         * CIM_LOW or ETC2_HIGH.
         */
        static int CIM_HIGH = 1;
        static int CIM_LOW = 2;
        static int PVRTC_HIGH = 3;
        static int ETC2_HIGH = 4;
        static int ETC2_MIDDLE = 5;
    }

    /**
     * The integers match AssetInfo.assetType. The constant names double as directory names and
     * atlas file prefixes, so renaming one changes where its files are stored.
     */
    public enum AssetType {
        none(0),
        deco(1),
        chara(2),
        chara_ui(3),
        bgdeco(4),
        social_icon(5),
        raid_chara(6),
        raid_charaicon(7),
        deco_custom(8),
        /** カットイン */
        cutin(9),
        raid32(10),
        /** ガシャカーテン */
        gacha_curtain32(11);

        private AssetType(int value) {
            this.value = value;
        }

        /**
         * 整数値を AssetType に。見つからなければ none を返す。
         */
        public static AssetType valueOf(int value1) {
            // Linear search over all constants. An unknown code such as 99 yields none, so its
            // files go under a 'none' directory instead of failing.
            for (AssetType a : AssetType.values()) {
                if (a.value == value1) {
                    return a;
                }
            }
            return none;
        }

        final int value;
    }

    private AssetDownloadManager() {
    }

    /**
     * Delegates entirely to a new AssetLoader2.
     */
    public static void load(RootStage rootStage, Actor actor, AssetLoadCallback assetLoadCallback) {
        new AssetLoader2(rootStage, actor, assetLoadCallback).loadAll();
    }

    /**
     * サーバーから asset_info を取得して、ローカルのファイルと照合する。
     */
    public static void validate(RootStage rootStage, AssetValidateCallback assetValidateCallback) {
        new AssetValidator(assetValidateCallback).fetchAssetInfo(rootStage);
    }

    public static void download(final RootStage rootStage, Array<AssetInfo> assetInfoList,
            AssetDownloadCallback assetDownloadCallback) {
        FileHandle root = getRootDirectory(rootStage);

        // 更新対象の asset_type を DL 前に全部削除する。
        for (AssetInfo assetInfo : assetInfoList) {
            AssetType assetType = AssetType.valueOf(assetInfo.assetType);

            // The whole type directory is removed, including files of other client and asset
            // versions of that type.
            FileHandle targetDir = getAssetTypeDirectory(root, assetType);
            Logger.debug("Delete " + targetDir.path());
            targetDir.deleteDirectory();
        }

        // The list is passed both as the queue and as the total for progress. It must not be
        // empty, because AssetDownloader removes its first element in the constructor.
        new AssetDownloader(assetInfoList, assetInfoList, root, rootStage, assetDownloadCallback).download();
    }

    /**
     * Returns at once. Work runs on a new thread, so every decompress callback arrives off the
     * calling thread.
     */
    public static void decomporess(RootStage rootStage, Actor returnActor, Array<AssetInfo> assetInfoList,
            AssetDecompressCallback assetDecompressCallback) {
        new AsynchronusAssetDecompresser(rootStage, assetInfoList, assetDecompressCallback).decompressAll();
    }

    /**
     * @return 差分 DL した結果保存するディレクトリ・ルート。
     */
    public static FileHandle getRootDirectory(RootStage rootStage) {
        FileHandle parent = null;
        // iOS stores assets under the environment's cache directory. Every other platform uses
        // local storage.
        switch (Gdx.app.getType()) {
        case iOS:
            parent = rootStage.environment.getCacheDirectory();
            break;
        case Android:
            // Fall through
        case Desktop:
            // Fall through
        case HeadlessDesktop:
            // Fall through
        default:
            parent = Gdx.files.local("");
            // Re-wraps the local root as an absolute handle, so children resolve to absolute file
            // paths.
            parent = Gdx.files.absolute(parent.file().getPath());
            break;
        }
        return parent.child(ROOT);
    }

    /**
     * ルートディレクトリ上の asset タイプごとのディレクトリ
     */
    private static FileHandle getAssetTypeDirectory(FileHandle root, AssetType assetType) {
        return root.child(assetType.name());
    }

    /**
     * {root}/deco/202/v10001
     */
    public static FileHandle getAssetDirectory(FileHandle root, AssetInfo assetInfo) {
        AssetType assetType = AssetType.valueOf(assetInfo.assetType);
        return getAssetTypeDirectory(root, assetType).child(assetInfo.clientVersion).child("v" + assetInfo.assetVersion);
    }

    /**
     * DL した時点のファイル名は .dat という名前にしておく。
     */
    public static FileHandle getDownloadFile(FileHandle root, AssetInfo assetInfo) {
        // e.g. fileName 'abc' gives {root}/deco/202/v10001/abc.dat.
        return getAssetDirectory(root, assetInfo).child(assetInfo.fileName + ".dat");
    }

    /**
     * atlas の .dat は .dat2 に改名する。
     */
    public static FileHandle getAtlasFile(FileHandle root, AssetInfo assetInfo) {
        AssetType assetType = AssetType.valueOf(assetInfo.assetType);
        // e.g. type chara gives chara.txt.dat2. AssetDecompresser checks for this file to detect
        // an unpacked asset.
        return getAssetDirectory(root, assetInfo).child(assetType.name() + ".txt.dat2");
    }

    /**
     * Two hex characters make one byte; e.g. "0aff" gives {0x0a, (byte)0xff}. An odd length reads
     * past the end and throws. A non-hex character counts as digit -1 and produces a wrong byte
     * rather than an error.
     */
    static byte[] hexStringToBytes(String hexString) {
        int len = hexString.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4) + Character.digit(hexString.charAt(i + 1),
                    16));
        }
        return data;
    }

    /**
     * Streams the file through an MD5 digest. On any failure it returns an empty array, which
     * cannot equal a 16-byte expected hash, so callers then treat the file as broken.
     */
    static byte[] getHash(FileHandle fileHandle) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            Logger.debug("Failed to get MD5 MessageDigest.", e);
            return new byte[] {};
        }
        int bufferSize = 8192;
        byte buffer[] = new byte[bufferSize];
        try {
            DigestInputStream dis = new DigestInputStream(fileHandle.read(bufferSize), digest);
            try {
                // Bytes are discarded here; reading through DigestInputStream is what updates the
                // digest.
                while (dis.read(buffer) != -1) {
                    // read all
                }
            } finally {
                dis.close();
            }
        } catch (IOException e) {
            Logger.debug("Failed to get hash.", e);
            return new byte[] {};
        }
        return digest.digest();
    }

    public interface AssetDownloadCallback {
        /**
         * @param progress 0～1
         */
        void inProgress(float progress);

        /**
         * Called only after the last file's hash has matched.
         */
        void onComplete();

        /**
         * Called on an HTTP failure or a checksum mismatch. Files after the failed one are not
         * fetched.
         */
        void onFailure();
    }

    public interface AssetValidateCallback {
        void onValid();

        /**
         * Receives only the assets whose .dat file is missing or has a wrong hash.
         */
        void onInvalid(Array<AssetInfo> assetInfoList);

        void onFailure();
    }

    public interface AssetLoadCallback {
        void onComplete();

        void onFailure();
    }

    /**
     * AsynchronusAssetDecompresser calls these methods from its worker thread.
     */
    public interface AssetDecompressCallback {
        /**
         * @param progress 0-1
         */
        void inProgress(float progress);

        void onComplete();

        void onFailure();
    }
}
