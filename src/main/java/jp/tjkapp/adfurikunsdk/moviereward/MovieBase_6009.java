/*
 * Wraps a NendAdVideo, either NendAdInterstitialVideo or NendAdRewardedVideo depending on whether
 * getMovieData returns MovieInterData, which this base does not. initWorker builds the ad object
 * from api_key and adspot_id and attaches one lazily built MovieListener_6009; preload loads it,
 * isPrepared requires it to be loaded and not already playing, and play shows it on the current
 * activity. If setup fails the object stays null, so preload, play and destroy do nothing and
 * isPrepared returns false.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;

import net.nend.android.NendAdInterstitialVideo;
import net.nend.android.NendAdRewardedVideo;
import net.nend.android.NendAdUserFeature;
import net.nend.android.NendAdVideo;

class MovieBase_6009 extends AdnetworkWorker {

    /** アドネットワークキー */
    final static public String ADNETWORK_KEY = "6009";
    /** アドネットワーク名 */
    final static public String ADNETWORK_NAME = "Nend";

    private String mApikey;
    private String mSpotId;
    private NendAdVideo mNendAdVideo;
    private MovieListener_6009 mListener;

    /**
     * Created once, holding the MovieData that getMovieData returns at that moment.
     */
    private MovieListener_6009 getAdVideoListener() {
        if (mListener == null) {
            mListener = new MovieListener_6009(this, getMovieData());
        }
        return mListener;
    }

    @Override
    public boolean isEnable() {
        return isEnable(ADNETWORK_KEY, "net.nend.android.NendAdVideo");
    }

    @Override
    public MovieData getMovieData() {
        return null;
    }

    @Override
    public void initWorker() {
        mLog.debug("adfurikun", ADNETWORK_KEY + " : " + ADNETWORK_NAME + " " + getMovieTypeName() + " init");
        mApikey = mOptions.getString("api_key");
        mSpotId = mOptions.getString("adspot_id");
        // Playback state starts cleared so isPrepared can return true once the ad loads.
        mIsPlaying = false;
        if (Util.isEmptyString(mApikey, true) == false &&
                Util.isEmptyString(mSpotId, true) == false) {

            // Any exception is swallowed; a non-numeric adspot_id such as "abc" fails in parseInt
            // before assignment, leaving mNendAdVideo null and triggering the failure log below.
            try {
                if (isInterstitial()) {
                    mNendAdVideo = new NendAdInterstitialVideo(mActivity
                            , Integer.parseInt(mSpotId)
                            , mApikey);
                    ((NendAdInterstitialVideo) mNendAdVideo).setAdListener(getAdVideoListener());
                } else {
                    mNendAdVideo = new NendAdRewardedVideo(mActivity
                            , Integer.parseInt(mSpotId)
                            , mApikey);
                    ((NendAdRewardedVideo) mNendAdVideo).setAdListener(getAdVideoListener());
                }

                // Tags requests with the mediation name and attaches the user's age and gender
                // built by createUserOption.
                mNendAdVideo.setMediationName("adfurikun");
                mNendAdVideo.setUserFeature(createUserOption());
            } catch (Exception e) {
            }
        }
        if (mNendAdVideo == null) {
            mLog.debug("adfurikun", ADNETWORK_KEY + " " + getMovieTypeName() + " : init is failed. Apikey : " + mApikey + " SpotId : " + mSpotId);
        }
    }

    @Override
    public boolean isPrepared() {
        boolean isPrepared = mNendAdVideo != null
                && mNendAdVideo.isLoaded()
                && !mIsPlaying;
        mLog.debug("adfurikun", ADNETWORK_KEY + " " + getMovieTypeName() + " : isPrepared " + isPrepared);
        return isPrepared;
    }

    @Override
    public void play(MovieMediater mediater) {
        mLog.debug("adfurikun", ADNETWORK_KEY + " " + getMovieTypeName() + " : play");
        if (isPrepared()) {
            mNendAdVideo.showAd(mActivity);
        }
    }

    @Override
    public void preload() {
        // loadAd is requested only when no ad is loaded yet, so repeated preload calls do not
        // reload.
        if (mNendAdVideo != null) {
            if (!mNendAdVideo.isLoaded()) {
                mNendAdVideo.loadAd();
            }
        }
    }

    @Override
    public void resume(Activity activity) {
    }

    @Override
    public void destroy() {
        if (mNendAdVideo != null) {
            mNendAdVideo.releaseAd();
        }
    }

    @Override
    public void pause() {
    }

    @Override
    public String getAdnetworkKey() {
        return ADNETWORK_KEY;
    }

    @Override
    public boolean isProvideTestMode() {
        return false;
    }

    /**
     * Age is set only when positive and gender only for MALE or FEMALE; anything else, such as age
     * 0, leaves that field unset in the builder.
     */
    private NendAdUserFeature createUserOption() {
        NendAdUserFeature.Builder builder = new NendAdUserFeature.Builder();
        int age = AdfurikunMovieOptions.getCommonUserAge();
        if (age > 0) {
            builder.setAge(age);
        }
        AdfurikunMovieOptions.Gender gender = AdfurikunMovieOptions.getCommonUserGender();
        if (AdfurikunMovieOptions.Gender.MALE == gender) {
            builder.setGender(NendAdUserFeature.Gender.MALE);
        } else if (AdfurikunMovieOptions.Gender.FEMALE == gender) {
            builder.setGender(NendAdUserFeature.Gender.FEMALE);
        }
        return builder.build();
    }

    private boolean isInterstitial() {
        MovieData movieData = getMovieData();
        return movieData != null && movieData instanceof MovieInterData;
    }

    private String getMovieTypeName() {
        if (isInterstitial()) {
            return "Interstitial";
        }
        return "Reward";
    }
}
