/*
 * Base class for platform rewarded-video implementations, which supply setup, lifecycle hooks,
 * readiness and playback. Its static helpers read and update the per-user reward_video_data
 * against the reward settings. The watch limit is the smaller of the reward_video_max setting and
 * LIMIT_WATCH_COUNT, shared by isThereWatchCount and restWatchCount. Each helper that changes
 * reward_video_data calls requestSave afterwards.
 */
package com.tallerex.kasukabecity.framework.ad;

import com.badlogic.gdx.math.MathUtils;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.staticdata.Item;
import com.tallerex.kasukabecity.entity.staticdata.ItemHolder;
import com.tallerex.kasukabecity.entity.staticdata.Setting;
import com.tallerex.kasukabecity.entity.staticdata.SettingHolder;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.DatetimeUtils;

import java.util.TimeZone;

public abstract class RewardedVideoManager {
    /** 動画閲覧制限回数 */
    private static final int LIMIT_WATCH_COUNT = 10;

    /** 広告の準備処理 */
    public abstract void initialize();

    /** onStart */
    public abstract void onStart();

    /** onResume */
    public abstract void onResume();

    /** onPause */
    public abstract void onPause();

    /** onStop */
    public abstract void onStop();

    /** onDestroy */
    public abstract void onDestroy();

    /** 再生可能か否 */
    public abstract boolean isPrepared();

    /** 動画再生 */
    public abstract void showRewardedVideo(RewardedVideoCallback callback);

    /**
     * 広告を表示して大丈夫か否を表示
     * 
     * @param rootStage
     * @return boolean true 問題ない false ダメ
     */
    public static boolean isAvailableOnTheMain(RootStage rootStage) {
        // Both conditions must hold: an implementation reporting ready, and watches remaining for
        // this user.
        if (!isAvailable(rootStage)) {
            return false;
        }

        return isThereWatchCount(rootStage);
    }

    /**
     * 広告の可用性を表示
     * 
     * @param rootStage
     * @return boolean true ok false ダメ
     */
    public static boolean isAvailable(RootStage rootStage) {
        RewardedVideoManager rewardedVideoManager = rootStage.environment.getRewardedVideoManager();
        // A missing implementation counts as unavailable, so callers need not check the
        // environment themselves.
        if (rewardedVideoManager == null) {
            return false;
        }

        return rewardedVideoManager.isPrepared();
    }

    /**
     * 広告を見ることができるか
     * 
     * @return boolean true 見れる false 見れない
     */
    public static boolean isThereWatchCount(RootStage rootStage) {
        // Effective cap is the smaller of the two limits; for example, reward_video_max 15 stops
        // at 10, and reward_video_max 3 stops at 3.
        return rootStage.gameData.userData.reward_video_data.watch_count < SettingHolder.INSTANCE.getSetting().reward_video_max
                && rootStage.gameData.userData.reward_video_data.watch_count < RewardedVideoManager.LIMIT_WATCH_COUNT;
    }

    /**
     * 最後の動画再生日と今日の日付を比較
     * 
     * @param gameData
     * @param timeZone
     * @param currentTime
     * @return boolean true 日付が変わった false 日付がかわってない
     */
    public static boolean isDateChanged(GameData gameData, TimeZone timeZone, long currentTime) {
        // Compares against last_watch_time, which updateLastWatchRewardedVideo sets and reset
        // zeroes.
        return DatetimeUtils.isDateChanged(timeZone, gameData.userData.reward_video_data.last_watch_time, currentTime, 1);
    }

    /**
     * 初回閲覧であるか否
     * 
     * @param gameData
     * @return boolean true 初回閲覧する false 初回閲覧しない
     */
    public static boolean isFirstWatch(GameData gameData) {
        // A count of zero or below counts as a first watch.
        return gameData.userData.reward_video_data.watch_count <= 0;
    }

    /**
     * 動画の閲覧可能残り回数
     * 
     * @param gameData
     * @return int 残り回数
     */
    public static int restWatchCount(GameData gameData) {
        // Uses the same cap as isThereWatchCount; for example, reward_video_max 5 and watch_count
        // 2 give 5 - 2 = 3.
        return Math.min(SettingHolder.INSTANCE.getSetting().reward_video_max, LIMIT_WATCH_COUNT) - gameData.userData.reward_video_data.watch_count;
    }

    /**
     * 報酬がルビーであるか否をランダムで決定する
     * 
     * @return boolean true ルビー false アイテム
     */
    public static boolean rewardIsRuby() {
        Setting setting = SettingHolder.INSTANCE.getSetting();
        int sum = setting.reward_video_item_select + setting.reward_video_ruby_select;
        // MathUtils.random(int, int) includes both ends, so with item weight 3 and ruby weight 1
        // the draw is 1 to 4 and only 1 picks ruby, a 25% chance; the weights must sum to at least
        // 1.
        int num = MathUtils.random(1, sum);
        return num <= setting.reward_video_ruby_select;
    }

    /**
     * 報酬アイテムをランダムで決定する
     * 
     * @param gameData
     */
    public static void calcRewardItem(GameData gameData) {
        // Stores a random item from the type-5 list as the next reward; onFinish reads the
        // previous id before calling this.
        Item item = (Item) ItemHolder.INSTANCE.findByType(5).random();
        gameData.userData.reward_video_data.reward_item_id = item.id;
        gameData.sessionData.requestSave();
    }

    /**
     * 最後の動画閲覧時刻を更新する
     * 
     * @param gameData
     */
    public static void updateLastWatchRewardedVideo(GameData gameData) {
        gameData.userData.reward_video_data.last_watch_time = System.currentTimeMillis();
        gameData.sessionData.requestSave();
    }

    /**
     * 報酬動画の閲覧回数を加算する
     * 
     * @param gameData
     */
    public static void updateWatchCount(GameData gameData) {
        // Called once per completed video, after the reward is granted.
        gameData.userData.reward_video_data.watch_count++;
        gameData.sessionData.requestSave();
    }

    /**
     * 初期化処理
     * 
     * @param gameData
     */
    public static void reset(GameData gameData) {
        // Clears the count, the stored item and the last watch time together.
        gameData.userData.reward_video_data.watch_count = 0;
        gameData.userData.reward_video_data.reward_item_id = 0;
        gameData.userData.reward_video_data.last_watch_time = 0;
        gameData.sessionData.requestSave();
    }

    /**
     * 広告コールバック
     */
    public interface RewardedVideoCallback {
        /**
         * adNetworkName is passed through into the ApiCause of the ruby grant.
         */
        void onFinish(String adNetworkName);

        void didFailToLoadRewardedVideo();

        void onAdClose();

        void onStopPlaying();
    }
}
