/*
 * Enforces per-day limits on rewarded video plays for five features and runs the playback flow.
 * Each constant takes its daily limit from the settings and uses its key to find a
 * CountLimitedRewardVideoData record in the user data, holding play count, last reload date and
 * last reload app version. The count is treated as reset when the app version differs from the
 * recorded one or the Tokyo calendar day has moved forward. Reads only report that reset, while
 * increasePlayCount persists it. playVideo covers the screen, pauses BGM, shows the ad after a
 * short delay, and hands each outcome to the game thread before calling the caller's callback.
 */
package com.tallerex.kasukabecity.logic;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.tallerex.kasukabecity.constant.Constants;
import com.tallerex.kasukabecity.entity.CountLimitedRewardVideoData;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.staticdata.DailyMission;
import com.tallerex.kasukabecity.entity.staticdata.SettingHolder;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.ad.RewardedVideoManager;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.mission.daily_mission.DailyMissionManager;

import java.util.Calendar;
import java.util.TimeZone;

public enum CountLimitedRewardVideoManager {
    /**
     * Limits are read from SettingHolder when the enum is initialised and copied into int fields,
     * so later setting changes do not reach these constants.
     */
    TICKET_TRADE_UPDATE(SettingHolder.INSTANCE.getSetting().reward_video_max_trade, Constants.CountLimitedRewardVideoKey.TICKET_TRADE_UPDATE_KEY),
    TRAVEL_RELOAD_DEST(SettingHolder.INSTANCE.getSetting().explore_reward_video_max, Constants.CountLimitedRewardVideoKey.TRAVEL_RELOAD_DEST_KEY),
    CHARGE_SKILL_GAGE(SettingHolder.INSTANCE.getSetting().defence_reward_video_max, Constants.CountLimitedRewardVideoKey.CHARGE_SKILL_GAGE_KEY),
    DEFENCE_CHANGE_REQ_ITEM(SettingHolder.INSTANCE.getSetting().defence_item_reward_video_max, Constants.CountLimitedRewardVideoKey.DEFENCE_CHANGE_REQ_ITEM_KEY),
    HATAKE_SKIP_TIME(SettingHolder.INSTANCE.getSetting().farm_reward_video_max, Constants.CountLimitedRewardVideoKey.HATAKE_SKIP_TIME_KEY),
    ;

    /**
     * Maximum plays allowed per reload period.
     */
    final int limit;
    /**
     * Key into count_limited_reward_video_datas shared by every accessor below.
     */
    final Integer dataKey;

    private CountLimitedRewardVideoManager(int limit, Integer dataKey) {
        this.limit = limit;
        this.dataKey = dataKey;
    }

    /**
     * A missing record means no plays have been recorded yet.
     */
    private int getPlayCounts(GameData gameData) {
        CountLimitedRewardVideoData data = gameData.userData.count_limited_reward_video_datas.get(dataKey);
        if (data == null) {
            return 0;
        } else {
            return data.playCount;
        }
    }

    /**
     * Each setter creates the record first, so writes never hit a missing entry.
     */
    private void setPlayCounts(GameData gameData, int value) {
        createDataIfStillNull(gameData);
        gameData.userData.count_limited_reward_video_datas.get(dataKey).playCount = value;
    }

    /**
     * Returns 0 when no record exists; read as the epoch, that always counts as an earlier day.
     */
    private long getLastReloadDate(GameData gameData) {
        CountLimitedRewardVideoData data = gameData.userData.count_limited_reward_video_datas.get(dataKey);
        if (data == null) {
            return 0;
        } else {
            return data.lastReloadDate;
        }
    }

    private void setLastReloadDate(GameData gameData, long value) {
        createDataIfStillNull(gameData);
        gameData.userData.count_limited_reward_video_datas.get(dataKey).lastReloadDate = value;
    }

    /**
     * Null when no record exists, which hasChangedVersionFromLastReloadDate treats specially.
     */
    private String getLastReloadVersion(GameData gameData) {
        CountLimitedRewardVideoData data = gameData.userData.count_limited_reward_video_datas.get(dataKey);
        if (data == null) {
            return null;
        } else {
            return data.lastReloadVersion;
        }
    }

    private void setLastReloadVersion(GameData gameData, String value) {
        createDataIfStillNull(gameData);
        gameData.userData.count_limited_reward_video_datas.get(dataKey).lastReloadVersion = value;
    }

    /**
     * Lazily creates an empty record under dataKey, shared by all setters.
     */
    private void createDataIfStillNull(GameData gameData) {
        if (gameData.userData.count_limited_reward_video_datas.get(dataKey) == null) {
            gameData.userData.count_limited_reward_video_datas.put(dataKey, new CountLimitedRewardVideoData());
        }
    }

    /**
     * These overloads take game data and app version from the RootStage; the package-private
     * versions accept them directly.
     */
    public int getRemainingTodaysPlayableCounts(RootStage rootStage) {
        return getRemainingTodaysPlayableCounts(rootStage.gameData, rootStage.environment.getAppVersion());
    }

    /**
     * Never negative: e.g. limit 3 with 5 recorded plays gives 0 rather than -2.
     */
    int getRemainingTodaysPlayableCounts(GameData gameData, String appVersion) {
        return Math.max(0, limit - getTodaysPlayCounts(gameData, appVersion));
    }

    public int getTodaysPlayCounts(RootStage rootStage) {
        return getTodaysPlayCounts(rootStage.gameData, rootStage.environment.getAppVersion());
    }

    /**
     * A pending reload makes today's count 0 without writing anything; the reset is only stored by
     * increasePlayCount.
     */
    int getTodaysPlayCounts(GameData gameData, String appVersion) {
        long currentTime = System.currentTimeMillis();
        if (shouldReload(gameData, appVersion, currentTime)) {
            return 0;
        } else {
            return getPlayCounts(gameData);
        }
    }

    private boolean shouldReload(GameData gameData, String appVersion, long currentTime) {
        return hasChangedVersionFromLastReloadDate(gameData, appVersion) || hasChangedDateFromLastReloadDate(gameData, currentTime);
    }

    /**
     * A null stored version counts as changed only when the current version is non-null, so with
     * no record the first call with a real version reports a reload.
     */
    private boolean hasChangedVersionFromLastReloadDate(GameData gameData, String appVersion) {
        String version = getLastReloadVersion(gameData);
        if (version == null) {
            return appVersion != null;
        }
        return !version.equals(appVersion);
    }

    /**
     * 現在時刻と最後にリロードした時間の日付を比較し、変更されているかどうかを返す
     *
     * @param currentTimeMillis 現在時刻
     * @return 日付が変更されていればtrue、されていなければfalse
     */
    private boolean hasChangedDateFromLastReloadDate(GameData gameData, long currentTimeMillis) {
        // Both instants are read in the Asia/Tokyo zone, so the day boundary is Tokyo midnight
        // whatever the device time zone.
        Calendar calendarWithinTimeLimit = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
        calendarWithinTimeLimit.setTimeInMillis(currentTimeMillis);
        Calendar calendarForLastReloadDate = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
        calendarForLastReloadDate.setTimeInMillis(getLastReloadDate(gameData));
        int yearNow = calendarWithinTimeLimit.get(Calendar.YEAR);
        int yearLastReloadDate = calendarForLastReloadDate.get(Calendar.YEAR);
        // Years are compared first, then day of year. E.g. a last reload on day 365 of one year
        // and now on day 1 of the next returns true via the year check, while a clock earlier than
        // the last reload returns false.
        if (yearNow > yearLastReloadDate) {
            return true;
        } else if (yearNow < yearLastReloadDate) {
            return false;
        } else {
            int dayNow = calendarWithinTimeLimit.get(Calendar.DAY_OF_YEAR);
            int dayLastReloadDate = calendarForLastReloadDate.get(Calendar.DAY_OF_YEAR);
            return dayNow > dayLastReloadDate;
        }
    }

    public void increasePlayCount(RootStage rootStage) {
        increasePlayCount(rootStage.gameData, rootStage.environment.getAppVersion());
    }

    /**
     * On a reload the stored date and version are replaced and the count restarts at 1; otherwise
     * the count grows by one, even past the limit.
     */
    void increasePlayCount(GameData gameData, String appVersion) {
        long currentTime = System.currentTimeMillis();
        if (shouldReload(gameData, appVersion, currentTime)) {
            setLastReloadDate(gameData, currentTime);
            setLastReloadVersion(gameData, appVersion);
            setPlayCounts(gameData, 1);
        } else {
            int playCount = getPlayCounts(gameData) + 1;
            // Going over the limit is only logged; the count is still stored.
            if (playCount > limit) {
                Logger.debug("警告：動画再生場所" + name() + "で制限されている回数よりも多く動画再生回数が記録されました。" + playCount + " > " + limit);
            }
            setPlayCounts(gameData, playCount);
        }
    }

    /**
     * Requires both that the ad system reports availability and that at least one play is left
     * today.
     */
    public boolean isAvailable(RootStage rootStage) {
        if (!RewardedVideoManager.isAvailable(rootStage)) {
            return false;
        }
        return isAvailable(rootStage.gameData, rootStage.environment.getAppVersion());
    }

    boolean isAvailable(GameData gameData, String appVersion) {
        return getRemainingTodaysPlayableCounts(gameData, appVersion) != 0;
    }

    /**
     * CM動画を再生する。<br>
     * 再生後は callback.onAdCloseSuccessfully()/callback.onAdCloseWithFailure()/callback.didFailToLoadRewardedVideo() のいずれかが呼ばれる。
     *
     * @param actor 再生開始を遅延させるアクションを実行するアクター
     */
    public void playVideo(final RootStage rootStage, final FarmScene farmScene, final Actor actor, final CountLimitedRewardVideoCallback callback) {
        // The loading layer covers the screen and the current BGM name is kept so every outcome
        // path can resume it.
        rootStage.loadingLayer.setVisible(true);
        final String stoppedBgm = rootStage.bgmManager.getPlayingBgm();
        rootStage.bgmManager.stop();

        // Showing the ad is deferred 0.1 s through a scene2d action on the given actor, so it runs
        // only once that actor is advanced by act calls.
        actor.addAction(Actions.delay(0.1f, Actions.run(new Runnable() {
            @Override
            public void run() {
                rootStage.environment.getRewardedVideoManager().showRewardedVideo(new RewardedVideoManager.RewardedVideoCallback() {
                    // Set only by onFinish's game-thread task; onClose's game-thread task reads it
                    // to choose success or failure.
                    protected boolean receivedIncentive = false;

                    @Override
                    public void didFailToLoadRewardedVideo() {
                        // Each outcome is passed through runGameThread before it touches the
                        // loading layer, BGM or callback.
                        rootStage.environment.runGameThread(new Runnable() {
                            @Override
                            public void run() {
                                rootStage.loadingLayer.setVisible(false);
                                rootStage.bgmManager.play(stoppedBgm);
                                // The load failure path restores the screen and BGM, and no play
                                // is counted anywhere in playVideo.
                                callback.didFailToLoadRewardedVideo();
                            }
                        });
                    }

                    @Override
                    public void onFinish(String result) {
                        rootStage.environment.runGameThread(new Runnable() {
                            @Override
                            public void run() {
                                Logger.debug("Complete video for " + CountLimitedRewardVideoManager.this.name());
                                receivedIncentive = true;
                                // Completion adds one step to the CM daily mission; this limit's
                                // play count is not incremented here.
                                DailyMissionManager.addCount(farmScene, rootStage.gameData, DailyMission.MissionType.CM, 0, 1);
                                callback.onFinish();
                            }
                        });
                    }

                    @Override
                    public void onAdClose() {
                        // Closing the ad and stopping playback share the same cleanup.
                        onClose();
                    }

                    @Override
                    public void onStopPlaying() {
                        onClose();
                    }

                    private void onClose() {
                        rootStage.environment.runGameThread(new Runnable() {
                            @Override
                            public void run() {
                                rootStage.loadingLayer.setVisible(false);
                                rootStage.bgmManager.play(stoppedBgm);
                                // Success depends on onFinish's task having run first; both are
                                // queued through runGameThread, so they run in the order the ad
                                // callbacks queued them.
                                if (receivedIncentive) {
                                    Logger.debug("succeeded in playing count limited rewarded video");
                                    callback.onAdCloseSuccessfully();
                                } else {
                                    Logger.debug("failed to play count limited rewarded video");
                                    callback.onAdCloseWithFailure();
                                }
                            }
                        });
                    }
                });
            }
        })));
    }

    /**
     * onFinish comes before onAdCloseSuccessfully whenever the latter fires, since success is
     * decided by the flag that onFinish sets.
     */
    public interface CountLimitedRewardVideoCallback {
        /**
         * CM動画の再生が完了した場合
         */
        void onFinish();

        /**
         * 動画の読み込みに失敗した場合、呼び出されるコールバック
         */
        void didFailToLoadRewardedVideo();

        /**
         * CM動画を最後まで見て終了した場合
         */
        void onAdCloseSuccessfully();

        /**
         * CM動画を最後まで見ずに終了した場合
         */
        void onAdCloseWithFailure();
    }
}
