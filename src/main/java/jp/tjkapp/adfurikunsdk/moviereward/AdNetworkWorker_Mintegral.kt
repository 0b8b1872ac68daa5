/*
 * Connects the ad worker base class to the Mintegral SDK, which serves either interstitial or
 * rewarded video ads for one worker. initWorker must run first: it checks the credentials in
 * mOptions, starts the SDK and builds one handler with its listener. preload, isPrepared, play and
 * destroy then act only on that handler, so each does nothing while it is null. The listener
 * callbacks turn SDK events into the base class's notify and handle calls, and mIsPlaying is
 * shared between play and the reward video readiness check.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Context
import android.os.Bundle

import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener
import com.mbridge.msdk.out.MBRewardVideoHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.MBridgeSDKFactory
import com.mbridge.msdk.out.RewardInfo
import com.mbridge.msdk.out.RewardVideoListener
import com.mbridge.msdk.out.SDKInitStatusListener
import com.mbridge.msdk.system.MBridgeSDKImpl

/**
 * Mintegral SDK Worker class
 *
 * The process of passing and receiving information between Mintegral and AdNetworkWorker is performed.
 */

open class AdNetworkWorker_Mintegral(
        override val adNetworkKey: String
)
    : AdNetworkWorker() {

    /**
     * Set only by setupRewardVideo when the worker is not interstitial, and cleared by destroy; it
     * stays null if init stopped early.
     */
    private var rewardVideoHandler: MBRewardVideoHandler? = null
    /**
     * Interstitial counterpart of rewardVideoHandler. initWorker sets up at most one of the two,
     * so the other stays null.
     */
    private var interstitialHandler: MBNewInterstitialHandler? = null

    /** Initialization process Start  */

    override val adNetworkName: String
        get() = "Mintegral"

    /**
     * A fixed true tells the base class that test mode is supported for this network.
     */
    override val isProvideTestMode: Boolean
        get() = true

    /**
     * Stops at the first failed check. A missing application context returns without any
     * notification, while blank credentials or IDs call notifyInitFail. The SDK init result only
     * resets the stored state and is logged, and handler setup does not wait for it.
     */
    override fun initWorker() {
        LogUtil.d("adfurikun", "$logPrefix: mintegral init")
        val applicationContext = AdfurikunSdk.appContext ?: return
        // A missing option falls back to "", so absent and whitespace-only values both fail the
        // isBlank test below.
        val appKey = mOptions?.getString("app_key") ?: ""
        val appId = mOptions?.getString("app_id") ?: ""
        if (appKey.isBlank() || appId.isBlank()) {
            val message = "$logPrefix: init is failed. app_key is empty or app_id is empty"
            LogUtil.d("adfurikun", message)
            notifyInitFail(message)
            return
        }
        val placementId = mOptions?.getString("placement_id") ?: ""
        val unitId = mOptions?.getString("unit_id") ?: ""
        if (placementId.isBlank() || unitId.isBlank()) {
            val message = "$logPrefix: init is failed. placement_id is empty or unit_id is empty"
            LogUtil.d("adfurikun", message)
            notifyInitFail(message)
            return
        }

        // The state is saved before SDK init starts. Both init callbacks set it back to NOTHING,
        // so INITIALIZING is only seen while init is pending.
        FileUtil.saveAdnwState(appContext, adNetworkKey, FileUtil.AdnwState.INITIALIZING)

        val sdk: MBridgeSDKImpl = MBridgeSDKFactory.getMBridgeSDK()
        val configurationMap: Map<String, String>? = sdk
            .getMBConfigurationMap(appId, appKey)
        // If the SDK returns no configuration map, init is skipped, but the handler below is still
        // built with the placement and unit IDs.
        if (configurationMap != null) {
            AdNetworkSetting.setMintegral(applicationContext, sdk)
            sdk.init(configurationMap, applicationContext, object: SDKInitStatusListener {
                override fun onInitFail(message: String?) {
                    FileUtil.saveAdnwState(appContext, adNetworkKey, FileUtil.AdnwState.NOTHING)
                    LogUtil.d("adfurikun", "$logPrefix: SDKInitStatusListener.onInitFail message: $message")
                }

                override fun onInitSuccess() {
                    FileUtil.saveAdnwState(appContext, adNetworkKey, FileUtil.AdnwState.NOTHING)
                    LogUtil.d("adfurikun", "$logPrefix: SDKInitStatusListener.onInitSuccess")
                }
            })
        }

        // The ad format decides which handler exists. Every later method branches on the same
        // isInterstitial() result, so it must not change after init.
        val isInterstitial = isInterstitial()
        if (isInterstitial) {
            setupInterstitial(applicationContext, placementId, unitId)
        } else {
            setupRewardVideo(applicationContext, placementId, unitId)
        }
        mSdkVersion = "MAL_16.9.71"
        LogUtil.d("adfurikun", "$logPrefix: >>>>>> sdk_version:$mSdkVersion")
    }

    private fun setupRewardVideo(context: Context, placementId: String, unitId: String) {
        val rewardVideoHandler = MBRewardVideoHandler(context, placementId, unitId)
        rewardVideoHandler.setRewardVideoListener(object : RewardVideoListener {
            override fun onVideoLoadFail(mBridgeIds: MBridgeIds?, message: String?) {
                LogUtil.d("adfurikun", "$logPrefix: RewardVideoListener.onVideoLoadFail placementId: ${mBridgeIds?.placementId}, unitId: ${mBridgeIds?.unitId}, message: $message")
                // A load failure is reported twice: once through sendLoadFail and once through
                // notifyLoadError. A null message becomes an empty string in both.
                sendLoadFail(adNetworkKey, errorMessage = message ?: "", isAdNetworkError = true)
                notifyLoadError(AdNetworkError(adNetworkKey, message = message ?: ""))
            }

            // The mediation layer learns the ad is ready only from onVideoLoadSuccess. The earlier
            // onLoadSuccess below is logged and nothing else.
            override fun onVideoLoadSuccess(mBridgeIds: MBridgeIds?) {
                LogUtil.d("adfurikun", "$logPrefix: RewardVideoListener.onVideoLoadSuccess placementId: ${mBridgeIds?.placementId}, unitId: ${mBridgeIds?.unitId}")
                notifyPrepareSuccess()
            }

            override fun onLoadSuccess(mBridgeIds: MBridgeIds?) {
                LogUtil.d("adfurikun", "$logPrefix: RewardVideoListener.onLoadSuccess placementId: ${mBridgeIds?.placementId}, unitId: ${mBridgeIds?.unitId}")
            }

            override fun onShowFail(mBridgeIds: MBridgeIds?, message: String?) {
                LogUtil.d("adfurikun", "$logPrefix: RewardVideoListener.onShowFail placementId: ${mBridgeIds?.placementId}, unitId: ${mBridgeIds?.unitId}, message: $message")
                notifyFailedPlaying(errorMessage = message ?: "")
            }

            override fun onAdShow(mBridgeIds: MBridgeIds?) {
                LogUtil.d("adfurikun", "$logPrefix: RewardVideoListener.onAdShow placementId: ${mBridgeIds?.placementId}, unitId: ${mBridgeIds?.unitId}")
                handleAdShow()
            }

            // notifyAdClose runs before handleAdClose. The rewardInfo argument is ignored, so any
            // reward follows from notifyFinishPlaying in onVideoComplete.
            override fun onAdClose(mBridgeIds: MBridgeIds?, rewardInfo: RewardInfo?) {
                LogUtil.d("adfurikun", "$logPrefix: RewardVideoListener.onAdClose placementId: ${mBridgeIds?.placementId}, unitId: ${mBridgeIds?.unitId}")
                notifyAdClose()
                handleAdClose()
            }

            override fun onVideoComplete(mBridgeIds: MBridgeIds?) {
                LogUtil.d("adfurikun", "$logPrefix: RewardVideoListener.onVideoComplete placementId: ${mBridgeIds?.placementId}, unitId: ${mBridgeIds?.unitId}")
                notifyFinishPlaying()
            }

            override fun onEndcardShow(mBridgeIds: MBridgeIds?) {
                LogUtil.d("adfurikun", "$logPrefix: RewardVideoListener.onEndcardShow placementId: ${mBridgeIds?.placementId}, unitId: ${mBridgeIds?.unitId}")
            }

            override fun onVideoAdClicked(mBridgeIds: MBridgeIds?) {
                LogUtil.d("adfurikun", "$logPrefix: RewardVideoListener.onVideoAdClicked placementId: ${mBridgeIds?.placementId}, unitId: ${mBridgeIds?.unitId}")
            }
        })

        // The handler is stored only after its listener is attached, so preload never loads a
        // handler that has no listener.
        this.rewardVideoHandler = rewardVideoHandler
    }

    private fun setupInterstitial(context: Context, placementId: String, unitId: String) {
        interstitialHandler = MBNewInterstitialHandler(context, placementId, unitId).apply {
            this.setInterstitialVideoListener(object : NewInterstitialListener {
                override fun onLoadCampaignSuccess(ids: MBridgeIds?) {
                    LogUtil.d("adfurikun", "$logPrefix: NewInterstitialListener.onLoadCampaignSuccess placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                }

                // For interstitials, readiness is reported on onResourceLoadSuccess, not
                // onLoadCampaignSuccess, which only logs.
                override fun onResourceLoadSuccess(ids: MBridgeIds?) {
                    LogUtil.d("adfurikun", "$logPrefix: NewInterstitialListener.onResourceLoadSuccess placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                    notifyPrepareSuccess()
                }

                override fun onResourceLoadFail(ids: MBridgeIds?, message: String?) {
                    LogUtil.d("adfurikun", "$logPrefix: NewInterstitialListener.onResourceLoadFail placementId: ${ids?.placementId}, unitId: ${ids?.unitId}, message: $message")
                    sendLoadFail(adNetworkKey, errorMessage = message ?: "", isAdNetworkError = true)
                    notifyLoadError(AdNetworkError(adNetworkKey, message = message ?: ""))
                }

                override fun onAdShow(ids: MBridgeIds?) {
                    LogUtil.d("adfurikun", "$logPrefix: NewInterstitialListener.onAdShow placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                    handleAdShow()
                }

                override fun onAdClose(ids: MBridgeIds?, rewardInfo: RewardInfo?) {
                    LogUtil.d("adfurikun", "$logPrefix: NewInterstitialListener.onAdClose placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                    notifyAdClose()
                    handleAdClose()
                }

                override fun onShowFail(ids: MBridgeIds?, message: String?) {
                    LogUtil.d("adfurikun", "$logPrefix: NewInterstitialListener.onShowFail placementId: ${ids?.placementId}, unitId: ${ids?.unitId}, message: $message")
                    notifyFailedPlaying(errorMessage = message ?: "")
                }

                override fun onVideoComplete(ids: MBridgeIds?) {
                    LogUtil.d("adfurikun", "$logPrefix: NewInterstitialListener.onVideoComplete placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                    notifyFinishPlaying()
                }

                override fun onEndcardShow(ids: MBridgeIds?) {
                    LogUtil.d("adfurikun", "$logPrefix: NewInterstitialListener.onEndcardShow placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                }

                // Only logged. Closing is handled in onAdClose, so this callback sends no second
                // close notification.
                override fun onAdCloseWithNIReward(ids: MBridgeIds?, rewardInfo: RewardInfo?) {
                    LogUtil.d("adfurikun", "$logPrefix: NewInterstitialListener.onAdCloseWithNIReward placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                }

                override fun onAdClicked(ids: MBridgeIds?) {
                    LogUtil.d("adfurikun", "$logPrefix: NewInterstitialListener.onAdClicked placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                }
            })
        }
    }

    /** Initialization process End  */

    /** Advertisement load process Start  */

    override fun isCheckParams(options: Bundle): Boolean {
        // Validation is delegated to the shared setting with the MINTEGRAL key, so this class
        // holds no per-parameter rules.
        return AdNetworkSetting.isCheckParams(options, AdfurikunAdNetwork.AdNetwork.MINTEGRAL)
    }

    /**
     * Returns false if the handler was never set up. Interstitial readiness depends on the
     * handler's isReady alone. Reward video also needs mIsPlaying to be false, so it reports not
     * prepared while an ad is showing, even if the SDK is ready.
     */
    override fun isPrepared(): Boolean {
        var wasLoaded = false
        if (isInterstitial()) {
            interstitialHandler?.let {
                wasLoaded = it.isReady
            }
        } else {
            rewardVideoHandler?.let {
                wasLoaded = it.isReady && !mIsPlaying
            }
        }
        LogUtil.d("adfurikun", "$logPrefix: try isPrepared: $wasLoaded")
        return wasLoaded
    }

    override fun preload() {
        // A load already in progress blocks a second one, whichever handler is in use.
        if(mIsLoading) {
            LogUtil.v("adfurikun", "$logPrefix : preload() already loading. skip")
            return
        }
        if (isInterstitial()) {
            interstitialHandler?.let {
                // A handler that is already ready is not reloaded and super.preload() is not
                // called. If the handler is null, nothing happens at all.
                if (!it.isReady) {
                    super.preload()
                    it.load()
                }
            }
        } else {
            rewardVideoHandler?.let {
                if (!it.isReady) {
                    super.preload()
                    it.load()
                }
            }
        }
    }

    /** Advertising play / end processing Start  */

    override fun play() {
        // super.play() always runs, even when nothing is shown below because the handler is null
        // or not ready.
        super.play()
        if (isInterstitial()) {
            interstitialHandler?.let{
                if (it.isReady) {
                    // The playVideoMute argument comes from the global sound status. For any
                    // status other than ENABLE or DISABLE, no mute call is made and the SDK keeps
                    // its current setting.
                    if (AdfurikunMovieOptions.soundStatus == AdfurikunSdk.Sound.ENABLE) {
                        it.playVideoMute(2)
                    } else if (AdfurikunMovieOptions.soundStatus == AdfurikunSdk.Sound.DISABLE) {
                        it.playVideoMute(1)
                    }
                    // mIsPlaying is set before show(), so callbacks fired during show already see
                    // the playing state.
                    mIsPlaying = true
                    it.show()
                }
            }
        } else {
            rewardVideoHandler?.let {
                if (it.isReady) {
                    // Set before show() so that isPrepared reports false for the reward video for
                    // the whole playback.
                    mIsPlaying = true
                    if (AdfurikunMovieOptions.soundStatus == AdfurikunSdk.Sound.ENABLE) {
                        it.playVideoMute(2)
                    } else if (AdfurikunMovieOptions.soundStatus == AdfurikunSdk.Sound.DISABLE) {
                        it.playVideoMute(1)
                    }
                    it.show()
                }
            }
        }
    }

    /**
     * super.destroy() runs first. Then each existing handler's caches are cleared and the field is
     * set to null, so later calls to preload, play or isPrepared do nothing.
     */
    override fun destroy() {
        super.destroy()
        rewardVideoHandler?.apply {
            // Only the reward video handler clears a bitmap cache; the interstitial branch below
            // clears the video cache alone.
            clearBitmapCache()
            clearVideoCache()
            // Inside apply this assigns the class property, so the handler is dropped after its
            // caches are cleared.
            rewardVideoHandler = null
        }
        interstitialHandler?.apply {
            clearVideoCache()
            interstitialHandler = null
        }
    }
    /** Advertising play / end processing End  */
}
