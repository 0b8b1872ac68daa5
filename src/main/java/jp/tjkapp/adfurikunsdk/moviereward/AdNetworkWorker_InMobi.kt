/*
 * Wraps the InMobi SDK's interstitial ad in the common ad network worker flow. initWorker reads
 * the account and placement ids from the settings bundle and starts the SDK. preload retries on
 * the main thread until the SDK reports itself initialized, then creates and loads an
 * InMobiInterstitial. A single lazily built listener turns the SDK's load, display, reward and
 * dismissal callbacks into the worker's notify calls. play shows the loaded ad, and destroy drops
 * the ad and the listener so the next load builds both again.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.listeners.InterstitialAdEventListener
import com.inmobi.sdk.InMobiSdk
import com.inmobi.sdk.SdkInitializationListener

/**
 * The key passed in here is returned unchanged by getAdNetworkKey and used when saving state and
 * building load errors.
 */
internal open class AdNetworkWorker_InMobi(private val adNetworkKey: String) : AdNetworkWorker() {

    private var interstitial: InMobiInterstitial? = null
    private var accountId = ""
    /**
     * Stays 0 until initWorker parses placement_id; each new InMobiInterstitial is built with this
     * value.
     */
    private var placementId: Long = 0L
    private var interstitialListener: InterstitialAdEventListener? = null

    override fun getAdNetworkKey(): String {
        return adNetworkKey
    }

    override fun getAdNetworkName(): String {
        return "InMobi"
    }

    override fun initWorker() {
        AdfurikunSdk.getAppContext()?.let {context ->
            val placementIdStr = m()?.getString("placement_id")
            val accountIdStr = m()?.getString("account_id")

            // Both ids must be non-blank. On failure it returns before any state is saved, so no
            // INITIALIZING state is written.
            if (accountIdStr.isNullOrBlank() || placementIdStr.isNullOrBlank()) {
                val msg = "${d()}: init is failed. account_id or placement_id is empty"
                LogUtil.d("adfurikun", msg)
                f(msg)
                return
            }

            FileUtil.saveAdnwState(h(), getAdNetworkKey(), FileUtil.AdnwState.INITIALIZING)
            // placement_id must be a decimal number within Long range, for example "1234567890"
            // becomes 1234567890L.
            placementId = placementIdStr.toLong()
            accountId = accountIdStr

            // Init runs asynchronously and its callback only logs. Readiness is checked later with
            // isSDKInitialized, which is why loading has its own retry loop.
            InMobiSdk.init(context, accountId, null, object : SdkInitializationListener {
                override fun onInitializationComplete(error: Error?) {
                    error?.let {
                        // 初期化失敗
                        LogUtil.e("adfurikun", "InMobi Init failed -" + it.message)
                    } ?: kotlin.run {
                        // 初期化成功
                        LogUtil.e("adfurikun", "InMobi Init Successful")
                    }
                }
            })

            AdNetworkSetting.setInMobi(mIsTestMode)

            mSdkVersion = InMobiSdk.getVersion()
            LogUtil.d("adfurikun", "${d()}: >>>>>> sdk_version:${mSdkVersion}")

            // This is set as soon as init has been started, without waiting for the completion
            // callback.
            FileUtil.saveAdnwState(h(), getAdNetworkKey(), FileUtil.AdnwState.NOTHING)
        }
    }

    override fun isCheckParams(options: Bundle?): Boolean {
        return AdNetworkSetting.isCheckParams(options, AdfurikunAdNetwork.AdNetwork.INMOBI)
    }


    override fun isPrepared(): Boolean {
        // Returns false when no interstitial has been created yet or when it is not ready.
        val b = interstitial?.let {
            if (it.isReady) {
                true
            } else {
                false
            }
        } ?: kotlin.run {
            false
        }
        LogUtil.d("adfurikun", "${d()}: try isPrepared: $b")
        return b
    }

    override fun isProvideTestMode(): Boolean {
        return false
    }

    override fun play() {
        super.play()

        // If preload never created an ad, nothing is shown and mIsPlaying stays unchanged.
        interstitial?.let {
            it.show()
            mIsPlaying = true
        }
    }

    override fun preload() {
        b(0)
        // Every preload enters the same path that RetryPreload re-enters later.
        loadWhenSdkReady()
    }

    private fun loadWhenSdkReady() {
        // Stops a second load while one is in progress. RetryPreload clears this flag first so its
        // own retry gets past the check.
        if (mIsLoading) {
            LogUtil.v("adfurikun", "${d()} : preload() already loading. skip")
            return
        }

        if (InMobiSdk.isSDKInitialized()) {
            AdfurikunSdk.getAppContext()?.let {
                super.preload()
                // Each successful pass builds a new interstitial, replacing any earlier one, but
                // reuses the same listener.
                interstitial = InMobiInterstitial(it, placementId, getInterstitialListener())
                interstitial?.load()
            }
        } else {
            // SDK not initialized yet: retry every 3 seconds until the timeout is reached
            if (n() * 3000L < f() * 1000L) {
                // For example, with n() at 3 and f() at 10, 9000 < 10000, so another attempt is
                // posted. At 4, 12000 is not less than 10000, so the chain ends with the timeout
                // log.
                b(n() + 1)
                // If the handler is null, no retry is scheduled, but the retry log still prints.
                AdfurikunSdk.getMainThreadHandler()?.postDelayed(RetryPreload(this), 3000L)
                LogUtil.v("adfurikun", "${d()}: !isInitialized() Retry")
            } else {
                LogUtil.v("adfurikun", "${d()}: Retry Time Out")
            }
        }
    }

    private fun getInterstitialListener(): InterstitialAdEventListener {
        // Created once and kept until destroy clears it, so every interstitial in between shares
        // one listener.
        if (interstitialListener == null) {
            interstitialListener = InterlaceInterstitialListener()
        }
        return interstitialListener!!
    }

    override fun destroy() {
        super.destroy()

        interstitial = null
        // Clearing the listener makes the next load build a fresh one.
        interstitialListener = null
    }

    /**
     * Holds the worker directly and calls back into the same loading path after the 3 second
     * delay.
     */
    class RetryPreload(private val worker: AdNetworkWorker_InMobi): Runnable {
        override fun run() {
            worker.mIsLoading = false
            worker.loadWhenSdkReady()
        }
    }

    private inner class InterlaceInterstitialListener : InterstitialAdEventListener() {
        override fun onAdDismissed(inMobiInterstitial: InMobiInterstitial) {
            LogUtil.d("adfurikun", "${d()}: InterstitialAdEventListener.onAdDismissed")
            // Dismissal and reward unlock test q() in opposite ways, so in any one case only one
            // of them calls notifyFinishPlaying.
            if (q()) {
                notifyFinishPlaying()
            }
            notifyAdClose()
            w()
        }

        override fun onAdDisplayFailed(inMobiInterstitial: InMobiInterstitial) {
            LogUtil.d("adfurikun", "${d()}: InterstitialAdEventListener.onAdDisplayFailed")
            // A display failure is reported as a failed playback, not as a load error.
            notifyFailedPlaying()
        }

        override fun onAdDisplayed(
            inMobiInterstitial: InMobiInterstitial,
            adMetaInfo: AdMetaInfo
        ) {
            LogUtil.d("adfurikun", "${d()}: InterstitialAdEventListener.onAdDisplayed")
            // play()が呼ばれて画面が表示された時に呼ばれる
            x()
        }

        override fun onAdFetchFailed(
            inMobiInterstitial: InMobiInterstitial,
            adMetaInfo: InMobiAdRequestStatus
        ) {
            // 何もしない
            LogUtil.d("adfurikun", "${d()}: InterstitialAdEventListener.onAdFetchFailed")
        }

        override fun onAdFetchSuccessful(
            inMobiInterstitial: InMobiInterstitial,
            adMetaInfo: AdMetaInfo
        ) {
            // 何もしない
            LogUtil.d("adfurikun", "${d()}: InterstitialAdEventListener.onAdFetchSuccessful")
        }

        override fun onAdLoadFailed(
            inMobiInterstitial: InMobiInterstitial,
            inMobiAdRequestStatus: InMobiAdRequestStatus
        ) {
            LogUtil.d("adfurikun", "${d()}: InterstitialAdEventListener.onAdLoadFailed")
            // The error carries this worker's key and the SDK status message.
            a(AdNetworkError(getAdNetworkKey(), message = inMobiAdRequestStatus.message))
        }

        override fun onAdLoadSucceeded(
            inMobiInterstitial: InMobiInterstitial,
            adMetaInfo: AdMetaInfo
        ) {
            LogUtil.d("adfurikun", "${d()}: InterstitialAdEventListener.onAdLoadSucceeded")
            // The creative id is passed on before success is reported.
            d(adMetaInfo.creativeID)
            notifyPrepareSuccess()
        }

        override fun onAdWillDisplay(inMobiInterstitial: InMobiInterstitial) {
            // 何もしない
            LogUtil.d("adfurikun", "${d()}: InterstitialAdEventListener.onAdWillDisplay")
        }

        override fun onRequestPayloadCreated(payload: ByteArray?) {
            // 何もしない
            LogUtil.d("adfurikun", "${d()}: InterstitialAdEventListener.onRequestPayloadCreated")
        }

        override fun onRequestPayloadCreationFailed(status: InMobiAdRequestStatus) {
            // 何もしない
            LogUtil.d("adfurikun", "${d()}: InterstitialAdEventListener.onRequestPayloadCreationFailed")
        }

        override fun onRewardsUnlocked(inMobiInterstitial: InMobiInterstitial, rewards: Map<Any, Any>) {
            LogUtil.d("adfurikun", "Ad rewards unlocked!")
            // Keys and values are only logged. The reward content does not change what is
            // notified.
            val rewardKeys = rewards.keys.iterator()
            while (rewardKeys.hasNext()) {
                val key = rewardKeys.next()
                LogUtil.v("adfurikun", "Unlocked ${rewards[key]} $key")
            }

            if (!q()) {
                notifyFinishPlaying()
            }
        }

        override fun onUserLeftApplication(inMobiInterstitial: InMobiInterstitial) {
            // 何もしない
            LogUtil.d("adfurikun", "${d()}: InterstitialAdEventListener.onUserLeftApplication")
        }

        override fun onAdClicked(inMobiInterstitial: InMobiInterstitial, map: MutableMap<Any, Any>?) {
            // 何もしない
            LogUtil.d("adfurikun", "${d()}: InterstitialAdEventListener.onAdClicked")
            // A null click map skips the logging without failing.
            map?.keys?.iterator()?.forEach {
                LogUtil.v("adfurikun", "Clicked ${map[it]} $it")
            }
        }

        override fun onAdImpression(inMobiInterstitial: InMobiInterstitial) {
            // 何もしない
            LogUtil.d("adfurikun", "${d()}: InterstitialAdEventListener.onAdImpression")
        }
    }
}
