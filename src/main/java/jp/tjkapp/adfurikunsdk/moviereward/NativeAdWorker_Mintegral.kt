/*
 * Adapts the Mintegral native advanced ad handler to the NativeAdWorker contract. initWorker
 * checks the options, starts the Mintegral SDK and builds one handler sized to a 1.28:1 box;
 * preload asks it to load. The lazily built listener turns handler callbacks into the base class
 * notifications, and a successful load stores adInfo. isPrepared reads that adInfo and the
 * handler's view group, which setup and changeAdSize resize. destroy releases the handler and
 * clears all three fields.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import com.mbridge.msdk.out.MBMultiStateEnum
import com.mbridge.msdk.out.MBNativeAdvancedHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.MBridgeSDKFactory
import com.mbridge.msdk.out.NativeAdvancedAdListener
import com.mbridge.msdk.out.SDKInitStatusListener

/**
 * ネイティブアド Mintegralクラス
 *
 */
internal class NativeAdWorker_Mintegral(
    override val adNetworkKey: String
) : NativeAdWorker() {
    /**
     * Set only in onLoadSuccessed and cleared in destroy; isPrepared needs it to be non-null.
     */
    private var adInfo: AdfurikunNativeAdInfo? = null
    /**
     * Built once by getAdListener and reused until destroy clears it.
     */
    private var adListener: NativeAdvancedAdListener? = null
    /**
     * Created in initWorker; while it is null, preload, play, pause, resume and resizing do
     * nothing.
     */
    private var nativeAdHandler: MBNativeAdvancedHandler? = null

    /**
     * Returns the largest 1.28:1 (width:height) box that fits inside width x height by shrinking
     * one side.
     */
    private fun computeAdSize(width:Int, height:Int) : IntArray {
        var nativeWidth:Int
        var nativeHeight:Int

        val DIV_HEIGHT = 1.28F

        val width_f = width.toFloat()
        val height_f = height.toFloat()
        val tmpRate:Float = width_f / height_f
        // Wide case, for example 1000x500: the rate is 2, so the width becomes 1000 / 2 * 1.28 =
        // 640 and the height stays 500.
        if( tmpRate > DIV_HEIGHT ){ //width is wide
            //adjust width
            nativeWidth = (width_f / tmpRate * DIV_HEIGHT).toInt()
            nativeHeight = height //as it is

        }else{
            //adjust height
            nativeWidth = width //as it is
            // Tall or narrow case, for example 500x1000: the rate is 0.5, so the height becomes
            // 1000 / 1.28 * 0.5 = 390 after truncation and the width stays 500. A height of 0
            // gives 0x0 in both branches.
            nativeHeight = (height_f / DIV_HEIGHT * tmpRate).toInt()

        }

        return intArrayOf(nativeWidth, nativeHeight)
    }

    private fun applyAdViewSize(width:Int, height:Int) {
        val viewSizes = computeAdSize(width, height)
        val lp = FrameLayout.LayoutParams(viewSizes.get(0), viewSizes.get(1))
        lp.gravity = Gravity.CENTER
        // Before initWorker has built the handler there is no view, so the computed params are
        // dropped.
        val adView = nativeAdHandler?.adViewGroup
        adView?.layoutParams = lp
    }

    override fun changeAdSize(width: Int, height: Int) {
        applyAdViewSize(width, height)
    }

    override fun destroy() {
        super.destroy()
        // Release before nulling; after destroy, getAdListener would build a fresh listener.
        nativeAdHandler?.release()
        nativeAdHandler = null
        adListener = null
        adInfo = null
    }

    private fun getAdListener() : NativeAdvancedAdListener {
        // The same listener instance goes to the handler once, in initWorker.
        if (null == adListener) {
            adListener = object : NativeAdvancedAdListener {
                override fun closeFullScreen(mBridgeIds: MBridgeIds?) {
                    LogUtil.d("adfurikun", "${getLogPrefix()}: NativeAdvancedAdListener.closeFullScreen placementId: ${mBridgeIds?.placementId}, unitId: ${mBridgeIds?.unitId}")
                }

                override fun onClick(mBridgeIds: MBridgeIds?) {
                    LogUtil.d("adfurikun", "${getLogPrefix()}: NativeAdvancedAdListener.onClick placementId: ${mBridgeIds?.placementId}, unitId: ${mBridgeIds?.unitId}")
                    notifyClick()
                }

                override fun onClose(mBridgeIds: MBridgeIds?) {
                    LogUtil.d("adfurikun", "${getLogPrefix()}: NativeAdvancedAdListener.onClose placementId: ${mBridgeIds?.placementId}, unitId: ${mBridgeIds?.unitId}")
                }

                override fun onLeaveApp(mBridgeIds: MBridgeIds?) {
                    LogUtil.d("adfurikun", "${getLogPrefix()}: NativeAdvancedAdListener.onLeaveApp placementId: ${mBridgeIds?.placementId}, unitId: ${mBridgeIds?.unitId}")
                }

                override fun onLoadFailed(mBridgeIds: MBridgeIds?, message: String?) {
                    LogUtil.d("adfurikun", "${getLogPrefix()}: NativeAdvancedAdListener.onLoadFailed placementId: ${mBridgeIds?.placementId}, unitId: ${mBridgeIds?.unitId}, message: ${message}")
                    // Reports the failure both through sendLoadFail and through the base class
                    // notifyLoadFail, with the same message.
                    sendLoadFail(adNetworkKey, message = message)
                    notifyLoadFail(AdNetworkError(adNetworkKey, message = message))
                }

                override fun onLoadSuccessed(mBridgeIds: MBridgeIds?) {
                    LogUtil.d("adfurikun", "${getLogPrefix()}: NativeAdvancedAdListener.onLoadSuccessed placementId: ${mBridgeIds?.placementId}, unitId: ${mBridgeIds?.unitId}")
                    // If the ids are null, adInfo stays unset and no success is reported, so
                    // isPrepared stays false.
                    mBridgeIds?.let {
                        val info = AdfurikunNativeAdInfo(this@NativeAdWorker_Mintegral, adNetworkKey,
                            it.placementId
                        )
                        // adInfo is assigned before notifyLoadSuccess, so isPrepared is true
                        // during that call.
                        adInfo = info
                        notifyLoadSuccess(info)
                    }
                }

                override fun onLogImpression(mBridgeIds: MBridgeIds?) {
                    LogUtil.d("adfurikun", "${getLogPrefix()}: NativeAdvancedAdListener.onLogImpression placementId: ${mBridgeIds?.placementId}, unitId: ${mBridgeIds?.unitId}")
                    // Mintegral's impression log is what marks the ad as started for the base
                    // class.
                    notifyMovieStart()
                }

                override fun showFullScreen(mBridgeIds: MBridgeIds?) {
                    LogUtil.d("adfurikun", "${getLogPrefix()}: NativeAdvancedAdListener.showFullScreen placementId: ${mBridgeIds?.placementId}, unitId: ${mBridgeIds?.unitId}")
                }
            }
        }
        // Not null here, because the block above assigns it whenever it was null.
        return adListener!!
    }

    override fun getAdNetworkName() = "Mintegral"

    override fun getNativeAdView() = nativeAdHandler?.adViewGroup

    override fun initWorker() {
        LogUtil.d("adfurikun", "${getLogPrefix()}: init")

        // With no current activity, the whole body is skipped without any init-fail notification.
        val activity = AdfurikunSdk.getCurrentActivity()
        activity?.also {
            val appKey = mOptions?.getString(AdNetworkSetting.KEY_APP_KEY) ?: ""
            val appId = mOptions?.getString(AdNetworkSetting.KEY_APP_ID) ?: ""
            // Missing keys read as an empty string, so an absent option and a blank one both fail
            // here.
            if (appKey.isBlank() || appId.isBlank()) {
                val message = "${getLogPrefix()}: init is failed. app_key is empty or app_id is empty"
                LogUtil.d("adfurikun", message)
                notifyInitFail(message)
                return
            }

            val placementId = mOptions?.getString(AdNetworkSetting.KEY_PLACEMENT_ID) ?: ""
            val unitId = mOptions?.getString(AdNetworkSetting.KEY_UNIT_ID) ?: ""
            if (placementId.isBlank() || unitId.isBlank()) {
                val message = "${getLogPrefix()}: init is failed. placement_id is empty or unit_id is empty"
                LogUtil.d("adfurikun", message)
                notifyInitFail(message)
                return
            }

            // The state stays INITIALIZING until the handler setup below finishes and it is saved
            // as NOTHING.
            FileUtil.saveAdnwState(getAppId(), adNetworkKey, FileUtil.AdnwState.INITIALIZING)

            val sdk = MBridgeSDKFactory.getMBridgeSDK()
            // When no configuration map comes back, SDK init is skipped but the handler is still
            // created below.
            sdk.getMBConfigurationMap(appId, appKey)?.let {
                AdNetworkSetting.setMintegral(activity, sdk)

                // Init runs asynchronously and its callbacks only log, so neither outcome changes
                // the worker's state.
                sdk.init(it, activity.applicationContext, object: SDKInitStatusListener {
                    override fun onInitFail(message: String?) {
                        LogUtil.d("adfurikun", "${getLogPrefix()}: SDKInitStatusListener.onInitFail message: $message")
                    }

                    override fun onInitSuccess() {
                        LogUtil.d("adfurikun", "${getLogPrefix()}: SDKInitStatusListener.onInitSuccess")
                    }
                })
            }

            nativeAdHandler = MBNativeAdvancedHandler(activity, placementId, unitId)
            nativeAdHandler?.let {
                it.setAdListener(getAdListener())

                var width = 320
                var height = 180
                // The default size is 320x180 dp. At a density of 2 that is 640x360 px, which the
                // wide branch turns into 460x360.
                val viewSize = computeAdSize(Util.convertDpToPx(activity, width), Util.convertDpToPx(activity, height))
                width = viewSize.get(0)
                height = viewSize.get(1)
                it.setNativeViewSize(width, height)

                it.setCloseButtonState(MBMultiStateEnum.negative)

                //set playmute status
                it.setPlayMuteState(1)
                it.autoLoopPlay(3)
            }

            mSdkVersion = "MAL_16.9.71"
            LogUtil.d("adfurikun", "${getLogPrefix()}: >>>>>> sdk_version:${mSdkVersion}")

            FileUtil.saveAdnwState(getAppId(), adNetworkKey, FileUtil.AdnwState.NOTHING)
        }
    }

    override fun isCheckParams(options: Bundle?) = AdNetworkSetting.isCheckParams(options, AdfurikunAdNetwork.AdNetwork.MINTEGRAL)

    override fun isPrepared(): Boolean {
        // Both the handler's view group and adInfo from a successful load are needed.
        val isPrepared = (nativeAdHandler?.adViewGroup != null && adInfo != null)
        LogUtil.d("adfurikun", "${getLogPrefix()}: try isPrepared: $isPrepared")
        return isPrepared
    }

    override fun isProvideTestMode() = false

    override fun pause() {
        super.pause()
        nativeAdHandler?.let {
            it.onPause()
        }
    }

    override fun play() {
        super.play()
        // Any other sound status leaves the handler's current mute state unchanged.
        if(AdfurikunMovieOptions.soundStatus == AdfurikunSdk.Sound.ENABLE) {
            nativeAdHandler?.setPlayMuteState(2)
        }else if(AdfurikunMovieOptions.soundStatus == AdfurikunSdk.Sound.DISABLE) {
            nativeAdHandler?.setPlayMuteState(1)
        }
        nativeAdHandler?.let {
            it.onResume()
        }
        getNativeAdView()?.let {
            var lp = it.layoutParams
            // Gravity is only re-centred when the parent params are FrameLayout ones, as set by
            // applyAdViewSize.
            if (lp is FrameLayout.LayoutParams) {
                lp.gravity = Gravity.CENTER
                it.layoutParams = lp
            }
        }
    }

    override fun preload() {
        // Without a handler, the base preload is not called either, so nothing is recorded as
        // loading.
        nativeAdHandler?.let {
            super.preload()
            it.load()
        }
    }

    override fun resume() {
        super.resume()
        nativeAdHandler?.let {
            it.onResume()
        }
    }

    /**
     * Same sizing as changeAdSize; it only takes effect once initWorker has built the handler.
     */
    override fun setup(width:Int, height:Int) {
        applyAdViewSize(width, height)
    }
}
