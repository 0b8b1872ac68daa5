/*
 * Tracks the progress and completion of fetching and then unpacking one list of assets, handing
 * both jobs to AssetDownloadManager and copying each reported progress value into public fields.
 * Progress and completion updates are posted with runGameThread, so the fields and flags change
 * only on the game thread, where a scene can poll them. Failure reports are passed straight to the
 * caller's Runnable from the manager's callback. The caller is expected to call download first and
 * decompress after completesDownload turns true.
 */
package com.tallerex.kasukabecity.scene.title.model;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.api.asset.model.AssetInfo;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.download.AssetDownloadManager;

public class DownloadModel {
    /**
     * The same list reference given to the constructor is used for both the download and the
     * decompress step.
     */
    private final Array<AssetInfo> downloadList;
    private boolean completeDecompress;
    private boolean completeDownload;
    /**
     * Public so a view can read them directly; each is forced to 1 on completion, whatever value
     * was last reported.
     */
    public float decompressProgress;
    public float downloadProgress;

    public DownloadModel(Array<AssetInfo> downloadList) {
        this.downloadList = downloadList;
    }

    public void download(final RootStage rootStage, final Runnable onFailure) {
        AssetDownloadManager.download(rootStage, downloadList, new AssetDownloadManager.AssetDownloadCallback() {
            @Override
            public void inProgress(final float progress) {
                // Posted rather than assigned here, so downloadProgress only changes on the game
                // thread.
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug("download : " + progress);
                        downloadProgress = progress;
                    }
                });
            }

            @Override
            public void onComplete() {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        // Progress and the flag are set in one Runnable, so a game-thread reader
                        // never sees the flag true with an older progress value.
                        downloadProgress = 1f;
                        completeDownload = true;
                    }
                });
            }

            @Override
            public void onFailure() {
                onFailure.run();
            }
        });
    }

    /**
     * eff is passed to the manager unchanged and is not used anywhere else in this class.
     */
    public void decompress(final RootStage rootStage, Actor eff, final Runnable onFailure) {
        AssetDownloadManager.decomporess(rootStage, eff, downloadList, new AssetDownloadManager.AssetDecompressCallback() {
            @Override
            public void inProgress(final float progress) {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        decompressProgress = progress;
                    }
                });
            }

            @Override
            public void onComplete() {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        decompressProgress = 1;
                        completeDecompress = true;
                    }
                });
            }

            @Override
            public void onFailure() {
                onFailure.run();
            }
        });
    }

    /**
     * Stays false until the posted completion Runnable has run, so it can lag the manager's
     * onComplete.
     */
    public boolean completesDownload() {
        return completeDownload;
    }

    public boolean completesDecompress() {
        return completeDecompress;
    }
}
