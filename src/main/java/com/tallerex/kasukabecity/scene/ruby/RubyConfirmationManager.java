/*
 * Fetches the player's purchased and free ruby counts from the server for the confirmation scene.
 * If a local save is pending, it first uploads the save through UpdateNoRepeat and requests ruby
 * info only after that succeeds, so the server sees the latest state. The loading layer is shown
 * at the start. On a network success or failure it is hidden before the RubyInfoCallback runs on
 * the game thread.
 */
package com.tallerex.kasukabecity.scene.ruby;

import com.tallerex.kasukabecity.api.ApiConstants;
import com.tallerex.kasukabecity.api.user.RubyInfo;
import com.tallerex.kasukabecity.api.user.model.RubyInfoReq;
import com.tallerex.kasukabecity.api.user.model.RubyInfoRes;
import com.tallerex.kasukabecity.api.user.model.UpdateReq;
import com.tallerex.kasukabecity.entity.CoreData;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SaveDataManager;
import com.tallerex.kasukabecity.logic.ZlibUtils;

import java.io.IOException;

class RubyConfirmationManager {

    private RubyConfirmationManager() {
    }

    /**
     * Result channel for updateRubyInfo. It receives the two counts on success or the HTTP status
     * on failure.
     */
    interface RubyInfoCallback {
        void onSuccess(int purchase, int free);

        void onFailure(int status);
    }

    static void updateRubyInfo(final RootStage rootStage, final RubyInfoCallback callback) {
        rootStage.loadingLayer.showAndInitWaitMode();

        // When no save is pending, the upload is skipped and ruby info is requested directly.
        if (!rootStage.gameData.sessionData.isRequestSave()) {
            // サーバに送るセーブデータがないのでRubyInfoを取得する。
            updateRubyInfoInner(rootStage, callback);
        } else {
            // サーバに送るセーブデータがあるので、updateを先に呼ぶ。
            String userDataString;
            try {
                // save_version is stamped before serialising, so the uploaded JSON carries the
                // running app version.
                rootStage.gameData.userData.save_version = rootStage.environment.getAppVersion();
                userDataString = rootStage.saveDataManager.userDataToJson(rootStage.gameData.userData);
            } catch (IOException e) {
                Logger.debug("convert error userData:", e);
                return;
            }

            String tilesDataString;
            try {
                tilesDataString = rootStage.saveDataManager.tileDataToJson(rootStage.gameData.tiles);
            } catch (IOException e) {
                Logger.debug("convert error tiles:", e);
                return;
            }

            String tiles2DataString;
            try {
                tiles2DataString = rootStage.saveDataManager.tileDataToJson(rootStage.gameData.tiles2);
            } catch (IOException e) {
                Logger.debug("convert error tiles:", e);
                return;
            }

            // device_time is set before coreData is passed to the CoreData constructor below, so
            // the request includes this timestamp.
            rootStage.gameData.coreData.device_time = System.currentTimeMillis();
            UpdateReq updateReq = new UpdateReq();
            updateReq.code = rootStage.gameData.localSaveData.code;
            updateReq.uuid = rootStage.gameData.localSaveData.uuid;
            updateReq.targetType = rootStage.environment.getOS();
            updateReq.clientVersion = rootStage.environment.getAppVersion();
            updateReq.coreData = new CoreData(rootStage.gameData.coreData);
            // Each JSON string is encoded as UTF-8 and zlib-deflated before it is placed in the
            // request.
            updateReq.userData = ZlibUtils.deflate(userDataString.getBytes(ApiConstants.UTF8));
            updateReq.tiles = ZlibUtils.deflate(tilesDataString.getBytes(ApiConstants.UTF8));
            updateReq.tiles2 = ZlibUtils.deflate(tiles2DataString.getBytes(ApiConstants.UTF8));

            updateReq.details = SaveDataManager.getApiDetailsCopy(rootStage.gameData);

            // Chains the two requests. A successful upload triggers the ruby-info fetch. A failure
            // goes straight to the caller's onFailure, after UpdateNoRepeat has hidden the loading
            // layer.
            UpdateNoRepeat updateNoRepeat = new UpdateNoRepeat(rootStage, "https://api.example/c/user/update", updateReq,
                    rootStage.gameData.sessionData, new SaveDataManager.SaveDataCallback() {
                @Override
                public void onSuccess() {
                    updateRubyInfoInner(rootStage, callback);
                }

                @Override
                public void onFailure(int status) {
                    callback.onFailure(status);
                }
            });
            // The pending-save flag is cleared and the last-success time reset to -1 before
            // posting. UpdateNoRepeat.onSuccess sets that time to the current clock on success.
            rootStage.gameData.sessionData.clearRequestSave();
            rootStage.gameData.sessionData.lastMillisToSendSavedataSuccess = -1;
            rootStage.connectionManager.post(updateNoRepeat);
        }
    }

    private static void updateRubyInfoInner(final RootStage rootStage, final RubyInfoCallback callback) {
        RubyInfoReq rubyInfoReq = new RubyInfoReq();
        rubyInfoReq.code = rootStage.gameData.localSaveData.code;
        rubyInfoReq.uuid = rootStage.gameData.localSaveData.uuid;
        RubyInfo info = new RubyInfo("https://api.example/c/user/ruby", rubyInfoReq, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(final RubyInfoRes rubyInfoRes) {
                // Network callbacks are handed to the game thread. The caller's callback runs only
                // inside hideWaitTime's completion, after the loading overlay has been dismissed.
                super.onSuccess(rubyInfoRes);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.loadingLayer.hideWaitTime(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(rubyInfoRes.purchase, rubyInfoRes.free);
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(final int status, byte[] body) {
                super.onFailure(status, body);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.loadingLayer.hideWaitTime(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(status);
                            }
                        });
                    }
                });
            }
        };
        rootStage.connectionManager.post(info);
    }
}
