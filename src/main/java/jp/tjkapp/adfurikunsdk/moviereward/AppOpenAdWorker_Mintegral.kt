/*
 * Adapts Mintegral splash ads to the app-open worker base. initWorker reads app_key, app_id,
 * placement_id and unit_id from mOptions, starts the Mintegral SDK and builds an MBSplashHandler
 * wired to a lazily created load listener. preload asks that handler to fetch an ad, and the
 * listener forwards the result to notifyLoadSuccess or notifyLoadError. play stores this worker in
 * a static field of AdfurikunAppOpenAdActivity and starts that activity, and onAdClose reports
 * completion and close. destroy releases the handler and listener, so nothing loads again until
 * initWorker builds a new handler.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.mbridge.msdk.out.MBSplashHandler
import com.mbridge.msdk.out.MBSplashLoadListener
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.MBridgeSDKFactory
import com.mbridge.msdk.out.SDKInitStatusListener

import jp.tjkapp.adfurikunsdk.moviereward.tracker.event.AdfurikunEventTracker

internal class AppOpenAdWorker_Mintegral(adNetworkKey: String) : AppOpenAdWorker() {

    private val mAdNetworkKey: String = adNetworkKey
    override val adNetworkKey: String
        get() = mAdNetworkKey

    override val adNetworkName: String
        get() = "Mintegral"

    /**
     * Mintegral SplashLoadListener
     */
    private var splashLoadListener: MBSplashLoadListener? = null
    /**
     * Builds the listener only on first read and caches it in splashLoadListener, so every read
     * returns the same object until destroy clears it; the next read after that builds a fresh
     * one.
     */
    private val mSplashLoadListener: MBSplashLoadListener
        get() {
            if (splashLoadListener == null) {
                splashLoadListener = object: MBSplashLoadListener {
                    // Only logged; zoom-out support does not change any worker state.
                    override fun isSupportZoomOut(ids: MBridgeIds?, isSupported: Boolean) {
                        LogUtil.d("adfurikun", "${logPrefix()}: MBSplashLoadListener.isSupportZoomOut")
                    }

                    override fun onLoadFailed(ids: MBridgeIds?, message: String?, code: Int) {
                        LogUtil.d("adfurikun", "${logPrefix()}: MBSplashLoadListener.onLoadFailed code: $code, message: $message")
                        // Passes Mintegral's error code and message unchanged to the base class.
                        this@AppOpenAdWorker_Mintegral.notifyLoadError(code, message)
                    }

                    override fun onLoadSuccessed(ids: MBridgeIds?, type: Int) {
                        LogUtil.d("adfurikun", "${logPrefix()}: MBSplashLoadListener.onLoadSuccessed")
                        this@AppOpenAdWorker_Mintegral.notifyLoadSuccess()
                    }
                }
            }
            return splashLoadListener!!
        }

    /**
     * Stays null unless initWorker gets past both key checks and getMBConfigurationMap returns a
     * map; preload then does nothing and isPrepared returns false.
     */
    internal var mbSplashHandler: MBSplashHandler? = null

    override val isProvideTestMode: Boolean
        get() = false

    /**
     * Option validation is delegated to AdNetworkSetting for the MINTEGRAL network.
     */
    override fun isCheckParams(options: Bundle?): Boolean {
        return AdNetworkSetting.isCheckParams(options, AdfurikunAdNetwork.AdNetwork.MINTEGRAL)
    }

    override fun initWorker() {
        LogUtil.d("adfurikun", "${logPrefix()}: init")

        // Without an app context nothing below runs: no handler is built and mSdkVersion is not
        // set.
        AdfurikunSdk.getAppContext()?.let { context ->
            val appKey = mOptions?.getString("app_key") ?: ""
            val appId = mOptions?.getString("app_id") ?: ""
            // Missing keys fall back to an empty string and fail isBlank, so either key absent or
            // blank sends a severe error and returns before any SDK call.
            if (appKey.isBlank() || appId.isBlank()) {
                val errorMessage = "${logPrefix()}: init is failed. app_key is empty or app_id is empty"
                LogUtil.d("adfurikun", errorMessage)
                AdfurikunEventTracker.sendSevereError(null, errorMessage, mGetInfo)
                return
            }

            val placementId = mOptions?.getString("placement_id") ?: ""
            val unitId = mOptions?.getString("unit_id") ?: ""
            if (placementId.isBlank() || unitId.isBlank()) {
                val errorMessage = "${logPrefix()}: init is failed. placement_id is empty or unit_id is empty"
                LogUtil.d("adfurikun", errorMessage)
                AdfurikunEventTracker.sendSevereError(null, errorMessage, mGetInfo)
                return
            }

            // INITIALIZING is saved before the SDK starts, and both init callbacks set the state
            // back to NOTHING, whether init succeeded or failed.
            FileUtil.saveAdnwState(adfurikunAppId(), adNetworkKey, FileUtil.AdnwState.INITIALIZING)
            val sdk = MBridgeSDKFactory.getMBridgeSDK()
            val properties = sdk.getMBConfigurationMap(appId, appKey)
            // If the configuration map is null, neither SDK init nor handler setup happens, but
            // the SDK version below is still recorded.
            properties?.let { p ->
                AdNetworkSetting.setMintegral(context, sdk)

                sdk.init(p, context, object: SDKInitStatusListener {
                    override fun onInitFail(message: String?) {
                        FileUtil.saveAdnwState(adfurikunAppId(), adNetworkKey, FileUtil.AdnwState.NOTHING)
                        LogUtil.d("adfurikun", "${logPrefix()}: SDKInitStatusListener.onInitFail message: $message")
                    }
                    override fun onInitSuccess() {
                        FileUtil.saveAdnwState(adfurikunAppId(), adNetworkKey, FileUtil.AdnwState.NOTHING)
                        LogUtil.d("adfurikun", "${logPrefix()}: SDKInitStatusListener.onInitSuccess")
                    }
                })

                // Setup for Splash handler
                mbSplashHandler = MBSplashHandler(placementId, unitId).also { handler ->
                    handler.setOrientation(1)
                    // The listener is attached before any preload, so load results reach
                    // notifyLoadSuccess or notifyLoadError.
                    handler.setSplashLoadListener(mSplashLoadListener)
                    // Logo setup is optional: any exception inside it is caught and ignored, and
                    // the handler keeps its listener without a logo.
                    try {
                        // Runs only when mAppLogoIcon holds a resource id.
                        mAppLogoIcon?.let { logoIconResId ->
                            val drawable = ContextCompat.getDrawable(context, logoIconResId)
                            val bannerWidth: Int
                            val bannerHeight: Int
                            // Logo size
                            if (drawable != null) {
                                bannerWidth = drawable.intrinsicWidth
                                bannerHeight = drawable.intrinsicHeight
                            } else {
                                bannerWidth = 0
                                bannerHeight = 0
                            }

                            val w: Int
                            val h: Int
                            // The intrinsic size is used only when both dimensions are positive. A
                            // null drawable, or one reporting -1 or 0 in either dimension, falls
                            // back to a square of 48dp converted to pixels.
                            if (bannerWidth > 0 && bannerHeight > 0) {
                                w = bannerWidth
                                h = bannerHeight
                            } else {
                                // Logo size (default)
                                val size = Util.convertDpToPx(context, 48)
                                w = size
                                h = size
                            }

                            // logo
                            val iv = ImageView(context)
                            // The ImageView is given the resource id, not the drawable loaded
                            // above, which served only for sizing.
                            iv.setImageResource(logoIconResId)
                            handler.setLogoView(iv, w, h)
                        }
                    } catch (e: Exception) {}
                }
            }
            mSdkVersion = "MAL_16.9.71"
            LogUtil.d("adfurikun", "${logPrefix()}: >>>>>> sdk_version:$mSdkVersion")
        }
    }

    override fun preload() {
        // A load already in flight is skipped, so repeated preload calls never issue overlapping
        // requests.
        if (mIsLoading) {
            LogUtil.d("adfurikun", "${logPrefix()}: preload - already loading... skip")
            return
        }

        // super.preload runs only when a handler exists, so the base loading state is untouched if
        // init never built one.
        mbSplashHandler?.let {
            super.preload()
            it.preLoad()
        }
    }

    override fun isPrepared(): Boolean {
        // Readiness is taken from the handler itself, and no handler means false.
        val isPrepared = mbSplashHandler?.isReady() ?: false
        LogUtil.d("adfurikun", "${logPrefix()}: try isPrepared: $isPrepared")
        return isPrepared
    }

    override fun play() {
        super.play()
        // With no current activity nothing is launched and the play flags are not set, although
        // super.play has already run.
        AdfurikunSdk.currentActivity?.let { activity ->
            mIsFailedPlaying = false
            mIsPlaying = true
            // The Intent carries no reference to the worker, so it is placed in this static field
            // before the activity starts.
            AdfurikunAppOpenAdActivity.sAdWorker = this
            val intent = Intent(activity, AdfurikunAppOpenAdActivity::class.java)
            activity.startActivity(intent)
        }
    }

    /**
     * Play completion is reported only if mIsFailedPlaying is still false since play reset it;
     * close is reported in every case, after completion.
     */
    fun onAdClose() {
        if (!mIsFailedPlaying) {
            notifyPlayComplete()
        }
        notifyAdClose()
    }

    override fun destroy() {
        super.destroy()
        // Tears down the Mintegral handler and drops both references, so preload becomes a no-op
        // until initWorker runs again.
        mbSplashHandler?.onDestroy()
        mbSplashHandler = null
        splashLoadListener = null
    }
}
