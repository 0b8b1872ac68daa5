/*
 * Asks the server which assets the client should have and decides which are missing or corrupt
 * locally. fetchAssetInfo builds an AssetReq from the user code, app version and texture size,
 * then posts it. On success it switches to the game thread, stores the full list in session data
 * and checks each asset's .dat file by MD5. The callback gets onValid when every file matches, or
 * onInvalid with only the assets to download. A request failure gives onFailure.
 */
package com.tallerex.kasukabecity.framework.download;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.api.asset.Asset;
import com.tallerex.kasukabecity.api.asset.model.AssetInfo;
import com.tallerex.kasukabecity.api.asset.model.AssetReq;
import com.tallerex.kasukabecity.api.asset.model.AssetRes;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.RootStage;

import java.util.Arrays;

/**
 * サーバーから取得した情報とアセットのファイルを照合して、DL対象となるかならないかを判定する。
 * 
 */
class AssetValidator {
    private final AssetDownloadManager.AssetValidateCallback callback;

    AssetValidator(AssetDownloadManager.AssetValidateCallback assetValidateCallback) {
        this.callback = assetValidateCallback;
    }

    /**
     * サーバーからアセットのダウンロード対象を取得する。
     */
    void fetchAssetInfo(RootStage rootStage) {
        AssetReq assetReq = new AssetReq();
        assetReq.code = rootStage.gameData.coreData.code;
        assetReq.clientVersion = rootStage.environment.getAppVersion();
        // textureSize 2 maps to ETC2_MIDDLE and 3 to CIM_LOW. Any other value, including 1, maps
        // to ETC2_HIGH.
        switch (RootStage.textureSize) {
        case 2:
            assetReq.resolutionType = AssetDownloadManager.Resolution.ETC2_MIDDLE;
            break;
        case 3:
            assetReq.resolutionType = AssetDownloadManager.Resolution.CIM_LOW;
            break;
        default:
            assetReq.resolutionType = AssetDownloadManager.Resolution.ETC2_HIGH;
            break;
        }
        Asset asset = new Asset("https://api.example/c/user/assets", assetReq, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(final AssetRes assetRes) {
                super.onSuccess(assetRes);
                // Session data and callbacks are touched on the game thread rather than the thread
                // delivering the response.
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing first replaces the stored list, so repeated validations do not
                        // accumulate duplicates.
                        rootStage.gameData.sessionData.assetInfoList.clear();
                        rootStage.gameData.sessionData.assetInfoList.addAll(assetRes.assetList);
                        FileHandle root = AssetDownloadManager.getRootDirectory(rootStage);

                        // Capacity equals the response length, because at most every asset is
                        // added. Items are only added, so server order is kept.
                        Array<AssetInfo> downloadList = new Array(false, assetRes.assetList.length, AssetInfo.class);

                        for (AssetInfo assetInfo : assetRes.assetList) {
                            // Only the downloaded .dat archive is checked, not the unpacked .dat2
                            // files.
                            FileHandle fileHandle = AssetDownloadManager.getDownloadFile(root, assetInfo);
                            byte[] hashBytes = AssetDownloadManager.hexStringToBytes(assetInfo.hash);
                            if (mustDownload(fileHandle, hashBytes)) {
                                downloadList.add(assetInfo);
                            }
                        }

                        // An empty server list also ends in onValid.
                        if (downloadList.size == 0) {
                            Logger.debug("Nothing to download");
                            callback.onValid();
                        } else {
                            callback.onInvalid(downloadList);
                        }
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, byte[] contents) {
                super.onFailure(statusCode, contents);
                callback.onFailure();
            }
        };
        rootStage.connectionManager.post(asset);
    }

    /**
     * @return ファイルが存在しないか、ハッシュが一致しない場合は true
     */
    boolean mustDownload(FileHandle fileHandle, byte[] hashBytes) {
        // A missing file needs downloading without hashing.
        if (!fileHandle.exists()) {
            Logger.debug(fileHandle + " does not exist.");
            return true;
        }

        byte[] hash = AssetDownloadManager.getHash(fileHandle);
        if (Arrays.equals(hash, hashBytes)) {
            Logger.debug(fileHandle + " is valid.");
            return false;
        } else {
            Logger.debug(fileHandle + " is broken.");
            return true;
        }
    }
}
