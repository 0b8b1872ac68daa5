/*
 * Base class for app-open ad workers that turns an ad network's load, show, fail and close events
 * into tracker events, saved timestamps and WorkerListener callbacks. The companion maps an ad
 * network key to a network name and checks that the network's SDK class is present. It then builds
 * the matching AppOpenAdWorker_<name> subclass by reflection through a constructor taking one
 * String. A caller runs init, which stores config and calls the subclass's initWorker last, then
 * preload, which starts a lookup with a fresh lookup ID and start time, then play. Subclasses call
 * the notify methods from their network callbacks, and play re-arms the close guard so each show
 * reports close at most once.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import jp.tjkapp.adfurikunsdk.moviereward.tracker.event.AdfurikunEventTracker
import org.json.JSONException

/**
 * App Open 広告クラス
 */
abstract class AppOpenAdWorker : AdNetworkWorkerCommon() {
    /**
     * Callbacks to the owner of the worker; the play-start, play-fail and close callbacks are
     * posted to the SDK main-thread handler, while load results are called directly.
     */
    interface WorkerListener {
        fun onLoadSuccess(adNetworkKey: String)
        fun onLoadFail(adNetworkError: AdNetworkError)
        fun onStartPlaying(data: AppOpenAdData)
        fun onFailedPlaying(data: AppOpenAdData, error: AdfurikunMovieError)
        fun onAdClose(data: AppOpenAdData)
    }

    var mGetInfo: GetInfo? = null
    /**
     * Set by init; until then getAdData builds a new AppOpenAdData from the context on each
     * callback.
     */
    private var adData: AppOpenAdData? = null
    var workerListener: WorkerListener? = null
    /**
     * Millisecond timestamp taken by startLookup and read by notifyLoadSuccess to compute the load
     * time.
     */
    private var lookupStartTime = 0L
    var mAppLogoIcon: Int? = null
    /**
     * Set by notifyAdClose and cleared by play, so one play yields at most one close event.
     */
    private var adCloseNotified = false

    /**
     * Replaced in init by the configured adnwTimeout when one is present.
     */
    var adnwTimeout = 3

    private fun getAdData(): AppOpenAdData {
        return adData ?: AppOpenAdData(context, adNetworkKey = adNetworkKey, adNetworkName = adNetworkName)
    }

    open fun notifyLoadSuccess() {
        // ロード開始からの時間を算出
        val seconds = (System.currentTimeMillis() - lookupStartTime) / 1000
        AdfurikunEventTracker.sendAdReady(
            adNetworkKey = adNetworkKey,
            status = 0,
            loadTime = seconds,
            getInfo = mGetInfo
        )

        // 広告の充填率をカウント
        AdfurikunEventTracker.sendAdFill(getInfo = mGetInfo)

        // Called on the caller's thread, not posted like the play and close callbacks.
        workerListener?.onLoadSuccess(adNetworkKey)
    }

    open fun notifyLoadError(errorCode: Int?, errorMessage: String?) {
        workerListener?.onLoadFail(AdNetworkError(adNetworkKey, errorCode, errorMessage))
    }

    open fun notifyPlaySuccess() {
        LogUtil.i(
            TAG,
            "onStartPlaying: [コールバック]動画視聴開始(アドネットワーク:$mOriginalAdNetworkName, アドネットワークキー:$adNetworkKey)"
        )
        // Pins the lookup ID of the ad that was shown, so the later close event stays tied to this
        // impression even if a new lookup replaces mLookupId.
        mImpressionLookupId = mLookupId

        resetPlayState()

        AdfurikunEventTracker.sendVideoImpression(
            adNetworkKey = adNetworkKey,
            customParams = customParams,
            getInfo = mGetInfo
        )

        // If mainThreadHandler is null the listener is not told, but the tracker event above and
        // the saved time below still happen.
        AdfurikunSdk.mainThreadHandler?.post {
            workerListener?.onStartPlaying(getAdData())
        }

        // 再生の最終時間を保存
        FileUtil.setPlayStartTimeInfo(context, adNetworkKey)
    }

    open fun notifyPlayFail(errorCode: Int = 0, errorMessage: String = "") {
        // Subclasses read this flag on dismissal to decide whether to report play end.
        mIsFailedPlaying = true

        // エラー情報送信
        val errorInfo = EventErrorInfo(
            errorKey = "play_error",
            errorCode = errorCode,
            errorMessage = errorMessage
        )
        // Uses the current mLookupId, since a failed show never reached notifyPlaySuccess to set
        // mImpressionLookupId.
        AdfurikunEventTracker.sendVideoError(
            adNetworkKey = adNetworkKey,
            errorInfo = errorInfo,
            getInfo = mGetInfo,
            lookupId = mLookupId
        )

        val error = AdfurikunMovieError(
            AdfurikunMovieError.MovieErrorType.PLAYER_ITEM_PLAY_FAILURE,
            arrayListOf(AdNetworkError(adNetworkKey, code = errorCode, message = errorMessage))
        )
        AdfurikunSdk.mainThreadHandler?.post { workerListener?.onFailedPlaying(getAdData(), error) }

        FileUtil.setPlayFailTimeInfo(context, adNetworkKey)
    }

    open fun notifyAdClose() {
        // 二重closeガード
        if (!adCloseNotified) {
            // A second dismissal for the same play skips tracking, posting and saving the close
            // time.
            adCloseNotified = true

            LogUtil.i(
                TAG,
                "onAdClose: [コールバック]広告を閉じた(アドネットワーク:$mOriginalAdNetworkName, アドネットワークキー:$adNetworkKey)"
            )

            AdfurikunEventTracker.sendVideoClose(
                adNetworkKey = adNetworkKey,
                customParams = customParams,
                getInfo = mGetInfo,
                lookupId = mImpressionLookupId
            )

            AdfurikunSdk.mainThreadHandler?.post { workerListener?.onAdClose(getAdData()) }

            // 動画を閉じた時刻を保存
            FileUtil.setCloseTimeInfo(context, adNetworkKey)
        }
    }

    /**
     * Default reports ready; network subclasses override it with their own loaded-ad check.
     */
    override fun isPrepared(): Boolean {
        return true
    }

    /**
     * The posted lambdas read workerListener when they run, so callbacks still queued after
     * destroy find it null and do nothing.
     */
    override fun destroy() {
        super.destroy()
        workerListener = null
        mGetInfo = null
        adData = null
    }

    private fun startLookup() {
        // 広告検索のタイミングでLookupIdを再作成し、広告毎に異ならせる
        createLookupId()

        lookupStartTime = System.currentTimeMillis()
        AdfurikunEventTracker.sendAdLookup(adNetworkKey = adNetworkKey, getInfo = mGetInfo)
    }

    override fun preload() {
        super.preload()
        AdfurikunDebugLogEventManager.addDebugLogEvent(
            context,
            "appopenad preload init called. adNetworkKey: $adNetworkKey"
        )
        // Runs after super.preload, so each preload starts a new lookup ID and a new load timer.
        startLookup()
    }

    override fun play() {
        super.play()
        AdfurikunDebugLogEventManager.addDebugLogEvent(
            context,
            "appopenad play init called. adNetworkKey: $adNetworkKey"
        )
        FileUtil.clearFullscreenAdStatusTime(context)

        // 次回のcloseを通知できるようリセット
        adCloseNotified = false
    }

    /**
     * Must run before preload: it sets mGetInfo, app ID, user agent and ad type, then calls
     * initWorker last so the subclass sees them; a null appId or userAgent becomes an empty string
     * and a missing adnwTimeout keeps 3.
     */
    @Throws(JSONException::class)
    fun init(
        adInfoDetail: AdInfoDetail,
        getInfo: GetInfo?,
        appId: String?,
        userAgent: String?,
        adType: Int,
        appLogoIcon: Int?
    ) {
        AdfurikunDebugLogEventManager.addDebugLogEvent(
            context,
            "appopenad worker init called. adNetworkKey: $adNetworkKey"
        )
        initCommon(adInfoDetail)
        mAdInfoDetail = adInfoDetail
        mGetInfo = getInfo
        adnwTimeout = getInfo?.adInfo?.adInfoConfig?.adnwTimeout ?: 3
        super.setAppId(appId ?: "")
        super.setUserAgent(userAgent ?: "")
        super.setAdType(adType)
        // Unlike the fallback in getAdData, this record carries the app ID instead of the context.
        adData = AppOpenAdData(appId = appId, adNetworkKey = adNetworkKey, adNetworkName = adNetworkName)
        mAppLogoIcon = appLogoIcon
        initWorker()
    }

    companion object {
        /**
         * Returns the network name for a key, or an empty string for any key not listed; for
         * example 6093 gives Pangle and 6060 gives AdMob.
         */
        fun convertAdNetworkKeyToName(adNetworkKey: String): String {
            return when (adNetworkKey) {
                "6019",
                "6060",
                "6220" -> "AdMob"
                "6017",
                "6090", "6091", "6092", "6093", "6094",
                "6095", "6096", "6097", "6098" -> "Pangle"
                "6120", "6121", "6122", "6123", "6124",
                "6125", "6126", "6127", "6128", "6129" -> "Mintegral"
                else -> ""
            }
        }

        private fun resolveWorkerClassName(adNetworkKey: String): String {
            val adName = convertAdNetworkKeyToName(adNetworkKey)
            // SDKのクラスはimportせず、クラス名の文字列で指定する
            val (className, sdkClass) = when (adName) {
                "AdMob" -> arrayOf("AdMob", "com.google.android.gms.ads.admanager.AdManagerAdView")
                "Pangle" -> arrayOf("Pangle", "com.bytedance.sdk.openadsdk.api.init.PAGSdk")
                "Mintegral" -> arrayOf("Mintegral", "com.mbridge.msdk.MBridgeSDK")
                else -> arrayOf("", "")
            }
            // A class name is returned only when the name is known and isEnable accepts the key
            // with its SDK class; for 6019 with the SDK present it yields the package name plus
            // .AppOpenAdWorker_AdMob, otherwise an empty string.
            return if (AdNetworkWorkerCommon.isEnable(adNetworkKey, sdkClass) && className.isNotBlank()) {
                "${AppOpenAdWorker::class.java.`package`?.name}.AppOpenAdWorker_$className"
            } else {
                ""
            }
        }

        /**
         * Returns null when the SDK is absent, the class cannot be found or built, or the instance
         * is not an AppOpenAdWorker; each subclass therefore needs a public constructor taking
         * only the ad network key.
         */
        fun createWorker(adNetworkKey: String): AppOpenAdWorker? {
            return try {
                val workerName = resolveWorkerClassName(adNetworkKey)
                if (workerName.isBlank()) {
                    LogUtil.e(TAG, "createWorker $adNetworkKey: sdk not found.")
                    return null
                }
                LogUtil.d(TAG, "AppOpenAdWorker_ workerName[$workerName]")
                val worker = Class.forName(workerName)
                    .getConstructor(String::class.java)
                    .newInstance(adNetworkKey)
                worker as? AppOpenAdWorker
            } catch (e: Exception) {
                LogUtil.e(TAG, "createWorker failed. $adNetworkKey")
                null
            }
        }
    }
}
