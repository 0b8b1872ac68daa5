/*
 * Connects Fyber's Inneractive SDK for full-screen ads to the AdNetworkWorker lifecycle.
 * initWorker checks "app_id" and "placement_id", stores the placement and starts the SDK. Each
 * preload builds a new ad spot, with a full-screen unit controller and a video content controller,
 * and requests an ad for the stored placement; the request listener reports whether it succeeded.
 * play attaches the event, reward and video listeners to the spot's selected unit controller and
 * shows it on the current activity. When the ad is dismissed, the worker reports the close and
 * clearAd tears down the spot, the controller and all cached listeners, so the next cycle starts
 * again from preload.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.fyber.inneractive.sdk.external.InneractiveAdRequest
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager
import com.fyber.inneractive.sdk.external.InneractiveErrorCode
import com.fyber.inneractive.sdk.external.InneractiveFullScreenAdRewardedListener
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListener
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController
import com.fyber.inneractive.sdk.external.InneractiveFullscreenVideoContentController
import com.fyber.inneractive.sdk.external.InneractiveUnitController
import com.fyber.inneractive.sdk.external.VideoContentListener

@Suppress("UNUSED_PARAMETER")
internal class AdNetworkWorker_Fyber(private val adNetworkKey: String)
    : AdNetworkWorker() {

    /**
     * Empty until initWorker passes its checks; each request made by preload uses it.
     */
    private var placementId: String = ""

    /**
     * Each of these four listeners is created on first use by its getter and dropped by clearAd,
     * so a new cycle gets new instances.
     */
    private var requestListener: InneractiveAdSpot.RequestListener? = null
    private var eventsListener: InneractiveFullscreenAdEventsListener? = null
    private var videoContentListener: VideoContentListener? = null
    private var rewardedListener: InneractiveFullScreenAdRewardedListener? = null

    /**
     * A new spot is created on each preload; clearAd destroys it and sets it to null.
     */
    private var adSpot: InneractiveAdSpot? = null
    /**
     * Added to the unit controller in preload; play attaches the video listener to it.
     */
    private var videoController: InneractiveFullscreenVideoContentController? = null

    /**
     * Returns the cached listener and creates it only when the field is null, for example after
     * clearAd.
     */
    private fun getRequestListener(): InneractiveAdSpot.RequestListener? {
        if (null == requestListener) {
            requestListener = object : InneractiveAdSpot.RequestListener {
                override fun onInneractiveFailedAdRequest(adSpot: InneractiveAdSpot?, errorCode: InneractiveErrorCode?) {
                    LogUtil.d("adfurikun", "${logPrefix()}: RequestListener.onInneractiveFailedAdRequest adSpotId: ${adSpot?.requestedSpotId}, errorCode: ${errorCode?.name}")
                    // A failure is reported both to sendLoadFail with retry enabled and to
                    // notifyLoadError; a null errorCode gives a null message.
                    sendLoadFail(adNetworkKey, errorMessage = errorCode?.name, isRetry = true)
                    notifyLoadError(AdNetworkError(adNetworkKey, errorMessage = errorCode?.name))
                }

                override fun onInneractiveSuccessfulAdRequest(adSpot: InneractiveAdSpot?) {
                    LogUtil.d("adfurikun", "${logPrefix()}: RequestListener.onInneractiveSuccessfulAdRequest adSpotId: ${adSpot?.requestedSpotId}")
                    notifyPrepareSuccess()
                }
            }
        }
        return requestListener
    }

    private fun getEventsListener(): InneractiveFullscreenAdEventsListener? {
        if (null == eventsListener) {
            eventsListener = object : InneractiveFullscreenAdEventsListener {
                override fun onAdImpression(adSpot: InneractiveAdSpot?) {
                    LogUtil.d("adfurikun", "${logPrefix()}: InneractiveFullscreenAdEventsListener.onAdImpression adSpotId: ${adSpot?.requestedSpotId}")
                    notifyImpression()
                }

                override fun onAdWillCloseInternalBrowser(adSpot: InneractiveAdSpot?) {
                    LogUtil.d("adfurikun", "${logPrefix()}: InneractiveFullscreenAdEventsListener.onAdWillCloseInternalBrowser adSpotId: ${adSpot?.requestedSpotId}")
                }

                override fun onAdWillOpenExternalApp(adSpot: InneractiveAdSpot?) {
                    LogUtil.d("adfurikun", "${logPrefix()}: InneractiveFullscreenAdEventsListener.onAdWillOpenExternalApp adSpotId: ${adSpot?.requestedSpotId}")
                }

                override fun onAdClicked(adSpot: InneractiveAdSpot?) {
                    LogUtil.d("adfurikun", "${logPrefix()}: InneractiveFullscreenAdEventsListener.onAdClicked adSpotId: ${adSpot?.requestedSpotId}")
                }

                // Display errors are only logged; the video player's errors are reported through
                // onPlayerError instead.
                override fun onAdEnteredErrorState(adSpot: InneractiveAdSpot?, error: InneractiveUnitController.AdDisplayError?) {
                    LogUtil.d("adfurikun", "${logPrefix()}: InneractiveFullscreenAdEventsListener.onAdEnteredErrorState adSpotId: ${adSpot?.requestedSpotId}, message: ${error?.message}")
                }

                override fun onAdDismissed(adSpot: InneractiveAdSpot?) {
                    LogUtil.d("adfurikun", "${logPrefix()}: InneractiveFullscreenAdEventsListener.onAdDismissed adSpotId: ${adSpot?.requestedSpotId}")
                    // Non-video ads get no completion callback, so finish here
                    if (adSpot?.adContent?.isVideoAd == false) {
                        notifyFinishPlaying()
                    }
                    // After the close is reported and the play state is reset, clearAd destroys
                    // the spot, so isPrepared returns false until the next preload.
                    notifyAdClose()
                    resetPlaying()
                    clearAd()
                }
            }
        }
        return eventsListener
    }

    private fun getVideoContentListener(): VideoContentListener? {
        if (null == videoContentListener) {
            videoContentListener = object : VideoContentListener {
                override fun onCompleted() {
                    LogUtil.d("adfurikun", "${logPrefix()}: VideoContentListener.onCompleted")
                    // Video ads report their finish here instead of in onAdDismissed.
                    notifyFinishPlaying()
                }

                override fun onProgress(totalDurationInMsec: Int, positionInMsec: Int) { }

                override fun onPlayerError() {
                    LogUtil.d("adfurikun", "${logPrefix()}: VideoContentListener.onPlayerError")
                    notifyFailedPlaying()
                }
            }
        }
        return videoContentListener
    }

    private fun getRewardedListener(): InneractiveFullScreenAdRewardedListener? {
        if (null == rewardedListener) {
            // The reward callback only logs; no notification is sent from it.
            rewardedListener = InneractiveFullScreenAdRewardedListener { adSpot ->
                LogUtil.d("adfurikun", "${logPrefix()}: InneractiveFullScreenAdRewardedListener.onAdRewarded adSpotId: ${adSpot?.requestedSpotId}")
            }
        }
        return rewardedListener
    }

    /**
     * Destroys the video controller before the spot, then drops the cached listeners so they are
     * built again on next use.
     */
    private fun clearAd() {
        videoController?.destroy()
        videoController = null
        adSpot?.destroy()
        adSpot = null
        requestListener = null
        eventsListener = null
        videoContentListener = null
        rewardedListener = null
    }

    override fun initWorker() {
        LogUtil.d("adfurikun", "${logPrefix()}: fyber init")
        AdfurikunSdk.appContext?.let { context ->
            val appId: String? = getOptions()?.getString("app_id")
            val tempPlacementId: String? = getOptions()?.getString("placement_id")
            // Both values must be non-blank. If either is missing, init fails and placementId
            // stays empty.
            if (appId.isNullOrBlank() || tempPlacementId.isNullOrBlank()) {
                val strError = "${logPrefix()}: init is failed. app_id or spot_id is empty"
                LogUtil.d("adfurikun", strError)
                notifyInitFailed(strError)
                return
            }
            FileUtil.saveAdnwState(getAppId(), adNetworkKey, FileUtil.AdnwState.INITIALIZING)
            // The null check above makes this non-null String assignment valid.
            placementId = tempPlacementId
            AdNetworkSetting.setFyber()
            // The completion callback only logs its status; init does not wait for it, so the
            // state below returns to NOTHING right away.
            InneractiveAdManager.initialize(context, appId) { status ->
                LogUtil.d("adfurikun", "${logPrefix()}: OnFyberMarketplaceInitializedListener.onFyberMarketplaceInitialized status: ${status.name}")
            }
            mSdkVersion = InneractiveAdManager.getVersion()
            LogUtil.d("adfurikun", "${logPrefix()}: >>>>>> sdk_version:$mSdkVersion")
            FileUtil.saveAdnwState(getAppId(), adNetworkKey, FileUtil.AdnwState.NOTHING)
        }
    }

    private fun applyMuteSetting() {
        // ENABLE unmutes and DISABLE mutes; any other status returns early and leaves the SDK's
        // mute setting as it is.
        val isMute = when (AdfurikunMovieOptions.getSoundStatus()) {
            AdfurikunSdk.Sound.ENABLE -> false
            AdfurikunSdk.Sound.DISABLE -> true
            else -> return
        }
        InneractiveAdManager.setMuteVideo(isMute)
    }

    override fun destroy() {
        super.destroy()
        clearAd()
    }

    override fun play() {
        super.play()

        // Without a current activity nothing is shown and mIsPlaying stays unchanged.
        AdfurikunSdk.currentActivity?.also { activity ->
            val unitController: InneractiveFullscreenUnitController? =
                    adSpot?.selectedUnitController as? InneractiveFullscreenUnitController

            unitController?.apply {
                setEventsListener(this@AdNetworkWorker_Fyber.getEventsListener())

                if (isRewardAd()) {
                    // The reward listener is attached only for reward ads.
                    setRewardedListener(this@AdNetworkWorker_Fyber.getRewardedListener())
                }
                // The qualifier is needed inside apply; if no video controller exists, no video
                // listener is attached.
                this@AdNetworkWorker_Fyber.videoController?.setEventsListener(getVideoContentListener())
                applyMuteSetting()
                show(activity)
                // Set only after show has been called on a full-screen controller.
                mIsPlaying = true
            }
        }
    }

    override fun preload() {
        if (mIsLoading) {
            LogUtil.v("adfurikun", "${logPrefix()} : preload() already loading. skip")
            return
        }
        // Each preload replaces the spot and the video controller with new instances.
        adSpot = InneractiveAdSpotManager.get().createSpot()
        val controller = InneractiveFullscreenUnitController()
        videoController = InneractiveFullscreenVideoContentController().also {
            controller.addContentController(it)
        }
        // super.preload and the request run only if a spot was created; the request listener
        // reports the outcome later.
        adSpot?. also {
            super.preload()
            it.addUnitController(controller)
            val request = InneractiveAdRequest(placementId)
            it.setRequestListener(getRequestListener())
            it.requestAd(request)
        }
    }

    override fun getAdNetworkKey(): String {
        return adNetworkKey
    }

    override fun getAdNetworkName(): String {
        return "Fyber"
    }

    override fun isProvideTestMode(): Boolean {
        return false
    }

    override fun isPrepared(): Boolean {
        // The spot's own isReady decides; there is no check on mIsPlaying, and with no spot the
        // result is false.
        val isPrepareReady: Boolean = adSpot?.let {
            it.isReady
        } ?: false

        LogUtil.d("adfurikun", "${logPrefix()}: try isPrepared: $isPrepareReady")
        return isPrepareReady
    }

    override fun isCheckParams(options: Bundle): Boolean {
        return AdNetworkSetting.isCheckParams(options, AdfurikunAdNetwork.AdNetwork.FYBER)
    }
}
