/*
 * Fetches the gacha list from the server, keeps the session's sorted copy of it and the saved set
 * of known gacha IDs in step, downloads each gacha's top image, and runs a gacha. A run maps the
 * gacha type to an ApiCause and deducts the cost locally through CostType. It then snapshots core
 * data, user data and both tile sets into a compressed request, posts it, and on success adjusts
 * the farm scene's status display. applyGachaRes later refreshes the list and hands the returned
 * coupons to InfoManager on the game thread. Results reach callers through GachaCallback, and
 * failure paths pass a null result.
 */
package com.tallerex.kasukabecity.logic;

import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.api.ApiConstants;
import com.tallerex.kasukabecity.api.HttpClient;
import com.tallerex.kasukabecity.api.OnMemoryDownloader;
import com.tallerex.kasukabecity.api.gacha.GachaList;
import com.tallerex.kasukabecity.api.gacha.GachaRun;
import com.tallerex.kasukabecity.api.gacha.model.Gacha;
import com.tallerex.kasukabecity.api.gacha.model.GachaListReq;
import com.tallerex.kasukabecity.api.gacha.model.GachaListRes;
import com.tallerex.kasukabecity.api.gacha.model.GachaRunReq;
import com.tallerex.kasukabecity.api.gacha.model.GachaRunRes;
import com.tallerex.kasukabecity.api.mailbox.model.Coupon;
import com.tallerex.kasukabecity.constant.Lang;
import com.tallerex.kasukabecity.constant.TicketMedalType;
import com.tallerex.kasukabecity.entity.CoreData;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.framework.ApiCause;
import com.tallerex.kasukabecity.framework.ConnectionManager;
import com.tallerex.kasukabecity.framework.Environment;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SaveDataManager;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.gacha.model.GachaModel;
import com.tallerex.kasukabecity.scene.gacha.model.GachaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Comparator;
import java.util.Set;

/**
 * ガチャリスト・ガチャ更新・ガチャを回すための処理を提供します。
 */
public class GachaDataManager {
    /**
     * ガチャリストを取得します。
     */
    public static void fetchGachaList(final GameData gameData, final
            Environment env,
                                      final ConnectionManager cm,
                                      final GachaCallback<Array<Gacha>>
                                              callback) {
        // The request identifies the player by the core-data code and the local UUID, and reports
        // the OS and app version.
        GachaListReq req = new GachaListReq();
        req.code = gameData.coreData.code;
        req.uuid = gameData.localSaveData.uuid;
        req.targetType = env.getOS();
        req.clientVersion = env.getAppVersion();
        cm.post(new GachaList("https://app.studio.example/c/gacha/list", req, gameData.sessionData) {
            @Override
            public void onSuccess(GachaListRes res) {
                // The base handler runs before the list is stored, and the callback receives the
                // server list only after updateGachaList has replaced and sorted the session copy.
                super.onSuccess(res);
                updateGachaList(gameData, res.rouletteList);
                callback.onSuccess(Array.<Gacha>with(res.rouletteList));
            }

            @Override
            public void onFailure(int statusCode, byte[] resBody) {
                super.onFailure(statusCode, resBody);
                // Only the status code is forwarded; the result argument is null on failure.
                callback.onFailure(statusCode, null);
            }
        });
    }

    /**
     * Replaces the session list with the server list sorted by ascending priority, then drops
     * saved IDs the server no longer lists. Example: known {a, b} and server list [b, c] leaves
     * known {b} and requests a save. Because IDs are pruned, a gacha that disappears and later
     * returns counts as new again in existsNewGacha.
     */
    static void updateGachaList(final GameData data, final Gacha[] rouletteList) {
        data.sessionData.gachaList.clear();
        data.sessionData.gachaList.addAll(rouletteList);
        Logger.debug("GachaList:" + data.sessionData.gachaList.toString());
        data.sessionData.gachaList.sort(new Comparator<Gacha>() {
            @Override
            public int compare(Gacha o1, Gacha o2) {
                // Subtraction comparator, so priority 1 sorts before priority 5.
                return o1.priority - o2.priority;
            }
        });

        final Set<String> known_gachas = data.userData.gacha_data.known_gachas;
        // Copying to an array lets entries be removed from the set inside the loop without
        // changing the collection being iterated.
        String[] gachaIdArray = known_gachas.toArray(new String[0]);
        for (String localId : gachaIdArray) {
            if (!containsId(localId, rouletteList)) {
                data.userData.gacha_data.known_gachas.remove(localId);
                // A save is requested for each removed ID; when nothing is removed, no save is
                // requested.
                data.sessionData.requestSave();
            }
        }
    }

    /**
     * Linear scan of the server list; gacha.id is passed to equals, so an entry with a null id
     * simply does not match.
     */
    private static boolean containsId(String id, Gacha[] rouletteList) {
        for (Gacha gacha : rouletteList) {
            if (id.equals(gacha.id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Downloads the banner for one gacha in the session language and caches the bytes in
     * gachaTopImages under the gacha ID.
     */
    public static void downloadGachaTopImage(final Gacha gacha, final
    GameData gameData, final Environment env, final ConnectionManager cm, final
                                             GachaCallback<byte[]> callback) {
        final Lang lang = gameData.sessionData.lang;
        // The cache entry is cleared first, so it holds image bytes only after this download
        // succeeds.
        gameData.sessionData.gachaTopImages.put(gacha.id, null);

        if(gacha.id == null || gacha.id.isEmpty()) {
            Logger.debug("Gacha is empty. Skip download event banner.");
            // Integer.MIN_VALUE marks failures detected before any network request is made.
            callback.onFailure(Integer.MIN_VALUE, null);
            return;
        }
        final String url = gacha.getImgUrl(lang);
        // Only URLs accepted by HttpUtil.isValidUrl are fetched.
        if (!HttpUtil.isValidUrl(url)) {
            Logger.debug("urlが正しくないのでガチャ画像ダウンロードしない");
            callback.onFailure(Integer.MIN_VALUE, null);
            return;
        }

        cm.post(new OnMemoryDownloader(url) {
            @Override
            public void onSuccess(final byte[] data) {
                if (data == null || data.length == 0) {
                    // An empty or null body is routed through onFailure with -1001, so it also
                    // reaches the callback on the game thread.
                    onFailure(-1001, null);
                    return;
                }
                // The cache update and the callback both run on the game thread.
                env.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug("ガチャ画像ダウンロード 成功");
                        gameData.sessionData.gachaTopImages.put(gacha.id, data);
                        callback.onSuccess(data);
                    }
                });
            }

            @Override
            public void onFailure(final int resultCode, byte[] resBody) {
                env.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug(String.format("ガチャ画像ダウンロード 失敗 %s", url));
                        callback.onFailure(resultCode, null);
                    }
                });
            }
        });

    }

    /**
     * Each constant supplies three things: how to deduct the cost from player data, how to change
     * the farm scene's status display, and which run endpoint the request is posted to.
     */
    public enum CostType {
        ACTION_CARD {
            @Override
            protected void pay(GameData gameData, int cost, ApiCause cause) {
                // The cost is deducted by adding it as a negative amount.
                UserDataManager.addRuby(gameData, -cost, cause);
            }

            @Override
            protected void refreshMainStatus(FarmScene scene, int cost) {
                // runGacha passes -cost here, so the displayed ruby count drops by the cost.
                scene.mainStatus.addRuby(cost);
            }

            @Override
            protected String getUrl() {
                return "https://app.studio.example/c/gacha/run";
            }
        },
        GACHA_MEDAL {
            @Override
            protected void pay(GameData gameData, int cost, ApiCause cause) {
                UserDataManager.addTicketMedal(gameData, TicketMedalType
                        .GACHA_MEDAL, -cost, cause);
            }

            @Override
            protected String getUrl() {
                return "https://app.studio.example/c/gacha/medal/run";
            }

            @Override
            protected void refreshMainStatus(FarmScene scene, int cost) {
                scene.mainStatus.ticketStatus.addTicket(TicketMedalType
                        .GACHA_MEDAL, cost);
            }
        };

        protected abstract void pay(GameData data, int cost, ApiCause
                apiCause);

        protected abstract void refreshMainStatus(FarmScene scene, int cost);

        protected abstract String getUrl();
    }

    /**
     * ガチャを回すのに必要な情報
     */
    public static class GachaRunInformation {
        /**
         * Sent as the roulette ID, and also used in the ApiCause text and id.
         */
        final String gachaId;
        final CostType costType;
        final int unit;
        final int count;
        final GachaType gachaType;

        /**
         * @param unit     1回あたりの消費量
         * @param count    ガチャを回す回数
         */
        public GachaRunInformation(final String gachaId, final CostType costType, final int unit, final int count, final
        GachaType gachaType) {
            this.gachaId = gachaId;
            this.costType = costType;
            this.unit = unit;
            this.count = count;
            this.gachaType = gachaType;
        }

        /**
         * 2回以上まとめて回す場合、1回分は無料。
         */
        public int getCost() {
            // Example: count 10 with unit 30 gives 9 × 30 = 270; count 1 gives 30; count 0 gives
            // 0.
            int cost;
            if (count >= 2) {
                cost = (count - 1) * unit;
            } else {
                cost = count * unit;
            }
            return cost;
        }
    }


    /**
     * Steps run in a fixed order: map the type to a cause, deduct the cost, stamp the device time,
     * build the request, then post. Because of this order, the user-data snapshot inside the
     * request is taken after the deduction.
     */
    public static void runGacha(final RootStage stage, final FarmScene farmScene, final GachaRunInformation
            gachaRunInformation, final GachaCallback<GachaRunRes> callback) {
        final int cost = gachaRunInformation.getCost();
        ApiCause cause;
        ApiCause.CauseType type;
        switch (gachaRunInformation.gachaType) {
            case DEFENCE_CHARA:
                type = ApiCause.CauseType.ROULETTE_DEFENCE_CHARA;
                break;
            case EXPEDITION_CHARA:
                type = ApiCause.CauseType.ROULETTE_SEARCH_CHARA;
                break;
            case DECO:
                type = ApiCause.CauseType.ROULETTE_FARM_DECO;
                break;
            default:
                // Any other gacha type fails here, before anything is deducted.
                callback.onFailure(Integer.MIN_VALUE, null);
                return;
        }
        cause = new ApiCause(type, "roulette_id=" + gachaRunInformation.gachaId);
        cause.id = gachaRunInformation.gachaId;
        gachaRunInformation.costType.pay(stage.gameData, cost, cause);
        // The device time is stamped just before createGachaRunRequest copies coreData into the
        // request.
        stage.gameData.coreData.device_time = System.currentTimeMillis();
        final GachaRunReq req;
        try {
            req = createGachaRunRequest(stage, gachaRunInformation);
        } catch (IllegalArgumentException e) {
            Logger.debug("Failed to run gacha : gachaId = " + gachaRunInformation.gachaId, e);
            callback.onFailure(Integer.MIN_VALUE, null);
            return;
        }

        final GachaRun request = new GachaRun(gachaRunInformation.costType.getUrl(), req, stage.gameData.sessionData) {
            // Set in onFailure and OR-ed into the network-error flag, so a failed run is reported
            // as a network error even when the base state is not.
            private boolean error = false;

            @Override
            public HttpClient.ResultState getResultState() {
                HttpClient.ResultState resultState = super.getResultState();
                return new HttpClient.ResultState(resultState.isNetworkError() || error, resultState.getMaintenanceRes(),
                        resultState.isRetry(), resultState.getRetryCount());
            }

            @Override
            public void onSuccess(GachaRunRes res) {
                super.onSuccess(res);
                callback.onSuccess(res);
                // Runs after the caller's callback and passes -cost, matching the deduction made
                // before the post.
                gachaRunInformation.costType.refreshMainStatus(farmScene, -cost);
            }

            @Override
            public void onFailure(int statusCode, byte[] resBody) {
                super.onFailure(statusCode, resBody);
                error = true;
                callback.onFailure(statusCode, null);
            }
        };
        stage.connectionManager.post(request);
    }

    private static GachaRunReq createGachaRunRequest(RootStage stage, GachaRunInformation
            info) {
        final GachaRunReq req = new GachaRunReq();
        req.code = stage.gameData.coreData.code;
        req.uuid = stage.gameData.localSaveData.uuid;
        req.rouletteId = info.gachaId;
        req.count = info.count;
        req.clientVersion = stage.environment.getAppVersion();
        req.targetType = stage.environment.getOS();
        req.coreData = new CoreData(stage.gameData.coreData);

        ObjectMapper mapper = new ObjectMapper();
        try {
            // save_version is stamped before serialization, so the snapshot records the running
            // app version.
            stage.gameData.userData.save_version = stage.environment.getAppVersion();
            // User data is serialized to JSON with Jackson, encoded as UTF-8 and zlib-deflated;
            // tiles and tiles2 follow the same pattern through SaveDataManager.
            req.userData = ZlibUtils.deflate(mapper
                    .writeValueAsString(stage.gameData.userData)
                    .getBytes(ApiConstants.UTF8));
        } catch (IOException e) {
            Logger.debug("userData parse error:", e);
            // Logged, then rethrown unchecked for runGacha to handle.
            throw new IllegalArgumentException(e);
        }
        try {
            String json = stage.saveDataManager.tileDataToJson(stage
                    .gameData
                    .tiles);
            req.tiles = ZlibUtils
                    .deflate(json.getBytes(ApiConstants.UTF8));
            Logger.debug("send tiles:" + json);
        } catch (IOException e) {
            Logger.debug("tiles parse error:", e);
            throw new IllegalArgumentException(e);
        }
        try {
            String json = stage.saveDataManager.tileDataToJson(stage
                    .gameData
                    .tiles2);
            req.tiles2 = ZlibUtils
                    .deflate(json.getBytes(ApiConstants.UTF8));
            Logger.debug("send tiles2:" + json);
        } catch (IOException e) {
            Logger.debug("tiles2 parse error:", e);
            throw new IllegalArgumentException(e);
        }
        req.details = SaveDataManager.getApiDetailsCopy(stage.gameData);
        return req;
    }

    /**
     * GachaRunResを現在のFarmSceneへ適用する。
     */
    public static void applyGachaRes(final RootStage rootStage, final FarmScene farmScene, final GachaRunRes
            response, final GachaCallback<Void> callback) {

        // All work runs on the game thread: the list is refreshed from the response, and the
        // coupons, plus an eligible bonus coupon, are received together.
        rootStage.environment.runGameThread(new Runnable() {
            @Override
            public void run() {
                GachaDataManager.updateGachaList(rootStage.gameData, response.rouletteList);
                Array<Coupon> coupons = new Array<>();
                coupons.addAll(response.coupons);
                // The bonus coupon is included only when it is present, its value is positive and
                // its presentType names a GachaBonusType.
                if (response.bonusCoupon != null && 0 < response.bonusCoupon.value) {
                    if (GachaModel.GachaBonusType.valueOf(response.bonusCoupon.presentType) != null) {
                        coupons.add(response.bonusCoupon);
                    }
                }

                InfoManager.receiveAllByCoupons(rootStage, farmScene, coupons, new InfoManager.InfoCallback() {
                    @Override
                    public void onSuccess() {
                        if (response.bonusCoupon != null && 0 < response.bonusCoupon.value) {
                            if (GachaModel.GachaBonusType.valueOf(response.bonusCoupon.presentType) != null) {
                                // The same check as above is repeated here, so the medal display
                                // grows only when the bonus coupon was included; the value is
                                // truncated to int.
                                farmScene.mainStatus.ticketStatus.addTicket(TicketMedalType.GACHA_MEDAL, (int) response
                                        .bonusCoupon.value);
                            }
                        }
                        // Void result, so null is passed.
                        callback.onSuccess(null);
                    }

                    @Override
                    public void onFailure() {
                        callback.onFailure(Integer.MIN_VALUE, null);
                    }
                }, true);
            }
        });
    }

    /**
     * Records the given IDs as seen. A save is requested once per newly added ID, and IDs that are
     * already known are skipped.
     */
    public static void checkShownGacha(GameData gameData, String[] gachaList) {
        for (String gachaId : gachaList) {
            if (gameData.userData.gacha_data.known_gachas.contains(gachaId)) {
                continue;
            }
            gameData.userData.gacha_data.known_gachas.add(gachaId);
            gameData.sessionData.requestSave();
        }
    }

    /**
     * Returns true at the first listed gacha whose ID is not yet known; an empty session list
     * gives false.
     */
    public static boolean existsNewGacha(GameData data) {
        Array<Gacha> gachaList = data.sessionData.gachaList;
        Gacha[] gachas = gachaList.toArray(Gacha.class);
        for (Gacha gacha : gachas) {
            if (data.userData.gacha_data.known_gachas.contains(gacha
                    .id)) {
                continue;
            } else {
                return true;
            }
        }
        return false;
    }

    public interface GachaCallback<T> {
        public void onSuccess(T result);

        public void onFailure(int errorCode, T result);
    }
}
