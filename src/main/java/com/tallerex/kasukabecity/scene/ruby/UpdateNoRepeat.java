/*
 * Save-upload request used before fetching ruby info. It extends Update, reports its outcome to a
 * SaveDataManager.SaveDataCallback on the game thread, and records failures in isError.
 * getResultState feeds isError back into the result state reported by Update, so a failed upload
 * is reported in that state.
 */
package com.tallerex.kasukabecity.scene.ruby;

import com.tallerex.kasukabecity.api.HttpClient;
import com.tallerex.kasukabecity.api.user.Update;
import com.tallerex.kasukabecity.api.user.model.UpdateReq;
import com.tallerex.kasukabecity.api.user.model.UpdateRes;
import com.tallerex.kasukabecity.entity.SessionData;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SaveDataManager;
import com.tallerex.kasukabecity.logic.InfoManager;

public class UpdateNoRepeat extends Update {

    private final RootStage rootStage;
    private final SaveDataManager.SaveDataCallback callback;
    /**
     * Starts false and is only ever set to true, in onFailure.
     */
    private boolean isError = false;

    public UpdateNoRepeat(RootStage rootStage, String url, UpdateReq request,
                          SessionData sessionData, SaveDataManager.SaveDataCallback callback) {
        super(url, request, sessionData);
        this.rootStage = rootStage;
        this.callback = callback;
    }

    @Override
    public HttpClient.ResultState getResultState() {
        // Rebuilds the parent's result state, keeping its maintenance, retry and retry-count
        // values but supplying isError as the first argument.
        HttpClient.ResultState rs = super.getResultState();

        return new HttpClient.ResultState(isError, rs.getMaintenanceRes(), rs.isRetry(), rs.getRetryCount());
    }

    @Override
    public void onSuccess(final UpdateRes response) {
        // Mail refresh, the success timestamp and the callback all run on the game thread, because
        // they touch gameData.
        super.onSuccess(response);
        rootStage.environment.runGameThread(new Runnable() {
            @Override
            public void run() {
                // メール処理
                InfoManager.refreshMailList(rootStage.gameData, response.mailList);

                // 送信に成功した時間を保持
                rootStage.gameData.sessionData.lastMillisToSendSavedataSuccess = System.currentTimeMillis();

                callback.onSuccess();
            }
        });
    }

    @Override
    public void onFailure(final int statusCode, byte[] body) {
        super.onFailure(statusCode, body);
        // Set before the game-thread hand-off, so a getResultState call made after onFailure
        // returns already sees the error.
        isError = true;

        rootStage.environment.runGameThread(new Runnable() {
            @Override
            public void run() {
                // The loading overlay is hidden before the failure is reported, matching the order
                // in RubyConfirmationManager's ruby-info callbacks.
                rootStage.loadingLayer.hideWaitTime(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(statusCode);
                    }
                });
            }
        });

    }
}
