/*
 * Connects the Fyber marketplace SDK to this SDK's banner worker. initWorker reads app_id and
 * placement_id from the options bundle, starts the Fyber SDK and creates one ad spot with an
 * ad-view unit controller. preload then requests an ad on that spot. A successful request reports
 * load success with banner or rectangle info, then binds the ad view into a new FrameLayout that
 * nativeAdView exposes and play requires. The spot, the container and both listeners are fields
 * shared across these calls, and destroy releases them, so preload and play only work after
 * initWorker has created the spot.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.fyber.inneractive.sdk.external.InneractiveAdRequest
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListener
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController
import com.fyber.inneractive.sdk.external.InneractiveErrorCode
import com.fyber.inneractive.sdk.external.InneractiveUnitController
import com.fyber.inneractive.sdk.external.OnFyberMarketplaceInitializedListener

/**
 * networkKey is passed through unchanged as adNetworkKey, and it also keys the state file entries
 * and every load report.
 */
internal class BannerWorker_Fyber(private val networkKey: String) : BannerWorker() {

    override fun initWorker() {
        LogUtil.d("adfurikun", "${logPrefix()}: fyber init")
        // Without an application context, initialization stops without any report, so adSpot stays
        // null and preload later returns early.
        val context = AdfurikunSdk.appContext ?: return
        val appId = optionsBundle()?.getString("app_id")
        val placementId = optionsBundle()?.getString("placement_id")
        // isNullOrBlank treats null, empty and whitespace-only values as missing; that case is
        // reported as an init failure and the state file is left unchanged.
        if (appId.isNullOrBlank() || placementId.isNullOrBlank()) {
            val message = "${logPrefix()}: init is failed. app_id or placement_id is empty"
            LogUtil.d("adfurikun", message)
            reportInitFailure(message)
            return
        }
        // INITIALIZING is written before SDK setup and replaced by NOTHING once the spot exists;
        // the init listener only logs, so the saved state does not depend on its status.
        FileUtil.saveAdnwState(stateFileKey(), adNetworkKey, FileUtil.AdnwState.INITIALIZING)
        // preload builds every ad request from this stored value.
        this.placementId = placementId
        AdNetworkSetting.setFyber()
        InneractiveAdManager.initialize(
            context,
            appId,
            OnFyberMarketplaceInitializedListener { status ->
                onMarketplaceInitialized(status)
            }
        )
        // The spot is created right after initialize returns, not inside the callback; the unit
        // controller added here is the type the success handler later casts selectedUnitController
        // to.
        adSpot = InneractiveAdSpotManager.get().createSpot()
        adSpot?.addUnitController(InneractiveAdViewUnitController())
        setMSdkVersion(InneractiveAdManager.getVersion())
        LogUtil.d("adfurikun", "${logPrefix()}: >>>>>> sdk_version:${getMSdkVersion()}")
        FileUtil.saveAdnwState(stateFileKey(), adNetworkKey, FileUtil.AdnwState.NOTHING)
    }

    override fun isCheckParams(options: Bundle?): Boolean {
        return AdNetworkSetting.isCheckParams(options, AdfurikunAdNetwork.AdNetwork.FYBER)
    }

    override val adNetworkKey: String
        get() = networkKey

    override val adNetworkName: String
        get() = "Fyber"

    /**
     * When init did not create a spot, this returns before super.preload(), so the base preload
     * work is skipped as well.
     */
    override fun preload() {
        if (adSpot == null) {
            return
        }
        super.preload()
        val request = InneractiveAdRequest(placementId)
        // The listener is attached before requestAd so the request's callbacks reach the cached
        // listener.
        adSpot?.setRequestListener(adRequestListener)
        adSpot?.requestAd(request)
    }

    override fun play() {
        // adContainer exists only after a successful request that found an activity and an ad-view
        // controller; playing before that reports PLAYER_ITEM_PLAY_FAILURE.
        if (adContainer == null) {
            notifyMovieFailed(
                AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.PLAYER_ITEM_PLAY_FAILURE))
            return
        }
        // The play-started flag makes repeated play calls create the viewable checker only once.
        if (!isPlayStarted()) {
            setPlayStarted(true)
            createViewableChecker()
        }
    }

    override fun isPrepared(): Boolean {
        // A null spot counts as not prepared.
        val preloadStatus = adSpot?.isReady ?: false
        LogUtil.d("adfurikun", "${logPrefix()}: try isPrepared: $preloadStatus")
        return preloadStatus
    }

    override val isProvideTestMode: Boolean
        get() = false

    override val nativeAdView: View?
        get() = adContainer

    /**
     * Clearing requestListener and eventsListener makes a later adRequestListener access build a
     * fresh listener.
     */
    override fun destroy() {
        super.destroy()
        adSpot?.destroy()
        adContainer = null
        requestListener = null
        eventsListener = null
    }

    private fun onMarketplaceInitialized(status: OnFyberMarketplaceInitializedListener.FyberInitStatus) {
        LogUtil.d("adfurikun", "${logPrefix()}: OnFyberMarketplaceInitializedListener.onFyberMarketplaceInitialized status: ${status.name}")
    }

    // Created once and reused until destroy() clears it
    private val adRequestListener: InneractiveAdSpot.RequestListener
        get() {
            if (requestListener == null) {
                requestListener = object : InneractiveAdSpot.RequestListener {
                    override fun onInneractiveFailedAdRequest(
                        adSpot: InneractiveAdSpot?,
                        errorCode: InneractiveErrorCode?
                    ) {
                        LogUtil.d("adfurikun", "${logPrefix()}: RequestListener.onInneractiveFailedAdRequest adSpotId: ${adSpot?.requestedSpotId}, errorCode: ${errorCode?.name}")
                        // The error code name, which may be null, goes both to the load-fail
                        // report and to the listener notification.
                        sendLoadFail(adNetworkKey, errorMessage = errorCode?.name)
                        notifyLoadFail(AdNetworkError(adNetworkKey, errorMessage = errorCode?.name))
                    }

                    override fun onInneractiveSuccessfulAdRequest(adSpot: InneractiveAdSpot?) {
                        LogUtil.d("adfurikun", "${logPrefix()}: RequestListener.onInneractiveSuccessfulAdRequest adSpotId: ${adSpot?.requestedSpotId}")
                        // isBanner decides whether the load is reported as banner info or
                        // rectangle info; both use the spot's requested id.
                        val nativeInfo: AdfurikunNativeAdInfo = if (isBanner()) {
                            AdfurikunBannerAdInfo(this@BannerWorker_Fyber, adNetworkKey, adSpot?.requestedSpotId)
                        } else {
                            AdfurikunRectangleAdInfo(this@BannerWorker_Fyber, adNetworkKey, adSpot?.requestedSpotId)
                        }
                        // The media type is always reported as Image for this network.
                        nativeInfo.mediaTypeStatus = "Image"
                        notifyLoadSuccess(nativeInfo)

                        // If there is no current activity, load success has already been notified
                        // but no container is built, so a later play fails.
                        AdfurikunSdk.getCurrentActivity()?.let { activity ->
                            val unitController =
                                this@BannerWorker_Fyber.adSpot?.selectedUnitController as? InneractiveAdViewUnitController
                            if (unitController != null) {
                                unitController.eventsListener = createEventsListener()
                                adContainer = FrameLayout(activity)
                                unitController.bindView(adContainer)
                            }
                        }
                    }
                }
            }
            // requestListener is assigned in the branch above whenever it was null, so it is set
            // at this point.
            return requestListener!!
        }

    private var eventsListener: InneractiveAdViewEventsListener? = null

    private fun createEventsListener(): InneractiveAdViewEventsListener {
        // Each call replaces the previous listener; it runs once per successful request, and the
        // field keeps the current one referenced.
        eventsListener =
            object : InneractiveAdViewEventsListener {
                override fun onAdClicked(adSpot: InneractiveAdSpot?) {
                    LogUtil.d("adfurikun", "${logPrefix()}: InneractiveAdViewEventsListener.onAdClicked adSpotId: ${adSpot?.requestedSpotId}")
                    // Only clicks are forwarded to the SDK; all other events below are just
                    // logged.
                    notifyClick()
                }

                override fun onAdCollapsed(adSpot: InneractiveAdSpot?) {
                    LogUtil.d("adfurikun", "${logPrefix()}: InneractiveAdViewEventsListener.onAdCollapsed adSpotId: ${adSpot?.requestedSpotId}")
                }

                override fun onAdEnteredErrorState(
                    adSpot: InneractiveAdSpot?,
                    adDisplayError: InneractiveUnitController.AdDisplayError?
                ) {
                    LogUtil.d("adfurikun", "${logPrefix()}: InneractiveAdViewEventsListener.onAdEnteredErrorState adSpotId: ${adSpot?.requestedSpotId}, message: ${adDisplayError?.message}")
                }

                override fun onAdExpanded(adSpot: InneractiveAdSpot?) {
                    LogUtil.d("adfurikun", "${logPrefix()}: InneractiveAdViewEventsListener.onAdExpanded adSpotId: ${adSpot?.requestedSpotId}")
                }

                override fun onAdImpression(adSpot: InneractiveAdSpot?) {
                    LogUtil.d("adfurikun", "${logPrefix()}: InneractiveAdViewEventsListener.onAdImpression adSpotId: ${adSpot?.requestedSpotId}")
                }

                override fun onAdResized(adSpot: InneractiveAdSpot?) {
                    LogUtil.d("adfurikun", "${logPrefix()}: InneractiveAdViewEventsListener.onAdResized adSpotId: ${adSpot?.requestedSpotId}")
                }

                override fun onAdWillCloseInternalBrowser(adSpot: InneractiveAdSpot?) {
                    LogUtil.d("adfurikun", "${logPrefix()}: InneractiveAdViewEventsListener.onAdWillCloseInternalBrowser adSpotId: ${adSpot?.requestedSpotId}")
                }

                override fun onAdWillOpenExternalApp(adSpot: InneractiveAdSpot?) {
                    LogUtil.d("adfurikun", "${logPrefix()}: InneractiveAdViewEventsListener.onAdWillOpenExternalApp adSpotId: ${adSpot?.requestedSpotId}")
                }
            }
        return eventsListener!!
    }

    /**
     * Stays empty until initWorker passes its checks.
     */
    private var placementId = ""
    private var adSpot: InneractiveAdSpot? = null
    private var requestListener: InneractiveAdSpot.RequestListener? = null
    /**
     * A new container is created for each successful load and released in destroy.
     */
    private var adContainer: FrameLayout? = null
}
