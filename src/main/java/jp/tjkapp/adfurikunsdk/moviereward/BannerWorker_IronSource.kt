/*
 * Adapts an ironSource demand-only banner or rectangle to the BannerWorker contract. initWorker
 * needs a current activity and an app_key, takes the optional instance_id, and starts demand-only
 * mode for rewarded video, interstitial and banner units. Each preload destroys the instance's
 * earlier banner and creates a new layout. It attaches a listener that ignores callbacks for other
 * instance ids, then loads the layout. The loaded flag and the weakly held layout together decide
 * isPrepared and play, and destroy detaches the listener and destroys the instance's banner.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerListener
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.utils.IronSourceUtils
import android.os.Bundle
import android.view.View
import java.lang.ref.WeakReference

internal open class BannerWorker_IronSource(private val adNetworkKey: String) : BannerWorker() {

    /**
     * Read from instance_id in initWorker. If it is null or blank, every listener callback returns
     * early, so no load success or failure is ever reported.
     */
    private var instanceId: String? = null
    /**
     * Cleared at the start of each preload and set true only by a matching onBannerAdLoaded.
     */
    private var loaded = false
    private var ownerId = 0L
    /**
     * Held weakly, so the layout can be cleared once nothing else holds it; isPrepared, play and
     * destroy all check for that.
     */
    private var layoutRef = WeakReference<ISDemandOnlyBannerLayout>(null)

    override fun getAdNetworkKey(): String = adNetworkKey

    override fun getAdNetworkName(): String = "IronSource"

    override fun getNativeAdView(): View? = layoutRef.get()

    override fun isProvideTestMode(): Boolean = false

    override fun isCheckParams(adInfo: Bundle?): Boolean = AdNetworkSetting.isCheckParams(adInfo,
        AdfurikunAdNetwork.AdNetwork.IRONSOURCE)

    override fun initWorker() {
        LogUtil.d("adfurikun", "${getLogTag()}: init")
        // With no current activity, init stops without a failure notice or a saved state.
        val activity = AdfurikunSdk.getCurrentActivity() ?: return
        // A missing app_key fails init, while a missing instance_id does not.
        val appKey = adInfo?.getString("app_key") ?: run {
            val message = "${getLogTag()}: init is failed. app_key is empty"
            LogUtil.e("adfurikun", message)
            notifyInitFail(message)
            return
        }

        FileUtil.saveAdnwState(getAppId(),
            getAdNetworkKey(),
            FileUtil.AdnwState.INITIALIZING)

        // Each init takes a new owner number from the shared counter.
        instanceCounter ++
        ownerId = instanceCounter

        this.instanceId = adInfo?.getString("instance_id")

        // The SDK is given the application context, not the activity itself.
        IronSource.initISDemandOnly(activity.applicationContext,
            appKey,
            IronSource.AD_UNIT.REWARDED_VIDEO,
            IronSource.AD_UNIT.INTERSTITIAL,
            IronSource.AD_UNIT.BANNER)

        AdNetworkSetting.setIronSource()

        mSdkVersion = IronSourceUtils.getSDKVersion()
        LogUtil.d("adfurikun", "${getLogTag()}: >>>>>> sdk_version:${mSdkVersion}")
        LogUtil.d("adfurikun", "${getLogTag()}: init success")

        FileUtil.saveAdnwState(getAppId(),
            getAdNetworkKey(),
            FileUtil.AdnwState.NOTHING)
    }

    override fun preload() {
        if (mIsLoading) {
            LogUtil.d("adfurikun", "${getLogTag()}: preload - already loading... skip")
            return
        }

        val activity = AdfurikunSdk.getCurrentActivity() ?: return
        super.preload()
        // Set after the base preload, so repeat calls are skipped until mIsLoading is reset.
        mIsLoading = true

        // The instance's previous banner is destroyed before a new one is created, and the old
        // reference and loaded flag are cleared with it.
        IronSource.destroyISDemandOnlyBanner(this.instanceId)
        layoutRef = WeakReference(null)
        loaded = false
        val banner = if (isRectangle()) {
            IronSource.createBannerForDemandOnly(activity, ISBannerSize.RECTANGLE)
        } else {
            IronSource.createBannerForDemandOnly(activity, ISBannerSize.BANNER)
        }

        banner.setBannerDemandOnlyListener(object : ISDemandOnlyBannerListener {
            override fun onBannerAdLoaded(instanceId: String?) {
                // Callbacks are matched by instance id. With instanceId "a", a callback for "b"
                // returns here, and so does every callback while instanceId is blank.
                if (this@BannerWorker_IronSource.instanceId.isNullOrBlank() || instanceId != this@BannerWorker_IronSource.instanceId) {
                    return
                }
                LogUtil.d("adfurikun", "${getLogTag()}: ISDemandOnlyBannerListener.onBannerAdLoaded instanceId: $instanceId")

                // Rectangle slots get rectangle info and all others get banner info, matching the
                // size chosen above.
                val adfurikunAdInfo = if (isRectangle()) {
                    AdfurikunRectangleAdInfo(this@BannerWorker_IronSource, adNetworkKey, this@BannerWorker_IronSource.instanceId)
                } else {
                    AdfurikunBannerAdInfo(this@BannerWorker_IronSource, adNetworkKey, this@BannerWorker_IronSource.instanceId)
                }

                notifyLoadSuccess(adfurikunAdInfo)

                loaded = true
            }

            override fun onBannerAdLoadFailed(instanceId: String?, error: IronSourceError?) {
                if (this@BannerWorker_IronSource.instanceId.isNullOrBlank() || instanceId != this@BannerWorker_IronSource.instanceId) {
                    return
                }
                LogUtil.d("adfurikun", "${getLogTag()}: ISDemandOnlyBannerListener.onBannerAdLoadFailed instanceId: $instanceId, errorCode: ${error?.errorCode}, errorMessage: ${error?.errorMessage}")
                // A null error is both sent and reported as code 0 with an empty message; loaded
                // stays false.
                sendLoadError(adNetworkKey, error?.errorCode ?: 0, error?.errorMessage ?: "")
                notifyLoadFail(AdNetworkError(adNetworkKey,
                    error?.errorCode ?: 0,
                    error?.errorMessage ?: ""))
            }

            override fun onBannerAdShown(instanceId: String?) {
                if (this@BannerWorker_IronSource.instanceId.isNullOrBlank() || instanceId != this@BannerWorker_IronSource.instanceId) {
                    return
                }
                LogUtil.d("adfurikun", "${getLogTag()}: ISDemandOnlyBannerListener.onBannerAdShown instanceId: $instanceId")
            }

            override fun onBannerAdClicked(instanceId: String?) {
                if (this@BannerWorker_IronSource.instanceId.isNullOrBlank() || instanceId != this@BannerWorker_IronSource.instanceId) {
                    return
                }
                LogUtil.d("adfurikun", "${getLogTag()}: ISDemandOnlyBannerListener.onBannerAdClicked instanceId: $instanceId")
                notifyClick()
            }

            override fun onBannerAdLeftApplication(instanceId: String?) {
                if (this@BannerWorker_IronSource.instanceId.isNullOrBlank() || instanceId != this@BannerWorker_IronSource.instanceId) {
                    return
                }
                LogUtil.d("adfurikun", "${getLogTag()}: ISDemandOnlyBannerListener.onBannerAdLeftApplication instanceId: $instanceId")
            }
        })

        // Stored in this worker's own reference, which getNativeAdView returns.
        this.layoutRef = WeakReference(banner)
        // The layout is read back from the reference just stored, and the load is keyed by this
        // worker's instanceId.
        IronSource.loadISDemandOnlyBanner(activity, layoutRef.get(), instanceId)
    }

    override fun isPrepared(): Boolean {
        val isPrepared = layoutRef.get() != null && loaded
        LogUtil.d("adfurikun", "${getLogTag()}: try isPrepared: $isPrepared")
        return isPrepared
    }

    override fun play() {
        // Play fails if the layout has been cleared or no matching load has succeeded yet.
        if (layoutRef.get() == null || !loaded) {
            notifyMovieFailed(AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.PLAYER_ITEM_PLAY_FAILURE))
            return
        }
        if (!isPlaying()) {
            setPlaying(true)
            createViewableChecker()
        }
    }

    override fun destroy() {
        super.destroy()
        // Each worker releases its own banner layout
        // If the banner is already gone, the reference is simply reset and there is nothing
        // left to destroy.
        layoutRef.get() ?: run {
            layoutRef = WeakReference(null)
            return
        }
        // The listener is detached first, then the banner for this instanceId is destroyed and the
        // reference cleared.
        layoutRef.get()?.removeBannerListener()
        IronSource.destroyISDemandOnlyBanner(instanceId)
        layoutRef = WeakReference(null)
    }

    companion object {
        /**
         * Shared by every instance of this class. It is raised before being read, so the first
         * initWorker call sets ownerId to 1, the next to 2, and so on.
         */
        private var instanceCounter = 0L
    }
}
