/*
 * Connects an AMoAd native main-video ad to the NativeAdWorker base class. initWorker reads the
 * sid from the options, prepares the shared view manager and builds the video view with its
 * listener. preload then posts rendering to the main-thread handler. Results come back through
 * three listeners that are each created once and then reused: receive and image callbacks report
 * load success or failure, and video callbacks report start and finish. adReady, set by the first
 * successful image callback, controls isPrepared and setup, and preload does nothing until
 * initWorker has stored a sid and a view manager.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import com.amoad.AMoAdNativeFailureListener
import com.amoad.AMoAdNativeListener
import com.amoad.AMoAdNativeMainVideoView
import com.amoad.AMoAdNativeViewManager

class NativeAdWorker_AmoAd(adNetworkKey: String): NativeAdWorker() {
    /**
     * Taken from the "sid" option in initWorker; both initWorker and preload treat a null or blank
     * value as unusable.
     */
    private var adSid: String? = null

    private var viewManager: AMoAdNativeViewManager? = null
    private var mainVideoView: AMoAdNativeMainVideoView? = null

    private var nativeListener: AMoAdNativeListener? = null
    private var failureListener: AMoAdNativeFailureListener? = null
    private var mainVideoListener: AMoAdNativeMainVideoView.Listener? = null

    // Set once the first image callback has reported success
    private var adReady = false

    private val networkKey = adNetworkKey

    /**
     * Ignores its arguments and reports a failure that carries only the network key.
     */
    private fun onAmoAdFailure(sid: String?, tag: String?, templateView: View?) {
        LogUtil.d("adfurikun", getLogPrefix() + ": AMoAdNativeFailureListener.onFailure")
        val error = AdNetworkError(getAdNetworkKey())
        notifyLoadFail(error)
    }

    private fun renderMainVideoAd(manager: AMoAdNativeViewManager) {
        // Runs the base-class preload first; this whole method runs on the main thread because
        // preload posts it there.
        super.preload()
        // The template tag matches the tag that initWorker gives mainVideoView, so renderAd and
        // updateAd refer to the same view.
        manager.renderAd(adSid, "AMoAdNativeViewMainVideo", mainVideoView,
                getFailureListener(), getNativeListener(),
                    null,
                    null)
        manager.updateAd(adSid, "AMoAdNativeViewMainVideo")
    }

    /**
     * Created on first use and reused, so every render passes the same failure listener.
     */
    private fun getFailureListener(): AMoAdNativeFailureListener {
        if (null == this.failureListener) {
            this.failureListener = AMoAdNativeFailureListener { sid: String?, tag: String?, templateView: View? ->
                onAmoAdFailure(sid, tag, templateView)
            }
        }
        return this.failureListener!!
    }

    private fun getNativeListener(): AMoAdNativeListener {
        if (null == this.nativeListener) {
            this.nativeListener = object : AMoAdNativeListener {

                override fun onClicked(sid: String, tag: String, templateView: View) {
                    LogUtil.d("adfurikun", getLogPrefix() + ": AMoAdNativeListener.onClicked")
                    this@NativeAdWorker_AmoAd.notifyClick()
                }

                override fun onIconReceived(sid: String, tag: String, templateView: View, result: AMoAdNativeListener.Result) {
                    LogUtil.d("adfurikun", getLogPrefix() + ": AMoAdNativeListener.onIconReceived")
                }

                override fun onImageReceived(sid: String, tag: String, templateView: View, result: AMoAdNativeListener.Result) {
                    LogUtil.d("adfurikun", getLogPrefix() + ": AMoAdNativeListener.onImageReceived : " + result.name)
                    // Once adReady is true, later image callbacks are ignored, so success is
                    // reported at most once. A failure leaves adReady false: Failure followed by
                    // Success gives one fail notice, then one success.
                    if (!adReady) {
                        adReady = when (result) {
                            AMoAdNativeListener.Result.Success -> {
                                this@NativeAdWorker_AmoAd.notifyLoadSuccess(
                                    AdfurikunNativeAdInfo(
                                        this@NativeAdWorker_AmoAd,
                                        getAdNetworkKey(), sid
                                    ).apply {
                                        // Marks the loaded ad as video content for the
                                        // AdfurikunNativeAdInfo it is attached to.
                                        mediaTypeStatus = "Movie"
                                    }
                                )
                                true
                            }
                            else -> {
                                // The failure is both sent with code 0 and the result name, and
                                // passed to load-fail listeners.
                                this@NativeAdWorker_AmoAd.sendLoadFail(getAdNetworkKey(), 0, result.name)
                                this@NativeAdWorker_AmoAd.notifyLoadFail(
                                    AdNetworkError(
                                        getAdNetworkKey(),
                                        null,
                                        result.name
                                    )
                                )
                                false
                            }
                        }
                    }
                }

                override fun onReceived(sid: String, tag: String, templateView: View, result: AMoAdNativeListener.Result) {
                    LogUtil.d("adfurikun", getLogPrefix() + ": AMoAdNativeListener.onReceived : " + result.name)
                    // Only failures are acted on here; a successful load is reported only by
                    // onImageReceived.
                    if (AMoAdNativeListener.Result.Success != result) {
                        this@NativeAdWorker_AmoAd.sendLoadFail(getAdNetworkKey(), 0, result.name)
                        this@NativeAdWorker_AmoAd.notifyLoadFail(
                            AdNetworkError(
                                getAdNetworkKey(),
                                null,
                                result.name
                            )
                        )
                    }
                }
            }
        }
        return this.nativeListener!!
    }

    private fun getMainVideoListener(): AMoAdNativeMainVideoView.Listener {
        if (null == this.mainVideoListener) {
            this.mainVideoListener = object : AMoAdNativeMainVideoView.Listener {
                override fun onComplete(amoadNativeMainVideoView: AMoAdNativeMainVideoView?) {
                    LogUtil.d("adfurikun", getLogPrefix() + ": AMoAdNativeMainVideoViewListener.onComplete")
                    // The isMovieFinished check means repeated onComplete calls report finish only
                    // once.
                    if (!this@NativeAdWorker_AmoAd.isMovieFinished()) {
                        this@NativeAdWorker_AmoAd.notifyMovieFinish(true)
                        this@NativeAdWorker_AmoAd.setMovieFinished(true)
                    }
                }

                override fun onFailed(amoadNativeMainVideoView: AMoAdNativeMainVideoView?) {
                    LogUtil.d("adfurikun", getAdNetworkKey() + ": AMoAdNativeMainVideoViewListener.onComplete")
                    val error = AdNetworkError(getAdNetworkKey())
                    this@NativeAdWorker_AmoAd.notifyLoadFail(error)
                }

                override fun onStart(amoadNativeMainVideoView: AMoAdNativeMainVideoView?) {
                    LogUtil.d("adfurikun", getLogPrefix() + ": AMoAdNativeMainVideoViewListener.onStart")
                    // mIsPlaying makes only the first onStart notify movie start.
                    if (!this@NativeAdWorker_AmoAd.mIsPlaying) {
                        this@NativeAdWorker_AmoAd.notifyMovieStart()
                        this@NativeAdWorker_AmoAd.mIsPlaying = true
                    }
                }
            }
        }
        return this.mainVideoListener!!
    }

    override fun changeAdSize(width: Int, height: Int) {
        this.mainVideoView?.layoutParams = FrameLayout.LayoutParams(width, height)
    }

    /**
     * Drops the manager and view and detaches the video listener from the view, so isPrepared
     * returns false and preload returns early afterward.
     */
    override fun destroy() {
        super.destroy()
        this.viewManager = null
        this.mainVideoView?.removeAllViews()
        this.mainVideoView?.setListener(null)
        this.mainVideoView = null
        this.nativeListener = null
    }

    override fun getAdNetworkKey(): String {
        return networkKey
    }

    override fun getAdNetworkName(): String {
        return "AmoAd"
    }

    override fun getNativeAdView(): View? {
        return this.mainVideoView
    }

    override fun initWorker() {
        LogUtil.d("adfurikun", getLogPrefix() + ": AfiO init")
        // With no app context, initWorker does nothing at all and reports no init failure.
        if (null != AdfurikunSdk.appContext) {
            val context = AdfurikunSdk.appContext!!
            this.adSid = getOptions()?.getString("sid")

            // A missing or blank sid fails init before any adnw state is saved.
            if (null == this.adSid || this.adSid!!.isBlank()) {
                val errMsg = "${getLogPrefix()}: init is failed. sid is empty"
                LogUtil.d("adfurikun", errMsg)
                onInitFailed(errMsg)
                return
            }

            try {
                // The state is saved as INITIALIZING before the SDK calls and as NOTHING once they
                // all succeed.
                FileUtil.saveAdnwState(getAppId(), this.getAdNetworkKey(), FileUtil.AdnwState.INITIALIZING)
                AdNetworkSetting.setAmoAd(this.mIsTestMode)
                this.viewManager = AMoAdNativeViewManager.getInstance(context).apply {
                    prepareAd(adSid, true, true)
                }
                this.mainVideoView = AMoAdNativeMainVideoView(context).apply {
                    // Same template tag that renderMainVideoAd passes to renderAd and updateAd.
                    tag = "AMoAdNativeViewMainVideo"
                    setListener(getMainVideoListener())
                }
                mSdkVersion = "5.2.30"
                LogUtil.d("adfurikun", getLogPrefix() + ": >>>>>> sdk_version:" + mSdkVersion)
                FileUtil.saveAdnwState(getAppId(), this.getAdNetworkKey(), FileUtil.AdnwState.NOTHING)
            } catch (th: Exception) {
                val errMsg = "${getLogPrefix()}: init is failed. sid is invalid"
                LogUtil.d("adfurikun", errMsg)
                onInitFailed(errMsg)
            }
        }
    }

    override fun isCheckParams(options: Bundle?): Boolean {
        return AdNetworkSetting.isCheckParams(options, AdfurikunAdNetwork.AdNetwork.AMOAD)
    }

    override fun isPrepared(): Boolean {
        // Needs both a built view and a successful image callback. A view alone after init returns
        // false.
        val prepare = null != this.mainVideoView && this.adReady
        LogUtil.d("adfurikun", getLogPrefix() + ": try isPrepared: $prepare")
        return prepare
    }

    override fun isProvideTestMode(): Boolean {
        return false
    }

    override fun preload() {
        // Returns without any notice when init never stored a usable sid.
        if (null == this.adSid || this.adSid!!.isBlank()) {
            return
        }
        // viewManager is null if init failed or after destroy, and then nothing is posted.
        val manager = viewManager ?: return
        AdfurikunSdk.mainThreadHandler?.post {
            renderMainVideoAd(manager)
        }
    }

    override fun setup(width: Int, height: Int) {
        // Unlike changeAdSize, the size is applied only after the ad is ready, and calls made
        // earlier are dropped.
        if (this.adReady) {
            this.mainVideoView?.layoutParams = FrameLayout.LayoutParams(width, height)
        }
    }

    companion object
}
