/*
 * Connects the maio v2 SDK to the AdNetworkWorker lifecycle for one ad spot, and serves rewarded
 * or interstitial ads depending on isInterstitial(). initWorker reads spot_id from adParams and
 * records the SDK version. preload resets the load state and calls loadAd, which requests an ad
 * from maio and keeps the returned Rewarded or Interstitial object. Load and show callbacks are
 * built lazily, cached, and pass maio events to the base-class notify methods, while adLoaded and
 * mIsPlaying decide isPrepared. play shows the stored ad and marks it as used, and destroy drops
 * all ad and callback references.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle

import jp.maio.sdk.android.v2.Version
import jp.maio.sdk.android.v2.interstitial.IInterstitialLoadCallback
import jp.maio.sdk.android.v2.interstitial.IInterstitialShowCallback
import jp.maio.sdk.android.v2.interstitial.Interstitial
import jp.maio.sdk.android.v2.request.MaioRequest
import jp.maio.sdk.android.v2.rewarddata.RewardData
import jp.maio.sdk.android.v2.rewarded.IRewardedLoadCallback
import jp.maio.sdk.android.v2.rewarded.IRewardedShowCallback
import jp.maio.sdk.android.v2.rewarded.Rewarded

/**
 * adNetworkKey is returned by getAdNetworkKey and is the key used in load-failure reports and
 * saved network state.
 */
class AdNetworkWorker_Maio(private val adNetworkKey: String) : AdNetworkWorker() {
    /**
     * Set true by either loaded callback and false on load failure or after play starts, so one
     * loaded ad reports prepared only until it is played.
     */
    private var adLoaded: Boolean = false
    /**
     * Filled in by initWorker; when null or blank, loadAd does nothing and isPrepared returns
     * false.
     */
    private var spotId: String? = null

    private var rewarded: Rewarded? = null
    private var rewardedLoadCallback: IRewardedLoadCallback? = null
    private var rewardedShowCallback: IRewardedShowCallback? = null
    private var interstitial: Interstitial? = null
    private var interstitialLoadCallback: IInterstitialLoadCallback? = null
    private var interstitialShowCallback: IInterstitialShowCallback? = null

    /**
     * Returns the same cached callback on every call until destroy clears it. loaded marks the ad
     * ready and reports prepare success; failed clears readiness, sends a load-fail report with
     * maio's errorCode and notifies a load error.
     */
    private fun getRewardedLoadCallback(): IRewardedLoadCallback? {
        if (rewardedLoadCallback == null) {
            rewardedLoadCallback = object: IRewardedLoadCallback {
                override fun loaded(rewarded: Rewarded) {
                    LogUtil.d("adfurikun", "${logTag}: IRewardedLoadCallback.loaded spotId:$spotId")
                    adLoaded = true
                    notifyPrepareSuccess()
                }

                override fun failed(rewarded: Rewarded, errorCode: Int) {
                    LogUtil.d("adfurikun", "${logTag}: IRewardedLoadCallback.failed spotId:$spotId, errorCode: $errorCode")
                    adLoaded = false
                    sendLoadFail(getAdNetworkKey(), errorCode, null, true)
                    notifyLoadError(error = AdNetworkError(adNetworkKey = getAdNetworkKey(), errorCode = errorCode))
                }
            }
        }

        return rewardedLoadCallback
    }

    /**
     * Finish is reported only from the rewarded event, so a rewarded ad closed before the reward
     * gives close without finish. closed notifies close and then resets show state. Clicks are
     * only logged.
     */
    private fun getRewardedShowCallback(): IRewardedShowCallback? {
        if (rewardedShowCallback == null) {
            rewardedShowCallback = object: IRewardedShowCallback {
                override fun opened(rewarded: Rewarded) {
                    LogUtil.d("adfurikun", "${logTag}: IRewardedShowCallback.opened spotId:$spotId")
                    notifyOpened()
                }

                override fun closed(rewarded: Rewarded) {
                    LogUtil.d("adfurikun", "${logTag}: IRewardedShowCallback.closed spotId:$spotId")
                    notifyAdClose()
                    resetShowState()
                }

                override fun clicked(rewarded: Rewarded) {
                    LogUtil.d("adfurikun", "${logTag}: IRewardedShowCallback.clicked spotId:$spotId")
                }

                override fun failed(rewarded: Rewarded, errorCode: Int) {
                    LogUtil.d("adfurikun", "${logTag}: IRewardedShowCallback.failed spotId:$spotId, errorCode: $errorCode")
                    notifyFailedPlaying(errorCode)
                }

                override fun rewarded(rewarded: Rewarded, rewardData: RewardData) {
                    LogUtil.d("adfurikun", "${logTag}: IRewardedShowCallback.rewarded spotId:$spotId")
                    notifyFinishPlaying()
                }
            }
        }

        return rewardedShowCallback
    }

    /**
     * Works like getRewardedLoadCallback for interstitial loads and shares the same adLoaded flag.
     */
    private fun getInterstitialLoadCallback(): IInterstitialLoadCallback? {
        if (interstitialLoadCallback == null) {
            interstitialLoadCallback = object: IInterstitialLoadCallback {
                override fun loaded(interstitial: Interstitial) {
                    LogUtil.d("adfurikun", "${logTag}: IInterstitialLoadCallback.loaded spotId:$spotId")
                    adLoaded = true
                    notifyPrepareSuccess()
                }

                override fun failed(interstitial: Interstitial, errorCode: Int) {
                    LogUtil.d("adfurikun", "${logTag}: IInterstitialLoadCallback.failed spotId:$spotId, errorCode: $errorCode")
                    adLoaded = false
                    sendLoadFail(getAdNetworkKey(), errorCode, null, true)
                    notifyLoadError(error = AdNetworkError(adNetworkKey = getAdNetworkKey(), errorCode = errorCode))
                }
            }
        }

        return interstitialLoadCallback
    }

    /**
     * Interstitials have no reward event, so closed reports finish-playing first, then close, then
     * resets show state.
     */
    private fun getInterstitialShowCallback(): IInterstitialShowCallback? {
        if (interstitialShowCallback == null) {
            interstitialShowCallback = object: IInterstitialShowCallback {
                override fun opened(interstitial: Interstitial) {
                    LogUtil.d("adfurikun", "${logTag}: IInterstitialShowCallback.opened spotId:$spotId")
                    notifyOpened()
                }

                override fun closed(interstitial: Interstitial) {
                    LogUtil.d("adfurikun", "${logTag}: IInterstitialShowCallback.closed spotId:$spotId")
                    notifyFinishPlaying()
                    notifyAdClose()
                    resetShowState()
                }

                override fun clicked(interstitial: Interstitial) {
                    LogUtil.d("adfurikun", "${logTag}: IInterstitialShowCallback.clicked spotId:$spotId")
                }

                override fun failed(interstitial: Interstitial, errorCode: Int) {
                    LogUtil.d("adfurikun", "${logTag}: IInterstitialShowCallback.failed spotId:$spotId, errorCode: $errorCode")
                    notifyFailedPlaying(errorCode)
                }
            }
        }

        return interstitialShowCallback
    }

    /**
     * Returns early when a load is already running or the spot is missing. super.preload() runs
     * only once an app context exists, so a null context starts no load at all.
     */
    private fun loadAd() {
        if (mIsLoading) {
            LogUtil.v("adfurikun", "$logTag : preload() already loading. skip")
            return
        }
        spotId.let {
            if (it.isNullOrBlank()) return
        }

        AdfurikunSdk.getAppContext()?.let {
            super.preload()

            // spotId was checked non-blank above; the empty-string fallback only satisfies the
            // nullable type.
            val maioRequest = MaioRequest(
                spotId ?: "",
                mIsTestMode
            )

            // The object from loadAd is stored at once, before its callback fires, so isPrepared
            // also needs adLoaded to be true.
            if (isInterstitial()) {
                interstitial = Interstitial.loadAd(maioRequest, it, getInterstitialLoadCallback() ?: return@let)
            } else {
                rewarded = Rewarded.loadAd(maioRequest, it, getRewardedLoadCallback() ?: return@let)
            }
        }
    }

    /**
     * The callbacks are cleared too, so the getters build new ones if the worker is loaded again.
     */
    override fun destroy() {
        super.destroy()

        rewarded = null
        rewardedLoadCallback = null
        rewardedShowCallback = null
        interstitial = null
        interstitialLoadCallback = null
        interstitialShowCallback = null
    }

    override fun getAdNetworkKey(): String {
        return adNetworkKey
    }

    override fun getAdNetworkName(): String {
        return "Maio"
    }

    override fun initWorker() {
        LogUtil.d("adfurikun", "$logTag: maio init")

        // A missing or blank spot_id reports an init error and returns before any network state is
        // saved.
        spotId = adParams?.getString("spot_id")
        if (spotId.isNullOrBlank()) {
            val logString = "$logTag: init is failed. media_id is empty"
            LogUtil.d("adfurikun", logString)
            this.notifyInitError(logString)
            return
        }

        // The state moves from INITIALIZING to NOTHING around reading the version, with no
        // asynchronous setup in between.
        FileUtil.saveAdnwState(context, getAdNetworkKey(), FileUtil.AdnwState.INITIALIZING)

        mSdkVersion = Version.getInstance().toString()
        LogUtil.d("adfurikun", "$logTag: >>>>>> sdk_version:$mSdkVersion")

        FileUtil.saveAdnwState(context, getAdNetworkKey(), FileUtil.AdnwState.NOTHING)
    }

    override fun isCheckParams(options: Bundle?): Boolean {
        return AdNetworkSetting.isCheckParams(options, AdfurikunAdNetwork.AdNetwork.MAIO)
    }

    override fun isPrepared(): Boolean {
        // Example: spot set, not playing, adLoaded true, interstitial mode but interstitial null
        // gives false; every condition must hold for the current mode.
        var retVal = !spotId.isNullOrBlank() && !mIsPlaying && adLoaded && if (isInterstitial()) interstitial != null else rewarded != null

        LogUtil.d("adfurikun", "$logTag: try isPrepared: $retVal")

        return retVal
    }

    override fun isProvideTestMode(): Boolean {
        return true
    }

    override fun play() {
        super.play()

        // Without an app context nothing is shown and both flags stay unchanged. show is not
        // awaited, so mIsPlaying and adLoaded change right after the call, before any show
        // callback.
        AdfurikunSdk.getAppContext()?.let {c ->
            if (isInterstitial()) {
                interstitial?.show(c, getInterstitialShowCallback())
            } else {
                rewarded?.show(c, getRewardedShowCallback())
            }

            mIsPlaying = true
            adLoaded = false
        }
    }

    override fun preload() {
        // Runs setLoadState(0) before loadAd, even when loadAd then returns early because a load
        // is running or the spot is blank.
        setLoadState(0)
        loadAd()
    }
}
