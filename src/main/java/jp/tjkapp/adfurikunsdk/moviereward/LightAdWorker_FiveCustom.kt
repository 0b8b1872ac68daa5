/*
 * Adapts the FiveAd SDK's FiveAdNative to the LightAdWorker lifecycle for native and rectangle
 * ads. initWorker reads app_id and slot_id from the options and initializes the process-wide
 * FiveAd SDK once. preload resets the retry count and calls requestLoad, which re-posts itself
 * every 3 seconds until the SDK is ready or the timeout passes, then posts startLoad. startLoad
 * builds a FiveAdNative and attaches two lazily created listeners that turn SDK callbacks into the
 * base class's notify calls. destroy drops the ad and both listeners; pause and resume stop and
 * start the viewable checker.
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

internal class LightAdWorker_FiveCustom(adNetworkKey: String) : LightAdWorker() {

    override val adNetworkKey: String
    override val adNetworkName: String
        get() = "FiveCustom"

    private var fiveAdNative: FiveAdNative? = null
    private var slotId: String? = null

    /**
     * Built on first read and cached; destroy sets it to null, so a later read builds a fresh
     * listener, and the getter never returns null.
     */
    private var loadListener: FiveAdLoadListener? = null
        get() {
            // Captures the worker for FiveParts, since inside the anonymous object this refers to
            // the listener.
            val worker = this
            if (field == null) {
                field = object : FiveAdLoadListener {
                    override fun onFiveAdLoad(fiveAdInterface: FiveAdInterface) {
                        val slotId = fiveAdInterface.slotId
                        LogUtil.d("adfurikun", logTag() + ": FiveAdLoadListener.onFiveAdLoad slotId:" + slotId)
                        val adInfo: AdfurikunLightAdInfo
                        // Native ads also record the creative type: MOVIE gives "Movie", IMAGE
                        // gives "Image", and any other type gives "Unknown". Both branches wrap
                        // the current fiveAdNative in FiveParts.
                        if (isNativeAd()) {
                            adInfo = AdfurikunNativeAdInfo(null, adNetworkKey, slotId,
                                    FiveParts(null, worker, fiveAdNative))
                            adInfo.setMediaTypeStatus(
                                    when (fiveAdInterface.creativeType) {
                                        CreativeType.MOVIE -> "Movie"
                                        CreativeType.IMAGE -> "Image"
                                        else -> "Unknown"
                                    }
                            )
                        } else {
                            adInfo = AdfurikunRectangleAdInfo(null, adNetworkKey, slotId,
                                    FiveParts(null, worker, fiveAdNative))
                        }
                        this@LightAdWorker_FiveCustom.notifyLoadSuccess(adInfo)
                    }

                    override fun onFiveAdLoadError(fiveAdInterface: FiveAdInterface, fiveAdErrorCode: FiveAdErrorCode) {
                        val slotId = fiveAdInterface.slotId
                        LogUtil.d("adfurikun", (logTag() + ": FiveAdLoadListener.onFiveAdLoadError slotId:" 
                            + slotId + ", errorCode: " + Integer.toString(fiveAdErrorCode.value)))
                        // The error becomes a load failure only while the ad is not LOADED, so an
                        // error arriving after a successful load does not undo it.
                        if (fiveAdNative?.getState() !== FiveAdState.LOADED) {
                            this@LightAdWorker_FiveCustom.notifyLoadFail(AdNetworkError(adNetworkKey, 
                                    fiveAdErrorCode.value))
                        }
                    }
                }
            }
            return field as FiveAdLoadListener
        }

    private var viewEventListener: FiveAdViewEventListener? = null
        get() {
            if (field == null) {
                field = object : FiveAdViewEventListener {
                    override fun onFiveAdClick(fiveAdInterface: FiveAdInterface) {
                        LogUtil.d("adfurikun", logTag() + ": FiveAdViewEventListener.onFiveAdClick")
                        this@LightAdWorker_FiveCustom.notifyClick()
                    }

                    override fun onFiveAdClose(fiveAdInterface: FiveAdInterface) {
                        LogUtil.d("adfurikun", logTag() + ": FiveAdViewEventListener.onFiveAdClose")
                    }

                    override fun onFiveAdImpression(fiveAdInterface: FiveAdInterface) {
                        LogUtil.d("adfurikun", logTag() + ": FiveAdViewEventListener.onFiveAdImpression")
                        // The impression starts the viewable checker; resume and pause restart and
                        // stop it later.
                        this@LightAdWorker_FiveCustom.createViewableChecker()
                    }

                    override fun onFiveAdPause(fiveAdInterface: FiveAdInterface) {
                        LogUtil.d("adfurikun", logTag() + ": FiveAdViewEventListener.onFiveAdPause")
                    }

                    override fun onFiveAdRecover(fiveAdInterface: FiveAdInterface) {
                        LogUtil.d("adfurikun", logTag() + ": FiveAdViewEventListener.onFiveAdRecover")
                    }

                    override fun onFiveAdReplay(fiveAdInterface: FiveAdInterface) {
                        LogUtil.d("adfurikun", logTag() + ": FiveAdViewEventListener.onFiveAdReplay")
                        this@LightAdWorker_FiveCustom.notifyReplay(true)
                    }

                    override fun onFiveAdResume(fiveAdInterface: FiveAdInterface) {
                        LogUtil.d("adfurikun", logTag() + ": FiveAdViewEventListener.onFiveAdResume")
                    }

                    override fun onFiveAdStall(fiveAdInterface: FiveAdInterface) {
                        LogUtil.d("adfurikun", logTag() + ": FiveAdViewEventListener.onFiveAdStall")
                    }

                    override fun onFiveAdStart(fiveAdInterface: FiveAdInterface) {
                        LogUtil.d("adfurikun", logTag() + ": FiveAdViewEventListener.onFiveAdStart: slotId:" + fiveAdInterface.getSlotId())
                        // Start and view-through are forwarded only when play events are enabled;
                        // click, replay and impression are passed on regardless.
                        if (!this@LightAdWorker_FiveCustom.isPlayEventDisabled()) {
                            this@LightAdWorker_FiveCustom.notifyStart()
                        }
                    }

                    override fun onFiveAdViewError(fiveAdInterface: FiveAdInterface, fiveAdErrorCode: FiveAdErrorCode) {
                        LogUtil.d("adfurikun", (logTag() + ": FiveAdViewEventListener.onFiveAdViewError slotId:"
                                + fiveAdInterface.getSlotId() + ", errorCode:" + fiveAdErrorCode.value))
                        // Errors while showing go through the same load-failure path, with the
                        // SDK's error code.
                        this@LightAdWorker_FiveCustom.notifyLoadFail(AdNetworkError(adNetworkKey, 
                                fiveAdErrorCode.value))
                    }

                    override fun onFiveAdViewThrough(fiveAdInterface: FiveAdInterface) {
                        LogUtil.d("adfurikun", logTag() + ": FiveAdViewEventListener.onFiveAdViewThrough")
                        if (!this@LightAdWorker_FiveCustom.isPlayEventDisabled()) {
                            this@LightAdWorker_FiveCustom.notifyFinish(true)
                        }
                    }
                }
            }
            return field as FiveAdViewEventListener
        }

    init {
        this.adNetworkKey = adNetworkKey
    }

    override fun initWorker() {
        LogUtil.d("adfurikun", logTag() + ": init")
        val context = AdfurikunSdk.appContext
        if (context != null) {
            // slot_id is read only when app_id is present; a missing or blank slot_id skips SDK
            // setup, which later makes requestLoad retry until it times out.
            val appid = getOptions()?.getString("app_id")
            if (appid != null) {
                slotId = getOptions()?.getString("slot_id")
                if (slotId != null && !slotId!!.isBlank()) {
                    // INITIALIZING is saved only around SDK setup and reset to NOTHING afterwards,
                    // whether or not this worker ran the initialization.
                    FileUtil.saveAdnwState(getAppId(), adNetworkKey, FileUtil.AdnwState.INITIALIZING)
                    // The SDK is initialized once per process, so the formats and test mode of
                    // whichever worker gets here first apply to all; mSdkVersion is assigned only
                    // on that call.
                    if (!FiveAd.isInitialized()) {
                        val config = FiveAdConfig(appid)

                        val formats = EnumSet.of(
                            FiveAdFormat.VIDEO_REWARD,
                            FiveAdFormat.W320_H180,
                            FiveAdFormat.CUSTOM_LAYOUT)
                        config.formats = formats

                        AdNetworkSetting.setFive(config, mIsTestMode)

                        FiveAd.initialize(context, config)
                        mSdkVersion = FiveAd.getSingleton().getVersion().toString()
                        LogUtil.d("adfurikun", logTag() + ": >>>>>> sdk_version:" + mSdkVersion)
                    }
                    FileUtil.saveAdnwState(getAppId(), adNetworkKey, FileUtil.AdnwState.NOTHING)
                } else {
                    LogUtil.e("adfurikun", logTag() + ": init is failed. slot_id is empty")
                }
            } else {
                LogUtil.e("adfurikun", logTag() + ": init is failed. app_id is empty")
            }
            // Runs whenever appContext exists, even if app_id or slot_id was missing.
            setPackageName(getOptions()?.getString("package_name"))
        }
    }

    override fun isProvideTestMode(): Boolean {
        return true
    }

    override fun preload() {
        // Resets the retry budget so each preload gets the full timeout.
        setRetryCount(0)
        requestLoad()
    }

    override fun play() {}

    override fun changeAdSize(width: Int, height: Int) {}

    /**
     * Base cleanup runs first, then the references are cleared; the listener getters rebuild
     * listeners on next access.
     */
    override fun destroy() {
        super.destroy()
        fiveAdNative = null
        loadListener = null
        viewEventListener = null
    }

    override fun resume() {
        super.resume()
        startViewableChecker()
    }

    override fun pause() {
        stopViewableChecker()
        super.pause()
    }

    override val adView: View?
        get() = null

    override fun isPrepared(): Boolean {
        // Only the LOADED state counts as prepared; a null fiveAdNative gives false.
        val isPrepared = fiveAdNative?.getState() === FiveAdState.LOADED
        LogUtil.d("adfurikun", logTag() + ": try isPrepared: " + isPrepared)
        return isPrepared
    }

    override fun isCheckParams(params: Bundle?): Boolean = 
            AdNetworkSetting.isCheckParams(params, AdfurikunAdNetwork.AdNetwork.FIVE)

    private fun requestLoad() {
        // Without a current activity, nothing is loaded and no failure is reported.
        if (AdfurikunSdk.currentActivity != null) {
            if (!FiveAd.isInitialized() || slotId == null || slotId!!.isBlank()) {
                // retry every 3 seconds until the timeout is reached
                if (getRetryCount() * 3000L >= getTimeoutSec() * 1000L) {
                    notifyLoadFail(AdNetworkError(adNetworkKey))
                    LogUtil.v("adfurikun", logTag() + ": Retry Time Out")
                    return
                }
                setRetryCount(getRetryCount() + 1)

                // retryLoad clears mIsLoading and calls requestLoad again; if mainThreadHandler is
                // null, no retry is scheduled.
                AdfurikunSdk.mainThreadHandler?.postDelayed({ retryLoad(this) }, 3000)
                LogUtil.v("adfurikun", logTag() + ": !isInitialized() Retry")
                return
            }
            // A null ad counts as NOT_LOADED; a load that is already LOADING or LOADED is left
            // alone and nothing is notified.
            val state = if (fiveAdNative == null) FiveAdState.NOT_LOADED else fiveAdNative!!.state
            if (state !== FiveAdState.LOADING && state !== FiveAdState.LOADED) {
                try {
                    // startLoad runs on the main thread; an exception while posting is reported as
                    // a load failure.
                    AdfurikunSdk.mainThreadHandler?.post( { startLoad(this) })
                } catch (e: Exception) {
                    notifyLoadFail(AdNetworkError(adNetworkKey))
                }

                return
            }
        }
    }

    companion object {

        /**
         * Replaces any previous fiveAdNative with a new one for slotId, and does nothing if
         * appContext is null. The listeners are attached before loadAdAsync so its callbacks reach
         * this worker.
         */
        private fun startLoad(worker: LightAdWorker_FiveCustom) {
            val context = AdfurikunSdk.appContext
            if (context != null) {
                worker.fiveAdNative = FiveAdNative(context, worker.slotId)
                worker.fiveAdNative!!.setLoadListener(worker.loadListener)
                worker.fiveAdNative!!.setViewEventListener(worker.viewEventListener)
                worker.fiveAdNative!!.loadAdAsync()
            }
        }

        private fun retryLoad(worker: LightAdWorker_FiveCustom) {
            worker.mIsLoading = false
            worker.requestLoad()
        }
    }
}
