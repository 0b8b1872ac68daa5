/*
 * Builds analytics events about ad loading and playback as JSON and hands them to an HTTP event
 * tracker, which posts them to the event URLs configured in each GetInfo's ad info. Most public
 * send methods follow the same path. They resolve a GetInfo, check that the event type is enabled
 * (or sending is forced), and build a common envelope with createCommonInfo. They then attach an
 * event body through createEventInfo and pass the envelope to eventTracker and
 * AdfurikunEventNotification. Timing fields are deltas between per-app timestamps recorded by the
 * set*Time methods and start times stamped on each AdInfoDetail, so those setters must run before
 * the events that read them. Events that exhaust their retries are handed to a second tracker that
 * retries them again.
 */
package jp.tjkapp.adfurikunsdk.moviereward.tracker.event

import android.app.ActivityManager
import android.content.Context
import com.applovin.sdk.AppLovinSdk
import com.bytedance.sdk.openadsdk.api.init.PAGSdk
import com.five_corp.ad.FiveAd
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.inmobi.sdk.InMobiSdk
import com.ironsource.mediationsdk.utils.IronSourceUtils
import com.unity3d.ads.UnityAds
import jp.maio.sdk.android.v2.Version
import jp.tjkapp.adfurikunsdk.moviereward.AdInfo
import jp.tjkapp.adfurikunsdk.moviereward.AdInfoDetail
import jp.tjkapp.adfurikunsdk.moviereward.AdInfoEvent
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunCrashReportHandler
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunEventNotification
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieOptions
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunSdk
import jp.tjkapp.adfurikunsdk.moviereward.ApiAccessUtil
import jp.tjkapp.adfurikunsdk.moviereward.BaseMediatorCommon
import jp.tjkapp.adfurikunsdk.moviereward.EventErrorInfo
import jp.tjkapp.adfurikunsdk.moviereward.FileUtil
import jp.tjkapp.adfurikunsdk.moviereward.GetInfo
import jp.tjkapp.adfurikunsdk.moviereward.GlossomAdsDevice
import jp.tjkapp.adfurikunsdk.moviereward.GlossomAdsUtils
import jp.tjkapp.adfurikunsdk.moviereward.LogUtil
import jp.tjkapp.adfurikunsdk.moviereward.Util
import jp.tjkapp.adfurikunsdk.moviereward.tracker.GlossomAdsEventTrackerBase
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

/**
 * A singleton, so every map, list and flag below is shared by all app IDs and mediators that
 * report through it in the process.
 */
object AdfurikunEventTracker {
    private val logTag = AdfurikunEventTracker::class.java.simpleName

    /**
     * Main tracker for every outgoing event; its listener moves events whose retries are used up
     * into failedEventTracker.
     */
    private val eventTracker = GlossomAdsEventTracker()
    /**
     * Second tracker fed by both listeners' onMaxRetryCount; an event that exhausts its retries
     * here is enqueued back into this same tracker.
     */
    private val failedEventTracker = GlossomAdsFailedEventTracker()

    /**
     * Milliseconds keyed by app ID, written by setInitTime, setRequestGetinfoTime,
     * setResponseGetinfoTime and setLoadTime. A missing entry only drops the deltas that need it.
     * The setters never store a null key even though the map type allows it.
     */
    private val initTimes = mutableMapOf<String?, Long>()
    /**
     * Keyed by appId concatenated with userAdId, so "app" plus "42" is stored under "app42". Read
     * on AD_LOOKUP to report adapter_create_time in seconds.
     */
    private val adapterCreateTimes = mutableMapOf<String?, Long>()
    private val requestGetInfoTimes = mutableMapOf<String?, Long>()
    private val responseGetInfoTimes = mutableMapOf<String?, Long>()
    private val loadTimes = mutableMapOf<String?, Long>()
    /**
     * Most recent pause. setResumeTime needs it to compute pause_to_resume_time. It is never
     * cleared, so two resumes after one pause both measure from that same pause.
     */
    private var lastPauseTime : Long? = null

    /**
     * These three lists fill up between events and are emptied each time buildEventObject runs.
     * Each typed event therefore carries only the pauses and resumes recorded since the previous
     * one.
     */
    private val pauseTimes = ArrayList<Long>()
    private val resumeTimes = ArrayList<Long>()
    private val pauseToResumeTimes = ArrayList<Long>()
    /**
     * Last lifecycle string per app ID from setLifecycleState; it is not cleared, so it is
     * repeated as lifecycle_state on every built event for that app.
     */
    private val lifecycleStates = mutableMapOf<String?, String>()

    /**
     * Filled lazily by addMemoryInfo once an application context is available, then reused.
     */
    private var activityManager: ActivityManager? = null

    /**
     * Last envelope handed to the tracker. Most send paths set it; sendRetryInfo, sendCrashLog and
     * sendApplicationLog do not.
     */
    private var lastEvent: JSONObject? = null
    /**
     * Set by setLatestSendEventInfo and read by sendApplicationLog and sendRetryInfo when they
     * have no caller-supplied context.
     */
    private var latestMediator: BaseMediatorCommon? = null
    private var latestGetInfo: GetInfo? = null

    private val failInfos = ArrayList<GetInfo.FailInfo>()

    // Whether the UMP info event was already sent
    private var purposeConsentSent = false

    var currentEventLevel = 1

    /**
     * Only onMaxRetryCount acts; the other three callbacks just log. The URL, id, retry count,
     * body and compression flag are passed on unchanged, so the failed tracker can resend the same
     * body.
     */
    private val trackerListener = object : GlossomAdsEventTrackerBase.GlossomAdsEventListener{
        override fun onMaxRetryCount(url: String, uniqueId: String, retryCount: Int, paramString: String, bodyCompression: Int) {
            failedEventTracker.enqueue(
                url,
                uniqueId,
                retryCount,
                paramString,
                bodyCompression
            )
        }

        override fun onRetryEvent(url: String, retryCount: Int, responseCode: Int, isTimeout: Boolean, uniqueId: String) {
            LogUtil.i(
                "adfurikun",
                "$logTag.mTracker: onRetryEvent url= $url, retryCount= $retryCount"
            )
        }

        override fun onStartEvent(url: String, uniqueId: String) {
            LogUtil.i(
                "adfurikun",
                "$logTag.mTracker: onStartEvent url= $url")
        }

        override fun onFinishEvent(url: String, isSuccess: Boolean, uniqueId: String) {
            LogUtil.i(
                "adfurikun",
                "$logTag.mTracker: onFinishEvent url= $url, isSuccess= $isSuccess"
            )
        }
    }

    /**
     * Same as trackerListener except for the log prefix. Because failedEventTracker uses this
     * listener, an event that runs out of retries there is put back into its own queue.
     */
    private val failedTrackerListener = object : GlossomAdsEventTrackerBase.GlossomAdsEventListener{
        override fun onMaxRetryCount(url: String, uniqueId: String, retryCount: Int, paramString: String, bodyCompression: Int) {
            failedEventTracker.enqueue(
                url,
                uniqueId,
                retryCount,
                paramString,
                bodyCompression
            )
        }

        override fun onRetryEvent(url: String, retryCount: Int, responseCode: Int, isTimeout: Boolean, uniqueId: String) {
            LogUtil.i(
                "adfurikun",
                "$logTag.mFailedTracker: onRetryEvent url= $url, retryCount= $retryCount"
            )
        }

        override fun onStartEvent(url: String, uniqueId: String) {
            LogUtil.i(
                "adfurikun",
                "$logTag.mFailedTracker: onStartEvent url= $url"
            )
        }

        override fun onFinishEvent(url: String, isSuccess: Boolean, uniqueId: String) {
            LogUtil.i(
                "adfurikun",
                "$logTag.mFailedTracker: onFinishEvent url= $url, isSuccess= $isSuccess"
            )
        }
    }

    /**
     * Runs on first access to the object, so both listeners are attached before any sendEvent call
     * can reach the trackers.
     */
    init {
        eventTracker.setGlossomAdsEventListener(trackerListener)
        failedEventTracker.setGlossomAdsEventListener(failedTrackerListener)
    }

    /**
     * Add SDK version
     * @param extInfo - JSON object to add SDK version.
     * @param key - Ad network key of the worker
     * @param mediator - Mediator object that contains the worker list.
     */
    private fun addSdkVersion(
        extInfo: JSONObject,
        key: String?,
        mediator: BaseMediatorCommon
    ) {
        // singleOrNull adds sdk_version only when exactly one worker has the key. No match, or two
        // workers with the same key, leaves extInfo unchanged.
        mediator.mWorkerList?.let { workerList ->
            workerList.singleOrNull { it.adNetworkKey == key }?.let {
                extInfo.put("sdk_version", it.adNetworkVersion)
            }
        }
    }

    fun sendApplicationLog(
        mediator: BaseMediatorCommon?,
        getInfo: GetInfo?,
        log: JSONArray,
        appId: String? = null,
        sdkTimeMs: Long? = null
    ): Boolean {
        // Stores the context first because the three-argument overload reads only latestMediator
        // and latestGetInfo. This call is how that overload sees this mediator and GetInfo.
        setLatestSendEventInfo(mediator, getInfo)

        return sendApplicationLog(
            log,
            appId,
            sdkTimeMs
        )
    }

    fun sendInfo(
        mediator: BaseMediatorCommon?,
        infoType: String,
        infoArray: JSONArray,
        adNetworkKey: String? = null
    ) {
        // Passing null here clears latestGetInfo, so later fallbacks that read it depend on
        // latestMediator's own GetInfo instead.
        setLatestSendEventInfo(mediator, null)

        sendInfo(
            getInfo = mediator?.mGetInfo,
            infoType = infoType,
            infoArray = infoArray,
            adNetworkKey = adNetworkKey
        )
    }

    /**
     * Create app info
     * @param appId - App ID
     * @param alternate - Alternate
     * @param adType - Ad type
     * @param trackingIdInfo - Tracking ID info
     * @param enableNetworkMonitoring - Enable network monitoring
     */
    private fun createAppInfo(
        appId: String?,
        alternate: String?,
        adType: Int?,
        trackingIdInfo: Map<String, String>?,
        enableNetworkMonitoring: Int
    ): JSONObject {
        // Optional fields are added only when present, so the receiver sees absent keys rather
        // than nulls. enable_network_monitoring is always written, 0 unless the caller passes
        // another value.
        val appInfo = JSONObject()

        appId?.let {
            appInfo.put("id", it)
        }

        AdfurikunSdk.getAppInfo()?.let {
            appInfo.put("bundle", it.packageName)
            appInfo.put("name", it.appName)
            appInfo.put("ver", it.appVersionName)
        }

        adType?.let {
            appInfo.put("banner_type", it)
        }

        // Each map entry becomes a key/value object, for example {"a":"1"} becomes tracking_id
        // [{"key":"a","value":"1"}]. A null or empty map leaves tracking_id out.
        if (!trackingIdInfo.isNullOrEmpty()) {
            val trackInfoArray = JSONArray()
            for ((k, v) in trackingIdInfo) {
                val keyValueObject = JSONObject().apply {
                    put("key", k)
                    put("value", v)
                }
                trackInfoArray.put(keyValueObject)
            }

            appInfo.put("tracking_id", trackInfoArray)
        }

        if (!alternate.isNullOrBlank()) {
            appInfo.put("alternate_id", alternate)
        }

        appInfo.put("enable_network_monitoring", enableNetworkMonitoring)

        // The engine object is added only for a non-blank engine type; its version is written as
        // returned, and a null version drops the version key.
        if (!AdfurikunSdk.getPlatformEngineType().isNullOrBlank()) {
            appInfo.put("engine", JSONObject().apply {
                put("type", AdfurikunSdk.getPlatformEngineType())
                put("version", AdfurikunSdk.getPlatformEngineVersion())
            })
        }

        return appInfo
    }

    /**
     * Send application log as an info event.
     * While no ad info is known, the log is kept as a discarded event.
     * @param log - Application log
     * @param appId - App ID
     * @param sdkTimeMs - SDK time in milliseconds
     */
    fun sendApplicationLog(
        log: JSONArray,
        appId: String? = null,
        sdkTimeMs: Long? = null
    ): Boolean {
        // Stays false unless an INFO event is configured, enabled or forced, and the envelope is
        // built and handed to the tracker.
        var isSuccess = false
        val mediator = latestMediator
        // The mediator's GetInfo wins over latestGetInfo. The overload with a mediator stores both
        // before calling here; direct callers get whatever the last setLatestSendEventInfo call
        // left.
        val getInfo = mediator?.mGetInfo ?: latestGetInfo
        if (getInfo != null) {
            getInfo.adInfo?.let { adInfo ->
                try {
                    val event = adInfo.adInfoEventMap?.get(AdInfoEvent.EventType.INFO.key)
                    if (event != null) {
                        // Unlike sendInfo, no event-level check is applied; isValid equal to 1, or
                        // forced sending, decides alone.
                        if (event.isValid == 1 || getInfo.isForceSendEvent) {
                            val extInfo = JSONObject().apply {
                                put("information_type", "application_log")
                                put("information", log)
                            }

                            // sdk_event_info追加
                            val bannerKind : Int? =
                                adInfo.bannerKind ?: getInfo.adType
                            // No load ID or lookup ID is sent for this log. A positive sdkTimeMs
                            // becomes sdk_time; otherwise createCommonInfo uses the current time.
                            val commonInfo = createCommonInfo(
                                appId = getInfo.appId,
                                alternate = adInfo.alternate,
                                sessionId = getInfo.sessionId,
                                loadId = null,
                                lookupId = null,
                                serverTime = adInfo.serverTime,
                                adType = bannerKind,
                                eventType = event.type,
                                userAgent = getInfo.mUserAgent,
                                trackingIdInfo = getInfo.trackingIdInfo,
                                sdkTimeMs = sdkTimeMs,
                                enableNetworkMonitoring = getInfo.enableNetworkMonitoring
                            )

                            // Init time in milliseconds divided by 1000 gives whole seconds, for
                            // example 12,345,678 becomes 12,345.
                            initTimes[getInfo.appId]?.apply {
                                val timeMSec = this / 1000L
                                extInfo.put("adf_instance_create_time", timeMSec)
                            }

                            // event_info追加
                            createEventInfo(
                                parent = commonInfo,
                                eventType = event.type,
                                extInfo = extInfo,
                                getInfo = getInfo
                            )


                            if (commonInfo != null) {
                                isSuccess = true

                                // 送信
                                eventTracker.sendEvent(
                                    event.url,
                                    commonInfo,
                                    getInfo.appId,
                                    adInfo.eventBodyCompression
                                )

                                AdfurikunEventNotification.notify(
                                    getInfo.appId, event.type, commonInfo.toString())
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Any exception while building or sending is caught here, so the method
                    // returns its current isSuccess value instead of throwing.
                    LogUtil.e("adfurikun", "")
                }
            }
        }

        // No ad info yet: keep the log as a discarded event
        try{
            // Re-reads the context instead of reusing the branch above, so a known GetInfo that
            // has no adInfo also leads here. The kept string holds the app ID (empty when null),
            // the current time in milliseconds and the log array.
            val adInfo = latestMediator?.mGetInfo?.adInfo ?: latestGetInfo?.adInfo
            if (adInfo == null) {
                val temporaryLog = JSONObject().apply {
                    put("id", appId ?: "")
                    put("sdk_time_ms", System.currentTimeMillis())
                    put("application_log", log)
                }.toString()

                // The tracker keeps this string until sendDiscardedEvent runs, which happens once
                // a GetInfo is known. Exceptions in this block are ignored.
                eventTracker.addDiscardedEvent(temporaryLog)
            }
        } catch (e: Exception) {}

       return isSuccess
    }

    fun sendInfo(
        getInfo: GetInfo?,
        infoType: String,
        infoArray: JSONArray,
        adNetworkKey: String? = null
    ) {
        // Nothing is built unless the INFO event is enabled and Util.isSendEventLevel allows
        // infoType at adInfo.eventLevel, or sending is forced. A missing GetInfo, adInfo or INFO
        // event returns quietly.
        if (getInfo != null) {
            getInfo.adInfo?.let { adInfo ->
                try {
                    val event = adInfo.adInfoEventMap?.get(AdInfoEvent.EventType.INFO.key)
                    if (event != null) {
                        if (
                            (event.isValid == 1 && Util.isSendEventLevel(infoType, adInfo.eventLevel))
                            || getInfo.isForceSendEvent
                        ) {
                            val extInfo = JSONObject()
                            // adnetwork_key is written only for a non-blank key, so info events
                            // without a network stay free of it.
                            if (!adNetworkKey.isNullOrBlank()) {
                                extInfo.put("adnetwork_key", adNetworkKey)
                            }

                            extInfo.put("information_type", infoType)
                            // Appends low_memory, total_memory and avail_memory to the caller's
                            // own array, so the array is changed after this call. information is
                            // left out only when the array is still empty, which happens when no
                            // ActivityManager is available.
                            addMemoryInfo(infoArray)
                            if (infoArray.length() > 0) {
                                extInfo.put("information", infoArray)
                            }

                            // sdk_event_info追加
                            val bannerKind : Int? =
                                adInfo.bannerKind ?: getInfo.adType
                            // Info events carry no load ID or lookup ID, and their sdk_time is the
                            // moment of sending.
                            val commonInfo = createCommonInfo(
                                appId = getInfo.appId,
                                alternate = adInfo.alternate,
                                sessionId = getInfo.sessionId,
                                loadId = null,
                                lookupId = null,
                                serverTime = adInfo.serverTime,
                                adType = bannerKind,
                                eventType = event.type,
                                userAgent = getInfo.mUserAgent,
                                trackingIdInfo = getInfo.trackingIdInfo,
                                enableNetworkMonitoring = getInfo.enableNetworkMonitoring
                            )

                            initTimes[getInfo.appId]?.apply {
                                val timeMSec = this / 1000L
                                extInfo.put("adf_instance_create_time", timeMSec)
                            }

                            // event_info追加
                            createEventInfo(
                                parent = commonInfo,
                                eventType = event.type,
                                extInfo = extInfo,
                                getInfo = getInfo
                            )

                            // 送信
                            commonInfo?.run {
                                // Kept as the most recent event before it is handed to the
                                // tracker.
                                lastEvent = commonInfo

                                eventTracker.sendEvent(
                                    event.url,
                                    commonInfo,
                                    getInfo.appId,
                                    adInfo.eventBodyCompression
                                )

                                // Listeners receive the same serialized envelope that the tracker
                                // sends.
                                AdfurikunEventNotification.notify(
                                    getInfo.appId, event.type, this.toString())
                            }
                        }
                    }
                } catch (e: Exception) {
                    LogUtil.e("adfurikun", "")
                }
            }
        }
    }

    /**
     * Lists the keys in adInfoDetailArray order and keeps duplicates; an empty detail array gives
     * [].
     */
    private fun getAdNetworkKeys(adInfo: AdInfo): JSONArray {
        val adInfoDetailArray = adInfo.adInfoDetailArray
        val adNetworkKeys = JSONArray()
        if (adInfoDetailArray.size > 0) {
            for (adInfoDetail in adInfoDetailArray) {
                adNetworkKeys.put(adInfoDetail.adNetworkKey)
            }
        }

        return adNetworkKeys
    }

    /**
     * Does nothing for a null or empty map or a null parent. Otherwise {"a":"1","b":"2"} becomes
     * custom_params [{"key":"a","value":"1"},{"key":"b","value":"2"}] in the map's iteration
     * order.
     */
    private fun addCustomParams(
        parentObj: JSONObject?,
        customParams: Map<String, String>?
    ) {
        if (!customParams.isNullOrEmpty()) {
            val paramArray = JSONArray()
            for ((k, v) in customParams) {
                val keyValueObject = JSONObject().apply {
                    put("key", k)
                    put("value", v)
                }
                paramArray.put(keyValueObject)
            }

            parentObj?.apply {
                put("custom_params", paramArray)
            }
        }
    }

    /**
     * Create device info
     * @param userAgent user agent
     * @return <code>JSONObject</code> composition JSON value.
     */
    private fun createDeviceInfo(userAgent: String?): JSONObject {
        // Returns an empty object when AdfurikunSdk has no device info. Screen size falls back to
        // 0 by 0, and dnt is 1 exactly when limit ad tracking is on.
        val deviceInfo = JSONObject().apply {
            AdfurikunSdk.getDeviceInfo()?.let {
                put("devicetype", it.deviceType)
                put("w", it.screenSize?.widthPixels ?: 0)
                put("h", it.screenSize?.heightPixels ?: 0)
                put("ifa", AdfurikunSdk.getAdvertisingIdByLimitAdTracking())
                put("osv", GlossomAdsDevice.getOsVersion())
                put("connectiontype", it.connectionType)
                put("os", GlossomAdsDevice.getOsName())
                put("geo", JSONObject().apply {
                    put("country", it.country)
                })
                put("language", it.language)
                put("make", GlossomAdsDevice.getMakerName())
                put("ua", userAgent)
                put("dnt", if (AdfurikunSdk.getLimitAdTracking()) 1 else 0)
                put("model", GlossomAdsDevice.getModelName())
                put("carrier", it.carrier)
                put("adf_tracking_id", FileUtil.getAdfTrackingId())
                put("disk_space", it.diskspace)
            }
        }

        return deviceInfo
    }

    /**
     * Index 0 holds worker keys with no playable entry of the same key, and index 1 holds the
     * playable keys. For example, workers A, B and C with playable [B] give prepare [A, C] and
     * ready [B]. If an exception occurs both slots stay null.
     */
    private fun getQueueArrays(mediator: BaseMediatorCommon): Array<JSONArray?> {
        val workerList = mediator.mWorkerList
        val playableList = mediator.mPlayableList

        val queueArrays = arrayOfNulls<JSONArray>(2)
        try {
            val prepareQueue = JSONArray()
            val readyQueue = JSONArray()
            workerList?.forEach { worker ->
                val key = worker.adNetworkKey
                // A null playable list counts as nothing ready, so every worker key goes into the
                // prepare queue.
                val hasReady = playableList?.any { key == it.adNetworkKey } ?: false
                if (!hasReady) {
                    prepareQueue.put(key)
                }
            }

            playableList?.forEach { readyQueue.put(it.adNetworkKey) }

            queueArrays[0] = prepareQueue
            queueArrays[1] = readyQueue
        } catch (ignored: Exception) {}

        return queueArrays
    }

    /**
     * ver is a literal in this code. The plugin object is added only when the platform type is
     * non-null and non-blank.
     */
    private fun createSdkInfo(): JSONObject {
        return JSONObject().apply {
            put("ver", "4.2.0")

            AdfurikunSdk.getPlatformType()?.let {
                if (it.isNotBlank()) {
                    put("plugin", JSONObject().apply {
                        put("type", it)
                        put("version", AdfurikunSdk.getPlatformVersion())
                    })
                }
            }
        }
    }

    /**
     * Build event object
     */
    private fun buildEventObject(
        mediator: BaseMediatorCommon?,
        key: String?,
        retryCount: Int,
        tryTime: Long,
        nofillFrom: Long,
        error: EventErrorInfo?,
        type: AdInfoEvent.EventType,
        isRewarded: Boolean?,
        appId: String?,
        adInfo: AdInfo,
        infoArray: JSONArray
    ): JSONObject {
        // Assembles the ext object for sendEventInternal in two stages. The event type chooses the
        // detail and timing fields. Then shared context goes into infoArray, which becomes
        // ext.information: current activity, lifecycle state, pause and resume history, memory,
        // and for APP_INIT configuration flags. This mutates the caller's infoArray and empties
        // the pause and resume lists.
        val extInfo = JSONObject()
        when (type) {
            // Deltas are seconds as doubles: init at 1,000 ms and the GetInfo request at 3,500 ms
            // give init_to_req_getinfo 2.5. Each delta is written twice, once into time_info as a
            // map and once into time_information as a key/value entry. A missing endpoint skips
            // only that delta.
            AdInfoEvent.EventType.APP_INIT -> {
                extInfo.put("adnetwork_keys", getAdNetworkKeys(adInfo))

                // タイム情報追加
                val timeInfo = JSONObject()
                val timeInfoArray = JSONArray()
                initTimes[appId]?.let { initTime ->
                    requestGetInfoTimes[appId]?.let {
                        val time = (it - initTime) / 1000.0
                        timeInfo.put("init_to_req_getinfo", time)
                        addTimeEntry(timeInfoArray, "init_to_req_getinfo", time)
                    }
                }

                initTimes[appId]?.let { initTime ->
                    responseGetInfoTimes[appId]?.let {
                        val time = (it - initTime) / 1000.0
                        timeInfo.put("init_to_res_getinfo", time)
                        addTimeEntry(timeInfoArray, "init_to_res_getinfo", time)
                    }
                }

                requestGetInfoTimes[appId]?.let { requestTime ->
                    responseGetInfoTimes[appId]?.let {
                        val time = (it - requestTime) / 1000.0
                        timeInfo.put("req_getinfo_to_res_getinfo", time)
                        addTimeEntry(timeInfoArray, "req_getinfo_to_res_getinfo", time)
                    }
                }
                extInfo.put("time_info", timeInfo)
                extInfo.put("time_information", timeInfoArray)
            }
            AdInfoEvent.EventType.AD_FILL,
            AdInfoEvent.EventType.AD_NOFILL,
            AdInfoEvent.EventType.AD_LOAD_FAIL,
            AdInfoEvent.EventType.AD_CLICK,
            AdInfoEvent.EventType.VIDEO_IMPRESSION,
            AdInfoEvent.EventType.VIDEO_FINISH,
            AdInfoEvent.EventType.VIDEO_CLOSE,
            AdInfoEvent.EventType.ERROR,
            AdInfoEvent.EventType.REWARDED,
            AdInfoEvent.EventType.SEVERE -> {
                // Of the types in this branch, only AD_FILL, AD_NOFILL and SEVERE skip the detail
                // and timing fields. addAdDetails must run before addEventTimes, because it stamps
                // the start time that getEventTimeMillis then reads as the moment of the current
                // event.
                if (type == AdInfoEvent.EventType.VIDEO_IMPRESSION || type == AdInfoEvent.EventType.VIDEO_FINISH || type == AdInfoEvent.EventType.VIDEO_CLOSE || type == AdInfoEvent.EventType.ERROR || type == AdInfoEvent.EventType.AD_LOAD_FAIL  || type == AdInfoEvent.EventType.AD_CLICK || type == AdInfoEvent.EventType.REWARDED) {
                    addAdDetails(extInfo, adInfo, key, type)
                    addEventTimes(extInfo, adInfo, key, type, error)
                }

                // addEventTimes returns early for AD_LOAD_FAIL, so its timing comes only from this
                // call.
                if (type == AdInfoEvent.EventType.AD_LOAD_FAIL) {
                    addLoadFailTimes(extInfo, adInfo, key)
                }

                // Queue snapshots are added for every type in this branch whenever a mediator is
                // given; sdk_version only for VIDEO_IMPRESSION.
                mediator?.run {
                    if (type == AdInfoEvent.EventType.VIDEO_IMPRESSION) {
                        addSdkVersion(extInfo, key, mediator)
                    }
                    val array = getQueueArrays(mediator)
                    extInfo.put("prepare_queue", array[0])
                    extInfo.put("ready_queue", array[1])
                }

                when (type) {
                    AdInfoEvent.EventType.AD_NOFILL -> {
                        // The caller's value is sent as given; sendAdNoFill is the only caller
                        // that passes one other than 0.
                        extInfo.put("nofill_from", nofillFrom)
                    }
                    AdInfoEvent.EventType.ERROR,
                    AdInfoEvent.EventType.AD_LOAD_FAIL,
                    AdInfoEvent.EventType.SEVERE -> {
                        error?.let {
                            // Negative codes are left out, while 0 and above are sent, so a code
                            // of 0 still appears.
                            if (it.errorCode > -1) {
                                extInfo.put("error_code", it.errorCode)
                            }

                            // SEVERE events carry an error code and message but never an error
                            // type.
                            if (type != AdInfoEvent.EventType.SEVERE) {
                                extInfo.put("error_type", it.errorType)
                            }

                            var errorMsg = it.convertErrorMessage()
                            // On AD_LOAD_FAIL a null or blank message becomes "NO_AD". Other types
                            // send the message as is, and a null value removes the key.
                            if (type == AdInfoEvent.EventType.AD_LOAD_FAIL && (errorMsg == null || errorMsg.isBlank())) {
                                errorMsg = "NO_AD"
                            }

                            extInfo.put("error_message", errorMsg)
                        }
                    }
                    AdInfoEvent.EventType.REWARDED -> {
                        // Sent as the string "true" or "false"; a null isRewarded leaves result
                        // out.
                        isRewarded?.run {
                            extInfo.put("result", this.toString())
                        }
                    }
                    else -> {}
                }
            }
            // retry_count appears only when positive, while try_time is always written, including
            // 0.
            AdInfoEvent.EventType.AD_READY -> {
                addAdDetails(extInfo, adInfo, key, type)

                if (retryCount > 0) {
                    extInfo.put("retry_count", retryCount)
                }
                extInfo.put("try_time", tryTime)

                addEventTimes(extInfo, adInfo, key, type, null)
            }
            AdInfoEvent.EventType.AD_LOOKUP -> {
                addAdDetails(extInfo, adInfo, key, type)
                addEventTimes(extInfo, adInfo, key, type, null)
            }
            AdInfoEvent.EventType.AD_LOAD -> {
                // Overwrites the app's load time with now before computing deltas, so init_to_load
                // and the other two deltas end at this event. setLoadTime records the same map
                // from outside event building.
                loadTimes[appId] = System.currentTimeMillis()
                extInfo.put("adnetwork_keys", getAdNetworkKeys(adInfo))

                // タイム情報追加
                val timeInfo = JSONObject()
                val timeInfoArray = JSONArray()
                initTimes[appId]?.let { initTime ->
                    loadTimes[appId]?.let {
                        val time = (it - initTime) / 1000.0
                        timeInfo.put("init_to_load", time)
                        addTimeEntry(timeInfoArray, "init_to_load", time)
                    }
                }

                requestGetInfoTimes[appId]?.let { requestTime ->
                    loadTimes[appId]?.let {
                        val time = (it - requestTime) / 1000.0
                        timeInfo.put("req_getinfo_to_load", time)
                        addTimeEntry(timeInfoArray, "req_getinfo_to_load", time)
                    }
                }

                responseGetInfoTimes[appId]?.let { requestTime ->
                    loadTimes[appId]?.let {
                        val time = (it - requestTime) / 1000.0
                        timeInfo.put("res_getinfo_to_load", time)
                        addTimeEntry(timeInfoArray, "res_getinfo_to_load", time)
                    }
                }
                extInfo.put("time_info", timeInfo)
                extInfo.put("time_information", timeInfoArray)
            }
            // CRASH adds no type-specific fields here; sendCrashLog builds its own body without
            // this method.
            AdInfoEvent.EventType.CRASH -> {}
            AdInfoEvent.EventType.RENDER -> {
                addAdDetails(extInfo, adInfo, key, type)
                addRenderTimes(extInfo, adInfo, key, type)
            }
            else -> LogUtil.e(
                "adfurikun",
                "AdfurikunEventTracker - eventType unknown")
        }

        // Class name of the current activity. With no activity the value is null, and org.json
        // then drops the value key, leaving only {"key":"current_activity"}.
        val currentActivity = JSONObject().put("key", "current_activity")
        infoArray.put(currentActivity.put("value", AdfurikunSdk.getCurrentActivity()?.javaClass?.name))

        lifecycleStates[appId]?.let { value ->
            infoArray.put(JSONObject().put("key", "lifecycle_state").put("value", value))
        }

        // is_rewarded is added only on VIDEO_CLOSE and only when the caller passed a non-null
        // flag.
        isRewarded?.let { rewarded ->
            if (AdInfoEvent.EventType.VIDEO_CLOSE == type) {
                infoArray.put(
                    JSONObject().put("key", "is_rewarded").put("value", rewarded.toString()))
            }
        }

        if (pauseTimes.size > 0) {
            // The list's toString, such as "[100, 200]", is cut to its first 300 characters, so a
            // long history arrives truncated at that length.
            val times = pauseTimes.toString().take(300)
            infoArray.put(
                JSONObject()
                    .put("key", "pause_time")
                    .put("value", times)
            )
        }

        if (resumeTimes.size > 0) {
            val times = resumeTimes.toString().take(300)
            infoArray.put(
                JSONObject().put("key", "resume_time")
                    .put("value", times)
            )
        }

        if (pauseToResumeTimes.size > 0) {
            val times = pauseToResumeTimes.toString().take(300)
            infoArray.put(
                JSONObject().put("key", "pause_to_resume_time")
                    .put("value", times)
            )
        }

        // Emptied after every event this method builds, including events whose lists were already
        // empty. sendInfo and the other direct paths neither report nor clear them.
        pauseTimes.clear()
        resumeTimes.clear()
        pauseToResumeTimes.clear()

        // The entries below are added only for APP_INIT, on top of the context every event gets.
        if (AdInfoEvent.EventType.APP_INIT == type) {
            infoArray.put(JSONObject().put("key", "load_mode").put("value", adInfo.loadMode.toString()))
            infoArray.put(JSONObject().put("key", "delivery_weight_mode").put("value", adInfo.deliveryWeightMode.value.toString()))

            // Each consent or child-directed flag is reported only when it has been set; null
            // means it is left out rather than sent as false.
            AdfurikunMovieOptions.hasUserConsent?.let { consent ->
                infoArray.put(JSONObject().put("key", "GDPR").put("value", consent.toString()))
            }

            AdfurikunMovieOptions.isChildDirected?.let { coppa ->
                infoArray.put(JSONObject().put("key", "COPPA").put("value", coppa.toString()))
            }

            AdfurikunMovieOptions.isGoogleFamiliesPolicy?.let { familyPolicy ->
                infoArray.put(JSONObject().put("key", "google_family_policy").put("value", familyPolicy.toString()))
            }

            AdfurikunMovieOptions.isApplicationForChild?.let { applicationChildPolicy ->
                infoArray.put(JSONObject().put("key", "application_support_for_child")
                    .put("value", applicationChildPolicy.toString()))
            }

            if (AdfurikunSdk.isAdNetworkTestMode()) {
                infoArray.put(JSONObject().put("key", "test_mode").put("value", "true"))
            }

            // Last fullscreen play status for the app, with each Date turned into Unix seconds
            // (12,345,678 ms gives "12345"). The stored status is cleared once read, so each one
            // is reported on a single APP_INIT only.
            FileUtil.getFullscreenAdTimeInfo(appId)?.let { info->
                infoArray.put(JSONObject().put("key", "last_played_adnetwork_key").put("value", info.adnetworkKey))
                info.playStartTime?.let {
                    val timestamp = (it.time / 1000).toString()
                    infoArray.put(JSONObject().put("key", "last_impression_time").put("value", timestamp))
                }

                info.finishTime?.let {
                    val timestamp = (it.time / 1000).toString()
                    infoArray.put(JSONObject().put("key", "last_finish_time").put("value", timestamp))
                }

                info.closeTime?.let {
                    val timestamp = (it.time / 1000).toString()
                    infoArray.put(JSONObject().put("key", "last_close_time").put("value", timestamp))
                }

                info.playFailTime?.let {
                    val timestamp = (it.time / 1000).toString()
                    infoArray.put(JSONObject().put("key", "last_play_error_time").put("value", timestamp))
                }

                FileUtil.clearFullscreenAdStatusTime(appId)
            }

            mediator?.mGetInfo?.let { getInfo ->
                // use info api
                if (12 == getInfo.adType) {
                    val useInfoApi = adInfo.useInfoApi
                    infoArray.put(JSONObject().put("key", "use_info_api")
                        .put("value", (if (useInfoApi == 1) "true" else "false")))

                    if (useInfoApi == 1 && getInfo.methodGetInfo == "network_getinfo" &&
                        getInfo.useInfoApiReason.isNotBlank()) {

                        infoArray.put(JSONObject().put("key", "reason").put("value", getInfo.useInfoApiReason))
                        // The fallback time is formatted with the default locale and the device
                        // time zone as yyyy-MM-dd HH:mm:ss.
                        if (getInfo.useInfoApiReason == "fallback") {
                            val dateYMDHms = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                            infoArray.put(JSONObject().put("key", "fallback_date")
                                .put("value", dateYMDHms.format(Date(FileUtil.getInfoApiFallbackTime(getInfo.appId)))))
                        }
                    }
                }
            }

            // Adds a version entry and a weight entry for every configured network, duplicates
            // included.
            adInfo.adInfoDetailArray.forEach {
                addAdapterVersion(infoArray, it)
            }
        }

        // Memory is added on every event, after all other context, so its three entries always
        // come last in information.
        addMemoryInfo(infoArray)

        if (infoArray.length() > 0) {
            extInfo.put("information", infoArray)
        }

        // Seconds since the epoch at SDK init for this app, or absent when setInitTime was never
        // called for it.
        initTimes[appId]?.apply {
            val sdkTimeMs = this / 1000L
            extInfo.put("adf_instance_create_time", sdkTimeMs)
        }

        return extInfo
    }

    private fun sendEventInternal(
        mediator: BaseMediatorCommon?,
        getInfo: GetInfo?,
        key: String?,
        lookupId: String?,
        retryCount: Int,
        tryTime: Long,
        nofillFrom: Long,
        error: EventErrorInfo?,
        customParams: Map<String, String>?,
        type: AdInfoEvent.EventType,
        isRewarded: Boolean?,
        infoArray: JSONArray
    ): Boolean {
        // Shared path for all typed events. Returns true only when the envelope is built and
        // handed to the tracker. A missing GetInfo, adInfo or event config, a failed gate, or an
        // exception returns false.
        var isSuccess = false

        // Stores the caller's context even when nothing is sent, so later sendApplicationLog and
        // sendRetryInfo calls use it.
        setLatestSendEventInfo(mediator, getInfo)

        // The mediator's GetInfo is preferred over the getInfo argument when both are given.
        val mGetInfo = mediator?.mGetInfo ?: getInfo
        if (mGetInfo != null) {
            mGetInfo.adInfo?.let { adInfo ->
                try {
                    // The event config is looked up by the type's key; a type with no entry sends
                    // nothing and returns false.
                    val event = adInfo.adInfoEventMap?.get(type.key)
                    if (event != null) {
                        // Only ERROR events feed their error type into Util.isSendEventLevel;
                        // every other type is checked with an empty string. A null errorType on an
                        // ERROR also becomes empty.
                        val errorType = if (type == AdInfoEvent.EventType.ERROR && error != null) {
                            error.errorType ?: ""
                        } else {
                            ""
                        }

                        // Either the configured event is enabled and its level allows it, or
                        // forced sending overrides both checks.
                        if ((event.isValid == 1 && Util.isSendEventLevel(errorType, adInfo.eventLevel))
                            || mGetInfo.isForceSendEvent) {
                            val extInfo = buildEventObject(
                                mediator = mediator,
                                key = key,
                                retryCount = retryCount,
                                tryTime = tryTime,
                                nofillFrom = nofillFrom,
                                error = error,
                                type = type,
                                isRewarded = isRewarded,
                                appId = mGetInfo.appId,
                                adInfo = adInfo,
                                infoArray = infoArray
                            )

                            // sdk_event_info追加
                            val bannerKind : Int? =
                                adInfo.bannerKind ?: mGetInfo.adType

                            // enable_network_monitoring carries the GetInfo value only on
                            // APP_INIT; every other event reports 0.
                            val enableNetworkMonitoring =
                                if (AdInfoEvent.EventType.APP_INIT == type) {
                                    mGetInfo.enableNetworkMonitoring
                                } else {
                                    0
                                }

                            // load_id is written only for the load, lookup, ready, fail, error,
                            // render and play types listed in createCommonInfo, even though it is
                            // always passed here.
                            val commonInfo = createCommonInfo(
                                appId = mGetInfo.appId,
                                alternate = adInfo.alternate,
                                sessionId = mGetInfo.sessionId,
                                loadId = mGetInfo.loadId,
                                lookupId = lookupId,
                                serverTime = adInfo.serverTime,
                                adType = bannerKind,
                                eventType = event.type,
                                userAgent = mGetInfo.mUserAgent,
                                trackingIdInfo = mGetInfo.trackingIdInfo,
                                enableNetworkMonitoring = enableNetworkMonitoring
                            )

                            // event_info追加
                            createEventInfo(
                                parent = commonInfo,
                                eventType = event.type,
                                extInfo = extInfo,
                                getInfo = mGetInfo
                            )

                            // Custom params go on the envelope itself, next to event, not inside
                            // ext.
                            addCustomParams(
                                parentObj = commonInfo,
                                customParams = customParams
                            )

                            // 送信
                            commonInfo?.apply {
                                if (!isSuccess) {
                                    isSuccess = true
                                }
                                // Kept as the most recent event before sending.
                                lastEvent = this

                                eventTracker.sendEvent(
                                    event.url,
                                    commonInfo,
                                    mGetInfo.appId,
                                    adInfo.eventBodyCompression
                                )

                                // Listeners receive the same serialized envelope that the tracker
                                // sends.
                                AdfurikunEventNotification.notify(
                                    mGetInfo.appId,
                                    event.type,
                                    this.toString()
                                )
                            }
                        }
                    }
                } catch (e: Exception) {
                    LogUtil.e("adfurikun", "")
                }
            }
        }

        return isSuccess
    }

    /**
     * Writes "<key>_version" and "<key>_weight" entries for one configured network. Each branch
     * asks Util.isExistLibrary about a class before touching that network's SDK, so an absent SDK
     * reports "unknown". Any exception stops the method, which may leave only the version entry.
     */
    private fun addAdapterVersion(
        information: JSONArray,
        detail: AdInfoDetail,
    ) {
        try {
            val key = detail.adNetworkKey

            val v =
                when (key) {
                    // AppLovin
                    "6000",
                    "6011", "6012", "6013", "6014", "6015",
                    "6210", "6211", "6212", "6213"
                    -> {
                        if (Util.isExistLibrary("com.applovin.sdk.AppLovinSdk")) {
                            AppLovinSdk.VERSION
                        } else {
                            "unknown"
                        }
                    }

                    // Unity
                    "6001",
                    "6030", "6031", "6032", "6033", "6034", "6035", "6036", "6037", "6038"
                    -> {
                        if (Util.isExistLibrary("com.unity3d.ads.UnityAds")) {
                            UnityAds.getVersion()
                        } else {
                            "unknown"
                        }
                    }

                    // maio
                    "6004",
                    "6100", "6101", "6102", "6103", "6104"
                    -> {
                        if (Util.isExistLibrary("jp.maio.sdk.android.v2.rewarded.Rewarded")) {
                            Version.getInstance().toString()
                        } else {
                            "unknown"
                        }
                    }

                    // AMoAd
                    "6010" -> {
                        // When the class exists, this branch reports a version string fixed in
                        // this code rather than one read from the library.
                        if (Util.isExistLibrary("com.amoad.AMoAdInterstitialVideo")) {
                            "5.2.30"
                        } else {
                            "unknown"
                        }
                    }

                    // Mintegral
                    "6120", "6121", "6122", "6123", "6124", "6125", "6126", "6127", "6128", "6129"
                    -> {
                        // Same as the branch above: a fixed string is reported once the class is
                        // found.
                        if (Util.isExistLibrary("com.mbridge.msdk.MBridgeSDK")) {
                            "MAL_16.9.71"
                        } else {
                            "unknown"
                        }
                    }

                    // Pangle
                    "6017",
                    "6090", "6091", "6092", "6093", "6094", "6095", "6096", "6097", "6098"
                    -> {
                        if (Util.isExistLibrary("com.bytedance.sdk.openadsdk.api.init.PAGSdk")) {
                            // A null version from this SDK becomes an empty string, which the
                            // check below then turns into "unknown".
                            PAGSdk.getSDKVersion() ?: ""
                        } else {
                            "unknown"
                        }
                    }

                    // Five
                    "6008", "6018",
                    "6070", "6071", "6072", "6073", "6074"
                    -> {
                        if (Util.isExistLibrary("com.five_corp.ad.FiveAd")) {
                            FiveAd.getSdkVersion().toString()
                        } else {
                            "unknown"
                        }
                    }

                    // InMobi
                    "6190", "6191", "6192", "6193", "6194", "6195", "6196", "6197", "6198", "6199"
                    -> {
                        if (Util.isExistLibrary("com.inmobi.sdk.InMobiSdk")) {
                            InMobiSdk.getVersion()
                        } else {
                            "unknown"
                        }
                    }

                    // Fyber
                    "6140", "6141", "6142", "6143", "6144", "6145", "6146", "6147", "6148", "6149"
                    -> {
                        if (Util.isExistLibrary("com.fyber.inneractive.sdk.external.InneractiveAdManager")) {
                            InneractiveAdManager.getVersion()
                        } else {
                            "unknown"
                        }
                    }

                    // IronSource
                    "6110", "6111", "6112", "6113", "6114", "6115", "6116", "6117", "6118", "6119"
                    -> {
                        if (Util.isExistLibrary("com.ironsource.mediationsdk.IronSource")) {
                            IronSourceUtils.getSDKVersion()
                        } else {
                            "unknown"
                        }
                    }

                    else -> {
                        "unknown"
                    }
            }

            // An empty version string from any branch is sent as "unknown" as well.
            val value =
                if (v.isEmpty()) {
                    "unknown"
                } else {
                    v
                }

            // For example key "6000" produces the entry {"key":"6000_version","value":...}.
            information.put(JSONObject().put("key", "${key}_version").put("value", value))

            // weight
            var weightValue = 0
            // Weight is looked up by the country code from Util.getCountryCodeFromRegion. A
            // missing map, region or value gives "0", and a region mapped to 30 gives "30".
            detail.weight?.let { weight ->
                val region = Util.getCountryCodeFromRegion()
                if (weight.containsKey(region)) {
                    weightValue = weight[region] ?: 0
                }
            }
            information.put(JSONObject().put("key", "${key}_weight").put("value", "$weightValue"))

        } catch(e: Exception) {}
    }

    /**
     * Works only when exactly one detail has the key. Every delta ends at getEventTimeMillis for
     * AD_LOAD_FAIL, which falls through to the current time, so each value is seconds from the
     * reference point to now.
     */
    private fun addLoadFailTimes(
        extInfo: JSONObject,
        adInfo: AdInfo?,
        key: String?
    ) {
        adInfo?.adInfoDetailArray?.let { adInfoDetailArray ->
            adInfoDetailArray.singleOrNull { it.adNetworkKey == key }?.let { detail ->
                // タイム情報追加
                val timeInfo = JSONObject()
                val timeInfoArray = JSONArray()
                initTimes[detail.appId]?.let { initTime ->
                    val time =
                        (getEventTimeMillis(AdInfoEvent.EventType.AD_LOAD_FAIL, detail) - initTime) / 1000.0
                    timeInfo.put("init_to_loadfail", time)
                    addTimeEntry(timeInfoArray, "init_to_loadfail", time)
                }

                requestGetInfoTimes[detail.appId]?.let { requestTime ->
                    val time =
                        (getEventTimeMillis(AdInfoEvent.EventType.AD_LOAD_FAIL, detail) - requestTime) / 1000.0
                    timeInfo.put("req_getinfo_to_loadfail", time)
                    addTimeEntry(timeInfoArray, "req_getinfo_to_loadfail", time)
                }

                responseGetInfoTimes[detail.appId]?.let { requestTime ->
                    val time =
                        (getEventTimeMillis(AdInfoEvent.EventType.AD_LOAD_FAIL, detail) - requestTime) / 1000.0
                    timeInfo.put("res_getinfo_to_loadfail", time)
                    addTimeEntry(timeInfoArray, "res_getinfo_to_loadfail", time)
                }

                loadTimes[detail.appId]?.let { loadTime ->
                    val time =
                        (getEventTimeMillis(AdInfoEvent.EventType.AD_LOAD_FAIL, detail) - loadTime) / 1000.0
                    timeInfo.put("load_to_loadfail", time)
                    addTimeEntry(timeInfoArray, "load_to_loadfail", time)
                }

                // startLookupTime is a plain value, so this delta is always written, unlike the
                // map-based ones above.
                detail.startLookupTime.let { lookupTime ->
                    val time =
                        (getEventTimeMillis(AdInfoEvent.EventType.AD_LOAD_FAIL, detail) - lookupTime) / 1000.0
                    timeInfo.put("lookup_to_loadfail", time)
                    addTimeEntry(timeInfoArray, "lookup_to_loadfail", time)
                }

                extInfo.put("time_info", timeInfo)
                extInfo.put("time_information", timeInfoArray)
            }
        }
    }

    /**
     * Gives the moment an event happened. The listed types use recorded per-app or per-detail
     * times, and any other type uses the current time. A recorded value of 0, meaning never set,
     * also falls back to the current time.
     */
    private fun getEventTimeMillis(eventType: AdInfoEvent.EventType, adInfoDetail: AdInfoDetail): Long {
        val timeMillis =  when (eventType) {
            AdInfoEvent.EventType.APP_INIT -> {
                responseGetInfoTimes[adInfoDetail.appId] ?: 0L
            }
            AdInfoEvent.EventType.AD_LOAD -> {
                loadTimes[adInfoDetail.appId] ?: 0L
            }
            AdInfoEvent.EventType.AD_LOOKUP -> {
                adInfoDetail.startLookupTime
            }
            AdInfoEvent.EventType.AD_READY -> {
                adInfoDetail.startReadyTime
            }
            AdInfoEvent.EventType.VIDEO_IMPRESSION -> {
                // Each VIDEO_IMPRESSION lookup copies startLookupTime into
                // impressionAfterLookupTime, which VIDEO_CLOSE uses for lookup_to_close. The close
                // is then measured from the lookup seen at impression time, even if a later lookup
                // changes startLookupTime.
                adInfoDetail.impressionAfterLookupTime = adInfoDetail.startLookupTime
                adInfoDetail.startImpressionTime
            }
            AdInfoEvent.EventType.VIDEO_FINISH -> {
                adInfoDetail.startFinishTime
            }
            AdInfoEvent.EventType.RENDER -> {
                adInfoDetail.startRenderTime
            }
            else -> {
                System.currentTimeMillis()
            }
        }

        // For example APP_INIT before any GetInfo response, or AD_READY on a detail never stamped,
        // gives the current time instead of 0.
        if (timeMillis == 0L) {
            return System.currentTimeMillis()
        }

        return timeMillis
    }

    /**
     * Nothing is added until an application context exists. Values are strings: lowMemory is
     * "true" or "false", and totalMem and availMem are byte counts from
     * ActivityManager.MemoryInfo.
     */
    private fun addMemoryInfo(infoArray: JSONArray) {
        try {
            if (null == activityManager) {
                AdfurikunSdk.getAppContext()?.run {
                    activityManager =
                        this.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
                }
            }
            activityManager?.run {
                val memoryInfo = ActivityManager.MemoryInfo()
                this.getMemoryInfo(memoryInfo)

                infoArray.put(JSONObject().put("key", "low_memory").put("value", memoryInfo.lowMemory.toString()))
                infoArray.put(JSONObject().put("key", "total_memory").put("value", memoryInfo.totalMem.toString()))
                infoArray.put(JSONObject().put("key", "avail_memory").put("value", memoryInfo.availMem.toString()))
            }
        } catch (e: Exception) {}
    }

    /**
     * Add time info to extInfo
     * @param extInfo
     * @param adInfo
     * @param key
     * @param type
     * @param error
     */
    private fun addEventTimes(
        extInfo: JSONObject,
        adInfo: AdInfo?,
        key: String?,
        type: AdInfoEvent.EventType,
        error: EventErrorInfo?
    ) {
        // These types and a null adInfo get no event timing here; AD_LOAD_FAIL is timed separately
        // by addLoadFailTimes.
        if (type == AdInfoEvent.EventType.REWARDED || type == AdInfoEvent.EventType.AD_CLICK || type == AdInfoEvent.EventType.AD_LOAD_FAIL || adInfo == null) {
            return
        }

        // singleOrNull skips timing when the key is missing or shared by more than one detail,
        // leaving no time fields at all.
        adInfo.adInfoDetailArray?.run {
            singleOrNull { it.adNetworkKey == key }?.let { detail ->
                // タイム情報追加
                val timeInfo = JSONObject()
                val timeInfoArray = JSONArray()

                // Errors report only ready_to_expirederror, and only for the "expired" type. Any
                // other error still writes empty time_info and time_information below.
                if (type == AdInfoEvent.EventType.ERROR) {
                    error?.let {
                        if ("expired" == it.errorType) {
                            detail.startReadyTime.let {
                                val time = (getEventTimeMillis(type, detail) - it) / 1000.0
                                timeInfo.put("ready_to_expirederror", time)
                                addTimeEntry(timeInfoArray, "ready_to_expirederror", time)
                            }
                        }
                    }
                } else {
                    initTimes[detail.appId]?.let { initTime ->
                        val key = when (type) {
                            AdInfoEvent.EventType.AD_LOOKUP -> "init_to_lookup"
                            AdInfoEvent.EventType.AD_READY -> "init_to_ready"
                            AdInfoEvent.EventType.VIDEO_IMPRESSION -> "init_to_impression"
                            AdInfoEvent.EventType.VIDEO_FINISH -> "init_to_finish"
                            else -> "init_to_close"
                        }
                        val time = (getEventTimeMillis(type, detail) - initTime) / 1000.0
                        timeInfo.put(key, time)
                        addTimeEntry(timeInfoArray, key, time)
                    }

                    requestGetInfoTimes[detail.appId]?.let { requestTime ->
                        val key =
                            when (type) {
                                AdInfoEvent.EventType.AD_LOOKUP -> "req_getinfo_to_lookup"
                                AdInfoEvent.EventType.AD_READY -> "req_getinfo_to_ready"
                                AdInfoEvent.EventType.VIDEO_IMPRESSION -> "req_getinfo_to_impression"
                                AdInfoEvent.EventType.VIDEO_FINISH -> "req_getinfo_to_finish"
                                else -> "req_getinfo_to_close"
                            }
                        val time = (getEventTimeMillis(type, detail) - requestTime) / 1000.0
                        timeInfo.put(key, time)
                        addTimeEntry(timeInfoArray, key, time)
                    }

                    responseGetInfoTimes[detail.appId]?.let { requestTime ->
                        val key =
                            when (type) {
                                AdInfoEvent.EventType.AD_LOOKUP -> "res_getinfo_to_lookup"
                                AdInfoEvent.EventType.AD_READY -> "res_getinfo_to_ready"
                                AdInfoEvent.EventType.VIDEO_IMPRESSION -> "res_getinfo_to_impression"
                                AdInfoEvent.EventType.VIDEO_FINISH -> "res_getinfo_to_finish"
                                else -> "res_getinfo_to_close"
                            }
                        val time = (getEventTimeMillis(type, detail) - requestTime) / 1000.0
                        timeInfo.put(key, time)
                        addTimeEntry(timeInfoArray, key, time)
                    }

                    // AD_LOOKUP gets no lookup delta because it is the lookup. VIDEO_CLOSE
                    // measures from impressionAfterLookupTime, and the others from
                    // startLookupTime.
                    if (type == AdInfoEvent.EventType.AD_READY ||
                        type == AdInfoEvent.EventType.VIDEO_IMPRESSION ||
                        type == AdInfoEvent.EventType.VIDEO_FINISH ||
                        type == AdInfoEvent.EventType.VIDEO_CLOSE
                        ) {
                        val key =
                            when (type) {
                                AdInfoEvent.EventType.AD_READY -> "lookup_to_ready"
                                AdInfoEvent.EventType.VIDEO_IMPRESSION -> "lookup_to_impression"
                                AdInfoEvent.EventType.VIDEO_FINISH -> "lookup_to_finish"
                                else -> "lookup_to_close"
                            }
                        val lookupTime = if (type == AdInfoEvent.EventType.VIDEO_CLOSE) {
                            detail.impressionAfterLookupTime
                        } else {
                            detail.startLookupTime
                        }
                        val time = (getEventTimeMillis(type, detail) - lookupTime) / 1000.0
                        timeInfo.put(key, time)
                        addTimeEntry(timeInfoArray, key, time)
                    }

                    loadTimes[detail.appId]?.let { loadTime ->
                        val key =
                            when (type) {
                                AdInfoEvent.EventType.AD_LOOKUP -> "load_to_lookup"
                                AdInfoEvent.EventType.AD_READY -> "load_to_ready"
                                AdInfoEvent.EventType.VIDEO_IMPRESSION -> "load_to_impression"
                                AdInfoEvent.EventType.VIDEO_FINISH -> "load_to_finish"
                                else -> "load_to_close"
                            }
                        val time = (getEventTimeMillis(type, detail) - loadTime) / 1000.0
                        timeInfo.put(key, time)
                        addTimeEntry(timeInfoArray, key, time)
                    }

                    // render_to_impression is skipped for bannerKind 12 and 14 and added only on
                    // VIDEO_IMPRESSION.
                    if (adInfo.bannerKind != 12 &&
                        adInfo.bannerKind != 14 &&
                        type == AdInfoEvent.EventType.VIDEO_IMPRESSION) {
                        detail.startRenderTime.let { renderTime ->
                            val time = (getEventTimeMillis(type, detail) - renderTime) / 1000.0
                            timeInfo.put("render_to_impression", time)
                            addTimeEntry(timeInfoArray, "render_to_impression", time)
                        }
                    }

                    if (type == AdInfoEvent.EventType.VIDEO_IMPRESSION ||
                        type == AdInfoEvent.EventType.VIDEO_FINISH ||
                        type == AdInfoEvent.EventType.VIDEO_CLOSE) {
                        val key =
                            when (type) {
                                AdInfoEvent.EventType.VIDEO_IMPRESSION -> "ready_to_impression"
                                AdInfoEvent.EventType.VIDEO_FINISH -> "ready_to_finish"
                                else -> "ready_to_close"
                            }

                        // For example a ready stamp at 10,000 ms and an impression at 14,250 ms
                        // give ready_to_impression 4.25.
                        detail.startReadyTime.let { readyTime ->
                            val time = (getEventTimeMillis(type, detail) - readyTime) / 1000.0
                            timeInfo.put(key, time)
                            addTimeEntry(timeInfoArray, key, time)
                        }
                    }

                    if (type == AdInfoEvent.EventType.VIDEO_FINISH ||
                        type == AdInfoEvent.EventType.VIDEO_CLOSE) {
                        val key =
                            when (type) {
                                AdInfoEvent.EventType.VIDEO_FINISH -> "impression_to_finish"
                                else -> "impression_to_close"
                            }

                        detail.startImpressionTime.let { impressionTime ->
                            val time = (getEventTimeMillis(type, detail) - impressionTime) / 1000.0
                            timeInfo.put(key, time)
                            addTimeEntry(timeInfoArray, key, time)
                        }
                    }

                    // finish_to_close ends at the current time, since VIDEO_CLOSE has no recorded
                    // start of its own.
                    if (type == AdInfoEvent.EventType.VIDEO_CLOSE) {
                        detail.startFinishTime.let { finishTime ->
                            val time = (getEventTimeMillis(type, detail) - finishTime) / 1000.0
                            timeInfo.put("finish_to_close", time)
                            addTimeEntry(timeInfoArray, "finish_to_close", time)
                        }
                    }
                }

                extInfo.put("time_info", timeInfo)
                extInfo.put("time_information", timeInfoArray)
            }
        }
    }

    /**
     * Works only when exactly one detail has the key. Every delta ends at startRenderTime, which
     * addAdDetails stamped with now just before for RENDER.
     */
    private fun addRenderTimes(
        extInfo: JSONObject,
        adInfo: AdInfo,
        key: String?,
        type: AdInfoEvent.EventType)
    {
        val adInfoDetailArrays = adInfo.adInfoDetailArray
        adInfoDetailArrays.singleOrNull { it.adNetworkKey == key }?.let { detail ->
            // タイム情報追加
            val timeInfo = JSONObject()
            val timeInfoArray = JSONArray()
            initTimes[detail.appId]?.let { initTime ->
                val time = (getEventTimeMillis(type, detail) - initTime) / 1000.0
                timeInfo.put("init_to_render", time)
                addTimeEntry(timeInfoArray, "init_to_render", time)
            }

            requestGetInfoTimes[detail.appId]?.let { requestTime ->
                val time = (getEventTimeMillis(type, detail) - requestTime) / 1000.0
                timeInfo.put("req_getinfo_to_render", time)
                addTimeEntry(timeInfoArray, "req_getinfo_to_render", time)
            }

            responseGetInfoTimes[detail.appId]?.let { requestTime ->
                val time = (getEventTimeMillis(type, detail) - requestTime) / 1000.0
                timeInfo.put("res_getinfo_to_render", time)
                addTimeEntry(timeInfoArray, "res_getinfo_to_render", time)
            }

            loadTimes[detail.appId]?.let { loadTime ->
                val time = (getEventTimeMillis(type, detail) - loadTime) / 1000.0
                timeInfo.put("load_to_render", time)
                addTimeEntry(timeInfoArray, "load_to_render", time)
            }

            detail.startLookupTime.let { lookupTime ->
                val time = (getEventTimeMillis(type, detail) - lookupTime) / 1000.0
                timeInfo.put("lookup_to_render", time)
                addTimeEntry(timeInfoArray, "lookup_to_render", time)
            }
            detail.startReadyTime.let { readyTime ->
                val time = (getEventTimeMillis(type, detail) - readyTime) / 1000.0
                timeInfo.put("ready_to_render", time)
                addTimeEntry(timeInfoArray, "ready_to_render", time)
            }

            extInfo.put("time_info", timeInfo)
            extInfo.put("time_information", timeInfoArray)
        }
    }

    /**
     * Appends one {"key":key,"value":time} object, so time_information keeps the order in which
     * the deltas were computed.
     */
    private fun addTimeEntry(
        timeInformation: JSONArray,
        key: String,
        time: Double
    ) {
        JSONObject().apply {
            put("key", key)
            put("value", time)
            timeInformation.put(this)
        }
    }

    /**
     * Uses the first detail with the key, because the loop breaks after it. That detail gets
     * user_ad_id and, for the stamped types, a start time of now. adnetwork_key is written
     * whenever key is non-null, even if no detail matches; a null key adds nothing.
     */
    private fun addAdDetails(
        extInfo: JSONObject,
        adInfo: AdInfo,
        key: String?,
        type: AdInfoEvent.EventType
    ) {
        if (key != null) {
            if (!GlossomAdsUtils.isEmptyCollection(adInfo.adInfoDetailArray)) {
                for (adInfoDetail in adInfo.adInfoDetailArray) {
                    if (key == adInfoDetail.adNetworkKey) {
                        extInfo.put("user_ad_id", adInfoDetail.userAdId)

                        when (type) {
                            AdInfoEvent.EventType.AD_LOOKUP -> {
                                adInfoDetail.startLookupTime = System.currentTimeMillis()
                                // This local key, appId plus userAdId, shadows the parameter only
                                // inside this branch. adnetwork_key below still uses the network
                                // key.
                                val key = adInfoDetail.appId + adInfoDetail.userAdId
                                adapterCreateTimes[key]?.run {
                                    extInfo.put("adapter_create_time", this / 1000L)
                                }
                            }
                            AdInfoEvent.EventType.AD_READY -> {
                                adInfoDetail.startReadyTime = System.currentTimeMillis()
                            }
                            AdInfoEvent.EventType.VIDEO_IMPRESSION -> {
                                adInfoDetail.startImpressionTime = System.currentTimeMillis()
                            }
                            AdInfoEvent.EventType.VIDEO_FINISH -> {
                                adInfoDetail.startFinishTime = System.currentTimeMillis()
                            }
                            AdInfoEvent.EventType.RENDER -> {
                                adInfoDetail.startRenderTime = System.currentTimeMillis()
                            }
                            else -> {}
                        }
                        break
                    }
                }
            }

            extInfo.put("adnetwork_key", key)
        }
    }

    /**
     * Builds the envelope shared by all events: a new random UUID as id, optional session, load
     * and lookup IDs, sdk time, server time, and app, device and sdk objects. Returns null when a
     * JSONException is thrown, and every caller then skips sending.
     */
    fun createCommonInfo(
        appId: String?,
        alternate: String?,
        sessionId: String?,
        loadId: String?,
        lookupId: String?,
        serverTime: Long?,
        adType: Int?,
        eventType: String = "",
        userAgent: String? = null,
        trackingIdInfo: Map<String, String>? = null,
        sdkTimeMs: Long? = null,
        enableNetworkMonitoring: Int = 0
    ): JSONObject? {
        return try {
            JSONObject().apply {
                // id
                put("id", UUID.randomUUID().toString())

                // session_id
                sessionId?.let {
                    put("session_id", it)
                }

                // load_id
                if (eventType == AdInfoEvent.EventType.AD_LOAD.key ||
                    eventType == AdInfoEvent.EventType.AD_LOOKUP.key ||
                    eventType == AdInfoEvent.EventType.AD_READY.key ||
                    eventType == AdInfoEvent.EventType.AD_LOAD_FAIL.key ||
                    eventType == AdInfoEvent.EventType.ERROR.key ||
                    eventType == AdInfoEvent.EventType.RENDER.key ||
                    eventType == AdInfoEvent.EventType.VIDEO_IMPRESSION.key ||
                    eventType == AdInfoEvent.EventType.VIDEO_FINISH.key ||
                    eventType == AdInfoEvent.EventType.VIDEO_CLOSE.key) {

                    loadId?.let {
                        put("load_id", it)
                    }
                }

                // lookup_id
                if (!lookupId.isNullOrBlank()) {
                    put("lookup_id", lookupId)
                }

                // APP_INIT uses the stored init time, so with no setInitTime call for the app it
                // has no sdk_time at all. Otherwise a positive sdkTimeMs is used, and null, 0 or
                // negative falls back to now. For example 12,345 ms gives sdk_time 12 and
                // sdk_time_ms 12345.
                if (eventType == AdInfoEvent.EventType.APP_INIT.key) {
                    initTimes[appId]?.apply {
                        put("sdk_time", this / 1000L)
                        put("sdk_time_ms", this)
                    }
                } else if (sdkTimeMs != null && sdkTimeMs > 0) {
                    put("sdk_time", sdkTimeMs / 1000L)
                    put("sdk_time_ms", sdkTimeMs)
                } else {
                    val sdkTimeMs = System.currentTimeMillis()
                    put("sdk_time", sdkTimeMs / 1000L)
                    put("sdk_time_ms", sdkTimeMs)
                }

                // サーバー時間追加
                serverTime?.let {
                    put("server_time", it)
                }

                // app追加
                put("app", createAppInfo(appId, alternate, adType, trackingIdInfo, enableNetworkMonitoring))

                // device追加
                put("device", createDeviceInfo(userAgent))

                // sdk追加
                put("sdk", createSdkInfo())
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Returns an empty array for a null or blank ID, so callers can always pass the result as
     * infoArray.
     */
    fun createCretiveIdInfo(creativeId: String?): JSONArray {
        val info  = JSONArray()
        if (!creativeId.isNullOrBlank()) {
            info.put(JSONObject().put("key", "creative_id").put("value", creativeId))
        }

        return info
    }

    /**
     * Writes {type, ext} under parent.event. When getInfo is passed, method_getinfo is written
     * into the caller's extInfo before the emptiness check, so a non-null method makes ext appear.
     * With no getInfo and an empty extInfo, ext is left out. A null parent means the object is
     * built and dropped.
     */
    fun createEventInfo(
        parent: JSONObject?,
        eventType: String,
        extInfo: JSONObject,
        getInfo: GetInfo? = null
    ) {
        val eventObj = JSONObject().apply {
            put("type", eventType)
            getInfo?.also {
                extInfo.put("method_getinfo", getInfo.methodGetInfo)
            }

            if (extInfo.length() > 0) {
                put("ext", extInfo)
            }
        }

        parent?.apply {
            put("event", eventObj)
        }
    }

    /**
     * Exposes the mediator last stored by setLatestSendEventInfo, which may be null.
     */
    fun getMLatestMediator(): BaseMediatorCommon? {
        return latestMediator
    }

    /**
     * AD_CLICK records user_ad_id and adnetwork_key and attaches custom params, but addEventTimes
     * skips it, so the event has no time deltas.
     */
    fun sendAdClick(
        mediator: BaseMediatorCommon? = null,
        adNetworkKey: String?,
        customParams: Map<String, String>?,
        getInfo: GetInfo? = null
    ) {
        sendEventInternal(
            mediator = mediator,
            getInfo = getInfo,
            key = adNetworkKey,
            lookupId = null,
            retryCount = 0,
            tryTime = 0,
            nofillFrom = 0,
            error = null,
            customParams = customParams,
            type = AdInfoEvent.EventType.AD_CLICK,
            isRewarded = null,
            infoArray = JSONArray()
        )
    }

    /**
     * With no network key, AD_FILL has no detail or time fields; it gets queue snapshots only when
     * a mediator is given.
     */
    fun sendAdFill(
        mediator: BaseMediatorCommon? = null,
        getInfo: GetInfo? = null) {
        sendEventInternal(
            mediator = mediator,
            getInfo = getInfo,
            key = null,
            lookupId = null,
            retryCount = 0,
            tryTime = 0,
            nofillFrom = 0,
            error = null,
            customParams = null,
            type = AdInfoEvent.EventType.AD_FILL,
            isRewarded = null,
            infoArray = JSONArray()
        )
    }

    /**
     * Building this event resets the app's load time to now, which later deltas measure from.
     */
    fun sendAdLoad(
        mediator: BaseMediatorCommon? = null,
        getInfo: GetInfo? = null
    ) {
        sendEventInternal(
            mediator = mediator,
            getInfo = getInfo,
            key = null,
            lookupId = null,
            retryCount = 0,
            tryTime = 0,
            nofillFrom = 0,
            error = null,
            customParams = null,
            type = AdInfoEvent.EventType.AD_LOAD,
            isRewarded = null,
            infoArray = JSONArray()
        )
    }

    /**
     * Stamps startLookupTime on the matching detail, which the later ready, impression and render
     * deltas use, and reports adapter_create_time when setAdnetworkAdapterCreateTime ran for it.
     */
    fun sendAdLookup(
        mediator: BaseMediatorCommon? = null,
        adNetworkKey: String?,
        getInfo: GetInfo? = null,
        lookupId: String? = null
    ) {
        sendEventInternal(
            mediator = mediator,
            getInfo = getInfo,
            key = adNetworkKey,
            lookupId = lookupId,
            retryCount = 0,
            tryTime = 0,
            nofillFrom = 0,
            error = null,
            customParams = null,
            type = AdInfoEvent.EventType.AD_LOOKUP,
            isRewarded = null,
            infoArray = JSONArray()
        )
    }

    /**
     * The nofileFrom argument becomes nofill_from in ext unchanged.
     */
    fun sendAdNoFill(
        mediator: BaseMediatorCommon? = null,
        nofileFrom: Long,
        getInfo: GetInfo? = null
    ) {
        sendEventInternal(
            mediator = mediator,
            getInfo = getInfo,
            key = null,
            lookupId = null,
            retryCount = 0,
            tryTime = 0,
            nofillFrom = nofileFrom,
            error = null,
            customParams = null,
            type = AdInfoEvent.EventType.AD_NOFILL,
            isRewarded = null,
            infoArray = JSONArray()
        )
    }

    /**
     * Stamps startReadyTime on the matching detail; retryCount appears only when positive, and
     * tryTime is always sent.
     */
    fun sendAdReady(
        mediator: BaseMediatorCommon? = null,
        adNetworkKey: String?,
        retryCount: Int,
        tryTime: Long,
        getInfo: GetInfo? = null,
        lookupId: String? = null
    ) {
        sendEventInternal(
            mediator = mediator,
            getInfo = getInfo,
            key = adNetworkKey,
            lookupId = lookupId,
            retryCount = retryCount,
            tryTime = tryTime,
            nofillFrom = 0,
            error = null,
            customParams = null,
            type = AdInfoEvent.EventType.AD_READY,
            isRewarded = null,
            infoArray = JSONArray()
        )
    }

    /**
     * Stamps startRenderTime and sends render deltas. A non-blank creative ID is added as the
     * first information entry.
     */
    fun sendAdRender(
        mediator: BaseMediatorCommon? = null,
        adNetworkKey: String?,
        getInfo: GetInfo? = null,
        creativeId: String? = null
    ) {
        sendEventInternal(
            mediator = mediator,
            getInfo = getInfo,
            key = adNetworkKey,
            lookupId = null,
            retryCount = 0,
            tryTime = 0,
            nofillFrom = 0,
            error = null,
            customParams = null,
            type = AdInfoEvent.EventType.RENDER,
            isRewarded = null,
            infoArray = createCretiveIdInfo(creativeId)
        )
    }

    /**
     * Sent as an INFO event of type check_adnw_after_getinfo through sendInfo. That path also
     * clears latestGetInfo and appends memory entries.
     */
    fun sendAdapterInformationEvent(
        mediator: BaseMediatorCommon?,
        new: List<String>,
        old: List<String>,
        added: List<String>,
        deleted: List<String>
    ) {
        val infoArray = JSONArray()
        infoArray.put(JSONObject().put("key", "new_adnw_keys").put("value", new))
        infoArray.put(JSONObject().put("key", "old_adnw_keys").put("value", old))
        infoArray.put(JSONObject().put("key", "create_adnw_keys").put("value", added))
        infoArray.put(JSONObject().put("key", "delete_adnw_keys").put("value", deleted))

        sendInfo(mediator, "check_adnw_after_getinfo", infoArray)
    }

    /**
     * Each stored state is "key#state#time". For example "6000#init#12345" sends SEVERE
     * "init_error" for network 6000 with exception_time "12345". Entries without exactly three
     * parts, or whose state is NOTHING, are skipped.
     */
    fun sendAdnwCriticalError(appId: String?) {
        appId?.also {
            try {
                // Checking if critical error occurred
                val states = FileUtil.getAdnwStates(appId)
                if (states != null) {
                    for (state in states) {

                        val stateData = state.split("#")
                        if (stateData.size != 3 || stateData[1] == FileUtil.AdnwState.NOTHING.value) {
                            continue
                        }

                        // Get Information of critical error occurred
                        val key = stateData[0]
                        val messageStr = stateData[1]
                        val message: String = messageStr + "_error"
                        val timeStamp = stateData[2]

                        // Get SessionId
                        val sessionId: String = FileUtil.getSessionId(appId)

                        // send severe log
                        val info = JSONArray().apply {
                            put(JSONObject().put("key", "exception_session_id").put("value", sessionId))
                            put(JSONObject().put("key", "exception_time").put("value", timeStamp))
                        }

                        // With no mediator or GetInfo, sendSevereError uses its standalone path
                        // with the URL stored for this app.
                        sendSevereError(null, message, null, appId,
                            key, info)
                    }
                }

                // Runs after the loop, so every stored state is removed once reported. An
                // exception earlier in the block skips the removal.
                FileUtil.removeAdnwState(appId)

            } catch (ignored: Exception) { }
        }
    }

    /**
     * APP_INIT carries the GetInfo timing, adapter versions, consent flags and
     * enable_network_monitoring. Its sdk_time is the stored init time, not the send time.
     */
    fun sendAppInit(
        mediator: BaseMediatorCommon? = null,
        getInfo: GetInfo? = null
    ) {
        sendEventInternal(
            mediator = mediator,
            getInfo = getInfo,
            key = null,
            lookupId = null,
            retryCount = 0,
            tryTime = 0,
            nofillFrom = 0,
            error = null,
            customParams = null,
            type = AdInfoEvent.EventType.APP_INIT,
            isRewarded = null,
            infoArray = JSONArray()
        )
    }

    /**
     * Wraps the message in an EventErrorInfo and sends it as an ERROR event for the given network.
     */
    fun sendCallbackError(
        mediator: BaseMediatorCommon? = null,
        adNetworkKey: String?,
        message: String,
        getInfo: GetInfo? = null
    ) {
        sendEventInternal(
            mediator = mediator,
            getInfo = getInfo,
            key = adNetworkKey,
            lookupId = null,
            retryCount = 0,
            tryTime = 0,
            nofillFrom = 0,
            error = EventErrorInfo("callback_error", 0, message),
            customParams = null,
            type = AdInfoEvent.EventType.ERROR,
            isRewarded = null,
            infoArray = JSONArray()
        )
    }

    /**
     * Sends only when the crash handler has a URL, date and info, all non-blank. The envelope has
     * no app, session or ad type, and the type is written as "CRASH" without an event gate.
     */
    fun sendCrashLog() {
        try {
            val crashEventUrl = AdfurikunCrashReportHandler.getCrashLogEventUrl()
            val crashLogDate = AdfurikunCrashReportHandler.getCrashDate()
            val crashLogInfo = AdfurikunCrashReportHandler.getCrashInfo()
            if (crashEventUrl.isNullOrBlank() || crashLogDate.isNullOrBlank() || crashLogInfo.isNullOrBlank()) {
                return
            }

            // An empty eventType makes sdk_time the current time and leaves load_id out.
            val commonInfo = createCommonInfo(
                appId = null,
                alternate = null,
                sessionId = null,
                loadId = null,
                lookupId = null,
                serverTime = null,
                adType = null,
                eventType = "",
                userAgent = null,
                trackingIdInfo = null
            )
            val extInfo = JSONObject().apply {
                put("crash_date", crashLogDate)
                put("crash_info", crashLogInfo)
            }
            createEventInfo(
                parent = commonInfo,
                eventType = "CRASH",
                extInfo = extInfo
            )

            commonInfo?.apply {
                // This call passes no app ID or compression flag, unlike the other sends.
                eventTracker.sendEvent(
                    crashEventUrl,
                    commonInfo
                )
            }

        } catch (e: Exception) {
            LogUtil.e("adfurikun", e)
        }
    }

    /**
     * Gate is isValid or forced, with no event-level check. The result string becomes ext.result,
     * and no information array is attached.
     */
    fun sendDebugLog(
        getInfo: GetInfo?,
        result: String
    ) {
        if (getInfo != null) {
            getInfo.adInfo?.let { adInfo ->
                try {
                    val event = adInfo.adInfoEventMap?.get(AdInfoEvent.EventType.DEBUG.key)
                    if (event != null) {
                        if (event.isValid == 1 || getInfo.isForceSendEvent) {
                            val extInfo = JSONObject()

                            // sdk_event_info追加
                            val bannerKind : Int? =
                                adInfo.bannerKind ?: getInfo.adType
                            val commonInfo = createCommonInfo(
                                appId = getInfo.appId,
                                alternate = adInfo.alternate,
                                sessionId = getInfo.sessionId,
                                loadId = null,
                                lookupId = null,
                                serverTime = adInfo.serverTime,
                                adType = bannerKind,
                                eventType = event.type,
                                userAgent = getInfo.mUserAgent,
                                trackingIdInfo = getInfo.trackingIdInfo,
                                enableNetworkMonitoring = getInfo.enableNetworkMonitoring
                            )

                            // event_info追加
                            extInfo.put("result", result)

                            createEventInfo(commonInfo, event.type, extInfo, getInfo)

                            // 送信
                            commonInfo?.run {
                                lastEvent = commonInfo

                                eventTracker.sendEvent(
                                    event.url,
                                    commonInfo,
                                    getInfo.appId,
                                    adInfo.eventBodyCompression
                                )

                                AdfurikunEventNotification.notify(
                                    getInfo.appId, event.type, this.toString())
                            }
                        }
                    }
                } catch (e: Exception) {
                    LogUtil.e("adfurikun", "")
                }
            }
        }
    }

    /**
     * Recording the GetInfo first lets a later sendApplicationLog find an adInfo instead of
     * storing more discarded logs.
     */
    fun sendDiscardedEvent(getInfo: GetInfo) {
        latestGetInfo = getInfo
        eventTracker.sendDiscardedEvent()
    }

    /**
     * send get information fail information
     * @param getInfo - GetInfo instance
     */
    @Synchronized
    fun sendGetInfoFailInfo(getInfo: GetInfo?) {
        // The queue is copied and emptied before sending, so entries are not kept for a later call
        // even when getInfo is null or the INFO event is disabled.
        try {
            if (failInfos.isNotEmpty()) {
                val fails = ArrayList<GetInfo.FailInfo>().apply {
                    addAll(failInfos)
                    failInfos.clear()
                }

                for (fail in fails) {
                    val infoArray = JSONArray().apply {
                        put(JSONObject().apply {
                            put("key", "fail_time")
                            put("value", fail.failTime.toString())
                        })
                        put(JSONObject().apply {
                            put("key", "code")
                            put("value", fail.code.toString())
                        })
                        put(JSONObject().apply {
                            put("key", "message")
                            put("value", fail.message)
                        })
                    }

                    // Each failure becomes its own getinfo_fail INFO event, with fail_time in
                    // seconds and the code as strings.
                    sendInfo(getInfo, "getinfo_fail", infoArray)
                }
            }
        } catch (ignored: Exception) { }
    }

    /**
     * Sends a ui_hierarchy INFO event for the mediator's GetInfo. The gate is isValid or forced,
     * with no event-level check. Missing key and ad ID are sent as empty strings.
     */
    fun sendInfoUiHierarchy(
        mediator: BaseMediatorCommon?,
        adNetworkKey: String?,
        userAdId: String?,
        lookupId: String?,
        captureTiming: String,
        currentActivity: String,
        beforeActivity: String
    ) {
        // Clears latestGetInfo as a side effect, even when no mediator is given.
        setLatestSendEventInfo(mediator, null)

        mediator?.run {
            val mGetInfo = mediator.mGetInfo
            mGetInfo?.run {
                mGetInfo.adInfo?.let { adInfo ->
                    try {
                        val event = adInfo.adInfoEventMap?.get(AdInfoEvent.EventType.INFO.key)
                        if (event != null) {
                            if (event.isValid == 1 || mGetInfo.isForceSendEvent) {
                                val extInfo = JSONObject()
                                extInfo.put("information_type", "ui_hierarchy")
                                extInfo.put("adnetwork_key", adNetworkKey ?: "")
                                extInfo.put("user_ad_id", userAdId ?: "")

                                val infoArray = JSONArray()
                                infoArray.put(JSONObject().put("key", "capture_timing").put("value", captureTiming))
                                infoArray.put(JSONObject().put("key", "current_activity").put("value", currentActivity))
                                infoArray.put(JSONObject().put("key", "before_activity").put("value", beforeActivity))
                                addMemoryInfo(infoArray)

                                extInfo.put("information", infoArray)

                                // sdk_event_info追加
                                val bannerKind: Int? =
                                    adInfo.bannerKind ?: mGetInfo.adType
                                val commonInfo = createCommonInfo(
                                    appId = mGetInfo.appId,
                                    alternate = adInfo.alternate,
                                    sessionId = mGetInfo.sessionId,
                                    loadId = null,
                                    lookupId = lookupId,
                                    serverTime = adInfo.serverTime,
                                    adType = bannerKind,
                                    eventType = event.type,
                                    userAgent = mGetInfo.mUserAgent,
                                    trackingIdInfo = mGetInfo.trackingIdInfo,
                                    enableNetworkMonitoring = mGetInfo.enableNetworkMonitoring
                                )

                                initTimes[mGetInfo.appId]?.apply {
                                    val timeMSec = this / 1000L
                                    extInfo.put("adf_instance_create_time", timeMSec)
                                }

                                // event_info追加
                                createEventInfo(commonInfo, event.type, extInfo, mGetInfo)

                                // 送信
                                commonInfo?.run {
                                    lastEvent = commonInfo

                                    // Unlike most paths, this one hands the tracker the serialized
                                    // string rather than the JSONObject.
                                    eventTracker.sendEvent(
                                        event.url,
                                        toString(),
                                        mGetInfo.appId,
                                        adInfo.eventBodyCompression
                                    )

                                    AdfurikunEventNotification.notify(
                                        mGetInfo.appId, event.type, this.toString())
                                }
                            }
                        }
                    } catch (e: Exception) {
                        LogUtil.e("adfurikun", "")
                    }
                }
            }
        }
    }

    /**
     * Uses only the mediator's GetInfo and sends an ERROR with error info built from
     * "is_prepared_false".
     */
    fun sendIsPreparedError(mediator: BaseMediatorCommon?) {
        sendEventInternal(
            mediator,
            getInfo = null,
            key = null,
            lookupId = null,
            retryCount = 0,
            tryTime = 0,
            nofillFrom = 0,
            error = EventErrorInfo("is_prepared_false"),
            customParams = null,
            type = AdInfoEvent.EventType.ERROR,
            isRewarded = null,
            infoArray = JSONArray()
        )
    }

    /**
     * Sends one LAUNCH event per app ID, using the URL stored for that app or else the one from
     * ApiAccessUtil. An app with no URL from either is skipped.
     */
    fun sendLaunchedEvent(appIds: List<String>, userId: String?) {
        appIds.forEach {
            val type = AdInfoEvent.EventType.LAUNCH
            var eventUrl = FileUtil.getLaunchEventUrl(it)
            if (eventUrl.isBlank()) {
                eventUrl = ApiAccessUtil.getLaunchEventUrl()
            }

            if (eventUrl.isNotBlank()) {
                JSONObject().apply {
                    val infoArray = JSONArray().apply {
                        put(JSONObject().apply {
                            put("key", "user_id")
                            // A null or blank userId is replaced by the stored tracking ID.
                            put("value", if (userId.isNullOrBlank()) FileUtil.getAdfTrackingId() else userId)
                        })
                    }

                    put("information", infoArray)

                    val commonInfo = createCommonInfo(
                        appId = it,
                        alternate = null,
                        sessionId = null,
                        loadId = null,
                        lookupId = null,
                        serverTime = null,
                        adType = null,
                        eventType = type.key,
                        userAgent = null,
                        trackingIdInfo = null
                    )

                    // The surrounding JSONObject is the ext object here; with no GetInfo passed,
                    // method_getinfo is not added.
                    createEventInfo(commonInfo, type.key, this)

                    commonInfo?.run {
                        lastEvent = commonInfo
                        eventTracker.sendEvent(eventUrl, this, it)
                        AdfurikunEventNotification.notify(it, type.key, this.toString())
                    }
                }
            }
        }
    }

    fun sendLoadError(
        mediator: BaseMediatorCommon? = null,
        adNetworkKey: String?,
        errorInfo: EventErrorInfo?,
        getInfo: GetInfo? = null,
        lookupId: String? = null
    ) {
        sendEventInternal(
            mediator = mediator,
            getInfo = getInfo,
            key = adNetworkKey,
            lookupId = lookupId,
            retryCount = 0,
            tryTime = 0,
            nofillFrom = 0,
            error = errorInfo,
            customParams = null,
            type = AdInfoEvent.EventType.AD_LOAD_FAIL,
            isRewarded = null,
            infoArray = JSONArray()
        )
    }

    fun sendNoContents(
        mediator: BaseMediatorCommon? = null,
        adNetworkKey: String?,
        getInfo: GetInfo? = null
    ) {
        sendEventInternal(
            mediator = mediator,
            getInfo = getInfo,
            key = adNetworkKey,
            lookupId = null,
            retryCount = 0,
            tryTime = 0,
            nofillFrom = 0,
            error = EventErrorInfo("no_contents"),
            customParams = null,
            type = AdInfoEvent.EventType.ERROR,
            isRewarded = null,
            infoArray = JSONArray()
        )
    }

    /**
     * Sends a body that the caller has already built, without a gate. Blank input returns early,
     * and a body that is not valid JSON fails at parsing before anything is sent.
     */
    fun sendPlayedPointInfo(appId: String, url: String, body: String, eventBodyCompression: Int) {
        try {
            if (body.isBlank() || url.isBlank()) {
                return
            }

            lastEvent = JSONObject(body)
            eventTracker.sendEvent(url, body, appId, eventBodyCompression)
            AdfurikunEventNotification.notify(appId, AdInfoEvent.EventType.INFO.key, body)
        } catch (e: Exception) {

        }
    }

    /**
     * Send the UMP allow and deny lists as an info event, once.
     * @param movieMediator - mediator for common sending event methods
     */
    fun sendPurposeConsentEvent(movieMediator: BaseMediatorCommon) {
        // Waits until an activity exists. The flag is set after sendInfo returns, even if that
        // call sent nothing, so the event is attempted at most once in the process.
        if (!purposeConsentSent && AdfurikunSdk.getCurrentActivity() != null) {
            val infoArray = JSONArray().apply {
                val allowStr = AdfurikunMovieOptions.getUMPAllowListStr()
                val denyStr = AdfurikunMovieOptions.getUMPDenyListStr()

                put(JSONObject().apply {
                    put("key", "UMP_AllowList")
                    put("value", allowStr)
                })
                put(JSONObject().apply {
                    put("key", "UMP_DenyList")
                    put("value", denyStr)
                })
            }
            sendInfo(mediator = movieMediator, infoType = "google_ump", infoArray = infoArray)
            purposeConsentSent = true
        }
    }

    /**
     * Reports a failed event delivery as an event_send_error INFO event. It is gated by isValid,
     * the sendRetryInfo config flag and the event level together, or by forcing.
     */
    fun sendRetryInfo(uniqueId: String, url: String?, retryCount: Int, responseCode: Int, isTimeout: Boolean) {
        try {
            // GetInfo is looked up first through the movie with this unique ID, then through
            // latestMediator, then through latestGetInfo.
            val movie = AdfurikunSdk.mMovieMap[uniqueId]
            val mediator = movie?.mMediater
            var getInfo: GetInfo? = if (movie != null && mediator != null) mediator.mGetInfo else null
            if (getInfo == null) {
                getInfo = latestMediator?.mGetInfo
            }
            if (getInfo == null) {
                getInfo = latestGetInfo
            }

            getInfo?.run {
                adInfo?.let { adInfo ->
                    val event = adInfo.adInfoEventMap?.get(AdInfoEvent.EventType.INFO.key)
                    if (event != null) {
                        if ((event.isValid == 1 && 1 == adInfo.adInfoConfig.sendRetryInfo &&
                                    Util.isSendEventLevel("event_send_error", adInfo.eventLevel)) ||
                            isForceSendEvent) {

                            val extInfo = JSONObject()
                            extInfo.put("information_type", "event_send_error")
                            val infoArray = JSONArray().apply {
                                put(JSONObject().put("key", "url").put("value", url ?: ""))
                                put(JSONObject().put("key", "retry_times").put("value", retryCount.toString()))
                                // The reason is "timeout" on a timeout and otherwise the code, for
                                // example "code:500".
                                val reason: String = if (isTimeout) {
                                    "timeout"
                                } else {
                                    "code:$responseCode"
                                }
                                put(JSONObject().put("key", "reason").put("value", reason))
                            }

                            extInfo.put("information", infoArray)

                            val bannerKind : Int? = adInfo.bannerKind ?: adType

                            val commonInfo = createCommonInfo(
                                appId = appId,
                                alternate = adInfo.alternate,
                                sessionId = sessionId,
                                loadId = null,
                                lookupId = null,
                                serverTime = adInfo.serverTime,
                                adType = bannerKind,
                                eventType = event.type,
                                userAgent = mUserAgent,
                                trackingIdInfo = trackingIdInfo,
                                enableNetworkMonitoring = enableNetworkMonitoring
                            )

                            initTimes[appId]?.let { initTime ->
                                extInfo.put("adf_instance_create_time", initTime / 1000L)
                            }

                            // event_info追加
                            createEventInfo(commonInfo, event.type, extInfo, this)

                            // 送信
                            commonInfo?.run {
                                eventTracker.sendEvent(event.url, commonInfo.toString(), appId, adInfo.eventBodyCompression)
                                AdfurikunEventNotification.notify(appId, event.type, commonInfo.toString())
                            }
                        }
                    }
                }
            }
        } catch (ignored: Exception) {}
    }

    /**
     * Returns whether sendEventInternal handed the event to the tracker. isRewarded is sent in
     * ext.result as "true" or "false".
     */
    fun sendRewarded(
        mediator: BaseMediatorCommon? = null,
        adNetworkKey: String?,
        customParams: Map<String, String>?,
        getInfo: GetInfo? = null,
        lookupId: String? = null,
        isRewarded: Boolean
    ): Boolean {
        return sendEventInternal(
            mediator = mediator,
            getInfo = getInfo,
            key = adNetworkKey,
            lookupId = lookupId,
            retryCount = 0,
            tryTime = 0,
            nofillFrom = 0,
            error = null,
            customParams = customParams,
            type = AdInfoEvent.EventType.REWARDED,
            isRewarded = isRewarded,
            infoArray = JSONArray()
        )
    }

    /**
     * With no adInfo from the mediator or GetInfo, builds a standalone SEVERE event with its own
     * URL lookup. Otherwise it goes through sendEventInternal. That branch uses neither adnwKey
     * nor infoArray.
     */
    fun sendSevereError(
        mediator: BaseMediatorCommon? = null,
        message: String? = null,
        getInfo: GetInfo? = null,
        appId: String? = null,
        adnwKey: String? = null,
        infoArray: JSONArray? = null
    ) {
        val type = AdInfoEvent.EventType.SEVERE
        val error = EventErrorInfo(message = message)
        val adInfo = mediator?.mGetInfo?.adInfo ?: getInfo?.adInfo

        if (adInfo == null) {
            // A null appId becomes "null_app_id" for the URL lookup, the init time lookup and the
            // tracker. The envelope itself still gets the original appId.
            val validAppId = appId ?: "null_app_id"
            var eventUrl = FileUtil.getSevereEventUrl(validAppId)
            if (eventUrl.isBlank()) {
                eventUrl = ApiAccessUtil.getSevereEventUrl()
            }

            if (eventUrl.isNotBlank()) {
                val commonInfo = createCommonInfo(
                    appId = appId,
                    alternate = null,
                    sessionId = null,
                    loadId = null,
                    lookupId = null,
                    serverTime = null,
                    adType = null,
                    eventType = type.key,
                    userAgent = null,
                    trackingIdInfo = null
                )

                val extInfo = JSONObject().apply {
                    if (adnwKey != null) {
                        put("adnetwork_key", adnwKey)
                    }

                    // Memory entries go into the caller's array when one is given, which changes
                    // that array; otherwise they go into a new one.
                    put("information", infoArray?.apply {
                        addMemoryInfo(this)
                    } ?: JSONArray().apply {
                        addMemoryInfo(this)
                    })

                    put("error_code", error.errorCode)
                    put("error_message", error.convertErrorMessage())

                    initTimes[validAppId]?.let { initTime ->
                        put("adf_instance_create_time", initTime / 1000L)
                    }
                }

                createEventInfo(commonInfo, type.key, extInfo)
                commonInfo?.run {
                    lastEvent = commonInfo
                    eventTracker.sendEvent(eventUrl, commonInfo, validAppId)
                    AdfurikunEventNotification.notify(validAppId, type.key, commonInfo.toString())
                }
            }
        } else {
            sendEventInternal(
                mediator = mediator,
                getInfo = getInfo,
                key = null,
                lookupId = null,
                retryCount = 0,
                tryTime = 0,
                nofillFrom = 0,
                error = error,
                customParams = null,
                type = type,
                isRewarded = null,
                infoArray = JSONArray()
            )
        }
    }

    /**
     * Sends an ERROR with error info built from "suspend_adnetwork", carrying the caller's
     * infoArray as information.
     */
    fun sendSuspendAdNetworkError(
        mediator: BaseMediatorCommon?,
        infoArray: JSONArray,
        adNetworkKey: String?
    ) {
        sendEventInternal(
            mediator = mediator,
            getInfo = null,
            key = adNetworkKey,
            lookupId = null,
            retryCount = 0,
            tryTime = 0,
            nofillFrom = 0,
            error = EventErrorInfo("suspend_adnetwork"),
            customParams = null,
            type = AdInfoEvent.EventType.ERROR,
            isRewarded = null,
            infoArray = infoArray
        )
    }

    /**
     * Sends close deltas from the lookup, ready, impression and finish stamps. is_rewarded is
     * added when the flag is non-null.
     */
    fun sendVideoClose(
        mediator: BaseMediatorCommon? = null,
        adNetworkKey: String?,
        customParams: Map<String, String>?,
        getInfo: GetInfo? = null,
        lookupId: String? = null,
        isRewarded: Boolean? = null,
        creativeId: String? = null
    ) {
        sendEventInternal(
            mediator = mediator,
            getInfo = getInfo,
            key = adNetworkKey,
            lookupId = lookupId,
            retryCount = 0,
            tryTime = 0,
            nofillFrom = 0,
            error = null,
            customParams = customParams,
            type = AdInfoEvent.EventType.VIDEO_CLOSE,
            isRewarded = isRewarded,
            infoArray = createCretiveIdInfo(creativeId)
        )
    }

    /**
     * Sent as an ERROR. Only an "expired" error type adds ready_to_expirederror timing.
     */
    fun sendVideoError(
        mediator: BaseMediatorCommon? = null,
        adNetworkKey: String?,
        errorInfo: EventErrorInfo?,
        getInfo: GetInfo? = null,
        lookupId: String? = null,
        creativeId: String? = null
    ) {
        sendEventInternal(
            mediator = mediator,
            getInfo = getInfo,
            key = adNetworkKey,
            lookupId = lookupId,
            retryCount = 0,
            tryTime = 0,
            nofillFrom = 0,
            error = errorInfo,
            customParams = null,
            type = AdInfoEvent.EventType.ERROR,
            isRewarded = null,
            infoArray = createCretiveIdInfo(creativeId)
        )
    }

    /**
     * Stamps startFinishTime, which VIDEO_CLOSE later uses for finish_to_close.
     */
    fun sendVideoFinish(
        mediator: BaseMediatorCommon? = null,
        adNetworkKey: String?,
        customParams: Map<String, String>?,
        getInfo: GetInfo? = null,
        lookupId: String? = null,
        creativeId: String? = null
    ) {
        sendEventInternal(
            mediator = mediator,
            getInfo = getInfo,
            key = adNetworkKey,
            lookupId = lookupId,
            retryCount = 0,
            tryTime = 0,
            nofillFrom = 0,
            error = null,
            customParams = customParams,
            type = AdInfoEvent.EventType.VIDEO_FINISH,
            isRewarded = null,
            infoArray = createCretiveIdInfo(creativeId)
        )
    }

    /**
     * Stamps startImpressionTime and adds the network's sdk_version when exactly one worker has
     * the key.
     */
    fun sendVideoImpression(
        mediator: BaseMediatorCommon? = null,
        adNetworkKey: String?,
        customParams: Map<String, String>?,
        getInfo: GetInfo? = null,
        lookupId: String? = null,
        creativeId: String? = null
    ) {
        sendEventInternal(
            mediator = mediator,
            getInfo = getInfo,
            key = adNetworkKey,
            lookupId = lookupId,
            retryCount = 0,
            tryTime = 0,
            nofillFrom = 0,
            error = null,
            customParams = customParams,
            type = AdInfoEvent.EventType.VIDEO_IMPRESSION,
            isRewarded = null,
            infoArray = createCretiveIdInfo(creativeId)
        )
    }

    /**
     * Asks both trackers to drop their pending data.
     */
    fun clearEventData() {
        eventTracker.clearEventData()
        failedEventTracker.clearEventData()
    }

    /**
     * Recorded under appId plus userAdId; either being null records nothing.
     */
    fun setAdnetworkAdapterCreateTime(appId: String?, userAdId: String?) {
        if (appId != null && userAdId != null) {
            adapterCreateTimes[appId + userAdId] = System.currentTimeMillis()
        }
    }

    /**
     * set GetInfo's fail information
     * @param code - Response code
     * @param message - Error message
     * @param exception - Exception
     */
    @Synchronized
    fun setGetInfoFailInfo(code: Int, message: String?, exception: Exception?) {
        try {
            // Seconds since the epoch as an Int.
            val failTime = (System.currentTimeMillis() / 1000).toInt()

            var _message = message
            // A null or blank message is replaced by the exception's message, or by an empty
            // string when that is null too.
            if (_message.isNullOrBlank()) {
                _message = exception?.message ?: ""
            }

            val utf8 = Charset.forName("UTF-8")
            // Cut to at most 2048 bytes of UTF-8 by Util.cutMaxStringFromBytesSize.
            _message = Util.cutMaxStringFromBytesSize(_message, utf8, 2048)

            val fail = GetInfo.FailInfo(failTime, code, _message)
            failInfos.add(fail)
        } catch (ignored: Exception) {}
    }

    /**
     * Later overwrites replace the earlier time, so deltas always measure from the latest init for
     * the app.
     */
    fun setInitTime(appId: String?) {
        if (appId != null) {
            initTimes[appId] = System.currentTimeMillis()
        }
    }

    /**
     * save latest BaseMediatorCommon and mGetInfo to static fields.
     * @param mediator - mediator for common sending event methods
     * @param getInfo - mGetInfo structure
     */
    fun setLatestSendEventInfo(mediator: BaseMediatorCommon?, getInfo: GetInfo?) {
        // Both fields are overwritten together, so passing null for one clears it.
        latestMediator = mediator
        latestGetInfo = getInfo
    }

    /**
     * set AdfurikunMovie lifecycle event status
     * @param appId - App ID
     * @param state A string that indicating lifecycle status.
     */
    fun setLifecycleState(appId: String?, state: String?) {
        // A null appId or state is ignored, so the previous state stays.
        if (appId != null && state != null) {
            lifecycleStates[appId] = state
        }
    }

    /**
     * Same map that AD_LOAD overwrites while building its event.
     */
    fun setLoadTime(appId: String?) {
        if (appId != null) {
            loadTimes[appId] = System.currentTimeMillis()
        }
    }

    /**
     * Save the current time as a pause time to send it with the next event.
     */
    fun setPauseTime() {
        // Also becomes the reference for setResumeTime.
        val pauseTime = System.currentTimeMillis()
        pauseTimes.add(pauseTime)
        lastPauseTime = pauseTime
    }

    /**
     * The next setRequestGetinfoTime call for the same app replaces this time.
     */
    fun setRequestGetinfoTime(appId: String?) {
        if (appId != null) {
            requestGetInfoTimes[appId] = System.currentTimeMillis()
        }
    }

    /**
     * The GetInfo response time is used by APP_INIT timing and by getEventTimeMillis.
     */
    fun setResponseGetinfoTime(appId: String?) {
        if (appId != null) {
            responseGetInfoTimes[appId] = System.currentTimeMillis()
        }
    }

    /**
     * Save the current time as a resume time, with the seconds since the last pause, to send them with the next event.
     */
    fun setResumeTime() {
        // Does nothing before the first pause. Whole seconds use integer division, so 3,999 ms
        // after the pause gives 3.
        val pauseTime = lastPauseTime
        if (pauseTime != null) {
            val resumeTime = System.currentTimeMillis()
            resumeTimes.add(resumeTime)
            val pause2Resume = (resumeTime - pauseTime) / 1000L
            pauseToResumeTimes.add(pause2Resume)
        }
    }

    /**
     * A non-blank appId returns true. Otherwise the method logs and sends a SEVERE event with no
     * app ID, which uses the "null_app_id" URL lookup.
     */
    fun validateAppIdAndSendIfSevere(appId: String?): Boolean {
        if (!appId.isNullOrBlank()) {
            return true
        }

        LogUtil.e("adfurikun", "Invalid argument appId")
        sendSevereError(message = "Invalid argument appId")
        return false
    }
}
