/*
 * Loads a ranking event into session data, queries a player's progress and results, downloads
 * per-event images, claims rewards and picks which rewards a score earns. Each network method
 * builds a request from the player code in coreData, posts it through ConnectionManager, and
 * reports back through a callback interface. Most queries read the event id from
 * sessionData.rankingEventRes, so fetchRankingEvent must succeed first; it caches that response
 * and resets the saved per-event progress through initRankingEventData. The fetch and download
 * methods hand their callbacks to environment.runGameThread, while the reward-claim and register
 * methods call back directly. getRankRewards and getPointRewards are pure helpers that choose
 * reward groups by border value.
 */
package com.tallerex.kasukabecity.logic;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntSet;
import com.tallerex.kasukabecity.api.OnMemoryDownloader;
import com.tallerex.kasukabecity.api.defenceevent.ranking.RankingBorderRankers;
import com.tallerex.kasukabecity.api.defenceevent.ranking.RankingEvent;
import com.tallerex.kasukabecity.api.defenceevent.ranking.RankingRankers;
import com.tallerex.kasukabecity.api.defenceevent.ranking.RankingReceiveRanking;
import com.tallerex.kasukabecity.api.defenceevent.ranking.RankingReceiveTitle;
import com.tallerex.kasukabecity.api.defenceevent.ranking.RankingRegister;
import com.tallerex.kasukabecity.api.defenceevent.ranking.RankingTitleProgress;
import com.tallerex.kasukabecity.api.defenceevent.ranking.RankingTitleResult;
import com.tallerex.kasukabecity.api.defenceevent.ranking.RankingUserProgress;
import com.tallerex.kasukabecity.api.defenceevent.ranking.RankingUserResult;
import com.tallerex.kasukabecity.api.defenceevent.ranking.model.RankingBorderRankersReq;
import com.tallerex.kasukabecity.api.defenceevent.ranking.model.RankingBorderRankersRes;
import com.tallerex.kasukabecity.api.defenceevent.ranking.model.RankingEventReq;
import com.tallerex.kasukabecity.api.defenceevent.ranking.model.RankingEventRes;
import com.tallerex.kasukabecity.api.defenceevent.ranking.model.RankingRankersReq;
import com.tallerex.kasukabecity.api.defenceevent.ranking.model.RankingRankersRes;
import com.tallerex.kasukabecity.api.defenceevent.ranking.model.RankingReceiveRankingReq;
import com.tallerex.kasukabecity.api.defenceevent.ranking.model.RankingReceiveRes;
import com.tallerex.kasukabecity.api.defenceevent.ranking.model.RankingReceiveTitleReq;
import com.tallerex.kasukabecity.api.defenceevent.ranking.model.RankingRegisterReq;
import com.tallerex.kasukabecity.api.defenceevent.ranking.model.RankingRegisterRes;
import com.tallerex.kasukabecity.api.defenceevent.ranking.model.RankingReward;
import com.tallerex.kasukabecity.api.defenceevent.ranking.model.RankingTitleProgressRes;
import com.tallerex.kasukabecity.api.defenceevent.ranking.model.RankingTitleResultRes;
import com.tallerex.kasukabecity.api.defenceevent.ranking.model.RankingTitleUserReq;
import com.tallerex.kasukabecity.api.defenceevent.ranking.model.RankingUserRankReq;
import com.tallerex.kasukabecity.api.defenceevent.ranking.model.RankingUserRankRes;
import com.tallerex.kasukabecity.api.defenceevent.ranking.model.RankingUserResultRes;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.InfoData;
import com.tallerex.kasukabecity.entity.RankingEventData;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.ConnectionManager;
import com.tallerex.kasukabecity.framework.Environment;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.defence.DefenceManager;

/**
 * Holds only static methods and keeps no fields; all shared state lives in the GameData passed to
 * each call, mainly sessionData and userData.ranking_event_data.
 */
public class RankingEventDataManager {
    private RankingEventDataManager () {
    }

    /**
     * The point is kept in sessionData, beside the cached event response, not in the saved
     * userData.ranking_event_data that initRankingEventData resets.
     */
    public static int getCurrentRankingEventPoint(GameData gameData) {
        return gameData.sessionData.currentRankingPoint;
    }

    public static void setCurrentRankingEventPoint(GameData gameData, int point) {
        gameData.sessionData.currentRankingPoint = point;
    }

    /**
     * Returns false when no event response is cached, or when a result window is set and now is
     * past it; every other moment, including before the start, returns true.
     */
    public static boolean isEventEnabled(GameData gameData) {
        if (gameData.sessionData.rankingEventRes == null) {
            return false;
        }

        // The response dates are compared as Unix seconds, so the clock is converted from
        // milliseconds before any comparison.
        long now_unix_time = System.currentTimeMillis() / 1000L;
        long start_date = gameData.sessionData.rankingEventRes.startDate;
        long end_date = gameData.sessionData.rankingEventRes.endDate;
        long result_start_date = gameData.sessionData.rankingEventRes.resultStartDate;
        long result_end_date = gameData.sessionData.rankingEventRes.resultEndDate;
        // Example: start 1000, end 2000, result window 2100 to 2200. A now of 500 or 1500 returns
        // true in the first two branches, 2050 and 2150 return true in the result branch, and 2300
        // falls through to false. If either result date is 0, any time after end_date returns true
        // through the final else.
        if (now_unix_time < start_date) {
            // 開始前
            return true;
        } else if (start_date <= now_unix_time && now_unix_time <= end_date) {
            // 開催中
            return true;
        } else if (result_start_date != 0 && result_end_date != 0) {
            if (now_unix_time < result_start_date) {
                // 終了直後〜結果発表前
                return true;
            } else if (result_start_date <= now_unix_time && now_unix_time <= result_end_date) {
                // 結果発表〜結果発表締め切り
                return true;
            }
        } else {
            return true;
        }
        // Reached only when both result dates are non-zero and now is after result_end_date.
        return false;
    }

    /**
     * Locked is the inverse of DefenceManager.unlockDefence, so the ranking event is tied to the
     * defence mode unlock.
     */
    public static boolean isLocked(GameData gameData) {
        return !DefenceManager.unlockDefence(gameData);
    }

    /**
     * Completion hook for the async requests in this class. Every failure path here passes null as
     * data, so onFailure handlers have only the code to act on.
     */
    public interface RankingEventCallback<T> {
        void onSuccess(T data);
        void onFailure(int code, T data);
    }

    /**
     * ランキングイベントの情報を取得します。
     */
    public static void fetchRankingEvent(final GameData gameData, final Environment environment, final ConnectionManager connectionManager,
                                          final RankingEventCallback<Void> callback) {
        // The request carries player code, OS and app version but no event id, since this call is
        // what discovers the current event.
        RankingEventReq req = new RankingEventReq();
        req.code = gameData.coreData.code;
        req.targetType = environment.getOS();
        req.clientVersion = environment.getAppVersion();
        // Each handler calls super first so the base request's own handling runs before the
        // callback is scheduled.
        final RankingEvent rankingEvent = new RankingEvent("https://api.game-server.example/c/event_defense/ranking/event", req, gameData.sessionData) {
            @Override
            public void onSuccess(final RankingEventRes response) {
                super.onSuccess(response);
                // The response is cached and the callback runs inside the game-thread runnable,
                // not on the thread that delivered the response.
                environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty id means no current event: the previously cached
                        // rankingEventRes is left in place, yet onSuccess is still called.
                        if (!response.id.isEmpty()) {
                            // Nulls are replaced before caching so later readers of the four
                            // reward arrays can loop over them without null checks.
                            embedEmptyRewardsIfNullValue(response);
                            gameData.sessionData.rankingEventRes = response;
                            // Runs after caching; when the id differs from the saved event id, the
                            // saved milestone progress is reset and a save is requested.
                            RankingEventDataManager.initRankingEventData(gameData, response.id);
                        }
                        callback.onSuccess(null);
                    }

                    /**
                     * null の報酬配列を空の RankingReward 配列で置き換える
                     */
                    private void embedEmptyRewardsIfNullValue(RankingEventRes response) {
                        // Each array is checked on its own; arrays already present, even empty
                        // ones, are kept as they are.
                        if (response.rankingRewards == null){
                            response.rankingRewards = new RankingReward[0];
                        }
                        if (response.battleCountRewards == null){
                            response.battleCountRewards = new RankingReward[0];
                        }
                        if (response.helpCountRewards == null){
                            response.helpCountRewards = new RankingReward[0];
                        }
                        if (response.pointRewards == null){
                            response.pointRewards = new RankingReward[0];
                        }
                    }
                });
            }

            @Override
            public void onFailure(final int code, byte[] bytes) {
                super.onFailure(code, bytes);
                environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the code is forwarded; the cached event response is untouched, so
                        // isEventEnabled keeps answering from the last successful fetch.
                        callback.onFailure(code, null);
                    }
                });
            }
        };
        connectionManager.post(rankingEvent);
    }
    
    /**
     * 自分の進行中のスコアを取得します
     */
    public static void fetchMyScoreProgress(GameData gameData, final Environment environment, final ConnectionManager connectionManager, final RankingEventCallback<RankingUserRankRes> callback) {
        RankingUserRankReq req = new RankingUserRankReq();
        // Reads the cached event id, so a prior fetchRankingEvent must have stored a response;
        // with rankingEventRes null this line throws a NullPointerException.
        req.id = gameData.sessionData.rankingEventRes.id;
        req.code = gameData.coreData.code;
        // Same pattern as fetchRankingEvent: super handler first, then the response is passed
        // unchanged to the callback on the game thread.
        RankingUserProgress progress = new RankingUserProgress("https://api.game-server.example/c/event_defense/ranking/user/progress", req, gameData.sessionData) {
            @Override
            public void onSuccess(final RankingUserRankRes response) {
                super.onSuccess(response);
                environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(response);
                    }
                });
            }

            @Override
            public void onFailure(final int code, byte[] bytes) {
                super.onFailure(code, bytes);
                environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(code, null);
                    }
                });
            }
        };
        connectionManager.post(progress);
    }

    /**
     * Same request and thread hand-off as fetchMyScoreProgress, but sent to the user results
     * endpoint and returning its RankingUserResultRes body.
     */
    public static void fetchMyScoreResult(GameData gameData, final Environment environment, final ConnectionManager connectionManager, final RankingEventCallback<RankingUserRankRes> callback) {
        RankingUserRankReq req = new RankingUserRankReq();
        req.id = gameData.sessionData.rankingEventRes.id;
        req.code = gameData.coreData.code;
        RankingUserResult result = new RankingUserResult("https://api.game-server.example/c/event_defense/ranking/user/result", req, gameData.sessionData) {
            @Override
            public void onSuccess(final RankingUserResultRes response) {
                super.onSuccess(response);
                environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(response);
                    }
                });
            }

            @Override
            public void onFailure(final int code, byte[] bytes) {
                super.onFailure(code, bytes);
                environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(code, null);
                    }
                });
            }
        };
        connectionManager.post(result);
    }

    /**
     * The four ranker queries differ only in endpoint, top list or friends and in-progress or
     * final results; all of them go through fetchRankers.
     */
    public static void fetchTop300RankersProgress(GameData gameData, final Environment environment, final ConnectionManager connectionManager, final RankingEventCallback<RankingRankersRes> callback) {
        fetchRankers(gameData, environment, connectionManager, "https://api.game-server.example/c/event_defense/ranking/all/progress", callback);
    }

    public static void fetchTop300RankersResults(GameData gameData, final Environment environment, final ConnectionManager connectionManager, final RankingEventCallback<RankingRankersRes> callback) {
        fetchRankers(gameData, environment, connectionManager, "https://api.game-server.example/c/event_defense/ranking/all/results", callback);
    }

    public static void fetchFriendsRankingPointsProgress(GameData gameData, final Environment environment, final ConnectionManager connectionManager, final RankingEventCallback<RankingRankersRes> callback) {
        fetchRankers(gameData, environment, connectionManager, "https://api.game-server.example/c/event_defense/ranking/friends/progress", callback);
    }

    public static void fetchFriendsRankingPointsResults(GameData gameData, final Environment environment, final ConnectionManager connectionManager, final RankingEventCallback<RankingRankersRes> callback) {
        fetchRankers(gameData, environment, connectionManager, "https://api.game-server.example/c/event_defense/ranking/friends/results", callback);
    }

    /**
     * Builds the shared ranker request from the cached event id and player code; endPoint alone
     * decides which list comes back, and the response reaches the callback on the game thread.
     */
    private static void fetchRankers(GameData gameData, final Environment environment, final ConnectionManager connectionManager, String endPoint, final RankingEventCallback<RankingRankersRes> callback) {
        RankingRankersReq req = new RankingRankersReq();
        req.id = gameData.sessionData.rankingEventRes.id;
        req.code = gameData.coreData.code;
        RankingRankers rankers = new RankingRankers(endPoint, req, gameData.sessionData) {
            @Override
            public void onSuccess(final RankingRankersRes response) {
                super.onSuccess(response);
                environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(response);
                    }
                });
            }

            @Override
            public void onFailure(final int code, byte[] bytes) {
                super.onFailure(code, bytes);
                environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(code, null);
                    }
                });
            }
        };
        connectionManager.post(rankers);
    }

    /**
     * Border ranker queries come in progress and results variants that share fetchBorderRankers
     * and differ only in endpoint.
     */
    public static void fetchBorderRankersProgress(GameData gameData, final Environment environment, final ConnectionManager connectionManager, final RankingEventCallback<RankingBorderRankersRes> callback) {
        fetchBorderRankers(gameData, environment, connectionManager, "https://api.game-server.example/c/event_defense/ranking/border/progress", callback);
    }

    public static void fetchBorderRankersResults(GameData gameData, final Environment environment, final ConnectionManager connectionManager, final RankingEventCallback<RankingBorderRankersRes> callback) {
        fetchBorderRankers(gameData, environment, connectionManager, "https://api.game-server.example/c/event_defense/ranking/border/results", callback);
    }

    /**
     * Same shape as fetchRankers with the border request and response types; it also requires a
     * cached rankingEventRes.
     */
    private static void fetchBorderRankers(GameData gameData, final Environment environment, final ConnectionManager connectionManager, String endPoint, final RankingEventCallback<RankingBorderRankersRes> callback) {
        RankingBorderRankersReq req = new RankingBorderRankersReq();
        req.id = gameData.sessionData.rankingEventRes.id;
        req.code = gameData.coreData.code;
        RankingBorderRankers border = new RankingBorderRankers(endPoint, req, gameData.sessionData) {
            @Override
            public void onSuccess(final RankingBorderRankersRes response) {
                super.onSuccess(response);
                environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(response);
                    }
                });
            }

            @Override
            public void onFailure(final int code, byte[] bytes) {
                super.onFailure(code, bytes);
                environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(code, null);
                    }
                });
            }
        };
        connectionManager.post(border);
    }

    /**
     * Title progress uses a title-user request keyed by the cached event id and player code, with
     * the usual game-thread hand-off.
     */
    public static void fetchTitleProgress(GameData gameData, final Environment environment, final ConnectionManager connectionManager, final RankingEventCallback<RankingTitleProgressRes> callback) {
        RankingTitleUserReq req = new RankingTitleUserReq();
        req.id = gameData.sessionData.rankingEventRes.id;
        req.code = gameData.coreData.code;
        RankingTitleProgress progress = new RankingTitleProgress("https://api.game-server.example/c/event_defense/ranking/title/progress", req, gameData.sessionData) {
            @Override
            public void onSuccess(final RankingTitleProgressRes response) {
                super.onSuccess(response);
                environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(response);
                    }
                });
            }

            @Override
            public void onFailure(final int code, byte[] bytes) {
                super.onFailure(code, bytes);
                environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(code, null);
                    }
                });
            }
        };
        connectionManager.post(progress);
    }

    /**
     * Same request as fetchTitleProgress sent to the title results endpoint; the callback receives
     * the RankingTitleResultRes body.
     */
    public static void fetchTitleResults(GameData gameData, final Environment environment, final ConnectionManager connectionManager, final RankingEventCallback<RankingTitleProgressRes> callback) {
        RankingTitleUserReq req = new RankingTitleUserReq();
        req.id = gameData.sessionData.rankingEventRes.id;
        req.code = gameData.coreData.code;
        RankingTitleResult result = new RankingTitleResult("https://api.game-server.example/c/event_defense/ranking/title/results", req, gameData.sessionData) {
            @Override
            public void onSuccess(final RankingTitleResultRes response) {
                super.onSuccess(response);
                environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(response);
                    }
                });
            }

            @Override
            public void onFailure(final int code, byte[] bytes) {
                super.onFailure(code, bytes);
                environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(code, null);
                    }
                });
            }
        };
        connectionManager.post(result);
    }

    /**
     * Downloads the event's top background for the session language and caches it as a Texture
     * keyed by event id, for getDownloadedTopImage to read.
     */
    public static void downloadTopImage(RankingEventRes rankingEvent, final GameData gameData, final Environment environment, ConnectionManager connectionManager, final RankingEventCallback<byte[]> callback) {
        final String eventId = rankingEvent.id;
        // ダウンロード前に既存の画像をクリアしておく
        gameData.sessionData.rankingEventImages.put(eventId, null);
        // The cache slot is cleared before this check, so a skipped or failed download leaves
        // getDownloadedTopImage returning null rather than an older texture for this id.
        // Integer.MIN_VALUE marks failures decided before any request is sent.
        if (eventId == null || eventId.isEmpty()) {
            Logger.debug("Ranking Event is empty. Skip download top image.");
            callback.onFailure(Integer.MIN_VALUE, null);
            return;
        }
        // The URL depends on sessionData.lang, so the cached image matches the language that was
        // set when the download started.
        String url = rankingEvent.getBgUrl(gameData.sessionData.lang);
        // Local failures like this one invoke the callback at once on the caller's thread, unlike
        // network outcomes, which are posted to the game thread.
        if (!HttpUtil.isValidUrl(url)) {
            Logger.debug("Invalid top image url for ranking event was dectected");
            callback.onFailure(Integer.MIN_VALUE, null);
            return;
        }
        OnMemoryDownloader downloader = new OnMemoryDownloader(url) {
            @Override
            public void onSuccess(final byte[] bytes) {
                // A null or empty body is treated as failure with code -1001 by calling this
                // object's own onFailure, which then hands off to the game thread.
                if (bytes == null || bytes.length == 0) {
                    onFailure(-1001, null);
                    return;
                }

                environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug("ランキングイベントトップ画像ダウンロード 成功");
                        // The Texture is built inside the game-thread runnable because libGDX
                        // textures need the GL context, which belongs to that thread.
                        gameData.sessionData.rankingEventImages.put(eventId, TextureManager.loadBytes(bytes));
                        callback.onSuccess(bytes);
                    }
                });
            }

            @Override
            public void onFailure(final int code, byte[] bytes) {
                environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        // The URL captured from the enclosing method is logged; the cache slot
                        // stays null from the earlier clear.
                        Logger.debug(String.format("ランキングイベントトップ画像ダウンロード 失敗 %s", url));
                        callback.onFailure(code, null);
                    }
                });
            }
        };
        connectionManager.post(downloader);
    }

    /**
     * Same flow as downloadTopImage for the point icon, cached as a Texture in
     * rankingEventPointIconImages and read back by getDownloadedPointIconImage.
     */
    public static void downloadPointIconImage(RankingEventRes rankingEvent, final GameData gameData, final Environment environment, ConnectionManager connectionManager, final RankingEventCallback<byte[]> callback) {
        final String eventId = rankingEvent.id;
        // ダウンロード前に既存の画像をクリアしておく
        gameData.sessionData.rankingEventPointIconImages.put(eventId, null);
        if (eventId == null || eventId.isEmpty()) {
            Logger.debug("Ranking Event is empty. Skip download icon image.");
            callback.onFailure(Integer.MIN_VALUE, null);
            return;
        }
        String url = rankingEvent.getIconUrl(gameData.sessionData.lang);
        if (!HttpUtil.isValidUrl(url)) {
            Logger.debug("Invalid icon image url for ranking event was dectected");
            callback.onFailure(Integer.MIN_VALUE, null);
            return;
        }
        OnMemoryDownloader downloader = new OnMemoryDownloader(url) {
            @Override
            public void onSuccess(final byte[] bytes) {
                if (bytes == null || bytes.length == 0) {
                    onFailure(-1001, null);
                    return;
                }

                environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug("ランキングポイントアイコン画像ダウンロード 成功");
                        gameData.sessionData.rankingEventPointIconImages.put(eventId, TextureManager.loadBytes(bytes));
                        callback.onSuccess(bytes);
                    }
                });
            }

            @Override
            public void onFailure(final int code, byte[] bytes) {
                environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug(String.format("ランキングポイントアイコンX画像ダウンロード 失敗 %s", url));
                        callback.onFailure(code, null);
                    }
                });
            }
        };
        connectionManager.post(downloader);
    }

    /**
     * Same clearing and validation as the other downloads, but the boss background is kept in
     * rankingEventBossBgImages, and no getter in this class reads it back.
     */
    public static void downloadBossBgImage(RankingEventRes rankingEvent, final GameData gameData, final Environment environment, ConnectionManager connectionManager, final RankingEventCallback<byte[]> callback) {
        final String eventId = rankingEvent.id;
        // ダウンロード前に既存の画像をクリアしておく
        gameData.sessionData.rankingEventBossBgImages.put(eventId, null);
        if (eventId == null || eventId.isEmpty()) {
            Logger.debug("Ranking Event is empty. Skip download icon image.");
            callback.onFailure(Integer.MIN_VALUE, null);
            return;
        }
        String url = rankingEvent.getBossBgUrl(gameData.sessionData.lang);
        if (!HttpUtil.isValidUrl(url)) {
            Logger.debug("Invalid BOSS BG image url for ranking event was detected:" + url);
            callback.onFailure(Integer.MIN_VALUE, null);
            return;
        }
        OnMemoryDownloader downloader = new OnMemoryDownloader(url) {
            @Override
            public void onSuccess(final byte[] bytes) {
                if (bytes == null || bytes.length == 0) {
                    onFailure(-1001, null);
                    return;
                }

                environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug("ランキングボス背景画像ダウンロード 成功");
                        // The raw bytes are stored, so no Texture is created on this path.
                        gameData.sessionData.rankingEventBossBgImages.put(eventId, bytes);
                        callback.onSuccess(bytes);
                    }
                });
            }

            @Override
            public void onFailure(final int code, byte[] bytes) {
                environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug(String.format("ランキングボス背景画像ダウンロード 失敗 %s", url));
                        callback.onFailure(code, null);
                    }
                });
            }
        };
        connectionManager.post(downloader);
    }

    /**
     * Returns the cached texture for the id; after a skipped or failed download the slot holds
     * null.
     */
    public static Texture getDownloadedTopImage(String eventId, GameData gameData) {
        return gameData.sessionData.rankingEventImages.get(eventId);
    }

    public static Texture getDownloadedPointIconImage(String eventId, GameData gameData) {
        return gameData.sessionData.rankingEventPointIconImages.get(eventId);
    }

    /**
     * ランキングイベントのランキング報酬を受け取ります。
     */
    public static void receiveRankingEventRankinReward(final GameData gameData, ConnectionManager connectionManager, String id, final RankingEventCallback<RankingReceiveRes> callback) {
        // Claims the rank reward for the event id given by the caller, not the cached response's
        // id. The callbacks are called directly on whatever thread the request reports on, with no
        // game-thread hand-off.
        RankingReceiveRankingReq req = new RankingReceiveRankingReq();
        req.id = id;
        req.code = gameData.coreData.code;
        final RankingReceiveRanking receiver = new RankingReceiveRanking("https://api.game-server.example/c/event_defense/ranking/user/receive/ranking", req, gameData.sessionData) {
            @Override
            public void onSuccess(RankingReceiveRes res) {
                super.onSuccess(res);
                callback.onSuccess(res);
            }

            @Override
            public void onFailure(int code, byte[] bytes) {
                super.onFailure(code, bytes);
                callback.onFailure(code, null);
            }
        };
        connectionManager.post(receiver);
    }

    /**
     * ランキングイベントの称号達成報酬を受け取ります。
     */
    public static void receiveRankingEventTitleReward(final GameData gameData, ConnectionManager connectionManager, String id, int type, final RankingEventCallback<RankingReceiveRes> callback) {
        // type is sent unchanged alongside id and player code; as with the rank reward claim,
        // callbacks are invoked directly without moving to the game thread.
        RankingReceiveTitleReq req = new RankingReceiveTitleReq();
        req.id = id;
        req.code = gameData.coreData.code;
        req.type = type;
        final RankingReceiveTitle receiver = new RankingReceiveTitle("https://api.game-server.example/c/event_defense/ranking/user/receive/title", req, gameData.sessionData) {
            @Override
            public void onSuccess(RankingReceiveRes res) {
                super.onSuccess(res);
                callback.onSuccess(res);
            }

            @Override
            public void onFailure(int code, byte[] bytes) {
                super.onFailure(code, bytes);
                callback.onFailure(code, null);
            }
        };
        connectionManager.post(receiver);
    }

    /**
     * Outcomes of createRanking: onOutEventTime is chosen when the server answers but reports
     * isProcessed as false, onFailure when the request itself fails.
     */
    public interface RankinEventOutEventTimeCallback {
        void onSuccess();
        void onOutEventTime();
        void onFailure();
    }

    /**
     * Registers the player for the cached event using the stage's session, environment and
     * connection, so rankingEventRes must already be set. Callbacks are not moved to the game
     * thread.
     */
    public static void createRanking(final RootStage rootStage, final RankinEventOutEventTimeCallback callback) {
        RankingRegisterReq req = new RankingRegisterReq();
        req.id = rootStage.gameData.sessionData.rankingEventRes.id;
        req.code = rootStage.gameData.coreData.code;
        req.clientVersion = rootStage.environment.getAppVersion();
        req.targetType = rootStage.environment.getOS();

        final RankingRegister register = new RankingRegister("https://api.game-server.example/c/event_defense/ranking/register", req, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(RankingRegisterRes res) {
                super.onSuccess(res);
                // A successful response can still decline registration; isProcessed false routes
                // to onOutEventTime instead of onSuccess.
                if (!res.isProcessed) {
                    callback.onOutEventTime();
                    return;
                }
                callback.onSuccess();
            }

            @Override
            public void onFailure(int code, byte[] bytes) {
                super.onFailure(code, bytes);
                callback.onFailure();
            }
        };
        rootStage.connectionManager.post(register);
    }

    /**
     * ランキングイベントのポイント報酬をインフォに追加し、受け取り済みのマイルストーンを記録します
     */
    public static void receiveRankingEventPointReward(GameData gameData, ConnectionManager connectionManager, String eventId, RankingReward[] rewards) {
        // Turns each reward into a client-side info entry instead of calling the server, then
        // records the batch's border as claimed and asks for a save.
        for (RankingReward reward : rewards) {
            InfoData infoData = new InfoData();
            // ローカルインフォとして追加する
            infoData.type = 8;
            // The id embeds the event id and reward id; event "ev1" with reward id 3 gives
            // ranking_point:{"ev1":3}.
            infoData.id = String.format("ranking_point:{\"%s\":%d}", eventId, reward.id);
            infoData.title = LocalizeHolder.INSTANCE.getText("ranking_event20", "");
            infoData.note = LocalizeHolder.INSTANCE.getText("ranking_event20", "");
            infoData.rewardType = reward.presentType;
            // If presentCode is not numeric the error is only logged, rewardId keeps its InfoData
            // default, and the entry is still added.
            try {
                infoData.rewardId = Integer.parseInt(reward.presentCode);
            } catch (NumberFormatException e) {
                Logger.debug("ランキングポイント報酬受け取り：presentCodeパース失敗", e);
            }
            infoData.rewardCount= reward.value;
            infoData.createDateTime  = System.currentTimeMillis() / 1000;
            // クライアント側で追加するインフォには期限を設けない
            infoData.limitDateTime = 0;
            InfoManager.addLocalInfoData(gameData,infoData);
            Logger.debug("infodata / " + infoData.id + "x" + reward.value);
        }
        // 受け取り済みのマイルストーンを記録
        if (rewards.length > 0) {
            // Only rewards[0].border is stored, so the batch is taken to share one border, as each
            // array from getPointRewards does. An empty batch leaves the milestone unchanged but
            // still requests a save.
            gameData.userData.ranking_event_data.receive_milestone_reward = rewards[0].border;
        }

        gameData.sessionData.requestSave();
    }

    /**
     * ランキング報酬のリストから、指定スコアで獲得できる報酬のリストだけ返す
     */
    public static RankingReward[] getRankRewards(RankingReward[] rewards, int score) {
        // ボーダーポイントの一覧を作る
        IntSet pointSet = new IntSet();
        // Duplicate borders collapse in the set, so each border appears once in the sorted list
        // below.
        for (RankingReward reward : rewards) {
            pointSet.add(reward.border);
        }

        // スコア以上で最小のボーダーポイントを特定する
        IntArray pointList = pointSet.iterator().toArray();
        pointList.sort();
        int point = -1;
        for (int tmp : pointList.toArray()) {
            // Picks the smallest border at or above score. Example: borders 100, 500 and 1000 with
            // score 300 give 500; score 500 gives 500; score 1500 finds none.
            if (score <= tmp) {
                point = tmp;
                break;
            }
        }

        // 該当なしの場合はemptyのリストを返す
        if (point < 1) {
            // Covers both no border at or above score and a chosen border of 0 or below, since
            // point starts at -1 and is only replaced by a border value.
            return new RankingReward[0];
        }

        // ボーダーポイント一致でフィルタリング
        Array<RankingReward> result = new Array<>(RankingReward.class);
        // Returns every reward sharing the chosen border, in input order; with score 300 above,
        // that is every reward whose border is 500.
        for (RankingReward reward : rewards) {
            if (reward.border == point) {
                result.add(reward);
            }
        }

        return result.toArray();
    }

    /**
     * ポイント報酬のリストから、指定スコアで獲得できる&未達成の報酬リストを返す
     * @return RankingReward[2] [0]はスコアに近いマイルストーン報酬、[1]は[0]取得後に次のマイルストーンの報酬
     */
    public static RankingReward[][] getPointRewards(RankingReward[] rewards, int rankingPoint, int receivedBorderPoint) {
        // 未達成のボーダーポイント一覧を取得
        IntSet pointSet = new IntSet();
        // Borders at or below receivedBorderPoint count as already claimed and are skipped.
        // Example: borders 100, 200 and 300 with receivedBorderPoint 100 leave 200 and 300.
        for (RankingReward reward : rewards) {
            if (reward.border > receivedBorderPoint) {
                pointSet.add(reward.border);
            }
        }

        if (pointSet.size == 0) {
            // Two empty arrays, so callers can index [0] and [1] without a length check.
            return new RankingReward[2][0];
        }

        // 取得スコアと比較するための最小値
        IntArray pointList = pointSet.iterator().toArray();
        pointList.sort();
        int minPoint = pointList.first();

        // まだいずれの報酬ももらえない場合
        if (minPoint > rankingPoint) {
            // Continuing the example: rankingPoint 150 is below 200 and yields two empty arrays,
            // while rankingPoint 250 goes on.
            return new RankingReward[2][0];
        }

        // 次のボーダーポイント
        int nextPoint = -1;
        // With a single unclaimed border, nextPoint stays -1 and [1] collects only rewards whose
        // border is -1.
        if (pointList.size >= 2) {
            nextPoint = pointList.get(1);
        }

        Array<RankingReward> rank0 = new Array<>(RankingReward.class);
        for (RankingReward reward : rewards) {
            // [0] is always the lowest unclaimed border, even when rankingPoint passes higher
            // ones; with rankingPoint 350 and unclaimed borders 200 and 300, [0] is the 200 group
            // and [1] the 300 group.
            if (reward.border == minPoint) {
                rank0.add(reward);
            }
        }

        Array<RankingReward> rank1 = new Array<>(RankingReward.class);
        for (RankingReward reward : rewards) {
            if (reward.border == nextPoint) {
                rank1.add(reward);
            }
        }

        // [1] is not checked against rankingPoint, so it may list a border the player has not
        // reached yet.
        return new RankingReward[][] { rank0.toArray(), rank1.toArray() };
    }

    /**
     * ランキングイベント固有の進捗情報を保持しているユーザの保存データを初期化します。
     * @param event_id 非nullの場合、保存データのキーを上書きして、上書きされたことを知らせるフラグを返す
     * @return クリアした場合true
     */
    public static boolean initRankingEventData(GameData gameData, String event_id) {
        // Null or empty ids never overwrite the saved data, and nothing is saved.
        if (event_id == null || event_id.isEmpty()) {
            return false;
        }
        RankingEventData data = gameData.userData.ranking_event_data;
        // A matching id means the saved progress already belongs to this event, so nothing is
        // reset and no save is requested.
        if (event_id.equals(data.event_id)) {
            return false;
        }

        // 新しいイベントのイベントIDをセットしてデータをリセット
        Logger.debug("init ranking eventdata : eventId=" + event_id);
        data.event_id = event_id;
        // Resetting the milestone to 0 makes every border above 0 count as unclaimed again in
        // getPointRewards.
        data.receive_milestone_reward = 0;
        // The save is requested so the new event key and the reset milestone persist together.
        gameData.sessionData.requestSave();
        return true;
    }
}
