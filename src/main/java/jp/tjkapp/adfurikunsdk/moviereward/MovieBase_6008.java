/*
 * Drives one com.five_corp.ad slot as either an interstitial or a full-screen ad, chosen by
 * whether getMovieData returns MovieInterData; this base returns null, so the full-screen path
 * runs unless a subclass overrides it. initWorker reads the options and sets up the SDK, preload
 * creates and loads an ad object, isPrepared checks that object's LOADED state and play shows it.
 * One lazily built listener is shared by every ad object and turns SDK callbacks into impression,
 * finish and close notifications, using isReplay to ignore events from replays. isNeedReload and
 * destroy detach that listener before dropping the ad objects.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;

import com.five_corp.ad.FiveAd;
import com.five_corp.ad.FiveAdConfig;
import com.five_corp.ad.FiveAdFormat;
import com.five_corp.ad.FiveAdFullScreen;
import com.five_corp.ad.FiveAdInterface;
import com.five_corp.ad.FiveAdInterstitial;
import com.five_corp.ad.FiveAdListener;
import com.five_corp.ad.FiveAdState;

import java.util.EnumSet;

public class MovieBase_6008 extends AdnetworkWorker {

    /** アドネットワークキー */
    final static public String ADNETWORK_KEY = "6008";
    /** アドネットワーク名 */
    final static public String ADNETWORK_NAME = "Five";

    /**
     * Set by onFiveAdReplay and cleared by play before each show, so start and view-through
     * callbacks from a replay are ignored and the impression and finish are recorded once per
     * play.
     */
    private boolean isReplay;

    /**
     * Only one of interstitial and fiveAdFullScreen is used, picked by isInterstitial; preload
     * recreates it whenever its state is neither LOADED nor SHOWING.
     */
    FiveAdInterstitial interstitial;

    FiveAdFullScreen fiveAdFullScreen;

    // 動画広告実装場合のみインスタンス必須
    private MovieMediater mMovieMediater;

    /**
     * Lowercased package name from the options, and the app's real one; isPrepared compares them
     * only to log a warning.
     */
    private String mGetInfoPackageName;
    private String mRealPackageName;

    /**
     * Slot to load from; null when the option is missing or blank, which makes preload return
     * without creating anything.
     */
    private String mSlotId;

    /**
     * Built once by getFiveAdListener and attached to each ad object that preload creates.
     */
    private FiveAdListener mFiveAdListener;

    private FiveAdListener getFiveAdListener() {
        if(mFiveAdListener == null) {
            mFiveAdListener = new FiveAdListener() {
                @Override
                public void onFiveAdLoad(FiveAdInterface fiveAdInterface) {
                    mLog.debug("adfurikun", getClassName() + ": FiveAdListener.onFiveAdLoad slotId:" + fiveAdInterface.getSlotId());
                }

                @Override
                public void onFiveAdError(FiveAdInterface fiveAdInterface, FiveAdListener.ErrorCode errorCode) {
                    mLog.debug("adfurikun", getClassName() + ":FiveAdListener.onFiveAdError slotId:" + fiveAdInterface.getSlotId() + " errorCode:" + errorCode);
                }

                @Override
                public void onFiveAdClick(FiveAdInterface fiveAdInterface) {
                    mLog.debug("adfurikun", getClassName() + ": FiveAdListener.onFiveAdClick");
                }

                @Override
                public void onFiveAdClose(FiveAdInterface fiveAdInterface) {
                    mLog.debug("adfurikun", getClassName() + ": FiveAdListener.onFiveAdClose");
                    // Starts loading the next ad through preload, which replaces the current
                    // object unless its state is still LOADED or SHOWING.
                    preload();
                    notifyMrListenerAdClose(getMovieData());
                    notifyFinishedPlaying(MovieBase_6008.this, getMovieData());
                    // mMovieMediater is the one stored by the most recent play call.
                    mMovieMediater.mPrevPlaying = false;
                }

                @Override
                public void onFiveAdStart(FiveAdInterface fiveAdInterface) {
                    if (isReplay) {
                        return;
                    }
                    mLog.debug("adfurikun", getClassName() + ": FiveAdListener.onFiveAdStart: slotId:" + fiveAdInterface.getSlotId());
                    notifyMrListenerStartPlaying(getMovieData());
                    callRecImpression();
                }

                @Override
                public void onFiveAdPause(FiveAdInterface fiveAdInterface) {
                    mLog.debug("adfurikun", getClassName() + ": FiveAdListener.onFiveAdPause");
                }

                @Override
                public void onFiveAdResume(FiveAdInterface fiveAdInterface) {
                    // Re-applies the ringer-based sound setting, since the ringer mode may have
                    // changed while the ad was paused.
                    prepareSound();
                    mLog.debug("adfurikun", getClassName() + ": FiveAdListener.onFiveAdResume");
                }

                @Override
                public void onFiveAdViewThrough(FiveAdInterface fiveAdInterface) {
                    if (isReplay) {
                        return;
                    }
                    mLog.debug("adfurikun", getClassName() + ": FiveAdListener.onFiveAdViewThrough");
                    callRecFinished();
                    notifyMrListenerFinishedPlaying(getMovieData());
                }

                @Override
                public void onFiveAdReplay(FiveAdInterface fiveAdInterface) {
                    isReplay = true;
                    mLog.debug("adfurikun", getClassName() + ": FiveAdListener.onFiveAdReplay");
                }
            };
        }
        return mFiveAdListener;
    }

    @Override
    public boolean isEnable() {
        return isEnable(ADNETWORK_KEY, "com.five_corp.ad.FiveAd");
    }

    /**
     * 動画情報取得
     * @return 動画情報
     */
    @Override
    public MovieData getMovieData() {
        // Returning null here makes isInterstitial false and getClassName yield MovieReward_6008
        // unless a subclass overrides this method.
        return null;
    }

    /**
     * 初期化
     */
    @Override
    protected void initWorker() {
        mLog.debug("adfurikun", getClassName() + ": five init");

        // Without an activity nothing is read, so mSlotId stays null and preload later returns at
        // once.
        if (mActivity == null) {
            return;
        }

        // Both names are lowercased so the comparison in isPrepared ignores case.
        mRealPackageName = mActivity.getApplication().getPackageName().toLowerCase();    // package名取得
        mGetInfoPackageName = mOptions.getString("package_name");  // ID払い出し時に申請したpackage名情報

        // A missing or empty package_name is replaced with a fixed literal rather than left empty.
        if(TextUtils.isEmpty(mGetInfoPackageName)) {
            mGetInfoPackageName = "\u30d1\u30c3\u30b1\u30fc\u30b8\u540d\u304c\u672a\u8a2d\u5b9a";
        } else {
            mGetInfoPackageName = mGetInfoPackageName.toLowerCase();
        }

        String dataadfNumber = mOptions.getString("app_id");
        mSlotId = mOptions.getString("slot_id");
        // A slot_id of only spaces, such as "  ", becomes null; a non-blank value is kept
        // untrimmed.
        if (mSlotId != null && TextUtils.isEmpty(mSlotId.trim())) {
            mSlotId = null;
        }

        // The SDK singleton is initialized only once per process, with the app_id and test flag of
        // the first worker to get here; later workers reuse those settings.
        if (!FiveAd.isInitialized()) {
            FiveAdConfig config = new FiveAdConfig(dataadfNumber);
            config.formats = EnumSet.of(FiveAdFormat.INTERSTITIAL_LANDSCAPE, FiveAdFormat.INTERSTITIAL_PORTRAIT, FiveAdFormat.CUSTOM_LAYOUT);
            config.isTest = mIsTestMode;
            FiveAd.initialize(mActivity, config);
        }

        // Loading is enabled on every call, including when the SDK was already initialized.
        FiveAd.getSingleton().enableLoading(true);
    }

    /**
     * The package-name warning is only logged; it never changes the result. mRealPackageName is
     * null if initWorker returned early with no activity, and then the names are compared null-safely.
     */
    @Override
    public boolean isPrepared(){
        if(!TextUtils.equals(mRealPackageName, mGetInfoPackageName)) {
            mLog.debug_w("adfurikun", "*******************************************************");
            mLog.debug_w("adfurikun", "It is different from the package name that is declared.");
            mLog.debug_w("adfurikun", "Please AppID is sure not wrong.");
            mLog.debug_w("adfurikun", "アプリのパッケージ名が申告されているものと違うようです。");
            mLog.debug_w("adfurikun", "広告枠IDが間違っていないか確認してください。");
            mLog.debug_w("adfurikun", "アプリのパッケージ名: " + mRealPackageName);
            mLog.debug_w("adfurikun", "申請中のパッケージ名: " + mGetInfoPackageName);
            mLog.debug_w("adfurikun", "*******************************************************");
        }

        // Only the object for the current mode is checked; if preload has not created it yet, the
        // result stays false.
        boolean result = false;
        if (isInterstitial()) {
            if(interstitial != null) {
                result = interstitial.getState() == FiveAdState.LOADED;
            }
        } else {
            if(fiveAdFullScreen != null) {
                result = fiveAdFullScreen.getState() == FiveAdState.LOADED;
            }
        }

        mLog.debug("adfurikun", getClassName() + ": try isPrepared: " + result);
        return result;
    }

    @Override
    public void preload() {
        // With no slot no ad object is ever created, so isPrepared stays false.
        if(TextUtils.isEmpty(mSlotId)) {
            return;
        }

        if (isInterstitial()) {
            if(interstitial != null) {
                // An ad that is ready or on screen is kept; an object in any other state is
                // discarded and replaced by a fresh one that starts loading.
                if(interstitial.getState() == FiveAdState.LOADED || interstitial.getState() == FiveAdState.SHOWING) {
                    return;
                } else {
                    interstitial = null;
                }
            }

            interstitial = new FiveAdInterstitial(mActivity, mSlotId);
            interstitial.setListener(getFiveAdListener());

            interstitial.loadAd();
        } else {
            // Same reuse rule as the interstitial branch, applied to the full-screen object.
            if(fiveAdFullScreen != null) {
                if(fiveAdFullScreen.getState() == FiveAdState.LOADED || fiveAdFullScreen.getState() == FiveAdState.SHOWING) {
                    return;
                } else {
                    fiveAdFullScreen = null;
                }
            }

            fiveAdFullScreen = new FiveAdFullScreen(mActivity, mSlotId);
            fiveAdFullScreen.setListener(getFiveAdListener());

            fiveAdFullScreen.loadAd();
        }
    }

    /**
     * Sound is enabled only when the ringer mode is RINGER_MODE_NORMAL, so silent or vibrate mutes
     * the ad; nothing happens without an activity or before preload has created the ad object.
     */
    public void prepareSound() {
        if(mActivity == null) {
            return;
        }

        if (isInterstitial()) {
            if(interstitial == null) {
                return;
            }

            AudioManager manager = (AudioManager) mActivity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            interstitial.enableSound(manager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL);
        } else {
            if(fiveAdFullScreen == null) {
                return;
            }

            AudioManager manager = (AudioManager) mActivity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            fiveAdFullScreen.enableSound(manager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL);
        }
    }

    /**
     * 動画再生
     */
    @Override
    public void play(MovieMediater mediater) {
        mLog.debug("adfurikun", getClassName() + ": play");

        // マネージャクラスからコントロールする場合のみ必要です。
        mMovieMediater = mediater;

        // 広告が再生可能か判断します。
        if (isPrepared()) {
            // Sound is set right before show so it matches the ringer mode at the moment playback
            // starts.
            prepareSound();
            isReplay = false;
            // 広告再生
            if (isInterstitial()) {
                // isPrepared returned true, so the object for the current mode exists and is
                // LOADED.
                interstitial.show();
            } else {
                fiveAdFullScreen.show();
            }
        }
    }

    /**
     * リロード可能か
     * この広告ネットワークでリロードが必要かどうかを返す
     * 基本的にactivityをインスタンス変数にもっていて、
     * 別のactivityが来た＝true が目安
     * @param act 遷移先activity
     * @return アクティビティが変わっている場合はtrue
     */
    @Override
    public boolean isNeedReload(Activity act){

        //デフォルトではactivityが変わっている場合はリロードが必要
        if(act!=null && mActivity!=null) {
            // Same activity: nothing changes and false is returned. A different one: listeners are
            // detached so old objects send no more callbacks, both objects are dropped, the new
            // activity is adopted and a fresh ad is loaded for it.
            boolean b = act.equals(mActivity);

            if(!b){

                if(interstitial != null) {
                    interstitial.setListener(null);
                }

                if(fiveAdFullScreen != null) {
                    fiveAdFullScreen.setListener(null);
                }

                interstitial = null;
                fiveAdFullScreen = null;
                mActivity = act;
                preload();
            }

            return !b;
        } else {
            // If either activity is null, no reload happens and the current state is left as is.
            return false;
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
        // Listeners are detached first so callbacks from the dropped objects no longer reach this
        // worker.
        if(interstitial != null) {
            interstitial.setListener(null);
        }
        if(fiveAdFullScreen != null) {
            fiveAdFullScreen.setListener(null);
        }
        interstitial = null;
        fiveAdFullScreen = null;
        if (mMovieMediater != null) {
            mMovieMediater = null;
        }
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
        return true;
    }

    protected String getClassName() {
        // Used only as a log prefix, e.g. MovieInter_6008 when a subclass supplies MovieInterData.
        return (this.isInterstitial() ? "MovieInter_" : "MovieReward_") + ADNETWORK_KEY;
    }

    public boolean isInterstitial() {
        MovieData movieData = getMovieData();
        return movieData != null && movieData instanceof MovieInterData;
    }
}
