/*
 * Downloads a queue of assets one at a time. Each instance takes the first asset as head and posts
 * a PartialDownloader for it. When the downloaded hash matches, it starts a new instance for the
 * remaining tail. downloadList stays the full original list along the whole chain, so progress
 * covers all files. A checksum mismatch or HTTP failure ends the chain with onFailure.
 */
package com.tallerex.kasukabecity.framework.download;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.api.PartialDownloader;
import com.tallerex.kasukabecity.api.asset.model.AssetInfo;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.RootStage;

import java.util.Arrays;

/**
 * アセットを先頭から順にダウンロードする。 この処理が終わったらこの AssetDownloaderインスタンスは捨てる。
 * 
 */
class AssetDownloader {
    /**
     * Full original list; only its size is used, as the total for progress.
     */
    final Array downloadList;
    final FileHandle root;
    final RootStage rootStage;
    final AssetInfo head;
    final AssetDownloadManager.AssetDownloadCallback callback;
    final Array<AssetInfo> tail;

    AssetDownloader(Array assetInfoList, Array downloadList, FileHandle root, RootStage rootStage,
            AssetDownloadManager.AssetDownloadCallback assetDownloadCallback) {
        this.downloadList = downloadList;
        this.root = root;
        this.rootStage = rootStage;
        this.callback = assetDownloadCallback;
        // Works on a copy, so removing the head never changes the caller's array. An empty list
        // throws here.
        Array<AssetInfo> tmp = new Array<AssetInfo>(assetInfoList);
        head = tmp.removeIndex(0);
        tail = tmp;
    }

    void download() {
        Logger.debug("Start download " + head.fileName + " from " + head.url);
        // e.g. 4 files with tail.size 2 means the head is file index 1 and one file is finished.
        // Each file is worth 0.25, so completeProgress is 0.25, and half of the head gives 0.375.
        final float finishedFileCount = downloadList.size - tail.size - 1;
        final float singleFileAllocation = 1f / downloadList.size;
        final float completeProgress = finishedFileCount * singleFileAllocation;

        FileHandle comeHere = AssetDownloadManager.getDownloadFile(root, head);
        FileHandle tmpDir = rootStage.environment.getCacheDirectory();
        PartialDownloader partialDownloader = new PartialDownloader(head.url, head.fileSize, comeHere, tmpDir) {

            /**
             * DL 完了したときに呼ばれる。このタイミングでハッシュ値を照合する。
             */
            @Override
            public void onComplete(long contentLength, byte[] calcHash) {
                // Compares raw MD5 bytes with the server's hex hash. The file is already on disk
                // but the chain stops here.
                if (!Arrays.equals(AssetDownloadManager.hexStringToBytes(head.hash), calcHash)) {
                    Logger.debug("Failed checksum");
                    callback.onFailure();
                    return;
                }

                // 残りがあれば次のファイルをダウンロードする
                if (tail.size == 0) {
                    callback.onComplete();
                } else {
                    // A fresh instance takes the next head; this instance is not reused.
                    new AssetDownloader(tail, downloadList, root, rootStage, callback).download();
                }
            }

            @Override
            public void inProgress(long downloadedFileSize, long totalFileSize) {
                // Reports 0 for this file while the total size is unknown or zero, instead of
                // dividing by it.
                float currentFileProgress = (totalFileSize > 0) ? ((float) downloadedFileSize / (float) totalFileSize) : 0;
                float finalProgress = completeProgress + singleFileAllocation * currentFileProgress;
                callback.inProgress(finalProgress);
            }

            @Override
            public void onFailure(int statusCode, byte[] contents) {
                callback.onFailure();
            }
        };
        rootStage.connectionManager.post(partialDownloader);
    }
}
