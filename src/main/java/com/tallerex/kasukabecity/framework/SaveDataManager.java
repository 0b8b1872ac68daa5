/*
 * Builds, sends, restores and locally persists the player's save data. A new game fills fresh user
 * data and both tile grids, turns each into JSON with one shared Jackson mapper, zlib-deflates it
 * and sends a GameBegin request. On success the server-issued code and uuid are stored locally,
 * and then SessionBegin and Login are chained; loading an existing save starts at SessionBegin.
 * Login inflates and parses the returned payloads back into GameData, and later Update calls push
 * the current state. Outcomes reach callers through SaveDataCallback, and a small AES-CFB
 * encrypted local record is kept on disk with a backup copy that is read when the main file fails.
 */
package com.tallerex.kasukabecity.framework;

import com.tallerex.kasukabecity.api.ApiConstants;
import com.tallerex.kasukabecity.api.HttpClient;
import com.tallerex.kasukabecity.api.common.model.ErrorRes;
import com.tallerex.kasukabecity.api.user.GameBegin;
import com.tallerex.kasukabecity.api.user.Login;
import com.tallerex.kasukabecity.api.user.SessionBegin;
import com.tallerex.kasukabecity.api.user.Update;
import com.tallerex.kasukabecity.api.user.model.GameBeginReq;
import com.tallerex.kasukabecity.api.user.model.GameBeginRes;
import com.tallerex.kasukabecity.api.user.model.LoginReq;
import com.tallerex.kasukabecity.api.user.model.LoginRes;
import com.tallerex.kasukabecity.api.user.model.SessionBeginReq;
import com.tallerex.kasukabecity.api.user.model.SessionBeginRes;
import com.tallerex.kasukabecity.api.user.model.UpdateReq;
import com.tallerex.kasukabecity.api.user.model.UpdateRes;
import com.tallerex.kasukabecity.component.dialog.ForceUpdateDialog;
import com.tallerex.kasukabecity.component.dialog.MessageDialog;
import com.tallerex.kasukabecity.constant.Constants;
import com.tallerex.kasukabecity.entity.ApiDetail;
import com.tallerex.kasukabecity.entity.CoreData;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.LocalSaveData;
import com.tallerex.kasukabecity.entity.TileData;
import com.tallerex.kasukabecity.entity.UserData;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.logic.CollectionManager;
import com.tallerex.kasukabecity.logic.CryptoUtil;
import com.tallerex.kasukabecity.logic.InfoManager;
import com.tallerex.kasukabecity.logic.LoginDataManager;
import com.tallerex.kasukabecity.logic.StorageUtil;
import com.tallerex.kasukabecity.logic.UserDataManager;
import com.tallerex.kasukabecity.logic.WarehouseManager;
import com.tallerex.kasukabecity.logic.ZlibUtils;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.zafarkhaja.semver.ParseException;
import com.github.zafarkhaja.semver.Version;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.zip.DataFormatException;

/**
 * Instances carry only the shared ObjectMapper; the two api-detail helpers are static and need no
 * instance.
 */
public class SaveDataManager {

    /**
     * Relative path handed to StorageUtil for the main file, for loadFromBackup and for
     * createBackupAndSave.
     */
    private static final String LOCAL_SAVE_FILE_PATH = "save/savedata.dat";

    /**
     * Used by every JSON conversion in this class; the login failure handler creates its own
     * mapper just to read the error body.
     */
    private final ObjectMapper objectMapper = new ObjectMapper();

    /**
     * onFailure receives the result code from the API call, -1 when local conversion or saving
     * fails, or ApiConstants.SUSPEND_SENDING when sending is paused.
     */
    public interface SaveDataCallback {
        void onSuccess();

        void onFailure(int httpStatusCode);
    }

    /**
     * Locks on the list itself, the same monitor getApiDetailsCopy uses, so an add cannot fall
     * between its snapshot and its clear.
     */
    public static void addApiDetails(GameData gameData, ApiDetail apiDetail) {
        synchronized (gameData.sessionData.apiDetails) {
            gameData.sessionData.apiDetails.add(apiDetail);
        }
    }

    /**
     * Snapshot and clear happen under one lock, so each detail is returned by exactly one call and
     * anything added afterwards goes to the next update; Arrays.asList gives a fixed-size list
     * backed by the snapshot array.
     */
    public static List<ApiDetail> getApiDetailsCopy(GameData gameData) {
        List apiDetails = null;
        synchronized (gameData.sessionData.apiDetails) {
            apiDetails = Arrays.asList(gameData.sessionData.apiDetails.toArray());
            gameData.sessionData.apiDetails.clear();
        }
        return apiDetails;
    }

    /**
     * Prepares the initial save, registers it with GameBegin and, on success, stores code and uuid
     * locally and starts the session/login chain; a conversion error reports -1 before any request
     * is sent.
     */
    public void beginGame(final RootStage rootStage, final SaveDataCallback callback) {
        final GameData gameData = rootStage.gameData;

        // ユーザーデータの作成
        UserDataManager.initUserData(gameData);

        // tilesを変換
        String tilesString;
        try {
            // The grid is filled from map data first, so the uploaded tiles are the starting
            // layout rather than whatever was in memory.
            TileUtil.initTileWithMapData(gameData);
            tilesString = tileDataToJson(gameData.tiles);
        } catch (IOException e) {
            Logger.debug("convert error tiles:", e);
            callback.onFailure(-1);
            return;
        }

        // tiles2を変換
        String tiles2String;
        try {
            TileUtil.initTileWithMapData2(gameData);
            tiles2String = tileDataToJson(gameData.tiles2);
        } catch (IOException e) {
            Logger.debug("convert error tiles:", e);
            callback.onFailure(-1);
            return;
        }

        // ユーザーデータを変換
        String userDataString;
        try {
            // save_version is stamped with the app version before serializing, and
            // isValidSaveDataVersion later compares against this field.
            gameData.userData.save_version = rootStage.environment.getAppVersion();
            userDataString = userDataToJson(gameData.userData);
        } catch (IOException e) {
            Logger.debug("convert error userData", e);
            callback.onFailure(-1);
            return;
        }

        // GameBeginリクエストの作成
        GameBeginReq request = new GameBeginReq();
        request.os = rootStage.environment.getOS();
        request.osDetail = rootStage.environment.getOsDetail();
        request.lang = gameData.sessionData.lang;
        request.clientVersion = rootStage.environment.getAppVersion();
        // Each payload goes JSON text, then UTF-8 bytes, then zlib deflate; login reverses exactly
        // these steps.
        request.tiles = ZlibUtils.deflate(tilesString.getBytes(ApiConstants.UTF8));
        request.tiles2 = ZlibUtils.deflate(tiles2String.getBytes(ApiConstants.UTF8));
        request.userdata = ZlibUtils.deflate(userDataString.getBytes(ApiConstants.UTF8));

        // GameBeginリクエスト
        GameBegin begin = new GameBegin("https://game-api.example/x/user/begin", request) {
            @Override
            public void onSuccess(GameBeginRes response) {
                super.onSuccess(response);

                // code and uuid must be in localSaveData before sessionAndLogin, because the
                // SessionBegin and Login requests read them from there.
                gameData.localSaveData.code = response.code;
                gameData.localSaveData.uuid = response.uuid;

                try {
                    // Written with a backup before continuing; if the write throws, the caller
                    // gets -1 and the login chain is not started.
                    saveLocalData(gameData.localSaveData, true);
                } catch (Exception e) {
                    Logger.debug("save fail", e);
                    callback.onFailure(-1);
                    return;
                }

                // From inside this response handler the next call is queued with chain, whereas
                // starting a flow uses post.
                sessionAndLogin(rootStage, callback);
            }

            @Override
            public void onFailure(int result, byte[] response) {
                super.onFailure(result, response);
                callback.onFailure(result);
            }
        };
        rootStage.connectionManager.post(begin);
    }

    /**
     * Resets user data and both tile grids in memory, confirms each still serializes, and marks
     * the local save for deletion; no server request is made and the JSON strings serve only as a
     * success check.
     */
    public void deleteAndCreateUserData(final RootStage rootStage, final SaveDataCallback callback) {
        // ユーザーデータの作成
        UserDataManager.initUserData(rootStage.gameData);

        // tilesを変換
        String tilesString = createInitedTile(rootStage);
        // The create helpers return an empty string on a conversion error, and valid JSON for an
        // array is never empty, so isEmpty stands for failure.
        if (tilesString.isEmpty()) {
            callback.onFailure(-1);
            return;
        }

        // tiles2を変換
        String tiles2String = createInitedTile2(rootStage);
        if (tiles2String.isEmpty()) {
            callback.onFailure(-1);
            return;
        }

        // ユーザーデータを変換
        String userDataString = createInitedUserData(rootStage);
        if (userDataString.isEmpty()) {
            callback.onFailure(-1);
            return;
        }

        // 現在保持しているセーブデータを削除
        rootStage.gameData.localSaveData.userdata_delete = true;
        saveLocalData(rootStage.gameData);

        callback.onSuccess();
    }

    /**
     * Same preparation as deleteAndCreateUserData, then GameBegin; on success only code and uuid
     * are updated in memory, with no local save and no login, so those steps are left to the
     * callback.
     */
    public void createUserForModelChange(final RootStage rootStage, final SaveDataCallback callback) {
        // ユーザーデータの作成
        UserDataManager.initUserData(rootStage.gameData);

        // tilesを変換
        String tilesString = createInitedTile(rootStage);
        if (tilesString.isEmpty()) {
            callback.onFailure(-1);
            return;
        }

        // tiles2を変換
        String tiles2String = createInitedTile2(rootStage);
        if (tiles2String.isEmpty()) {
            callback.onFailure(-1);
            return;
        }

        // ユーザーデータを変換
        String userDataString = createInitedUserData(rootStage);
        if (userDataString.isEmpty()) {
            callback.onFailure(-1);
            return;
        }

        // GameBeginリクエストの作成
        GameBeginReq request = createGameBeginRequest(rootStage, tilesString, tiles2String, userDataString);

        // GameBeginリクエスト
        GameBegin begin = new GameBegin("https://game-api.example/x/user/begin", request) {
            @Override
            public void onSuccess(final GameBeginRes response) {
                super.onSuccess(response);
                // Both the field updates and the callback are moved to the game thread, unlike
                // beginGame, which handles its response directly.
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.gameData.localSaveData.code = response.code;
                        rootStage.gameData.localSaveData.uuid = response.uuid;
                        callback.onSuccess();
                    }
                });
            }

            @Override
            public void onFailure(final int result, final byte[] response) {
                super.onFailure(result, response);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(result);
                    }
                });
            }
        };
        rootStage.connectionManager.post(begin);
    }

    /**
     * Fills tiles from map data and returns their JSON, or "" on IOException.
     */
    private String createInitedTile(final RootStage rootStage) {
        String tilesString;
        try {
            TileUtil.initTileWithMapData(rootStage.gameData);
            tilesString = tileDataToJson(rootStage.gameData.tiles);
        } catch (IOException e) {
            Logger.debug("convert error tiles:", e);
            return "";
        }
        return tilesString;
    }

    /**
     * Same as createInitedTile but for the second grid, tiles2.
     */
    private String createInitedTile2(final RootStage rootStage) {
        String tiles2String;
        try {
            TileUtil.initTileWithMapData2(rootStage.gameData);
            tiles2String = tileDataToJson(rootStage.gameData.tiles2);
        } catch (IOException e) {
            Logger.debug("convert error tiles:", e);
            return "";
        }
        return tiles2String;
    }

    /**
     * Stamps save_version with the app version, then returns the user data JSON, or "" on
     * IOException.
     */
    private String createInitedUserData(final RootStage rootStage) {
        String userDataString;
        try {
            rootStage.gameData.userData.save_version = rootStage.environment.getAppVersion();
            userDataString = userDataToJson(rootStage.gameData.userData);
        } catch (IOException e) {
            Logger.debug("convert error userData", e);
            return "";
        }
        return userDataString;
    }

    /**
     * Builds the same request fields that beginGame sets inline, deflating each JSON payload as
     * UTF-8.
     */
    private GameBeginReq createGameBeginRequest(final RootStage rootStage, final String tilesString, final String tiles2String, final String userDataString) {
        GameBeginReq gameBeginReq = new GameBeginReq();
        gameBeginReq.os = rootStage.environment.getOS();
        gameBeginReq.osDetail = rootStage.environment.getOsDetail();
        gameBeginReq.lang = rootStage.gameData.sessionData.lang;
        gameBeginReq.clientVersion = rootStage.environment.getAppVersion();
        gameBeginReq.tiles = ZlibUtils.deflate(tilesString.getBytes(ApiConstants.UTF8));
        gameBeginReq.tiles2 = ZlibUtils.deflate(tiles2String.getBytes(ApiConstants.UTF8));
        gameBeginReq.userdata = ZlibUtils.deflate(userDataString.getBytes(ApiConstants.UTF8));

        return gameBeginReq;
    }

    /**
     * Starts the session/login pair from inside the GameBegin response handler, so chain is used
     * rather than post.
     */
    private void sessionAndLogin(final RootStage rootStage, final SaveDataCallback callback) {
        SessionBegin sessionBegin = createLoginSessionBegin(rootStage, callback);
        rootStage.connectionManager.chain(sessionBegin);
    }

    /**
     * Logs in with the stored code and uuid and rebuilds coreData, userData, tiles and tiles2 from
     * the response. Each payload is inflated and parsed in turn; the first failure reports -1 and
     * returns, leaving fields already replaced in place.
     */
    private void login(final RootStage rootStage, SessionBeginRes sessionBeginRes, final SaveDataCallback callback) {
        LoginReq request = new LoginReq();
        request.code = rootStage.gameData.localSaveData.code;
        request.uuid = rootStage.gameData.localSaveData.uuid;
        request.targetType = rootStage.environment.getOS();
        request.clientVersion = rootStage.environment.getAppVersion();
        // Device time in milliseconds.
        request.deviceTime = System.currentTimeMillis();
        request.osDetail = rootStage.environment.getOsDetail();
        request.lang = rootStage.gameData.sessionData.lang;

        Login call = new Login("https://game-api.example/c/user/login", request, rootStage
                .gameData.sessionData) {
            @Override
            public void onSuccess(LoginRes response) {
                super.onSuccess(response);

                // コアデータ
                rootStage.gameData.coreData = new CoreData(response.coreData);

                // ユーザーデータ
                try {
                    byte[] userDataByteArray = ZlibUtils.inflate(response.userData);
                    String userDataJson = new String(userDataByteArray, ApiConstants.UTF8);
                    rootStage.gameData.userData = userDataFromJson(userDataJson);
                } catch (IOException | DataFormatException e) {
                    Logger.debug("parse error userData:", e);
                    callback.onFailure(-1);
                    return;
                }

                // tilesデータ
                try {
                    byte[] tileDataByteArray = ZlibUtils.inflate(response.tiles);
                    String tileDataJson = new String(tileDataByteArray, ApiConstants.UTF8);
                    rootStage.gameData.tiles = tileDataFromJson(tileDataJson);
                } catch (IOException | DataFormatException e) {
                    Logger.debug("parse error tiles", e);
                    callback.onFailure(-1);
                    return;
                }

                // tiles2データ
                try {
                    byte[] tileDataByteArray = ZlibUtils.inflate(response.tiles2);
                    String tileDataJson = new String(tileDataByteArray, ApiConstants.UTF8);
                    rootStage.gameData.tiles2 = tileDataFromJson(tileDataJson);
                } catch (IOException | DataFormatException e) {
                    Logger.debug("parse error tiles2", e);
                    callback.onFailure(-1);
                    return;
                }

                // Session state is cleared only after the new data is in place, and the silo and
                // warehouse display counts are then recomputed from the freshly loaded contents.
                rootStage.gameData.sessionData.clear();

                rootStage.gameData.sessionData.displaySilo = WarehouseManager.currentItemCount(rootStage.gameData, WarehouseManager.WarehouseType.CROP);
                rootStage.gameData.sessionData.displayWarehouse = WarehouseManager.currentItemCount(rootStage.gameData, WarehouseManager.WarehouseType.PRODUCT);

                try {
                    // A failure here also aborts with -1 after the game data has already been
                    // replaced.
                    rootStage.gameData.sessionData.rubyHolder.load(response);
                } catch (Exception e) {
                    Logger.debug("ruby.json load error:", e);
                    callback.onFailure(-1);
                    return;
                }

                InfoManager.refreshMailList(rootStage.gameData, response.mailList);

                // サーバーから返ってきた更新インターバルをセット
                if (30 <= response.updateInterval && response.updateInterval <= 180) {
                    rootStage.gameData.sessionData.updateIntervalSec = response.updateInterval;
                } else {
                    rootStage.gameData.sessionData.updateIntervalSec = 30;
                }

                // Server timestamps are copied into the local record and written with a backup;
                // the boolean result is not used.
                rootStage.gameData.localSaveData.created_time = response.createdTime;
                rootStage.gameData.localSaveData.last_charge = response.lastCharged;
                saveLocalData(rootStage.gameData);

                // Login days are counted in the Asia/Tokyo time zone.
                TimeZone timeZone = TimeZone.getTimeZone("Asia/Tokyo");
                // The previous login values are captured before updateLastLogin and
                // updateLastLoginDate overwrite them, so checkContinuousLogin compares the new
                // login against the old one.
                long beforeLastLogin = rootStage.gameData.userData.login_data.last_login;
                long lastLoginFromServer = rootStage.gameData.sessionData.last_login;
                int last_login_date = rootStage.gameData.userData.login_data.last_login_date;
                long currentTimestamp = System.currentTimeMillis();

                LoginDataManager.updateLastLogin(rootStage.gameData, currentTimestamp);
                LoginDataManager.updateLastLoginDate(rootStage.gameData, timeZone, currentTimestamp);
                // The stored last_login values are multiplied by 1000 because they are in seconds
                // while currentTimestamp is in milliseconds; for example 86,400 becomes
                // 86,400,000.
                CollectionManager.checkContinuousLogin(rootStage.gameData, timeZone, beforeLastLogin * 1000, lastLoginFromServer * 1000, last_login_date);
                callback.onSuccess();
            }

            @Override
            public void onFailure(int result, byte[] response) {
                super.onFailure(result, response);
                // A null body becomes "", which fails to parse, so the default ErrorRes is kept
                // and the switch below runs only if its code is set.
                String json = response != null ? new String(response, ApiConstants.UTF8) : "";
                ObjectMapper mapper = new ObjectMapper();
                ErrorRes errorRes = new ErrorRes();
                try {
                    errorRes = mapper.readValue(json, ErrorRes.class);
                } catch (IOException e) {
                    Logger.debug("Json parse error. json[" + json + "]");
                }

                if (errorRes.code != null) {
                    // "91" queues the force-update dialog and "98" queues a message using the n47
                    // localized texts, both on the game thread; any other code shows nothing. In
                    // every case callback.onFailure still receives result.
                    switch (errorRes.code) {
                        case "91": {
                            rootStage.environment.runGameThread(new Runnable() {
                                @Override
                                public void run() {
                                    new ForceUpdateDialog(rootStage).showQueue();
                                }
                            });
                        }
                        break;
                        case "98": {
                            rootStage.environment.runGameThread(new Runnable() {
                                @Override
                                public void run() {
                                    String label_title = LocalizeHolder.INSTANCE.getText("n47title", "");
                                    String label_content = LocalizeHolder.INSTANCE.getText("n47content", "");
                                    // onOk is empty, so OK only closes the dialog.
                                    new MessageDialog(rootStage, label_title, label_content) {
                                        @Override
                                        public void onOk() {
                                        }
                                    }.showQueue();
                                }
                            });
                        }
                        break;
                        default:
                    }
                }
                callback.onFailure(result);
            }
        };

        rootStage.connectionManager.chain(call);
    }

    /**
     * Entry point for an existing save: posts SessionBegin with the stored code and continues into
     * login on success.
     */
    public void loadSaveData(RootStage rootStage, SaveDataCallback callback) {
        SessionBegin sessionBegin = createLoginSessionBegin(rootStage, callback);
        rootStage.connectionManager.post(sessionBegin);
    }

    /**
     * The success handler hands straight to login, and failure forwards the result code to the
     * callback; sessionData is passed to the constructor.
     */
    private SessionBegin createLoginSessionBegin(final RootStage rootStage, final SaveDataCallback callback) {
        SessionBeginReq request = new SessionBeginReq();
        request.code = rootStage.gameData.localSaveData.code;
        SessionBegin beginCall = new SessionBegin("https://game-api.example/x/user/session", request, rootStage.gameData
                .sessionData) {
            @Override
            public void onSuccess(SessionBeginRes response) {
                super.onSuccess(response);
                login(rootStage, response, callback);
            }

            @Override
            public void onFailure(int result, byte[] response) {
                super.onFailure(result, response);
                callback.onFailure(result);
            }
        };
        return beginCall;
    }

    /**
     * Overload for callers that do not need the outcome; both callback methods ignore the result.
     */
    public void sendSaveData(RootStage rootStage) {
        sendSaveData(rootStage, new SaveDataCallback() {
            @Override
            public void onSuccess() {
                // do nothing
            }

            @Override
            public void onFailure(int httpStatusCode) {
                // do nothing
            }
        });
    }

    /**
     * Suspension is checked first and reports SUSPEND_SENDING; when no save has been requested it
     * reports success without any network call.
     */
    public void sendSaveData(RootStage rootStage, SaveDataCallback callback) {
        if (rootStage.gameData.sessionData.isSuspensionSaveData()) {
            Logger.debug("セーブデータ送信一時停止中");
            callback.onFailure(ApiConstants.SUSPEND_SENDING);
            return;
        }
        if (!rootStage.gameData.sessionData.isRequestSave()) {
            Logger.debug("セーブデータ送信しない isModifySaveData false");

            callback.onSuccess();
            return;
        }

        update(rootStage, callback);
    }

    /**
     * Serializes the current user data and both grids, stamps device_time, and posts an Update. A
     * conversion error logs and returns without posting and without calling the callback.
     */
    private void update(final RootStage rootStage, final SaveDataCallback callback) {
        Logger.debug("セーブデータ送信");

        String userDataString;
        try {
            rootStage.gameData.userData.save_version = rootStage.environment.getAppVersion();
            userDataString = userDataToJson(rootStage.gameData.userData);
        } catch (IOException e) {
            Logger.debug("convert error userData:", e);
            return;
        }

        String tilesString;
        try {
            // Unlike beginGame, the grids are not reinitialized, so the current in-memory tiles
            // are sent.
            tilesString = tileDataToJson(rootStage.gameData.tiles);
        } catch (IOException e) {
            Logger.debug("convert error tiles:", e);
            return;
        }

        String tiles2String;
        try {
            tiles2String = tileDataToJson(rootStage.gameData.tiles2);
        } catch (IOException e) {
            Logger.debug("convert error tiles:", e);
            return;
        }

        // Set on the live coreData before it is copied into the request, so the stored value
        // matches the sent one.
        rootStage.gameData.coreData.device_time = System.currentTimeMillis();

        final UpdateReq request = new UpdateReq();
        request.code = rootStage.gameData.localSaveData.code;
        request.uuid = rootStage.gameData.localSaveData.uuid;
        request.targetType = rootStage.environment.getOS();
        request.clientVersion = rootStage.environment.getAppVersion();
        request.coreData = new CoreData(rootStage.gameData.coreData);
        request.userData = ZlibUtils.deflate(userDataString.getBytes(ApiConstants.UTF8));
        request.tiles = ZlibUtils.deflate(tilesString.getBytes(ApiConstants.UTF8));
        request.tiles2 = ZlibUtils.deflate(tiles2String.getBytes(ApiConstants.UTF8));
        // Takes the pending api details out of the session list, so they are not in it for a later
        // update.
        request.details = getApiDetailsCopy(rootStage.gameData);
        request.eventData = rootStage.gameData.userData.event_data;
        // eventData refers to the same object as userData.event_data, so setting type to 0 changes
        // it in the user data as well.
        request.eventData.type = 0;

        Update updateCall = new Update("https://game-api.example/c/user/update", request, rootStage.gameData
                .sessionData) {

            // Per-call flag set by onFailure, so getResultState reports a network error either
            // when the base state does or when this call failed; maintenance and retry values pass
            // through unchanged.
            private boolean isError = false;

            @Override
            public HttpClient.ResultState getResultState() {
                HttpClient.ResultState resultState = super.getResultState();
                return new HttpClient.ResultState((resultState.isNetworkError() || isError), resultState.getMaintenanceRes(), resultState
                        .isRetry(), resultState.getRetryCount());
            }

            @Override
            public void onSuccess(final UpdateRes response) {
                super.onSuccess(response);

                Logger.debug("Succeeded to send save data");
                // Mail refresh, the success timestamp, achievement reporting and the callback all
                // run on the game thread.
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        InfoManager.refreshMailList(rootStage.gameData, response.mailList);
                        rootStage.gameData.sessionData.lastMillisToSendSavedataSuccess = System.currentTimeMillis();
                        PlatformServiceManager platformServiceManager = rootStage.getEnvironment()
                                .getPlatformServiceManager();
                        // achieve is called only when the platform service reports that it should.
                        if (platformServiceManager.shouldAchieve()) {
                            platformServiceManager.achieve();
                        }
                        callback.onSuccess();
                    }
                });
            }

            @Override
            public void onFailure(int result, byte[] response) {
                super.onFailure(result, response);
                Logger.debug("Failed to send save data");
                // -1 marks that the last send did not succeed; here the callback runs on the
                // calling thread rather than the game thread.
                rootStage.gameData.sessionData.lastMillisToSendSavedataSuccess = -1;
                isError = true;
                callback.onFailure(result);
            }

        };
        // The request flag is cleared and the success time reset to -1 before posting, so until a
        // response arrives the state shows no confirmed send.
        rootStage.gameData.sessionData.clearRequestSave();
        rootStage.gameData.sessionData.lastMillisToSendSavedataSuccess = -1;
        rootStage.connectionManager.post(updateCall);
    }

    public String userDataToJson(UserData userData) throws IOException {
        return objectMapper.writeValueAsString(userData);
    }

    private UserData userDataFromJson(String jsonString) throws IOException {
        return objectMapper.readValue(jsonString, UserData.class);
    }

    /**
     * Copies the grid into a new one of the same size, keeping only non-null tiles whose blocker
     * is 0, so every other cell serializes as null. For example, a 2x2 grid with one blocker tile
     * yields JSON with that cell null. The width of row 0 is used for every row, and copies are
     * taken so the source grid is untouched.
     */
    public String tileDataToJson(TileData[][] tileData) throws IOException {
        TileData[][] outTileData = new TileData[tileData.length][tileData[0].length];
        for (int row = 0; row < tileData.length; row++) {
            for (int col = 0; col < tileData[0].length; col++) {
                TileData td = tileData[row][col];
                if (td != null && td.blocker == 0) {
                    TileData out = new TileData(tileData[row][col]);
                    outTileData[row][col] = out;
                }
            }
        }
        return objectMapper.writeValueAsString(outTileData);
    }

    /**
     * The TypeReference lets Jackson build a two-dimensional TileData array rather than generic
     * lists.
     */
    private TileData[][] tileDataFromJson(String jsonString) throws IOException {
        return objectMapper.readValue(jsonString, new TypeReference<TileData[][]>() {
        });
    }

    private String localSaveDataToJson(LocalSaveData localSaveData) throws IOException {
        return objectMapper.writeValueAsString(localSaveData);
    }

    private LocalSaveData localSaveDataFromJson(String jsonString) throws IOException {
        return objectMapper.readValue(jsonString, LocalSaveData.class);
    }

    /**
     * Never throws: it tries the main file, then the backup, and if both fail it writes and
     * returns a fresh LocalSaveData, even when that write fails.
     */
    public LocalSaveData getLocalSaveData() {
        try {
            return getLocalSaveDataInner();
        } catch (Exception e) {
            Logger.debug("Cannot load local savedata:");
            LocalSaveData localSaveData = new LocalSaveData();
            try {
                saveLocalData(localSaveData, true);
            } catch (Exception se) {
                Logger.debug("error save local savedata:", se);
            }
            return localSaveData;
        }
    }

    /**
     * When the main file fails, the backup is read and written back as the main file without
     * creating a new backup; if the backup also fails, its exception goes to the caller.
     */
    private LocalSaveData getLocalSaveDataInner() throws Exception {
        try {
            LocalSaveData localSaveData = getLocalData(false);
            Logger.debug("load from savedata.dat");
            return localSaveData;
        } catch (Exception e) {
            LocalSaveData localSaveData = getLocalData(true);
            Logger.debug("load from savedata.dat.bk:", e);
            saveLocalData(localSaveData, false);
            return localSaveData;
        }
    }

    private LocalSaveData getLocalData(boolean isBackup) throws Exception {
        // Both branches use the same path, and StorageUtil decides where the backup is kept.
        byte[] fileData = isBackup ? StorageUtil.loadFromBackup(LOCAL_SAVE_FILE_PATH) : StorageUtil.load(LOCAL_SAVE_FILE_PATH);
        // The file contents are AES-CFB ciphertext without padding; decrypting gives UTF-8 JSON,
        // which is then parsed into LocalSaveData.
        byte[] decrypted = CryptoUtil.decryptByAesCfbNoPadding(fileData, Constants.LOCAL_SAVE_KEY);
        String jsonString = new String(decrypted, "UTF-8");
        return localSaveDataFromJson(jsonString);
    }

    /**
     * Public wrapper that always writes with a backup and returns false instead of throwing.
     */
    public boolean saveLocalData(GameData gameData) {
        try {
            saveLocalData(gameData.localSaveData, true);
        } catch (Exception e) {
            Logger.debug("error save local save data:", e);
            return false;
        }
        return true;
    }

    /**
     * Serializes, encrypts and writes; true goes through createBackupAndSave, while false writes
     * the main file only, which getLocalSaveDataInner uses when restoring from the backup.
     */
    private void saveLocalData(LocalSaveData localSaveData, boolean isBackup) throws Exception {
        String jsonString = localSaveDataToJson(localSaveData);
        byte[] data = jsonString.getBytes("UTF-8");
        byte[] encrypted = CryptoUtil.encryptByAesCfbNoPadding(data, Constants.LOCAL_SAVE_KEY);
        if (isBackup) {
            StorageUtil.createBackupAndSave(LOCAL_SAVE_FILE_PATH, encrypted);
            Logger.debug("save local data and backup");
        } else {
            StorageUtil.save(LOCAL_SAVE_FILE_PATH, encrypted);
            Logger.debug("save local data");
        }
    }

    /**
     * True when saveDataVersion is at least userData.save_version under semantic-version ordering;
     * a string that cannot be parsed gives false. For example "1.2.0" against "1.1.5" is true and
     * "1.0.0" against "1.1.0" is false.
     */
    public boolean isValidSaveDataVersion(GameData gameData, String saveDataVersion) {
        try {
            return Version.valueOf(saveDataVersion).greaterThanOrEqualTo(Version.valueOf(gameData.userData.save_version));

        } catch (IllegalArgumentException | ParseException e) {
            return false;
        }
    }

}
