/*
 * Connects AppLovin MAX's rewarded-ad adapter calls to an Adfurikun AdfurikunMovieReward.
 * initialize starts Adfurikun locally and reports success at once. loadRewardedAd records the MAX
 * listener and creates one movie-reward object that loads the ad. A private callback object turns
 * Adfurikun prepare, play and close events into MAX load, display, reward and hide callbacks. The
 * three nullable fields are shared across these steps, and onDestroy clears them.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity

import com.applovin.mediation.adapter.MaxAdapter
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.MaxRewardedAdapter
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters
import com.applovin.mediation.adapters.MediationAdapterBase
import com.applovin.sdk.AppLovinSdk

/**
 * AdfurikunMaxReward: Adfurikun 用の MAX mediation rewarded adapter
 */
class AdfurikunMaxReward(sdk: AppLovinSdk) : MediationAdapterBase(sdk), MaxRewardedAdapter {
    override fun getAdapterVersion(): String {
        return "1.0.0"
    }

    override fun getSdkVersion(): String {
        return AdfurikunSdk.getVersion()
    }

    override fun initialize(parameters: MaxAdapterInitializationParameters?, activity: Activity?, onCompletionListener: MaxAdapter.OnCompletionListener?) {
        LogUtil.d("adfurikun", "AdfurikunMaxReward: initialize")
        // 初期化完了は即時通知する
        AdfurikunSdk.initLocal(activity)
        onCompletionListener?.onCompletion(MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS, null)
    }

    /**
     * Created by the first load with a non-blank placement id, reused by later loads, and set to
     * null by onDestroy.
     */
    private var movieReward: AdfurikunMovieReward? = null
    private var rewardListener: MaxRewardedAdapterListener? = null

    /**
     * Each callback only logs unless rewardListener has been set by a load or show call.
     */
    private val adfurikunListener = object : AdfurikunMovieRewardListener {
        override fun onAdClose(data: MovieRewardData, isRewarded: Boolean) {
            LogUtil.d("adfurikun", "AdfurikunMaxReward: AdfurikunListener.onAdClose appId=" + data.adfurikunAppId)
            rewardListener?.let { l ->
                if (isRewarded) {
                    // The reward is sent before onRewardedAdHidden, and only when Adfurikun
                    // reports the view as rewarded.
                    l.onUserRewarded(reward)
                }
                l.onRewardedAdHidden()
            }
        }

        override fun onFailedPlaying(data: MovieRewardData, error: AdfurikunMovieError?) {
            LogUtil.d("adfurikun", "AdfurikunMaxReward: AdfurikunListener.onFailedPlaying appId=" + data.adfurikunAppId)
            rewardListener?.onRewardedAdDisplayFailed(MaxAdapterError.INTERNAL_ERROR)
        }

        // Finishing playback sends nothing to MAX; the reward is decided in onAdClose.
        override fun onFinishedPlaying(data: MovieRewardData) {
            LogUtil.d("adfurikun", "AdfurikunMaxReward: AdfurikunListener.onFinishedPlaying appId=" + data.adfurikunAppId)
        }

        override fun onStartPlaying(data: MovieRewardData) {
            LogUtil.d("adfurikun", "AdfurikunMaxReward: AdfurikunListener.onStartPlaying appId=" + data.adfurikunAppId)
            rewardListener?.onRewardedAdDisplayed()
        }

        // Prepare failures are logged and reported to MAX as a load failure.
        override fun onPrepareFailure(error: AdfurikunMovieError?) {
            LogUtil.d("adfurikun", "AdfurikunMaxReward: AdfurikunListener.onPrepareFailure")
            rewardListener?.onRewardedAdLoadFailed(MaxAdapterError.INTERNAL_ERROR)
        }

        override fun onPrepareSuccess(isManualMode: Boolean) {
            LogUtil.d("adfurikun", "AdfurikunMaxReward: AdfurikunListener.onPrepareSuccess")
            rewardListener?.onRewardedAdLoaded()
        }
    }

    private var placementId: String? = null

    override fun loadRewardedAd(parameters: MaxAdapterResponseParameters?, activity: Activity?, listener: MaxRewardedAdapterListener?) {
        placementId = parameters?.thirdPartyAdPlacementId
        // The first non-null listener is kept until onDestroy, and listeners passed to later calls
        // are not stored.
        if (rewardListener == null) rewardListener = listener

        // A null or blank id fails the load with BAD_REQUEST on the listener passed to this call,
        // and no movie-reward object is created.
        if (placementId.isNullOrBlank()) {
            LogUtil.d("adfurikun", "AdfurikunMaxReward: loadRewardedAd appId is invalid")
            listener?.onRewardedAdLoadFailed(MaxAdapterError.BAD_REQUEST)
            return
        }

        LogUtil.d("adfurikun", "AdfurikunMaxReward: loadRewardedAd appId=" + placementId)

        // Because the object is only built once, a later load with a different placement id still
        // loads the first id.
        if (movieReward == null) {
            movieReward = AdfurikunMovieReward(placementId, activity, true)
            movieReward!!.setAdfurikunMovieRewardListener(adfurikunListener)
        }

        movieReward?.load()
    }

    override fun onDestroy() {
        // Detaching the Adfurikun listener first stops events from the dropped object from
        // reaching this adapter.
        movieReward?.removeAdfurikunMovieRewardListener()
        movieReward = null
        rewardListener = null
    }

    override fun showRewardedAd(parameters: MaxAdapterResponseParameters?, activity: Activity?, listener: MaxRewardedAdapterListener?) {
        LogUtil.d("adfurikun", "AdfurikunMaxReward: showRewardedAd")
        if (rewardListener == null) rewardListener = listener

        // If no load has created movieReward, nothing plays and no callback is sent.
        movieReward?.let { mr ->
            if (mr.isPrepared) {
                // AppLovin から渡されたローカル拡張パラメータがあれば再生時に渡す
                val extra = parameters?.localExtraParameters
                // Only a non-null, non-empty map from MAX is passed to play; an empty map uses
                // plain play().
                if (extra != null && extra.isNotEmpty()) {
                    mr.play(extra as MutableMap<Any?, Any?>?)
                } else {
                    mr.play()
                }
            } else {
                listener?.onRewardedAdLoadFailed(MaxAdapterError.AD_NOT_READY)
            }
        }
    }
}
