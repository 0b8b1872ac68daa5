/*
 * Adapts an InMobi banner or 300x250 rectangle to the BannerWorker contract. initWorker reads
 * account_id and placement_id from adInfo, stores them and starts the InMobi SDK. preload resets
 * the retry counter and hands off to loadBanner. loadBanner retries every 3 seconds until the SDK
 * reports it is initialized or the load timeout passes, then builds a fresh InMobiBanner. One
 * cached BannerAdEventListener turns load results and clicks into notifyLoadSuccess,
 * notifyLoadFail and notifyClick, and sets the adLoaded flag that isPrepared returns.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import android.view.View
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiBanner
import com.inmobi.ads.listeners.BannerAdEventListener
import com.inmobi.sdk.InMobiSdk
import com.inmobi.sdk.SdkInitializationListener

internal open class BannerWorker_InMobi(private val adNetworkKey: String) : BannerWorker() {

    /**
     * Created anew by each loadBanner call that gets past the loading, init and context checks; it
     * is also the view returned for display.
     */
    private var banner: InMobiBanner? = null
    /**
     * Cleared before each load and set true only in onAdLoadSucceeded; isPrepared returns it
     * unchanged.
     */
    private var adLoaded = false
    /**
     * Built lazily by getListener and reused for every banner this worker creates; destroy clears
     * it, so the next load builds a new one.
     */
    private var listener: BannerAdEventListener? = null
    /**
     * Parsed from the placement_id string in initWorker and stays 0 until then.
     */
    private var placementId = 0L
    private var accountId = ""

    override fun getAdNetworkKey(): String = adNetworkKey

    override fun getAdNetworkName(): String = "InMobi"

    override fun getNativeAdView(): View? = banner

    override fun isProvideTestMode(): Boolean = false

    override fun isCheckParams(adInfo: Bundle?): Boolean = AdNetworkSetting.isCheckParams(adInfo,
        AdfurikunAdNetwork.AdNetwork.INMOBI)

    override fun initWorker() {
        // Without an application context the worker stops here, with no init-failure notice and no
        // saved state.
        val context = AdfurikunSdk.getAppContext() ?: return

        val adInfo = adInfo
        val placementId = adInfo?.getString("placement_id")
        val accountId = adInfo?.getString("account_id")

        // Blank values count as missing, so a placement_id of only spaces fails here rather than
        // reaching toLong.
        if (accountId.isNullOrBlank() || placementId.isNullOrBlank()) {
            val message = "${getLogTag()}: init is failed. account_id or placement_id is empty"
            LogUtil.d("adfurikun", message)
            notifyInitFail(message)
            return
        }

        // INITIALIZING is written before the SDK call, and NOTHING is written right after
        // InMobiSdk.init is called, whatever its callback later reports.
        FileUtil.saveAdnwState(getAppId(),
                getAdNetworkKey(),
                FileUtil.AdnwState.INITIALIZING)

        this.placementId = placementId.toLong()
        this.accountId = accountId

        // The callback only logs. Readiness is checked later through InMobiSdk.isSDKInitialized in
        // loadBanner.
        InMobiSdk.init(context, accountId, null, object : SdkInitializationListener {
            override fun onInitializationComplete(error: Error?) {
                if (error != null) {
                    LogUtil.e("adfurikun", "InMobi Init failed -${error.message}")
                } else {
                    LogUtil.e("adfurikun", "InMobi Init Successful")
                }
            }
        })

        AdNetworkSetting.setInMobi(mIsTestMode)

        mSdkVersion = InMobiSdk.getVersion()
        LogUtil.d("adfurikun", "${getLogTag()}: >>>>>> sdk_version:${mSdkVersion}")

        FileUtil.saveAdnwState(getAppId(),
            getAdNetworkKey(),
            FileUtil.AdnwState.NOTHING)
    }

    override fun preload() {
        // Resetting the counter gives each preload a full timeout window of retries.
        setRetryCount(0)
        loadBanner()
    }

    override fun play() {
        // With no banner there is nothing to show, so a play failure is reported instead.
        banner ?: run {
            notifyMovieFailed(AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.PLAYER_ITEM_PLAY_FAILURE))
            return
        }

        // Repeated play calls while already playing do not start a second viewable checker.
        if (!isPlaying()) {
            setPlaying(true)
            createViewableChecker()
        }
    }

    override fun isPrepared(): Boolean {
        LogUtil.d("adfurikun", "${getLogTag()}: try isPrepared: $adLoaded")
        return adLoaded
    }

    override fun destroy() {
        super.destroy()
        this.banner?.destroy()
        this.banner = null
        this.listener = null
    }

    /**
     * Clears mIsLoading before retrying, so the loading guard at the top of loadBanner does not
     * skip the retry.
     */
    private fun retryPreload(worker: BannerWorker_InMobi) {
        worker.mIsLoading = false
        worker.loadBanner()
    }

    private fun loadBanner() {
        if (mIsLoading) {
            LogUtil.v("adfurikun", "${getLogTag()} : preload() already loading. skip")
            return
        } else if (!InMobiSdk.isSDKInitialized()) {
            // Retry every 3 seconds until the SDK is initialized or the timeout is reached
            if (getRetryCount() * 3000L < getLoadTimeoutSec() * 1000L) {
                // Worked example: with a 10 s timeout, counts 0 to 3 give 0, 3000, 6000 and 9000
                // ms, all below 10000, so four retries are queued. At count 4, 12000 is not below
                // 10000, and loading stops with only a log.
                setRetryCount(getRetryCount() + 1)
                // If no main thread handler is returned, no retry is posted, but the count has
                // already been raised.
                AdfurikunSdk.getMainThreadHandler()?.postDelayed({ retryPreload(this) }, 3000L)
                LogUtil.v("adfurikun", "${getLogTag()}: !isInitialized() Retry")
            } else {
                LogUtil.v("adfurikun", "${getLogTag()}: Retry Time Out")
            }
            return
        }

        val context = AdfurikunSdk.getAppContext() ?: return

        // The base preload runs only once the SDK is ready, after the retry path has had its
        // chance to return.
        super.preload()
        adLoaded = false
        // A new banner object is made for every load, using the placementId saved by initWorker.
        banner = InMobiBanner(context, placementId)
        banner?.setListener(getListener())
        // Rectangle slots get 300 by 250, and every other slot gets 320 by 50.
        if (isRectangle()) {
            banner?.setBannerSize(300, 250)
        } else {
            banner?.setBannerSize(320, 50)
        }
        banner?.setAnimationType(InMobiBanner.AnimationType.ANIMATION_OFF)
        banner?.load()
    }

    private fun getListener(): BannerAdEventListener {
        if (this.listener == null) {
            this.listener = object : BannerAdEventListener() {
                override fun onAdLoadSucceeded(inMobiBanner: InMobiBanner, adMetaInfo: AdMetaInfo) {
                    LogUtil.d("adfurikun", "${getLogTag()}: BannerAdEventListener.onAdLoadSucceeded")

                    // The info type is chosen with isBanner, while loadBanner chooses the size
                    // with isRectangle.
                    val adfurikunAdInfo = if (isBanner()) {
                        AdfurikunBannerAdInfo(this@BannerWorker_InMobi, adNetworkKey, placementId.toString())
                    } else {
                        AdfurikunRectangleAdInfo(this@BannerWorker_InMobi, adNetworkKey, placementId.toString())
                    }

                    setCreativeId(adMetaInfo.creativeID)
                    adfurikunAdInfo.mediaTypeStatus = "Image"
                    notifyLoadSuccess(adfurikunAdInfo)
                    // The flag is set after notifyLoadSuccess returns, so isPrepared still reports
                    // false during that notification.
                    adLoaded = true
                }

                override fun onAdLoadFailed(inMobiBanner: InMobiBanner, status: InMobiAdRequestStatus) {
                    LogUtil.d("adfurikun", "${getLogTag()}: BannerAdEventListener.onAdLoadFailed")

                    // adLoaded stays false, because loadBanner cleared it before the request.
                    notifyLoadFail(AdNetworkError(adNetworkKey, errorMessage = status.message))
                }

                override fun onAdImpression(inMobiBanner: InMobiBanner) {
                    LogUtil.d("adfurikun", "${getLogTag()}: BannerAdEventListener.onAdImpression")
                }

                override fun onAdDisplayed(inMobiBanner: InMobiBanner) {
                    LogUtil.d("adfurikun", "${getLogTag()}: BannerAdEventListener.onAdDisplayed")
                }

                override fun onAdDismissed(inMobiBanner: InMobiBanner) {
                    LogUtil.d("adfurikun", "${getLogTag()}: BannerAdEventListener.onAdDismissed")

                    // 広告のクローズ時に呼ばれる
                }

                override fun onAdClicked(inMobiBanner: InMobiBanner, params: MutableMap<Any, Any>?) {
                    LogUtil.d("adfurikun", "${getLogTag()}: BannerAdEventListener.onAdClicked")

                    // 広告のクリック時に呼ばれる
                    params?.let {
                        for (key in it.keys) {
                            val value = it[key]
                            LogUtil.v("adfurikun", "Clicked $value $key")
                        }
                    }
                    // The click params are only logged; the click is reported without them.
                    notifyClick()
                }

                override fun onAdFetchSuccessful(inMobiBanner: InMobiBanner, adMetaInfo: AdMetaInfo) {
                    LogUtil.d("adfurikun", "${getLogTag()}: BannerAdEventListener.onAdFetchSuccessful")

                    // 広告の読み込み-読み込み成功時に呼ばれる
                }

                override fun onAdFetchFailed(inMobiBanner: InMobiBanner, status: InMobiAdRequestStatus) {
                    LogUtil.d("adfurikun", "${getLogTag()}: BannerAdEventListener.onAdFetchFailed")

                    // 広告の読み込み-読み込み失敗時に呼ばれる
                }

                override fun onUserLeftApplication(inMobiBanner: InMobiBanner) {
                    LogUtil.d("adfurikun", "${getLogTag()}: BannerAdEventListener.onUserLeftApplication")
                }

                override fun onRewardsUnlocked(inMobiBanner: InMobiBanner, rewards: Map<Any, Any>) {
                    // リワード獲得時
                    LogUtil.d("adfurikun", "Ad rewards unlocked!")
                    for (key in rewards.keys) {
                        val value = rewards[key]
                        LogUtil.v("adfurikun", "Unlocked $value $key")
                    }
                }

                override fun onRequestPayloadCreated(payload: ByteArray?) {
                    LogUtil.d("adfurikun", "${getLogTag()}: BannerAdEventListener.onRequestPayloadCreated")

                    // リクエストを作成-読み込み成功時に呼ばれる
                }

                override fun onRequestPayloadCreationFailed(status: InMobiAdRequestStatus) {
                    LogUtil.d("adfurikun", "${getLogTag()}: BannerAdEventListener.onRequestPayloadCreationFailed")

                    // リクエストを作成-読み込み失敗時に呼ばれる
                }
            }
        }
        return this.listener as BannerAdEventListener
    }
}
