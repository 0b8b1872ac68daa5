/*
 * Unpacks downloaded assets on one background thread and reports progress as a share of compressed
 * bytes. The constructor sums AssetInfo.fileSize as the total. Each entry AssetDecompresser writes
 * adds its compressed size to a running count, and that count divided by the total goes to
 * inProgress. Every callback runs on the worker thread. The first IOException stops the loop with
 * onFailure.
 */
package com.tallerex.kasukabecity.framework.download;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.api.asset.model.AssetInfo;
import com.tallerex.kasukabecity.framework.RootStage;

import java.io.IOException;

/**
 * 非同期でアセットファイルの展開処理をする
 * 
 */
public class AsynchronusAssetDecompresser {
    final Array<AssetInfo> assetInfoList;
    final FileHandle rootDir;
    /**
     * 全圧縮ファイルサイズ
     */
    final float totalOfAllCompressedFileSize;
    /**
     * 展開済みのファイルサイズ
     */
    float alreadyDecompressedFileSize;
    /**
     * コールバック
     */
    final AssetDownloadManager.AssetDecompressCallback callback;

    public AsynchronusAssetDecompresser(RootStage rootStage, Array<AssetInfo> assetInfoList,
            AssetDownloadManager.AssetDecompressCallback callback) {
        this.assetInfoList = assetInfoList;
        this.callback = callback;
        rootDir = AssetDownloadManager.getRootDirectory(rootStage);
        // The total counts whole archive sizes, while progress adds per-entry compressed sizes.
        // The ratio therefore approximates, and assets skipped as already unpacked add nothing.
        totalOfAllCompressedFileSize = calcTotalDecompressedFileSize(assetInfoList);
        alreadyDecompressedFileSize = 0;
    }

    /**
     * 全圧縮ファイルのサイズを計算する
     * 
     * @return 全圧縮ファイルのサイズ
     */
    private static float calcTotalDecompressedFileSize(Array<AssetInfo> assetInfoList) {
        float totalOfAllCompressedFileSize = 0;
        for (AssetInfo assetInfo : assetInfoList) {
            totalOfAllCompressedFileSize += assetInfo.fileSize;
        }
        return totalOfAllCompressedFileSize;
    }

    /**
     * 全アセットファイル展開
     */
    public void decompressAll() {
        new Thread() {
            public void run() {
                try {
                    for (AssetInfo assetInfo : assetInfoList) {
                        AssetDecompresser.decompress(assetInfo, rootDir, new AssetDecompresser.DecompressCallback() {
                            @Override
                            public void onWriteFile(float compressedFileSize) {
                                // 展開済サイズを算出
                                alreadyDecompressedFileSize += compressedFileSize;
                                // 現在の進捗率を算出
                                float finalProgress = alreadyDecompressedFileSize / totalOfAllCompressedFileSize;

                                // 進捗率を出力
                                callback.inProgress(finalProgress);
                            }
                        });
                    }
                    // Reached only after every asset has been unpacked or skipped without an
                    // IOException.
                    callback.onComplete();
                } catch (IOException e) {
                    callback.onFailure();
                }
            }
        }.start();
    }
}
