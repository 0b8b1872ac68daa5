/*
 * Adapts the Five ad SDK to the native ad worker contract. initWorker reads app_id and slot_id
 * from the network params, initializes the Five SDK if it is not yet initialized, and records the
 * SDK version. preload resets a retry counter. While the SDK is uninitialized or no slot id is
 * set, it reposts itself every 3 seconds on the main thread until the worker timeout; otherwise it
 * creates a FiveAdNative on the main thread, attaches lazily created load and view listeners, and
 * starts an async load. Load callbacks wrap the ad as rectangle or native ad info, view callbacks
 * forward playback and click events, and destroy drops the ad and both listeners.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import android.view.View

import com.five_corp.ad.CreativeType
import com.five_corp.ad.FiveAd
import com.five_corp.ad.FiveAdConfig
import com.five_corp.ad.FiveAdErrorCode
import com.five_corp.ad.FiveAdFormat
import com.five_corp.ad.FiveAdInterface
import com.five_corp.ad.FiveAdLoadListener
import com.five_corp.ad.FiveAdNative
import com.five_corp.ad.FiveAdState
import com.five_corp.ad.FiveAdViewEventListener

import java.util.EnumSet

class NativeAdWorker_FiveCustom(adNetworkKey: String) : NativeAdWorker() {

    /**
     * Set only in initWorker and read by preloadOrRetry and startLoading; a null or blank value
     * keeps preload in its retry path until it times out.
     */
    private var slotId: String? = null

    /**
     * Replaced by a new instance on every startLoading call; its state decides whether a new load
     * starts and what isPrepared returns.
     */
    private var fiveAdNative: FiveAdNative? = null
    /**
     * Cached so each new FiveAdNative receives the same listener object until destroy clears it.
     */
    private var loadListener: FiveAdLoadListener? = null
    private var viewEventListener: FiveAdViewEventListener? = null

    private val mAdNetworkKey: String = adNetworkKey

    override fun getAdNetworkKey(): String = mAdNetworkKey

    override fun getAdNetworkName(): String = "FiveCustom"

    /**
     * No view is returned here; the loaded FiveAdNative is passed on through the FiveParts object
     * built in onFiveAdLoad.
     */
    override fun getNativeAdView(): View? = null

    override fun isCheckParams(options: Bundle) = AdNetworkSetting.isCheckParams(options, AdfurikunAdNetwork.AdNetwork.FIVE)

    override fun changeAdSize(width: Int, height: Int) {}

    override fun initWorker() {
        LogUtil.d("adfurikun", "$tagName: init")
        val context = AdfurikunSdk.getAppContext() ?: return
        // A missing app_id fails init before slot_id is read, so slotId stays null and every later
        // preload only retries until the timeout.
        val appId = adNetworkParams?.getString("app_id")
        if (appId == null) {
            "$tagName: init is failed. app_id is empty".let {
                LogUtil.e("adfurikun", it)
                notifyInitFail(it)
            }
        } else {
            slotId = adNetworkParams?.getString("slot_id")
            if (slotId.isNullOrBlank()) {
                "$tagName: init is failed. slot_id is empty".let {
                    LogUtil.e("adfurikun", it)
                    notifyInitFail(it)
                }
            } else {
                FileUtil.saveAdnwState(mAppId, mAdNetworkKey, FileUtil.AdnwState.INITIALIZING)
                // The Five SDK is a process-wide singleton, so the formats and test-mode settings
                // below take effect only if this worker is the one that initializes it.
                if (!FiveAd.isInitialized()) {
                    val config = FiveAdConfig(appId).apply {
                        formats = EnumSet.of(
                            FiveAdFormat.VIDEO_REWARD,
                            FiveAdFormat.W320_H180,
                            FiveAdFormat.CUSTOM_LAYOUT
                        )
                    }
                    AdNetworkSetting.setFive(config, mIsTestMode)
                    FiveAd.initialize(context, config)
                }
                // Read from the singleton after the initialize step, whichever worker performed
                // it.
                mSdkVersion = FiveAd.getSingleton().getVersion().toString()
                LogUtil.d("adfurikun", "$tagName: >>>>>> sdk_version:$mSdkVersion")
                FileUtil.saveAdnwState(mAppId, mAdNetworkKey, FileUtil.AdnwState.NOTHING)
            }
        }
        // Runs whether or not init succeeded.
        setPackageName(adNetworkParams?.getString("package_name"))
    }

    override fun isProvideTestMode() = true

    override fun preload() {
        // Resetting the counter gives each external preload call the full timeout budget for
        // retries.
        preloadCount = 0
        preloadOrRetry()
    }

    private fun preloadOrRetry() {
        if (!FiveAd.isInitialized() || slotId.isNullOrBlank()) {
            // Retry every 3 seconds until the worker timeout (in seconds) has elapsed
            if (preloadCount * 3000L >= mWorkerTimeOut * 1000L) {
                "$tagName: Retry Time Out".let {
                    LogUtil.v("adfurikun", it)
                }
                return
            }

            // Incremented before posting so the delayed call checks the new count against the
            // timeout.
            preloadCount++
            AdfurikunSdk.getMainThreadHandler()?.postDelayed({
                retryAfterDelay()
            }, 3000L)
            "$tagName: !isInitialized() Retry".let {
                LogUtil.v("adfurikun", it)
            }
            return
        }

        // A null ad counts as NOT_LOADED, so the first call always proceeds to loading.
        var fiveAdState: FiveAdState = FiveAdState.NOT_LOADED
        if (fiveAdNative != null) {
            fiveAdState = fiveAdNative?.getState() ?: FiveAdState.NOT_LOADED
        }

        // An ad already loading or loaded is left alone rather than replaced by a new instance.
        if (fiveAdState != FiveAdState.LOADING &&
            fiveAdState != FiveAdState.LOADED
        ) {
            try {
                AdfurikunSdk.getMainThreadHandler()?.post {
                    startLoading()
                }
            } catch (e: Exception) {
            }
        }
    }

    private fun startLoading() {
        val context = AdfurikunSdk.getAppContext() ?: return
        // Any previous FiveAdNative is dropped here; only the newest instance is tracked.
        fiveAdNative = FiveAdNative(context, slotId)
        // The base preload runs after the new ad object exists and before the listeners are set
        // and the async load starts.
        super.preload()
        fiveAdNative?.setLoadListener(getLoadListener())
        fiveAdNative?.setViewEventListener(getViewEventListener())
        fiveAdNative?.loadAdAsync()
    }

    private fun retryAfterDelay() {
        // The loading flag is cleared before the delayed retry re-enters preloadOrRetry.
        mIsLoading = false
        preloadOrRetry()
    }

    override fun isPrepared(): Boolean {
        // Only LOADED counts, so an ad still LOADING or with no ad object reports false.
        var adState: Boolean = (fiveAdNative?.getState() == FiveAdState.LOADED)
        LogUtil.d("adfurikun", "$tagName: try isPrepared: $adState");
        return adState
    }

    override fun play() {
    }

    override fun destroy() {
        super.destroy()

        // With the listeners cleared, the next startLoading builds fresh listener objects through
        // the two getters below.
        fiveAdNative = null
        loadListener = null
        viewEventListener = null
    }

    private fun getLoadListener(): FiveAdLoadListener {
        if (loadListener == null) {
            loadListener = object : FiveAdLoadListener {
                override fun onFiveAdLoad(fiveAdInterface: FiveAdInterface) {
                    val loadId: String = fiveAdInterface.slotId
                    LogUtil.d("adfurikun", "$tagName: FiveAdLoadListener.onFiveAdLoad slotId:$loadId")
                    // When isNativeAd is false, the ad is reported as rectangle info; when it is
                    // true, it is reported as native info with a media type.
                    if (!isNativeAd()) {
                        val fiveParts = FiveParts(this@NativeAdWorker_FiveCustom, fiveAdNative = fiveAdNative)
                        val adInfo = AdfurikunRectangleAdInfo(
                            this@NativeAdWorker_FiveCustom,
                            mAdNetworkKey,
                            loadId,
                            fiveParts
                        )
                        notifyLoadSuccess(adInfo)
                    } else {
                        val fiveParts = FiveParts(this@NativeAdWorker_FiveCustom, fiveAdNative = fiveAdNative)
                        val adInfo = AdfurikunNativeAdInfo(
                            this@NativeAdWorker_FiveCustom,
                            mAdNetworkKey,
                            loadId,
                            fiveParts
                        )
                        // Any creative type other than MOVIE or IMAGE is labelled "Unknown".
                        adInfo.mediaTypeStatus = when (fiveAdInterface.getCreativeType()) {
                            CreativeType.MOVIE -> "Movie"   // 動画
                            CreativeType.IMAGE -> "Image"    // 画像
                            else -> "Unknown"    // 不明
                        }
                        notifyLoadSuccess(adInfo)
                    }
                }

                override fun onFiveAdLoadError(
                    fiveAdInterface: FiveAdInterface,
                    fiveAdErrorCode: FiveAdErrorCode
                ) {
                    LogUtil.d(
                        "adfurikun", "$tagName: FiveAdLoadListener.onFiveAdLoadError slotId:" + fiveAdInterface.slotId
                                + ", errorCode: " + fiveAdErrorCode.value
                    )
                    // This checks the ad held in the field when the callback fires, which may be a
                    // newer instance than the one reporting the error. An error is dropped if that
                    // ad is LOADED.
                    if (fiveAdNative?.getState() != FiveAdState.LOADED) {
                        // The failure is both sent with the Five error code and passed to
                        // listeners as an AdNetworkError.
                        sendLoadFail(mAdNetworkKey, fiveAdErrorCode.value)
                        notifyLoadFail(AdNetworkError(mAdNetworkKey, fiveAdErrorCode.value))
                    }
                }
            }
        }
        // Non-null here because the branch above assigns it when it is empty.
        return loadListener!!
    }

    private fun getViewEventListener(): FiveAdViewEventListener {
        if (viewEventListener == null) {
            viewEventListener = object : FiveAdViewEventListener {
                override fun onFiveAdImpression(fiveAdInterface: FiveAdInterface) {
                    LogUtil.d("adfurikun", "$tagName: FiveAdViewEventListener.onFiveAdImpression")
                    // Viewability checking begins at the SDK's impression event, not at load time.
                    createViewableChecker()
                }

                override fun onFiveAdStart(fiveAdInterface: FiveAdInterface) {
                    LogUtil.d(
                        "adfurikun", "$tagName: FiveAdViewEventListener.onFiveAdStart: slotId:" + fiveAdInterface.slotId
                    )
                    // Movie start and finish are forwarded only when the worker is not in
                    // rectangle mode, so rectangle ads report clicks and impressions but no
                    // playback events.
                    if (!isRectangle()) {
                        notifyMovieStart()
                    }
                }

                override fun onFiveAdReplay(fiveAdInterface: FiveAdInterface) {
                    LogUtil.d("adfurikun", "$tagName: FiveAdViewEventListener.onFiveAdReplay")
                    // Marks a replay so that later playback events can be told apart from the
                    // first view.
                    setReplay(true)
                }

                override fun onFiveAdPause(fiveAdInterface: FiveAdInterface) {
                    LogUtil.d("adfurikun", "$tagName: FiveAdViewEventListener.onFiveAdPause")
                }

                override fun onFiveAdStall(fiveAdInterface: FiveAdInterface) {
                    LogUtil.d("adfurikun", "$tagName: FiveAdViewEventListener.onFiveAdStall")
                }

                override fun onFiveAdRecover(fiveAdInterface: FiveAdInterface) {
                    LogUtil.d("adfurikun", "$tagName: FiveAdViewEventListener.onFiveAdRecover")
                }

                override fun onFiveAdClick(fiveAdInterface: FiveAdInterface) {
                    LogUtil.d("adfurikun", "$tagName: FiveAdViewEventListener.onFiveAdClick")
                    notifyClick()
                }

                override fun onFiveAdClose(fiveAdInterface: FiveAdInterface) {
                    LogUtil.d("adfurikun", "$tagName: FiveAdViewEventListener.onFiveAdClose")
                }

                override fun onFiveAdViewThrough(fiveAdInterface: FiveAdInterface) {
                    LogUtil.d("adfurikun", "$tagName: FiveAdViewEventListener.onFiveAdViewThrough")
                    if (!isRectangle()) {
                        notifyMovieFinish(true)
                    }
                }

                override fun onFiveAdResume(fiveAdInterface: FiveAdInterface) {
                    LogUtil.d("adfurikun", "$tagName: FiveAdViewEventListener.onFiveAdResume")
                }

                override fun onFiveAdViewError(
                    fiveAdInterface: FiveAdInterface,
                    fiveAdErrorCode: FiveAdErrorCode
                ) {
                    LogUtil.d(
                        "adfurikun", "$tagName: FiveAdViewEventListener.onFiveAdViewError slotId:" + fiveAdInterface.slotId
                                        + ", errorCode:" + fiveAdErrorCode.value
                    )
                    // View errors are sent with the error code but, unlike load errors, no
                    // notifyLoadFail follows.
                    sendLoadFail(mAdNetworkKey, fiveAdErrorCode.value)
                }
            }
        }
        return viewEventListener!!
    }
}
