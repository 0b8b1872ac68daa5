/*
 * Drives moving an account between devices as chains of server requests, each posted through
 * rootStage.connectionManager and nested in the success handler of the request before it. Response
 * handlers call their super method first, then do any gameData change or caller callback inside
 * runGameThread. The flows share rootStage.gameData: localSaveData supplies the code and uuid sent
 * to the server and is replaced after a successful transfer, and sessionData.tokenStatus records
 * the token state that confirmTokenStatus and cancelToken read and write.
 */
package com.tallerex.kasukabecity.scene.transfer;

import com.tallerex.kasukabecity.api.ApiConstants;
import com.tallerex.kasukabecity.api.user.ModelChange;
import com.tallerex.kasukabecity.api.user.ModelChangeCancel;
import com.tallerex.kasukabecity.api.user.ModelChangeComplete;
import com.tallerex.kasukabecity.api.user.ModelChangeConfirm;
import com.tallerex.kasukabecity.api.user.SessionBegin;
import com.tallerex.kasukabecity.api.user.Token;
import com.tallerex.kasukabecity.api.user.model.ModelChangeReq;
import com.tallerex.kasukabecity.api.user.model.ModelChangeRes;
import com.tallerex.kasukabecity.api.user.model.SessionBeginReq;
import com.tallerex.kasukabecity.api.user.model.SessionBeginRes;
import com.tallerex.kasukabecity.api.user.model.TokenReq;
import com.tallerex.kasukabecity.api.user.model.TokenRes;
import com.tallerex.kasukabecity.entity.LocalSaveData;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SaveDataManager;

public class TransferManager {
    private TransferManager() {

    }

    /**
     * Runs three steps in order: flush pending purchase receipts, upload the save data, then
     * request a token. A receipt failure reports result -1, a save failure reports the save
     * manager's code, and either one skips the token request; both pass an empty byte array.
     */
    public static void issueToken(final RootStage rootStage, final TransferCallback<TokenRes> callback) {
        rootStage.environment.getIapManager().sendRemainingReceipts(new Runnable() {
            @Override
            public void run() {
                rootStage.saveDataManager.sendSaveData(rootStage, new SaveDataManager.SaveDataCallback() {
                    @Override
                    public void onSuccess() {
                        issueTokenInner(rootStage, callback);
                    }

                    @Override
                    public void onFailure(int result) {
                        callback.onFailure(result, new byte[0]);
                    }
                });
            }
        }, new Runnable() {
            @Override
            public void run() {
                callback.onFailure(-1, new byte[0]);
            }
        });
    }

    private static void issueTokenInner(final RootStage rootStage, final TransferCallback<TokenRes> callback) {
        TokenReq req = new TokenReq();
        // The current code and uuid identify this device's account to the server.
        req.code = rootStage.gameData.localSaveData.code;
        req.uuid = rootStage.gameData.localSaveData.uuid;
        Token connection = new Token("https://game-server.example/c/user/token", req, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(final TokenRes response) {
                super.onSuccess(response);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        // Status 1 marks a token as issued; confirmTokenStatus queries the server
                        // only when the status is -1.
                        rootStage.gameData.sessionData.tokenStatus = 1;
                        callback.onSuccess(response);
                    }
                });
            }

            @Override
            public void onFailure(final int result, final byte[] response) {
                super.onFailure(result, response);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(result, response);
                    }
                });
            }
        };
        rootStage.connectionManager.post(connection);
    }

    /**
     * 機種変更を行う
     */
    public static void changeMachine(final RootStage rootStage, final String newCode, final String token, final TransferCallback<ModelChangeRes> callback) {
        // A non-empty code means this device already has a user; otherwise a user is created
        // first, and the transfer continues only if that creation succeeds.
        if (rootStage.gameData.localSaveData.code != null && !rootStage.gameData.localSaveData.code.isEmpty()) {
            //ユーザー作成済み
            sessionAndModelChange(rootStage, newCode, token, callback);
            return;
        }

        //Codeがなければユーザー作成を行う
        createUserForModelChange(rootStage, new SaveDataManager.SaveDataCallback() {
            @Override
            public void onSuccess() {
                sessionAndModelChange(rootStage, newCode, token, callback);
            }

            @Override
            public void onFailure(int result) {
                callback.onFailure(result, new byte[0]);
            }
        });
    }

    private static void createUserForModelChange(RootStage rootStage, final SaveDataManager.SaveDataCallback callback) {
        rootStage.saveDataManager.createUserForModelChange(rootStage, callback);
    }

    /**
     * Opens a session for the current code, then sends the transfer request with newCode, token
     * and the app version. On success the local save is replaced by one holding newCode and the
     * server's uuid and written out before the completion step; if that write fails, the old save
     * data is put back in memory and the caller gets the failure.
     */
    private static void sessionAndModelChange(final RootStage rootStage, final String newCode, final String token, final TransferCallback<ModelChangeRes> callback) {
        SessionBeginReq sessionReq = new SessionBeginReq();
        sessionReq.code = rootStage.gameData.localSaveData.code;
        SessionBegin sessionBegin = new SessionBegin("https://game-server.example/x/user/session", sessionReq, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(SessionBeginRes response) {
                super.onSuccess(response);

                // Built inside the session success handler, so the transfer request is sent only
                // after the session has begun.
                ModelChangeReq req = new ModelChangeReq();
                req.code = newCode;
                req.token = token;
                req.clientVersion = rootStage.environment.getAppVersion();
                ModelChange connection = new ModelChange("https://game-server.example/c/user/mchange", req, rootStage.gameData.sessionData) {
                    @Override
                    public void onSuccess(final ModelChangeRes response) {
                        super.onSuccess(response);

                        // This result arrives on the success path but is treated as a failure:
                        // onFailure here is this connection's own override, so it calls
                        // super.onFailure and reaches the caller through a second runGameThread
                        // post.
                        if (response.result == ApiConstants.ERROR_CODE_CHANGE_MACHINE) {
                            rootStage.environment.runGameThread(new Runnable() {
                                @Override
                                public void run() {
                                    onFailure(response.result, new byte[0]);
                                }
                            });
                        } else {
                            rootStage.environment.runGameThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Kept so it can be restored if this save write fails or if
                                    // either request in newSessionAndCompleteModelChange fails.
                                    LocalSaveData oldSaveData = rootStage.gameData.localSaveData;
                                    // Only code and uuid are set on the new save; no other field
                                    // is copied from the old one.
                                    LocalSaveData localSaveData = new LocalSaveData();
                                    localSaveData.code = newCode;
                                    localSaveData.uuid = response.uuid;
                                    rootStage.gameData.localSaveData = localSaveData;
                                    if (!rootStage.saveDataManager.saveLocalData(rootStage.gameData)) {
                                        rootStage.gameData.localSaveData = oldSaveData;
                                        callback.onFailure(response.result, new byte[0]);
                                        return;
                                    }

                                    newSessionAndCompleteModelChange(rootStage, oldSaveData, callback);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(final int result, final byte[] response) {
                        super.onFailure(result, response);
                        rootStage.environment.runGameThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(result, response);
                            }
                        });
                    }
                };
                rootStage.connectionManager.post(connection);
            }

            @Override
            public void onFailure(final int result, final byte[] response) {
                super.onFailure(result, response);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(result, response);
                    }
                });
            }
        };
        rootStage.connectionManager.post(sessionBegin);
    }


    /**
     * Finishes the transfer under the new code: clears the session data, opens a session for the
     * code now in localSaveData, then sends the completion request. If either request fails,
     * oldSaveData is put back and saved again before the caller is told, returning the device to
     * its previous account.
     */
    private static void newSessionAndCompleteModelChange(final RootStage rootStage, final LocalSaveData oldSaveData, final TransferCallback<ModelChangeRes> callback) {
        // Cleared before the new SessionBegin is built on the same sessionData object.
        rootStage.gameData.sessionData.clear();
        SessionBeginReq sessionReq = new SessionBeginReq();
        sessionReq.code = rootStage.gameData.localSaveData.code;
        SessionBegin sessionBegin = new SessionBegin("https://game-server.example/x/user/session", sessionReq, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(SessionBeginRes response) {
                super.onSuccess(response);

                final ModelChangeReq req = new ModelChangeReq();
                // Reads the code that sessionAndModelChange has just stored, which is newCode.
                req.code = rootStage.gameData.localSaveData.code;
                ModelChangeComplete connection = new ModelChangeComplete("https://game-server.example/c/user/mc_complete", req, rootStage.gameData.sessionData) {
                    @Override
                    public void onSuccess(final ModelChangeRes res) {
                        super.onSuccess(res);
                        rootStage.environment.runGameThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(res);
                            }
                        });
                    }

                    @Override
                    public void onFailure(final int result, final byte[] response) {
                        super.onFailure(result, response);
                        rootStage.environment.runGameThread(new Runnable() {
                            @Override
                            public void run() {
                                rootStage.gameData.localSaveData = oldSaveData;
                                rootStage.saveDataManager.saveLocalData(rootStage.gameData);
                                callback.onFailure(result, response);
                            }
                        });
                    }
                };
                rootStage.connectionManager.post(connection);
            }

            @Override
            public void onFailure(final int result, final byte[] response) {
                super.onFailure(result, response);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.gameData.localSaveData = oldSaveData;
                        rootStage.saveDataManager.saveLocalData(rootStage.gameData);
                        callback.onFailure(result, response);
                    }
                });
            }
        };
        rootStage.connectionManager.post(sessionBegin);
    }

    /**
     * Only tokenStatus -1 triggers a server check; any other value succeeds at once with a null
     * argument. After a check, tokenStatus takes the server's result code, and the callback
     * receives the request it sent, not the response.
     */
    public static void confirmTokenStatus(final RootStage rootStage,
                                          final TransferCallback<ModelChangeReq> callback) {
        if (rootStage.gameData.sessionData.tokenStatus != -1) {
            callback.onSuccess(null);
            return;
        }
        final ModelChangeReq req = new ModelChangeReq();
        req.code = rootStage.gameData.localSaveData.code;
        ModelChangeConfirm connection = new ModelChangeConfirm("https://game-server.example/c/user/mc_confirm", req, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(final ModelChangeRes response) {
                super.onSuccess(response);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.gameData.sessionData.tokenStatus = response.result;
                        callback.onSuccess(req);
                    }
                });
            }

            @Override
            public void onFailure(final int result, final byte[] response) {
                super.onFailure(result, response);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(result, response);
                    }
                });
            }
        };
        rootStage.connectionManager.post(connection);
    }

    /**
     * Cancels the token for the current code; on success tokenStatus becomes 2, so a later
     * confirmTokenStatus returns without asking the server.
     */
    public static void cancelToken(final RootStage rootStage, final TransferCallback<ModelChangeRes> callback) {
        ModelChangeReq req = new ModelChangeReq();
        req.code = rootStage.gameData.localSaveData.code;
        ModelChangeCancel connection = new ModelChangeCancel("https://game-server.example/c/user/mc_cancel", req, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(final ModelChangeRes response) {
                super.onSuccess(response);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.gameData.sessionData.tokenStatus = 2;
                        callback.onSuccess(response);
                    }
                });
            }

            @Override
            public void onFailure(final int result, final byte[] response) {
                super.onFailure(result, response);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(result, response);
                    }
                });
            }
        };
        rootStage.connectionManager.post(connection);
    }

    /**
     * For calls caused by a server response, both methods run on the game thread; onFailure gets
     * the server's result and body, or an empty array when a local step failed.
     */
    public interface TransferCallback<T> {
        void onSuccess(T response);

        void onFailure(int result, byte[] response);
    }
}
