/*
 * Wraps the Adfurikun rewarded-video SDK behind the game's RewardedVideoManager: initialize
 * creates the ad object, attaches a listener and starts loading, and showRewardedVideo plays a
 * prepared ad. The listener reloads after every failure, finish or close so another ad gets
 * prepared. It reports results through the callback saved by the latest showRewardedVideo call. Of
 * the lifecycle hooks, only onDestroy acts.
 */
package com.tallerex.kasukabecity.ad;

import com.tallerex.kasukabecity.AndroidLauncher;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.ad.RewardedVideoManager;

import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieError;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieReward;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieRewardListener;
import jp.tjkapp.adfurikunsdk.moviereward.MovieRewardData;

public class AdfurikunMovieRewardManagerImpl extends RewardedVideoManager {
    private RewardedVideoCallback callback;
    private AdfurikunMovieReward reward;
    private AndroidLauncher launcher;
    private AdfurikunMovieRewardListener listener;

    public AdfurikunMovieRewardManagerImpl(final AndroidLauncher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void showRewardedVideo(RewardedVideoCallback callback) {
        // Saved before playing so the listener can report the outcome; each call replaces the
        // previous callback. initialize must have run first, since reward is created there.
        this.callback = callback;
        if(reward.isPrepared()){
            reward.play();
        }
        else {
            // When no ad is ready, the caller is told at once through the load-failure callback
            // and nothing plays.
            callback.didFailToLoadRewardedVideo();
        }
    }

    @Override
    public boolean isPrepared() {
        // Null until initialize runs, which counts as not prepared.
        if (reward== null){
            return false;
        }
        return reward.isPrepared();
    }

    @Override
    public void initialize() {
        reward = new AdfurikunMovieReward("YOUR_ADFURIKUN_APP_ID", launcher, true);
        // リスナーを定義
        listener = new AdfurikunMovieRewardListener() {
            // 広告準備完了 [必須]
            @Override
            public void onPrepareSuccess(boolean isTestMode) {
                Logger.debug("動画リワード広告の準備が完了しました。");
            }
            // 広告準備失敗 [必須]
            @Override
            public void onPrepareFailure(AdfurikunMovieError error) {
                // Each failed preparation starts another load, so retries continue until one
                // succeeds.
                Logger.debug("動画リワード広告の準備に失敗しました。 Error: " + error);
                // 再読み込み
                reward.load();

            }
            // 広告の再生開始 [必須]
            @Override
            public void onStartPlaying(MovieRewardData movieRewardData) {
                Logger.debug("動画リワード広告の再生を開始しました。(" + movieRewardData.getAdnetworkKey() + ":" + movieRewardData.getAdnetworkName() + ")");
            }
            // 広告の再生完了 [必須]
            @Override
            public void onFinishedPlaying(MovieRewardData movieRewardData) {
                Logger.debug("動画リワード広告の再生が完了しました。(" + movieRewardData.getAdnetworkKey() + ":" + movieRewardData.getAdnetworkName() + ")");
                // A finish with no callback set is only logged, and in that case no new load is
                // started here.
                if (callback == null) {
                    Logger.debug("不正：動画リワードのコールバックがnullです");
                    return;
                }
                // Loading before notifying lets the next ad prepare while the game handles
                // onFinish, which receives the ad network's name.
                reward.load();
                callback.onFinish(movieRewardData.getAdnetworkName());
            }
            // 広告の再生中断 [必須]
            @Override
            public void onFailedPlaying(MovieRewardData movieRewardData, AdfurikunMovieError error) {
                Logger.debug("動画リワード広告の再生が中断しました。(" + movieRewardData.getAdnetworkKey() + ":" + movieRewardData.getAdnetworkName() + ")");
                Logger.debug("Error: " + error);
                //ここに動画失敗処理
                if (callback == null) {
                    Logger.debug("不正：動画リワードのコールバックがnullです");
                    return;
                }
                reward.load();
                // An interrupted playback is reported as stopped, the same signal sent when the ad
                // is closed.
                callback.onStopPlaying();
            }
            // 広告クローズ [オプション]
            @Override
            public void onAdClose(MovieRewardData movieRewardData, boolean isComplete) {
                Logger.debug("動画リワード広告を閉じました。(" + movieRewardData.getAdnetworkKey() + ":" + movieRewardData.getAdnetworkName() + ")");
                if (callback == null) {
                    Logger.debug("不正：動画リワードのコールバックがnullです");
                    return;
                }
                reward.load();
                callback.onStopPlaying();
            }
        };
        // 広告ロード・リスナーを設定
        reward.setAdfurikunMovieRewardListener(listener);
        // Loading starts only after the listener is attached, so the first prepare result is
        // delivered to it.
        reward.load();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        // Guarded because onDestroy may arrive without initialize having run.
        if(reward != null){
            reward.onDestroy();
        }
    }


}
