/*
 * Shows a GlossomAds video for one zone, as a reward video or a plain one depending on whether the
 * MovieData set by the subclass is MovieRewardData; subclasses fill in ADNETWORK_KEY,
 * ADNETWORK_NAME and mMovieData in their constructors. initWorker registers a test device, pushes
 * per-zone client options and configures the SDK once per process, a flag shared by all instances
 * through sIsConfigured. play records the impression and start before asking GlossomAds to show,
 * and the lazily built listeners turn its finish, close and reward callbacks into the shared
 * notifications. update re-sends the per-zone options from a new bundle.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;

import com.glossomads.GlossomAds;
import com.glossomads.Listener.GlossomAdsAdListener;
import com.glossomads.Listener.GlossomAdsAdRewardListener;
import com.glossomads.Model.GlossomAdsAdReward;

import java.util.HashMap;

class MovieBase_Sugar extends AdnetworkWorker {
    protected String ADNETWORK_KEY;
    protected String ADNETWORK_NAME;
    protected String mAppId;

    protected String mZoneId;

    protected boolean isReplay;

    protected MovieData mMovieData;

    /**
     * Static, so GlossomAds.configure runs only for the first instance to init; the app_id and
     * zones of later workers are not passed to configure.
     */
    protected static boolean sIsConfigured;

    @Override
    public boolean isEnable() {
        return isEnable(ADNETWORK_KEY, "com.glossomads.GlossomAds");
    }

    /**
     * 動画情報取得
     * @return 動画情報
     */
    @Override
    public MovieData getMovieData() {
        return mMovieData;
    }

    /**
     * 初期化
     */
    @Override
    public void initWorker() {
        mLog.debug("adfurikun", getClassName() + " : init");
        setTestDevice(mIsTestMode);

        mAppId = mOptions.getString("app_id");
        mZoneId = mOptions.getString("zone_id");
        String[] allZones = mOptions.getStringArray("all_zones");
        // Without an all_zones list, only this worker's zone is configured.
        if (allZones == null || allZones.length == 0) {
            allZones = new String[]{mZoneId};
        }

        // Runs after mZoneId is set, because setFloorPriceClientOption falls back to it.
        setFloorPriceClientOption(mOptions);

        if (sIsConfigured == false) {
            GlossomAds.configure(mActivity, "adfully_ver:2.17.0", mAppId, allZones);
            sIsConfigured = true;
        }

        // The reward listener is registered only for reward workers.
        if (isReward()) {
            GlossomAds.setSugarAdRewardListener(getGlossomAdsAdRewardListener());
        }
    }

    public void setFloorPriceClientOption(Bundle options) {
        if (options == null) {
            return;
        }

        String[] allZones = options.getStringArray("all_zones");
        if (allZones == null || allZones.length == 0) {
            allZones = new String[]{mZoneId};
        }

        // fp maps a zone id to its value; a missing map or missing entry sends null for that zone.
        // Example: zones [a, b] with fp {a: "100"} set bid_floor_a to "100" and bid_floor_b to
        // null.
        HashMap<String, String> fpSet = (HashMap<String, String>) options.getSerializable("fp");
        for (String zone : allZones) {
            String fp = null;
            if (fpSet != null) {
                fp = fpSet.get(zone);
            }
            GlossomAds.setClientOption("bid_floor_" + zone, fp);
        }
    }

    private void setTestDevice(boolean testMode) {
        // Only in test mode: the stored idfa preference is Base64-decoded and registered as a test
        // device; any failure, such as invalid Base64, is ignored and leaves no device registered.
        if (testMode && mActivity != null) {
            String idfa = null;
            try {
                SharedPreferences pref = mActivity.getApplicationContext().getSharedPreferences("adfurikun_adpref.dat", Context.MODE_PRIVATE);
                idfa = pref.getString("idfa", "");
                idfa = new String(Base64.decode(idfa, Base64.NO_WRAP));
                GlossomAds.addTestDevice(idfa);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 再生可能か
     * @return 再生可能か
     */
    @Override
    public boolean isPrepared() {
        // Readiness is asked of the SDK per zone; this worker holds no ad object of its own.
        return GlossomAds.isReady(mZoneId);
    }

    /**
     * 動画再生
     */
    @Override
    public void play(MovieMediater mediater) {
        mLog.debug("adfurikun", ADNETWORK_KEY + ": play");

        // 広告が再生可能か判断します。
        if (isPrepared()) {
            // Impression and start are reported here, before the show request, rather than from
            // the SDK's start callback; isReplay is cleared so the next completed finish is
            // counted.
            isReplay = false;
            callRecImpression();
            notifyMrListenerStartPlaying(getMovieData());
            if (isReward()) {
                GlossomAds.showRewardVideo(mZoneId, getGlossomAdsAdListener());
            } else {
                GlossomAds.showVideo(mZoneId, getGlossomAdsAdListener());
            }
        }
    }

    /**
     * アクティビティ再開時の処理
     */
    @Override
    public void resume(Activity activity) {

    }

    /**
     * 削除時
     */
    @Override
    public void destroy() {

    }

    /**
     * 停止時
     */
    @Override
    public void pause() {

    }

    /**
     * AdnetworkKey取得
     * @return アドネットワークキー
     */
    @Override
    public String getAdnetworkKey() {
        return ADNETWORK_KEY;
    }

    @Override
    public boolean isProvideTestMode() {
        return false;
    }

    public void update(Bundle options) {
        setFloorPriceClientOption(options);
    }

    public boolean isReward() {
        MovieData movieData = getMovieData();
        return movieData != null && movieData instanceof MovieRewardData;
    }

    protected String getClassName() {
        // Log prefix, e.g. MovieInter_6998 for the interstitial subclass.
        return (this.isReward() ? "MovieReward_" : "MovieInter_") + ADNETWORK_KEY;
    }

    GlossomAdsAdListener mGlossomAdsAdListener;

    private GlossomAdsAdListener getGlossomAdsAdListener() {
        if(mGlossomAdsAdListener == null) {
            mGlossomAdsAdListener = new GlossomAdsAdListener() {
                @Override
                public void onGlossomAdsVideoStart(final String videoZoneId) {
                    mLog.detail("adfurikun", getAdnetworkKey() + ": adListener.onGlossomAdsVideoStarted");
                }

                @Override
                public void onGlossomAdsVideoFinish(final String videoZoneId, final boolean watchCompleted) {
                    mLog.detail("adfurikun",getAdnetworkKey() + ": adListener.onGlossomAdsVideoFinished");

                    if (watchCompleted) {
                        mLog.detail("adfurikun",getAdnetworkKey() + ": adListener.onGlossomAdsVideoFinished.shown");

                        // isReplay makes the finish count once per play even if a completed finish
                        // is reported again.
                        if (!isReplay) {
                            isReplay = true;
                            callRecFinished();
                            notifyMrListenerFinishedPlaying(getMovieData());
                        }
                    } else {
                        mLog.detail("adfurikun",getAdnetworkKey() + ": adListener.onGlossomAdsVideoFinished.notShown");
                    }
                }

                @Override
                public void onGlossomAdsVideoPause(final String videoZoneId) {
                }

                @Override
                public void onGlossomAdsVideoSkip(final String videoZoneId) {
                }

                @Override
                public void onGlossomAdsVideoResume(final String videoZoneId) {
                }

                @Override
                public void onGlossomAdsVideoClose(final String videoZoneId) {
                    mLog.detail("adfurikun",getAdnetworkKey() + ": adListener.onGlossomAdsVideoClosed");

                    // Close is reported both to the base's finish notification and to the
                    // listener, whether or not the video was watched to the end.
                    notifyFinishedPlaying(MovieBase_Sugar.this, getMovieData());
                    notifyMrListenerAdClose(getMovieData());
                }
            };
        }

        return mGlossomAdsAdListener;
    }

    GlossomAdsAdRewardListener mGlossomAdsAdRewardListener;

    private GlossomAdsAdRewardListener getGlossomAdsAdRewardListener() {
        if(mGlossomAdsAdRewardListener == null) {
            mGlossomAdsAdRewardListener = new GlossomAdsAdRewardListener() {
                @Override
                public void onGlossomAdsAdReward(GlossomAdsAdReward reward) {
                    mLog.detail("adfurikun", ADNETWORK_KEY + ": adListener.onGlossomAdsAdReward success : " + reward.success());

                    // A successful reward sends nothing from this listener.
                    if (reward.success() == false) {
                        notifyMrListenerFailedPlaying(getMovieData());
                    }
                }
            };
        }

        return mGlossomAdsAdRewardListener;
    }
}
