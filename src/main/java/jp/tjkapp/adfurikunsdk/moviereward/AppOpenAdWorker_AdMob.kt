/*
 * Loads and shows a Google Mobile Ads app-open ad for one ad network key and forwards the SDK's
 * callbacks to the notify methods of AppOpenAdWorker. initWorker reads ad_unit_id from metaData,
 * and preload requests a portrait ad through a lazily built load callback. The loaded AppOpenAd is
 * held until it is shown and dismissed, fails to show, or the worker is destroyed. play attaches
 * the full-screen callback and shows the ad on the current activity. Impression, failure and
 * dismissal then drive notifyPlaySuccess, notifyPlayFail, notifyPlayEnd and notifyAdClose, and
 * isPrepared is true only while a loaded ad is held.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.appopen.AppOpenAd.AppOpenAdLoadCallback

import jp.tjkapp.adfurikunsdk.moviereward.tracker.event.AdfurikunEventTracker

/**
 * Top-level constant, so it is visible as TAG throughout the package.
 */
const val TAG = "adfurikun"

/**
 * AdMob の App Open 広告を扱うクラス
 * [AppOpenAdWorker.createWorker] からインスタンス化される
 *
 * @see AppOpenAdWorker.createWorker
 */
class AppOpenAdWorker_AdMob(override val adNetworkKey: String) : AppOpenAdWorker() {
    /**
     * Non-null only from a successful load until show failure, dismissal, a failed reload or
     * destroy.
     */
    private var appOpenAd: AppOpenAd? = null
    private var loadCallback: AppOpenAdLoadCallback? = null
    private var fullScreenCallback: FullScreenContentCallback? = null
    private var adUnitId: String? = null

    /**
     * Builds the callback once and reuses it for every load; destroy clears it, so the next
     * preload builds a new one.
     */
    private fun getLoadCallback(): AppOpenAdLoadCallback? {
        if (loadCallback == null) {
            loadCallback = object : AppOpenAdLoadCallback() {
                override fun onAdLoaded(ad: AppOpenAd) {
                    LogUtil.d(TAG, "${logPrefix()}: AppOpenAdLoadCallback.onAdLoaded")
                    // Stored before notifyLoadSuccess, so a listener that checks isPrepared in
                    // onLoadSuccess sees the ad.
                    appOpenAd = ad
                    notifyLoadSuccess()
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    LogUtil.d(TAG, "${logPrefix()}: AppOpenAdLoadCallback.onAdFailedToLoad code: ${error.code}")
                    notifyLoadError(error.code, error.message)
                    appOpenAd = null
                }
            }
        }
        return loadCallback
    }

    private fun getFullScreenCallback(): FullScreenContentCallback? {
        if (fullScreenCallback == null) {
            fullScreenCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    LogUtil.d(TAG, "${logPrefix()}: FullScreenContentCallback.onAdDismissedFullScreenContent")
                    // FullScreenContentCallback.onAdDismissedFullScreenContent() is called.
                    appOpenAd = null
                    // A failed show sets mIsFailedPlaying in notifyPlayFail, so a dismissal after
                    // it reports close without play end.
                    if (!mIsFailedPlaying) {
                        notifyPlayEnd()
                    }
                    notifyAdClose()
                }

                override fun onAdFailedToShowFullScreenContent(error: AdError) {
                    LogUtil.d(
                        TAG,
                        "${logPrefix()}: FullScreenContentCallback.onAdFailedToShowFullScreenContent code: ${error.code}"
                    )
                    // FullScreenContentCallback.onAdFailedToShowFullScreenContent() is called.
                    appOpenAd = null
                    notifyPlayFail(error.code, error.message)
                }

                // The impression, not onAdShowedFullScreenContent, reports the start of play and
                // sends the impression event.
                override fun onAdImpression() {
                    LogUtil.d(TAG, "${logPrefix()}: FullScreenContentCallback.onAdImpression")
                    // FullScreenContentCallback.onAdImpression() is called.
                    notifyPlaySuccess()
                }

                override fun onAdShowedFullScreenContent() {
                    LogUtil.d(TAG, "${logPrefix()}: FullScreenContentCallback.onAdShowedFullScreenContent")
                    // FullScreenContentCallback.onAdShowedFullScreenContent() is called.
                }

                override fun onAdClicked() {
                    LogUtil.d(TAG, "${logPrefix()}: FullScreenContentCallback.onAdClicked")
                }
            }
        }
        return fullScreenCallback
    }

    // アドネットワークキーに応じたアドネットワーク名
    override val adNetworkName: String
        get() = when (adNetworkKey) {
            "6060" -> "Google Ads Manager"
            "6220" -> "AdMob For MCM"
            else -> "AdMob"
        }

    /**
     * 管理画面の設定値をmetaDataから読み取り、ワーカーを初期化する
     */
    override fun initWorker() {
        LogUtil.d(TAG, logPrefix() + ": init")
        val metaData = metaData
        // A missing key leaves adUnitId null or blank; the code below then sends a severe error
        // but carries on, and preload later passes an empty unit ID to the SDK.
        adUnitId = metaData?.getString("ad_unit_id")
        FileUtil.saveAdnwState(context, adNetworkKey, FileUtil.AdnwState.INITIALIZING)

        AdNetworkSetting.setAdMob()

        if (adUnitId.isNullOrBlank()) {
            val errorMessage = "${logPrefix()}: init is failed. ad_unit_id is empty"
            LogUtil.d(TAG, errorMessage)
            AdfurikunEventTracker.sendSevereError(message = errorMessage, getInfo = mGetInfo)
        }
        mSdkVersion = AdNetworkSetting.getAdMobVersion()
        // Set to NOTHING even when the unit ID is missing, ending the INITIALIZING state saved
        // above.
        FileUtil.saveAdnwState(context, adNetworkKey, FileUtil.AdnwState.NOTHING)
    }

    /**
     * クライアントが設定する値をチェックする
     *
     * @param options [Bundle]
     * @return クライアントが設定する値が正しいかチェックした結果 正常値の場合:true 異常値の場合:false
     */
    override fun isCheckParams(options: Bundle?): Boolean {
        return AdNetworkSetting.isCheckParams(options, AdfurikunAdNetwork.AdNetwork.ADMOB)
    }

    /** プリロード済みか */
    override fun isPrepared(): Boolean {
        val prepared = appOpenAd != null
        LogUtil.d(TAG, "${logPrefix()}: try isPrepared: $prepared")
        return prepared
    }

    /**
     * テストモードは提供しない
     *
     * @return false
     */
    override fun isProvideTestMode(): Boolean {
        return false
    }

    /** 再生処理を実行する */
    override fun play() {
        super.play()
        // The local copy allows the smart cast; with no current activity or no loaded ad, nothing
        // is shown and no error is reported.
        val appOpenAd = appOpenAd
        AdfurikunSdk.currentActivity?.let {
            if (appOpenAd != null) {
                mIsPlaying = true
                // Cleared for each show so the dismissal reports play end unless this show fails.
                mIsFailedPlaying = false

                // Attached just before show, so this show's events reach the notify methods.
                appOpenAd.fullScreenContentCallback = getFullScreenCallback()
                appOpenAd.show(it)
            }
        }
    }

    /** Preloadする */
    override fun preload() {
        // Returns before super.preload, so no new lookup ID or load timer is started while a load
        // is running.
        if (mIsLoading) {
            LogUtil.d(TAG, logPrefix() + ": preload - already loading... skip")
            return
        }
        val context = AdfurikunSdk.appContext
        val loadCallback = getLoadCallback()
        // With no app context nothing is requested and no lookup is started, because super.preload
        // runs only inside this branch.
        if (context != null && loadCallback != null) {
            super.preload()
            // Create a new ad request.
            val adRequest = AdRequest.Builder().build()
            @Suppress("DEPRECATION")
            AppOpenAd.load(
                context, adUnitId ?: "", adRequest, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback
            )
        }
    }

    /**
     * Clearing the callbacks lets the next preload build fresh instances.
     */
    override fun destroy() {
        super.destroy()
        appOpenAd = null
        loadCallback = null
        fullScreenCallback = null
    }
}
