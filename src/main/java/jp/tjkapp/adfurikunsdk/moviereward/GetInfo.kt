/*
 * Fetches an app id's ad configuration from one of two web endpoints on a background thread,
 * stores the validated JSON response as a file cache, and hands the filtered result to a listener.
 * getAdInfo returns the in-memory or file-cached copy while its stored update time plus the
 * refresh interval has not passed; otherwise it calls startUpdate, which launches a
 * GetInfoUpdateTask. The task picks an endpoint from flags persisted by FileUtil, retries once on
 * codes other than 200 and 400, and on success runs handleApiResult, which saves the cache,
 * filters the ad networks and replaces adInfo. A watchdog on its own HandlerThread reports failure
 * after 15 seconds unless the task finishes first. adInfo, updateTask and the listener are touched
 * by the caller's thread, the task thread and the watchdog thread, and updateTask is only cleared
 * under the GetInfo monitor.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Handler
import android.os.HandlerThread
import java.util.Date
import java.util.UUID
import jp.tjkapp.adfurikunsdk.moviereward.tracker.event.AdfurikunEventTracker
import org.json.JSONException
import org.json.JSONObject

/**
 * Ad info retrieval/caching and update management.
 */
class GetInfo(
    val appId: String,
    userAgent: String?,
    val adType: Int,
    val sessionId: String,
) {

    /**
     * Get info information acquisition status information
     */
    data class FailInfo(
        var failTime: Int,
        var code: Int,
        var message: String,
    )

    /**
     * Ad information acquisition callback listener
     */
    interface GetInfoListener {
        /**
         * Called on the task thread, not the main thread, after a 200 response was validated,
         * saved and filtered; the argument is the same object now held in adInfo.
         */
        fun updateSuccess(adInfo: AdInfo)

        /**
         * Called from the task thread with the last return code, or from the watchdog thread on
         * timeout; failType is 0 if an exception was thrown before any response arrived, reason is
         * failReason, and e is the exception caught in run, if any.
         */
        fun updateFail(
            failType: Int,
            reason: String?,
            e: Exception?,
        )
    }

    /**
     * Cache settings
     */
    enum class CacheExpirationSettings {
        /**
         * To SDK settings
         */
        SDK_SETTINGS,

        /**
         * To server settings
         */
        SERVER_SETTINGS,
    }

    /**
     * A one-shot Thread: startUpdate creates a new instance for every update, and the fields below
     * are written by run and read by onTimeout on the watchdog thread.
     */
    inner class GetInfoUpdateTask : Thread() {
        /**
         * Last code received; stays 0 when an exception is thrown before the first response.
         */
        private var returnCode = 0
        /**
         * The set*Error helpers only fill this when it is blank, but a non-blank server error
         * message or the success text from handleApiResult overwrite it directly.
         */
        private var failReason: String? = null
        private var lastException: Exception? = null
        /**
         * Set by finishTask, destroy or the watchdog; once true, run delivers no callback and
         * onTimeout does nothing.
         */
        private var cancelled = false

        /**
         * Both flags are reloaded from FileUtil at the start of run and together choose the
         * endpoint through isInfoApiFallback.
         */
        private var useInfoApi = false
        private var infoApiFallback = false

        /**
         * Created lazily by scheduleTimeout on a dedicated HandlerThread; clearTimeout quits that
         * looper and drops the reference.
         */
        private var handler: Handler? = null
        private var timeoutRunnable: Runnable? = null
        private val threadName = "getinfo_timeout_thread_name"
        private val timeoutMs: Long = 15000L

        internal fun cancelTask() {
            cancelled = true
        }

        /**
         * Sets cancelled before stopping the watchdog so that a watchdog that has already fired
         * sees the flag and skips its callback; updateTask is cleared only if it still points at
         * this task, so a newer task started by forceUpdate keeps its reference.
         */
        private fun finishTask() {
            cancelTask()
            clearTimeout()
            synchronized(this@GetInfo) {
                if (updateTask === this) updateTask = null
            }
        }

        /**
         * Returns false so it can serve directly as the value of a when branch assigned to
         * isAdInfoUpdate; the reason names the endpoint currently selected by the flags.
         */
        private fun setTimeoutError(): Boolean {
            if (failReason.isNullOrBlank()) {
                val apiName =
                    if (isInfoApiFallback()) {
                        "info"
                    } else {
                        "getInfo"
                    }
                failReason = "$apiName failed because HttpStatus.SC_REQUEST_TIMEOUT"
            }
            return false
        }

        /**
         * Same pattern as setTimeoutError, used when the retry yields the return code -2.
         */
        private fun setExceptionError(): Boolean {
            if (failReason.isNullOrBlank()) {
                val apiName =
                    if (isInfoApiFallback()) {
                        "info"
                    } else {
                        "getInfo"
                    }
                failReason = "$apiName failed because Exception Error"
            }
            return false
        }

        /**
         * Same pattern as setTimeoutError for a 400 response; a 400 is not retried.
         */
        private fun setBadRequestError(): Boolean {
            if (failReason.isNullOrBlank()) {
                val apiName =
                    if (isInfoApiFallback()) {
                        "info"
                    } else {
                        "getInfo"
                    }
                failReason = "$apiName failed because HttpStatus.SC_BAD_REQUEST(sc400)"
            }
            return false
        }

        /**
         * True means the info endpoint is called: the stored use flag is on and the current time
         * has passed the stored fallback time, e.g. fallback time 1000 and now 2000 selects info,
         * now 500 selects getInfo.
         */
        private fun isInfoApiFallback(): Boolean = useInfoApi && infoApiFallback

        override fun run() {
            // Becomes true only when handleApiResult succeeds; every other path leaves it false
            // and leads to a severe-error event and then either a fallback run or updateFail.
            var isAdInfoUpdate = false
            var webApiResult: ApiAccessUtil.WebAPIResult? = null
            try {
                try {
                    // Armed before any network work so that a hanging request still produces
                    // updateFail after timeoutMs.
                    scheduleTimeout()

                    AdfurikunApplicationLogSender.sendApplicationLog(
                        "request_getinfo",
                        appId,
                    )

                    useInfoApi = FileUtil.isUseInfoApi(appId)
                    val infoApiFallbackTime = FileUtil.getInfoApiFallbackTime(appId)
                    infoApiFallback = (System.currentTimeMillis() > infoApiFallbackTime)

                    var result: ApiAccessUtil.WebAPIResult =
                        if (isInfoApiFallback()) {
                            // A new UUID for each run on the info endpoint, kept in GetInfo.infoId
                            // so the retry and handleApiResult use the same id that was sent.
                            infoId = UUID.randomUUID().toString()
                            ApiAccessUtil.newInfo(appId, mUserAgent, infoId, sessionId)
                        } else {
                            ApiAccessUtil.getInfo(appId, mUserAgent)
                        }
                    webApiResult = result
                    returnCode = result.returnCode

                    // A blank message keeps any earlier reason; a non-blank one replaces it.
                    if (!result.errorMessage.isBlank()) {
                        failReason = result.errorMessage
                    }

                    // 200 parses and stores the response, 400 fails at once, and any other code
                    // triggers exactly one more request to the same endpoint.
                    isAdInfoUpdate =
                        when (returnCode) {
                            HttpStatusCode.OK.value -> {
                                handleApiResult(result)
                            }

                            HttpStatusCode.BAD_REQUEST.value -> {
                                setBadRequestError()
                            }

                            else -> {
                                // Retry once
                                result = if (isInfoApiFallback()) {
                                    ApiAccessUtil.newInfo(appId, mUserAgent, infoId, sessionId)
                                } else {
                                    ApiAccessUtil.getInfo(appId, mUserAgent)
                                }
                                webApiResult = result
                                returnCode = result.returnCode

                                if (!result.errorMessage.isBlank()) {
                                    failReason = result.errorMessage
                                }

                                // After the retry only 200 succeeds; 408 and -2 get a named
                                // reason, and other codes keep whatever failReason already holds,
                                // which may be null.
                                when (returnCode) {
                                    HttpStatusCode.OK.value -> {
                                        handleApiResult(result)
                                    }

                                    HttpStatusCode.BAD_REQUEST.value -> {
                                        setBadRequestError()
                                    }

                                    HttpStatusCode.SC_REQUEST_TIMEOUT.value -> {
                                        setTimeoutError()
                                    }

                                    -2 -> {
                                        setExceptionError()
                                    }

                                    else -> {
                                        false
                                    }
                                }
                            }
                        }

                    // The endpoint name for logging is taken from the URL actually requested, not
                    // from the flags.
                    val apiName =
                        if (result.url.contains(ApiAccessUtil.infoUrl)) {
                            "info"
                        } else {
                            "getInfo"
                        }
                    AdfurikunDebugLogEventManager.addDebugLogEvent(
                        appId,
                        "$apiName response code: $returnCode, message: $failReason",
                    )
                    LogUtil.v("adfurikun", "StatusCode:$returnCode, Message:$failReason")
                } catch (e: Exception) {
                    lastException = e
                }

                if (!isAdInfoUpdate) {
                    val apiName =
                        if (webApiResult?.url?.contains(ApiAccessUtil.infoUrl) == true) {
                            "info"
                        } else {
                            "getInfo"
                        }
                    val message = "$apiName statusCode: $returnCode, message: $failReason"
                    AdfurikunEventTracker.sendSevereError(null, message, null, appId)
                }

                // After destroy or the watchdog nothing is delivered, although the severe-error
                // event above was already sent.
                if (!cancelled) {
                    val resultAdInfo = adInfo
                    if (isAdInfoUpdate && resultAdInfo != null) {
                        // A response whose ad type does not match this app id's type is kept in
                        // adInfo but not delivered; the finally block still clears updateTask.
                        if (!isAdTypeCompatible(resultAdInfo.bannerKind)) {
                            isGetInfoCanceled = true
                            return
                        }

                        // finishTask runs before the callback so that the watchdog, which checks
                        // cancelled, cannot report a failure after this success.
                        finishTask()
                        listener?.updateSuccess(resultAdInfo)
                        AdfurikunEventTracker.sendGetInfoFailInfo(this@GetInfo)
                    } else {
                        finishTask()
                        // A failure on the info endpoint is not reported to the listener;
                        // finishTask has just cleared updateTask, so startUpdate sees no live task
                        // and starts a new run, which reads the fallback time saved here when
                        // choosing its endpoint.
                        if (webApiResult?.url?.contains(ApiAccessUtil.infoUrl) == true) {
                            // Fall back to the GetInfo API
                            isInfoApi = false
                            FileUtil.saveInfoApiFallbackTime(appId)
                            startUpdate(false)
                        } else {
                            // Only failures on the getInfo endpoint reach the listener and are
                            // recorded for the event tracker.
                            listener?.updateFail(returnCode, failReason, lastException)
                            AdfurikunEventTracker.setGetInfoFailInfo(
                                returnCode,
                                failReason,
                                lastException,
                            )
                        }
                    }
                }
            } finally {
                // Runs on every exit, including the early return for an incompatible ad type and
                // any exception, so a later startUpdate is not blocked by a stale reference.
                synchronized(this@GetInfo) {
                    if (updateTask === this) updateTask = null
                }
            }
        }

        /**
         * Returns true only when the body is a valid "ok" response, convertAdInfo yields an object
         * and the cache file is written; on the way it persists event limits and the endpoint
         * flags, and replaces GetInfo.adInfo with the filtered result.
         */
        private fun handleApiResult(webApiResult: ApiAccessUtil.WebAPIResult): Boolean {
            val apiName =
                if (webApiResult.url.contains(ApiAccessUtil.infoUrl)) {
                    "info"
                } else {
                    "getInfo"
                }

            if (isValidFormat(webApiResult.message)) {
                AdfurikunDebugLogEventManager.addDebugLogEvent(
                    appId,
                    "$apiName response. ${webApiResult.message}",
                )

                // Parsing the raw response; here the third argument is false, while the cache path
                // passes true.
                val adInfo = AdInfo.convertAdInfo(appId, webApiResult.message, false)
                if (adInfo != null) {
                    if (adInfo.initializeCachedData == 1) {
                        // Delete the cached data.
                        FileUtil.clearCacheData()
                    }

                    var message = webApiResult.message
                    // For the info endpoint the id sent with the request is added to the stored
                    // JSON as "info_id", so the saved cache holds the same id as the AdInfo
                    // object.
                    if (webApiResult.url.contains(ApiAccessUtil.infoUrl)) {
                        adInfo.infoId = infoId

                        message =
                            if (message.isNotBlank()) {
                                // A body that is not a JSON object throws here; run's catch turns
                                // that into a failure with lastException set.
                                val data = JSONObject(message)
                                data.put("info_id", infoId)

                                data.toString()
                            } else {
                                message
                            }
                    }

                    // Saved as the cache update time, so expiry is this instant plus the refresh
                    // interval.
                    val nextExpirationTime = Date().time
                    val saveCache = saveCache(message, nextExpirationTime)
                    if (saveCache) {
                        failReason = "$apiName is saved"

                        // getCacheIntervalMs reads GetInfo.adInfo, which still holds the previous
                        // info at this point; e.g. a previous interval of 600 s gives now + 600000
                        // ms, and with no previous info the default 3600 s gives now + 3600000 ms.
                        adInfo.expirationMs =
                            nextExpirationTime + getCacheIntervalMs()

                        if (adInfo.loadMode == 1) {
                            FileUtil.saveAdfAutoLoadModeCache(appId)
                        } else {
                            FileUtil.removeAdfAutoLoadModeCache(appId)
                        }

                        AdfurikunNetworkMonitoringUtil.start(
                            AdfurikunSdk.getAppContext(),
                            adInfo.appId,
                            FileUtil.adfTrackingId,
                            "4.2.0",
                            adInfo.adInfoConfig.networkMonitoringEnable,
                            adInfo.adInfoConfig.networkMonitoringMinimumVersion ?: "",
                            adInfo.adInfoConfig.networkMonitoringSamplingRate,
                        )

                        // Each limit is persisted only when positive; a zero or negative value
                        // leaves the stored setting unchanged.
                        val maxFileSize = adInfo.adInfoConfig.maxFileSize
                        if (maxFileSize > 0) {
                            FileUtil.saveEventMaxFileSize(maxFileSize)
                        }
                        val maxQueuingEventCount = adInfo.adInfoConfig.maxQueuingEventCount
                        if (maxQueuingEventCount > 0) {
                            FileUtil.saveEventMaxQueueingSize(maxQueuingEventCount)
                        }
                        val resendMinInterval = adInfo.adInfoConfig.resendMinInterval
                        if (resendMinInterval > 0) {
                            FileUtil.saveResendMinInterval(resendMinInterval)
                        }
                        val retryCountForRemove = adInfo.adInfoConfig.retryCountForRemove
                        if (retryCountForRemove > 0) {
                            FileUtil.saveRetryCountForRemove(retryCountForRemove)
                        }
                        val remainQueuePercentage = adInfo.adInfoConfig.remainQueuePercentage
                        if (remainQueuePercentage > 0) {
                            FileUtil.saveRemainQueuePercentage(remainQueuePercentage)
                        }

                        // Filters run in this order: Google Families allow-list, debug weights,
                        // then child-app removal; each mutates the same object's detail list in
                        // place.
                        this@GetInfo.adInfo = filterForGoogleFamilies(adInfo)
                        this@GetInfo.adInfo = applyNetworkWeights(this@GetInfo.adInfo)
                        this@GetInfo.adInfo = filterForChildApps(this@GetInfo.adInfo)
                        updateForceSendEvent(this@GetInfo.adInfo)
                        AdfurikunSdk.setTestModeForceStop(this@GetInfo.adInfo?.testModeForceStop ?: 0)
                        AdfurikunEventTracker.sendDiscardedEvent(this@GetInfo)
                        sendDebugSevereErrors()
                        AdfurikunDebugLogEventManager.setDebugLogEventInfo(this@GetInfo)

                        AdfurikunEventTracker.setCurrentEventLevel(
                            this@GetInfo.adInfo?.eventLevel ?: 1,
                        )

                        // Initialize stats setting.
                        if (webApiResult.url.contains(ApiAccessUtil.getInfoUrl)) {
                            methodGetInfo = "network_getinfo"
                            isInfoApi = false
                            val resultValue =
                                if (FileUtil.isPreviousVersionUseInfoApi(appId)) {
                                    FileUtil.removePreviousVersionUseInfoApi(appId)
                                    "sdk_update"
                                } else {
                                    if (useInfoApi && !infoApiFallback) {
                                        "fallback"
                                    } else if (!useInfoApi && this@GetInfo.adInfo?.useInfoApi == 1) {
                                        "first_access"
                                    } else {
                                        ""
                                    }
                                }
                            useInfoApiReason = resultValue

                            FileUtil.saveInfoApiFallbackDuration(appId, this@GetInfo.adInfo?.infoFallbackDuration)
                            // Read back by FileUtil.isUseInfoApi at the start of the next run, so
                            // the server decides which endpoint the following update uses.
                            FileUtil.saveUseInfoApi(appId, this@GetInfo.adInfo?.useInfoApi == 1)
                        } else {
                            methodGetInfo = "network_info"
                            isInfoApi = true
                        }
                        return true
                    } else {
                        return false
                    }
                } else {
                    failReason = "$apiName failed because invalid format1"
                    return false
                }
            } else {
                failReason = "$apiName failed because invalid format2"
                return false
            }
        }

        /**
         * True only for a non-empty JSON object whose "result" is "ok"; an "error" result only
         * logs values.message, and a parse failure is logged and sent as a severe error, all
         * returning false.
         */
        fun isValidFormat(getInfoString: String): Boolean {
            val length = getInfoString.length
            if (length > 0) {
                try {
                    val root = JSONObject(getInfoString)
                    if (root.has("result")) {
                        val result = root.getString("result")
                        if ("ok" == result) {
                            return true
                        } else if ("error" == result) {
                            if (root.has("values")) {
                                // "values" is read as a string and parsed again, so a non-object
                                // value throws and is handled by the catch below.
                                val values = JSONObject(root.getString("values"))
                                if (values.has("message")) {
                                    val message = values.optString("message")
                                    LogUtil.severe(message)
                                }
                            }
                        }
                    }
                } catch (e: JSONException) {
                    val apiName =
                        if (isInfoApiFallback()) {
                            "info"
                        } else {
                            "getInfo"
                        }

                    LogUtil.e("adfurikun", "JSONException")
                    LogUtil.e("adfurikun", e)
                    val message = "$apiName ${e.localizedMessage}"
                    AdfurikunEventTracker.sendSevereError(null, message, null, appId)
                }
            }

            return false
        }

        /**
         * Writes the new update time, then replaces the file; if either step throws, the old time
         * and old content read beforehand are written back and false is returned.
         */
        private fun saveCache(
            newCache: String,
            newTime: Long,
        ): Boolean {
            val path = FileUtil.getGetInfoFilePath(appId)
            val oldCacheTime = FileUtil.getGetInfoUpdateTime(appId)

            val cache = FileUtil.loadStringFile(path)
            try {
                FileUtil.saveGetInfoUpdateTime(appId, newTime)

                FileUtil.deleteFile(path)
                FileUtil.saveStringFile(path, newCache)
                return true
            } catch (e: Exception) {
                FileUtil.saveGetInfoUpdateTime(appId, oldCacheTime)
                FileUtil.saveStringFile(path, cache)
                return false
            }
        }

        /**
         * Synchronized on the task; reuses an existing handler and removes any pending runnable
         * before posting, so a second call restarts the full 15 second window.
         */
        @Synchronized
        private fun scheduleTimeout() {
            if (handler == null) {
                val thread = HandlerThread(threadName)
                thread.start()
                handler = Handler(thread.looper)
            }
            if (timeoutRunnable == null) {
                timeoutRunnable =
                    Runnable {
                        onTimeout(this)
                    }
            }
            timeoutRunnable?.let {
                handler?.removeCallbacks(it)
                handler?.postDelayed(it, timeoutMs)
            }
        }

        /**
         * Quitting the looper ends the HandlerThread; clearing both fields makes a later
         * scheduleTimeout create a new thread.
         */
        private fun clearTimeout() {
            timeoutRunnable?.let { handler?.removeCallbacks(it) }
            handler?.looper?.quit()
            handler = null
            timeoutRunnable = null
        }

        /**
         * Runs on the watchdog thread after timeoutMs; finishTask comes first so run later sees
         * cancelled and skips its callbacks, then a timeout reason is set only if none is present.
         */
        private fun onTimeout(task: GetInfoUpdateTask) {
            if (!task.cancelled) {
                task.finishTask()

                task.setTimeoutError()
                listener?.updateFail(task.returnCode, task.failReason, task.lastException)

                AdfurikunApplicationLogSender.sendApplicationLog(
                    "timeout_fired",
                    appId,
                )
            }
        }
    }

    /**
     * Ad information
     */
    var adInfo: AdInfo? = null

    /**
     * Whether ad information acquisition was canceled because the ad type does not match
     */
    var isGetInfoCanceled: Boolean = false
        /**
         * Only ever set to true within this class, by the task or by getAdInfo when the ad type
         * does not match.
         */
        private set

    /**
     * Listener
     */
    private var listener: GetInfoListener? = null

    /**
     * The task started last; replaced in startUpdate and cleared in finishTask and run's finally
     * only while it still points at the finishing task.
     */
    private var updateTask: GetInfoUpdateTask? = null

    /**
     * Generated for each run on the info endpoint and attached to the AdInfo and the saved JSON.
     */
    private var infoId = ""

    /**
     * Filled by setTrackingIdInfo, which clears it first.
     */
    val trackingIdInfo: MutableMap<String, String> = mutableMapOf()

    var enableNetworkMonitoring = 0

    var mUserAgent: String = userAgent ?: ""

    /**
     * "network_info" or "network_getinfo": the API used to get the ad information.
     */
    var methodGetInfo: String = "network_getinfo"

    /**
     * Whether to force event transmission
     */
    var isForceSendEvent: Boolean = false

    /**
     * Use INFO API
     */
    var isInfoApi: Boolean = false

    /**
     * Reason to use INFO API
     */
    var useInfoApiReason: String = ""

    /**
     * Stays "0" until createLoadId assigns a random UUID.
     */
    var loadId: String = "0"

    init {
        AdfurikunApplicationLogSender.sendApplicationLog(
            "initialize_appid",
            appId,
        )
    }

    /**
     * Only when the startup-cache option is set for this app id, a refresh is scheduled with the
     * current interval in ms, even though the cache is still valid.
     */
    @Synchronized
    private fun updateIfStartupCache() {
        if (AdfurikunMovieOptions.isStartupCacheRegardlessOfExpiring(appId)) {
            val interval = getCacheIntervalMs()
            AdfurikunGetInfoUpdate.update(appId, mUserAgent, interval)
        }
    }

    /**
     * Apply the ad network weights set for debugging
     */
    private fun applyNetworkWeights(adInfo: AdInfo?): AdInfo? {
        // Only when the debug map has an entry for this app id, the detail list is non-empty and
        // debugForceStop is 0: networks absent from the map are dropped and each kept one gets a
        // single "ja" weight, e.g. map {A:5} with networks A and B leaves only A weighted 5.
        if (adInfo == null) return adInfo
        try {
            val debugUtil = AdfurikunDebugUtility
            if (debugUtil.adNetworkInfoMap.isNotEmpty()) {
                if (debugUtil.adNetworkInfoMap.containsKey(key = adInfo.appId)) {
                    if (adInfo.adInfoDetailArray.isNotEmpty() && adInfo.debugForceStop == 0) {
                        debugUtil.adNetworkInfoMap[adInfo.appId]?.let { map ->
                            val list = ArrayList<AdInfoDetail>()
                            adInfo.adInfoDetailArray.forEach { info ->
                                val adNetworkKey = info.adNetworkKey
                                if (map.containsKey(adNetworkKey)) {
                                    info.weight = hashMapOf(
                                        "ja" to (map[adNetworkKey] ?: 0),
                                    )
                                    list.add(info)
                                }
                            }
                            // The list is replaced in place, so every holder of this AdInfo sees
                            // the change.
                            adInfo.adInfoDetailArray.clear()
                            adInfo.adInfoDetailArray.addAll(list)
                        }
                    }
                }
            }
        } catch (_: Exception) {
        }
        return adInfo
    }

    /**
     * When the Google Families option is true, keeps only networks accepted by
     * isSupportedAdNetwork; exceptions are swallowed and the object is returned as it stands.
     */
    private fun filterForGoogleFamilies(adInfo: AdInfo?): AdInfo? {
        if (adInfo == null) return adInfo
        try {
            if (AdfurikunMovieOptions.isGoogleFamiliesPolicy == true) {
                val list = ArrayList<AdInfoDetail>()
                adInfo.adInfoDetailArray.forEach { info ->
                    if (isSupportedAdNetwork(adNetworkKey = info.adNetworkKey)) {
                        list.add(info)
                    }
                }
                adInfo.adInfoDetailArray.clear()
                adInfo.adInfoDetailArray.addAll(list)
            }
        } catch (_: Exception) {
        }
        return adInfo
    }

    /**
     * Remove ad networks that are not used for child-directed applications
     */
    private fun filterForChildApps(adInfo: AdInfo?): AdInfo? {
        // When the child-app option is true, drops every network whose key is in the list below;
        // other keys pass unchanged.
        if (adInfo == null) return adInfo
        try {
            if (AdfurikunMovieOptions.isApplicationForChild == true) {
                val notSupportedChildAdNetworks = listOf(
                    "6000",
                    "6011",
                    "6012",
                    "6013",
                    "6014",
                    "6015",
                    "6210",
                    "6211",
                    "6212",
                    "6213",
                )

                val list = ArrayList<AdInfoDetail>()
                adInfo.adInfoDetailArray.forEach { info ->
                    if (info.adNetworkKey !in notSupportedChildAdNetworks) {
                        list.add(info)
                    }
                }
                adInfo.adInfoDetailArray.clear()
                adInfo.adInfoDetailArray.addAll(list)
            }
        } catch (_: Exception) {
        }
        return adInfo
    }

    /**
     * Returns a usable cached AdInfo or null; on null with an update started, the result arrives
     * through the listener, and on null with isGetInfoCanceled set, the ad type did not match.
     */
    fun getAdInfo(settings: CacheExpirationSettings): AdInfo? {
        val disableAdNetworkInfoCache = AdfurikunMovieOptions.disableAdNetworkInfoCache
        // The cache is consulted unless caching is disabled, and for SDK_SETTINGS only when the
        // startup cache option is on; otherwise a fresh update starts and null is returned.
        if (!disableAdNetworkInfoCache &&
            (CacheExpirationSettings.SDK_SETTINGS != settings || AdfurikunMovieOptions.isEnableStartupCache)
        ) {
            // The file is parsed only while nothing is in memory; later calls reuse the held
            // object.
            if (adInfo == null) {
                AdfurikunEventTracker.setRequestGetinfoTime(appId)
                adInfo = getAdInfoCache()
            }
            adInfo?.let {
                // Expiry is recomputed on every call from the stored update time, e.g. update time
                // T with the default interval gives T + 3600000 ms.
                it.expirationMs =
                    FileUtil.getGetInfoUpdateTime(appId) + getCacheIntervalMs()

                val isOver = it.isOverExpiration
                if (isOver) {
                    AdfurikunEventTracker.setRequestGetinfoTime(appId)
                    startUpdate(false)
                    return null
                } else if (!isAdTypeCompatible(it.bannerKind)) {
                    isGetInfoCanceled = true
                    return null
                } else {
                    adInfo = it
                    AdfurikunEventTracker.setResponseGetinfoTime(appId)
                    // A valid cache can still trigger a background refresh when the startup-cache
                    // option is set.
                    updateIfStartupCache()
                }
            } ?: run {
                // No cache could be loaded: an update starts and the method returns the null
                // adInfo.
                AdfurikunEventTracker.setRequestGetinfoTime(appId)
                startUpdate(false)
            }
        } else {
            AdfurikunEventTracker.setRequestGetinfoTime(appId)
            startUpdate(false)
            return null
        }
        return adInfo
    }

    fun forceUpdate() {
        startUpdate(true)
    }

    /**
     * A forced start launches a new task even if one is alive; the older task can still finish,
     * but its finishTask will not clear the new reference.
     */
    @Synchronized
    private fun startUpdate(isForced: Boolean) {
        val needsStart = isForced || updateTask?.isAlive != true
        if (needsStart) {
            AdfurikunSdk.fetchAdvertisingInfoAsync()

            updateTask =
                GetInfoUpdateTask().also {
                    it.start()
                }
        }
    }

    /**
     * Whether the ad network is allowed under the Google Families policy
     */
    private fun isSupportedAdNetwork(adNetworkKey: String?): Boolean {
        // Accepts only keys listed below; null and any other key are rejected.
        if (adNetworkKey == null) return false
        return when (adNetworkKey) {
            "9998",
            "9999",
            "6001",
            "6006",
            "6019",
            "6060",
            "6220",
            "6030",
            "6031",
            "6032",
            "6033",
            "6034",
            "6035",
            "6036",
            "6037",
            "6038",
            "6110",
            "6111",
            "6112",
            "6113",
            "6114",
            "6115",
            "6116",
            "6117",
            "6118",
            "6119",
            "6140",
            "6141",
            "6142",
            "6143",
            "6144",
            "6145",
            "6146",
            "6147",
            "6148",
            "6149",
            "6190",
            "6191",
            "6192",
            "6193",
            "6194",
            "6195",
            "6196",
            "6197",
            "6198",
            "6199",
            "6200",
            "6201",
            "6202",
            "6203",
            "6204",
            "6205",
            "6206",
            "6207",
            "6208",
            -> true
            else -> false
        }
    }

    /**
     * Whether the ad type of the received info matches the ad type of this app id
     */
    private fun isAdTypeCompatible(kind: Int): Boolean {
        // A value of -1 on either side skips the check; otherwise types are compared by name, and
        // a mismatch is reported through validateAppIdError.
        if (adType != -1 &&
            kind != -1
        ) {
            if (AdfurikunSdk.getAdTypeName(kind) != AdfurikunSdk.getAdTypeName(adType)) {
                AdfurikunSdk.validateAppIdError(appId, adType, kind)
                return false
            }
        }
        return true
    }

    /**
     * Remove ad networks whose key starts with "7" unless the INFO API is used
     */
    private fun filterOutSevenPrefixed(adInfo: AdInfo?): AdInfo? {
        // Applied only on the cache path: while the info endpoint is not in use, networks whose
        // key starts with "7" are removed.
        if (adInfo == null) return adInfo
        try {
            if (!isInfoApi) {
                val list = ArrayList<AdInfoDetail>()
                adInfo.adInfoDetailArray.forEach { info ->
                    if (!info.adNetworkKey.startsWith("7")) {
                        list.add(info)
                    }
                }
                adInfo.adInfoDetailArray.clear()
                adInfo.adInfoDetailArray.addAll(list)
            }
        } catch (_: Exception) {
        }
        return adInfo
    }

    /**
     * Whether to send events forcibly
     */
    private fun updateForceSendEvent(adInfo: AdInfo?) {
        // Taken from the debug utility, but a debugForceStop of 1 in the info always turns it off.
        isForceSendEvent = AdfurikunDebugUtility.isForceSendEvent
        if (adInfo?.debugForceStop == 1) {
            isForceSendEvent = false
        }
    }

    /**
     * Send forced transmission error information for debugging
     */
    private fun sendDebugSevereErrors() {
        // Each debug flag is reset after it is reported, so each message is sent once per time the
        // flag is set.
        val debugUtil = AdfurikunDebugUtility
        if (debugUtil.isForceSendEventSevere) {
            debugUtil.isForceSendEventSevere = false
            val message = "force send event is on."
            AdfurikunEventTracker.sendSevereError(null, message, this)
        }
        if (debugUtil.isAdNetworkInformationSevere) {
            debugUtil.isAdNetworkInformationSevere = false
            val message = "adnetwork information is set."
            AdfurikunEventTracker.sendSevereError(null, message, this)
        }
    }

    fun setGetInfoListener(listener: GetInfoListener?) {
        this.listener = listener
    }

    /**
     * Set tracking ID information (at most 10 entries, keys cut to 50 and values to 100 characters)
     */
    fun setTrackingIdInfo(customParams: Map<String, String>?) {
        trackingIdInfo.clear()

        // Entries are taken in map order; empty keys are skipped and do not count, keys are cut to
        // 50 and values to 100 characters, and iteration stops once 10 keys are stored; keys equal
        // after cutting overwrite each other.
        customParams?.forEach {
            val length = trackingIdInfo.size
            if (length < 10) {
                var key = it.key
                var value: String? = it.value
                if (key.isNotEmpty()) {
                    if (key.length > 50) {
                        key = key.substring(0, 50)
                    }
                    if (value?.length ?: 0 > 100) {
                        value = value?.substring(0, 100)
                    }
                    trackingIdInfo[key] = value ?: ""
                }
            } else {
                return
            }
        }
    }

    /**
     * Creates a new random id for the next load and records the load time for this app id.
     */
    fun createLoadId() {
        loadId = UUID.randomUUID().toString()

        AdfurikunEventTracker.setLoadTime(appId = appId)
    }

    // Get cache interval time
    private fun getCacheIntervalMs(): Long {
        // Seconds from the held info, or 3600 when none is held, converted to ms, e.g. 3600 gives
        // 3600000.
        val intervalSeconds = adInfo?.getNextLoadInterval() ?: GET_INFO_EXPIRATION_TIME
        return intervalSeconds * 1000L
    }

    /**
     * Parses the cached file and applies four filters in order; the event level falls back to 1
     * when nothing could be parsed.
     */
    fun getAdInfoCache(): AdInfo? {
        val adInfo =
            FileUtil.loadStringFile(FileUtil.getGetInfoFilePath(appId)).let {
                val result = AdInfo.convertAdInfo(appId, it, true)
                val result2 = filterForGoogleFamilies(result)
                val result3 = filterOutSevenPrefixed(result2)
                val result4 = applyNetworkWeights(result3)
                val result5 = filterForChildApps(result4)
                result5
            }

        updateForceSendEvent(adInfo)
        AdfurikunEventTracker.setCurrentEventLevel(
            adInfo?.eventLevel ?: 1,
        )
        return adInfo
    }

    /**
     * Recomputes and stores the expiry from the saved update time before reading the flag, so the
     * answer reflects the current interval.
     */
    fun isOverExpiration(adInfo: AdInfo): Boolean {
        adInfo.expirationMs =
            FileUtil.getGetInfoUpdateTime(appId) + getCacheIntervalMs()
        return adInfo.isOverExpiration
    }

    /**
     * Only a live task is cancelled, which blocks its later callbacks; clearing the listener also
     * stops callbacks from a task already past that check.
     */
    fun destroy() {
        updateTask?.let {
            if (it.isAlive) {
                it.cancelTask()
                updateTask = null
            }
        }
        setGetInfoListener(null)
    }

    companion object {
        // System specified GetInfo expiration time (3600 seconds = 60 minutes)
        private const val GET_INFO_EXPIRATION_TIME = 3600
    }
}
