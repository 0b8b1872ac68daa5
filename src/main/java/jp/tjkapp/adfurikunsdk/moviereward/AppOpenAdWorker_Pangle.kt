/*
 * Adapts Pangle (PAG SDK) app-open ads to the worker base. initWorker checks appid and ad_slot_id,
 * builds a PAGConfig and starts PAGSdk. preload requests an ad for the stored slot, and the cached
 * load listener keeps the loaded PAGAppOpenAd and reports success. play attaches a cached
 * interaction callback, shows the ad on the current activity and then clears the stored ad, so
 * each loaded ad is shown once. onAdShowed records this worker in a companion field, which lets
 * checkMissingCloseCallback report a close when it is given Pangle's activity name.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle

import com.bytedance.sdk.openadsdk.api.init.PAGConfig
import com.bytedance.sdk.openadsdk.api.init.PAGSdk
import com.bytedance.sdk.openadsdk.api.model.PAGErrorModel
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAd
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAdInteractionCallback
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAdLoadListener
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenRequest

import jp.tjkapp.adfurikunsdk.moviereward.tracker.event.AdfurikunEventTracker

internal class AppOpenAdWorker_Pangle(adNetworkKey: String) : AppOpenAdWorker() {
    companion object {
        /**
         * Shared by all Pangle workers. It holds the worker whose ad last reported onAdShowed and
         * is cleared on every checkMissingCloseCallback call, whatever the activity name.
         */
        private var activeWorker: AppOpenAdWorker_Pangle? = null

        /**
         * Notifies the close of the last shown ad when Pangle's app open ad activity is destroyed,
         * then clears the reference to that worker.
         *
         * @param destroyActivityName Destroyed activity class name
         */
        @JvmStatic
        fun checkMissingCloseCallback(destroyActivityName: String?) {
            // Only Pangle's app-open activity name triggers notifyAdClose; any other name just
            // clears the reference below.
            if ("com.bytedance.sdk.openadsdk.activity.TTAppOpenAdActivity" == destroyActivityName) {
                activeWorker?.notifyAdClose()
            }
            activeWorker = null
        }
    }

    private val mAdNetworkKey: String = adNetworkKey
    override val adNetworkKey: String
        get() = mAdNetworkKey

    override val adNetworkName: String
        get() = "Pangle"

    /**
     * Set by initWorker from ad_slot_id; preload and isPrepared both require it to be non-blank.
     */
    private var adSlotId: String? = null
    private var loadListener: PAGAppOpenAdLoadListener? = null
    /**
     * Created on first call and cached, so every load request uses the same listener until destroy
     * clears it.
     */
    private fun getLoadListener(): PAGAppOpenAdLoadListener {
        if (loadListener == null) {
            loadListener = object: PAGAppOpenAdLoadListener {
                override fun onAdLoaded(ad: PAGAppOpenAd?) {
                    LogUtil.d("adfurikun", "${logPrefix()}: PAGAppOpenAdLoadListener.onAdLoaded")
                    // A null ad is ignored: neither success nor error is notified.
                    ad?.let {
                        // The ad is stored before notifying, so isPrepared already returns true
                        // when success is reported.
                        appOpenAd = it
                        notifyLoadSuccess()
                    }
                }

                override fun onError(code: Int, message: String?) {
                    LogUtil.d("adfurikun", "${logPrefix()}: PAGAppOpenAdLoadListener.onError code: $code, message: $message")
                    notifyLoadError(code, message)
                }
            }
        }
        return loadListener!!
    }

    /**
     * Non-null from onAdLoaded until the next play or destroy.
     */
    private var appOpenAd: PAGAppOpenAd? = null

    private var interactionCallback: PAGAppOpenAdInteractionCallback? = null
    /**
     * Same caching as getLoadListener; one callback object is reused for every ad this worker
     * shows.
     */
    private fun getInteractionCallback(): PAGAppOpenAdInteractionCallback {
        if (interactionCallback == null) {
            interactionCallback = object: PAGAppOpenAdInteractionCallback {
                override fun onAdClicked() {
                    LogUtil.d("adfurikun", "${logPrefix()}: PAGAppOpenAdInteractionCallback.onAdClicked")
                }

                override fun onAdDismissed() {
                    LogUtil.d("adfurikun", "${logPrefix()}: PAGAppOpenAdInteractionCallback.onAdDismissed")
                    // On dismissal, completion is reported first and then close.
                    notifyPlayComplete()
                    notifyAdClose()
                }

                override fun onAdShowFailed(error: PAGErrorModel) {
                    LogUtil.d("adfurikun",
                        "${logPrefix()}: PAGAppOpenAdInteractionCallback.onAdShowFailed errorCode: " +
                                "${error.errorCode}, errorMessage: ${error.errorMessage}")
                    notifyPlayFail(error.errorCode, error.errorMessage)
                }

                override fun onAdShowed() {
                    LogUtil.d("adfurikun", "${logPrefix()}: PAGAppOpenAdInteractionCallback.onAdShowed")
                    notifyPlaySuccess()
                    // Marks this worker as the last shown so checkMissingCloseCallback can notify
                    // its close.
                    activeWorker = this@AppOpenAdWorker_Pangle
                }
            }
        }
        return interactionCallback!!
    }

    override val isProvideTestMode: Boolean
        get() = false

    override fun isCheckParams(options: Bundle?): Boolean {
        return AdNetworkSetting.isCheckParams(options, AdfurikunAdNetwork.AdNetwork.PANGLE)
    }

    override fun initWorker() {
        LogUtil.d("adfurikun", "${logPrefix()}: init")

        AdfurikunSdk.getAppContext()?.let { context ->
            val appId = mOptions?.getString("appid")
            adSlotId = mOptions?.getString("ad_slot_id")
            // A missing or blank value is logged at error level and sent as a severe error;
            // adSlotId keeps whatever was read, so a blank slot also makes preload return early.
            if (appId.isNullOrBlank() || adSlotId.isNullOrBlank()) {
                val errorMessage = "${logPrefix()}: init is failed. app_id or ad_slot_id is empty"
                LogUtil.e("adfurikun", errorMessage)
                AdfurikunEventTracker.sendSevereError(null, errorMessage, mGetInfo)
                return
            }

            // Both init callbacks reset this INITIALIZING state to NOTHING, on success or failure.
            FileUtil.saveAdnwState(adfurikunAppId(), adNetworkKey, FileUtil.AdnwState.INITIALIZING)
            val pConfig = PAGConfig.Builder().apply {
                // The app icon is set only when mAppLogoIcon exists; AdNetworkSetting.setPangle
                // then applies its own builder settings using mIsTestMode.
                mAppLogoIcon?.let { icon -> appIcon(icon) }
                appId(appId)
                useTextureView(true)
                AdNetworkSetting.setPangle(this, mIsTestMode)
            }.build()

            // Initialize SDK
            PAGSdk.init(context, pConfig, object: PAGSdk.PAGInitCallback {
                override fun fail(code: Int, message: String?) {
                    FileUtil.saveAdnwState(adfurikunAppId(), adNetworkKey, FileUtil.AdnwState.NOTHING)
                    LogUtil.d("adfurikun", "${logPrefix()}: PAGInitCallback.fail code: $code, message: $message")
                }
                override fun success() {
                    FileUtil.saveAdnwState(adfurikunAppId(), adNetworkKey, FileUtil.AdnwState.NOTHING)
                    LogUtil.d("adfurikun", "${logPrefix()}: PAGInitCallback.success")
                }
            })

            // A null version from the SDK is stored as an empty string.
            mSdkVersion = PAGSdk.getSDKVersion() ?: ""
            LogUtil.d("adfurikun", "${logPrefix()}: >>>>>> sdk_version:$mSdkVersion")
        }
    }

    override fun preload() {
        if (mIsLoading) {
            LogUtil.d("adfurikun", "${logPrefix()}: preload - already loading... skip")
            return
        }
        // A null or blank slot ends preload before super.preload, so the loading state is not set.
        val slotId = adSlotId ?: ""
        if (slotId.isBlank()) return

        val listener = getLoadListener()
        super.preload()

        val request = PAGAppOpenRequest()

        // adnw_timeoutを指定する
        val timeout = adnwTimeout * 1000
        request.setTimeout(timeout)
        PAGAppOpenAd.loadAd(slotId, request, listener)
    }

    override fun isPrepared(): Boolean {
        // Ready only when a slot id is set and a loaded ad is held.
        val isPrepared = adSlotId?.isNotBlank() == true && appOpenAd != null
        LogUtil.d("adfurikun", "${logPrefix()}: try isPrepared: $isPrepared")
        return isPrepared
    }

    override fun play() {
        super.play()

        // Without a loaded ad or a current activity nothing is shown, but the stored ad is still
        // cleared below.
        appOpenAd?.let { ad ->
            AdfurikunSdk.currentActivity?.let { activity ->
                mIsPlaying = true
                // The callback is attached before show, so onAdShowed and later events reach this
                // worker.
                ad.setAdInteractionListener(getInteractionCallback())
                ad.show(activity)
            }
        }
        // Clearing here makes isPrepared false after any play call, so each show needs a new
        // preload.
        appOpenAd = null
    }

    override fun destroy() {
        super.destroy()
        // The next getter call builds fresh listener objects; adSlotId is kept, so preload can run
        // again without init.
        loadListener = null
        interactionCallback = null
        appOpenAd = null
    }
}
