/*
 * Queues outgoing tracking requests in three file-backed queues and sends them one at a time on a
 * single handler thread. Public sendEvent calls fill in URL placeholders, then either send at once
 * through sendRequest or post the event to the main queue. From there processNextEvent picks the
 * head as currentEvent, and sendCurrentEvent adds statistics and starts a loader. The shared
 * loader listener then calls finishCurrentEvent on success or startRetry on failure; retries use a
 * square-growing delay and a retry counter kept in preferences, so it survives a restart. Entries
 * in the retry queue move back to the main queue once due. Discarded entries are handed to
 * AdfurikunEventSender. initialize must run first, since it creates the queues and the placeholder
 * map.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Handler
import android.os.HandlerThread
import java.io.File
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * All mutable state lives in this singleton. Queue work and the send loop run on the handler
 * thread. The public setters, clear and clearEventData run on the caller's thread.
 */
object GlossomAdsEventTracker {
    /**
     * Built lazily by getLoaderFinishListener and then reused for every queued send, so each
     * queued request completes through the same callback.
     */
    private var loaderFinishListener: GlossomAdsLoader.OnLoaderFinishListener? = null
    private var eventListener: GlossomAdsEventListener? = null
    /**
     * IDLE lets processNextEvent start a send. RUNNING makes processNextEvent return while a send
     * or a retry is in progress. PAUSE, set by onPause, blocks sending until onResume or
     * finishCurrentEvent changes it.
     */
    private enum class TrackerStat {
        IDLE,
        RUNNING,
        PAUSE
    }

    const val SEND_TYPE_GET = "GET"
    const val SEND_TYPE_POST = "POST"

    /**
     * Created once in initialize under the names "event", "retry_event" and "discarded_event".
     * deleteOversizedFiles checks cache files with the same names plus ".q".
     */
    private var eventQueue: GlossomAdsFileBasedQueue? = null
    private var retryEventQueue: GlossomAdsFileBasedQueue? = null
    private var discardedEventQueue: GlossomAdsFileBasedQueue? = null
    /**
     * Stays null until initialize runs. processNextEvent treats null like IDLE, because null is
     * neither RUNNING nor PAUSE.
     */
    private var trackerState: TrackerStat? = null
    /**
     * Time in ms of the last send that had a non-blank URL. processNextEvent uses it to hold back
     * a repeat of the same request for 3000 ms. clear resets it to 0.
     */
    private var lastEventTime: Long = 0
    private var handler: Handler? = null
    /**
     * The event being sent or retried. Every getter below reads its fields, and it stays set until
     * removeCurrentEvent clears it, so peekNextEvent keeps returning it.
     */
    private var currentEvent: JSONObject? = null
    /**
     * Head of the retry queue that retryQueueTask is working on. It is cleared after the entry
     * moves to the main queue.
     */
    private var currentRetryEvent: JSONObject? = null
    /**
     * Maps literal substrings in a URL to values that are encoded before they replace them. It
     * stays null until initialize, so addReplaceParam and setReplaceParam do nothing before that.
     */
    private var replaceParams: HashMap<String, String>? = null
    /**
     * Set once when the object is first used. addStatistics reports the whole seconds since then
     * as "runtime".
     */
    private val startTime: Long = System.currentTimeMillis()

    private var defaultSendType = SEND_TYPE_GET
    /**
     * startRetry gives up once the persisted retry count reaches this value.
     */
    private var maxRetryCount = 5
    /**
     * Base delay in seconds; startRetry multiplies it by the square of the retry count.
     */
    private var retrySleepTime = 30
    /**
     * A limit in megabytes. deleteOversizedFiles compares a file's size in KB with this value
     * times 1024, so 1.0 deletes a queue file larger than 1,048,576 bytes.
     */
    private var maxFileSize = 1.0f
    /**
     * trimQueue drops one entry when a queue grows beyond this count.
     */
    private var maxQueuingEventCount = 500
    /**
     * Time in ms when a queued send started, used to work out lastLatency on success.
     */
    private var lastSendTime: Long = 0
    private var incrementCount = 0
    /**
     * Counts events given up after maxRetryCount retries; it is reported in statistics and never
     * reset here.
     */
    private var failedEventCount = 0
    /**
     * Latency in seconds of the last successful queued send: a 250 ms round trip gives 0.25.
     */
    private var lastLatency = 0.0f
    /**
     * This field and the four below it are reported by addStatistics, which then resets all five
     * to "" after each event that has an "event" object.
     */
    private var lastEventId: String? = ""
    private var lastEventType: String? = ""
    private var lastFailedEventId: String? = ""
    private var lastFailedEventType: String? = ""
    private var lastErrorReason: String? = ""
    /**
     * onStartEvent fires before each send attempt. onFinishEvent fires on success, on failure to
     * start a load, and when retries are exhausted. onRetryEvent fires before each delayed retry.
     */
    interface GlossomAdsEventListener {
        fun onStartEvent(url: String?, uniqueId: String?)
        fun onFinishEvent(url: String?, success: Boolean, uniqueId: String?)
        fun onRetryEvent(
            url: String?,
            retryCount: Int,
            responseCode: Int,
            isTimeout: Boolean,
            uniqueId: String?
        )
    }

    /**
     * Safe to call again: the queues are created only when null. Each call does replace
     * replaceParams with a new empty map and reset the state to IDLE.
     */
    fun initialize() {
        // Posted to the handler thread rather than run inline, so the size check and any file
        // deletion happen off the caller's thread.
        scheduleFileCleanup()
        trackerState = TrackerStat.IDLE
        replaceParams = HashMap()

        if (eventQueue == null) {
            eventQueue =
                GlossomAdsFileBasedQueue.getInstance("event", AdfurikunSdk.appContext, eventHandler)
        }

        if (retryEventQueue == null) {
            retryEventQueue = GlossomAdsFileBasedQueue.getInstance(
                "retry_event",
                AdfurikunSdk.appContext,
                eventHandler
            )
        }

        if (discardedEventQueue == null) {
            discardedEventQueue = GlossomAdsFileBasedQueue.getInstance(
                "discarded_event",
                AdfurikunSdk.appContext,
                eventHandler
            )
        }

        // A retry count above zero persisted from an earlier run means an event was mid-retry.
        // Taking the queue head as currentEvent lets onResume continue that retry through
        // startRetry.
        if (isRetrying) {
            currentEvent = peekNextEvent()
        }
    }

    /**
     * Only "GET" or "POST" replaces the default; any other value leaves defaultSendType unchanged.
     * Either way the full initialize runs.
     */
    fun initialize(defaultSendType: String) {
        if (!defaultSendType.isNullOrBlank()){
            if (defaultSendType == SEND_TYPE_GET || defaultSendType == SEND_TYPE_POST){
                this.defaultSendType = defaultSendType
            }
        }
        initialize()
    }

    private fun scheduleFileCleanup() {
        eventHandler?.post { deleteOversizedFiles() }
    }

    /**
     * The count lives in preferences under "GlossomAdsLibrary"/"eventRetry", so it outlives the
     * process. finishCurrentEvent resets it to 0.
     */
    private fun incrementRetryCount() {
        val count = getRetryCount() + 1
        GlossomAdsPreferencesUtil.setInt(
            AdfurikunSdk.appContext,
            "GlossomAdsLibrary",
            "eventRetry",
            count
        )
    }

    /**
     * Only posts when the send level allows "resend_event"; the requeue then runs on the handler
     * thread.
     */
    private fun scheduleRequeue(resendEventCount: Int) {
        if (AdfurikunEventTracker.isSendEventLevel("resend_event")) {
            eventHandler?.post { requeueRetryEvent(resendEventCount) }
        }
    }

    /**
     * Copies currentEvent into the retry queue with timing fields. nextRetryTime is in ms: at now
     * = 1,000,000 with 60000 it stores next_retry_time "1060000", and failed_time is stored in
     * seconds. Any exception drops the entry without notice.
     */
    private fun addRetryEvent(nextRetryTime: Long, errorReason: String?) {
        try {
            if (currentEvent != null && retryEventQueue != null) {
                val retryEventData = HashMap<String, String>()
                val sendType = currentEvent!!.optString("sendType")
                retryEventData["sendType"] = sendType
                retryEventData["url"] = currentEvent!!.optString("url")
                val uniqueId = currentEvent!!.optString("uniqueId")
                if (!uniqueId.isNullOrBlank()) {
                    retryEventData["uniqueId"] = uniqueId
                }

                val pramString = currentEvent!!.optString("pramString")
                // Request parameters are kept only for POST entries; GET entries carry everything
                // in the URL.
                if (sendType == SEND_TYPE_POST && !pramString.isNullOrBlank()) {
                    retryEventData["pramString"] = pramString
                }

                retryEventData["bodyCompression"] = getBodyCompression().toString()
                retryEventData["retry_interval"] = nextRetryTime.toString()
                retryEventData["last_error_reason"] = errorReason ?: ""
                retryEventData["failed_time"] =
                    (System.currentTimeMillis() / 1000).toString()
                retryEventData["next_retry_time"] =
                    (System.currentTimeMillis() + nextRetryTime).toString()
                retryEventQueue!!.add(JSONObject(retryEventData))

                // Trim after adding, so the queue stays at maxQueuingEventCount at most if it was
                // within the limit before.
                trimQueue(retryEventQueue)

                // Restarts retryQueueTask so that the new entry's due time is taken into account.
                scheduleRetryQueue()
            }
        } catch (e: Exception) {
        }
    }

    private fun setRetryEvent(errorReason: String?, retryInterval: Long) {
        // Note the argument order: the interval is passed first to addRetryEvent.
        eventHandler?.post { addRetryEvent(retryInterval, errorReason) }
    }

    /**
     * Stores the raw info under "pramString"; sendDiscardedEvents later parses it as a JSON
     * object.
     */
    private fun addDiscardedEventData(eventInfo: String) {
        try {
            if (discardedEventQueue != null) {
                val discardedEventData = HashMap<String, String>()
                discardedEventData["pramString"] = eventInfo
                discardedEventQueue!!.add(JSONObject(discardedEventData))
                trimQueue(discardedEventQueue)
            }
        } catch (_: Exception) {
        }
    }

    fun addDiscardedEvent(eventInfo: String) {
        eventHandler?.post { addDiscardedEventData(eventInfo) }
    }

    fun addReplaceParam(key: String, value: String) {
        replaceParams?.put(key, value)
    }

    /**
     * Resets only the repeat throttle and the state. The queues, currentEvent and the persisted
     * retry count are left as they are.
     */
    fun clear() {
        lastEventTime = 0
        trackerState = TrackerStat.IDLE
    }

    /**
     * Runs on the caller's thread, not the handler thread. Any exception from a queue is
     * swallowed, so a failure partway leaves the later queues uncleared.
     */
    fun clearEventData() {
        try {
            eventQueue?.clear()
            retryEventQueue?.clear()
            discardedEventQueue?.clear()
        } catch (e: Exception) {
        }
    }

    /**
     * The value is stored as a string. A missing current event, a blank value or a non-numeric
     * value all give 0.
     */
    fun getBodyCompression(): Int {
        try {
            val ret = currentEvent?.optString("bodyCompression", "0") ?: "0"
            if (!ret.isNullOrBlank()) return ret.toInt()
        } catch (e: Exception) {
        }
        return 0
    }

    /**
     * Creates and starts the "glossomAdsLibraryEvent" thread on first access and reuses it after
     * that. Every task posted here runs one after another on that thread.
     */
    val eventHandler: Handler?
        get() {
            if (handler == null) {
                val thread = HandlerThread("glossomAdsLibraryEvent")
                thread.start()
                handler = Handler(thread.looper)
            }
            return handler
        }

    /**
     * Reads "id" from the current event's JSON parameters. It returns "" when there is no event,
     * the parameters are blank, or they are not valid JSON.
     */
    fun getEventId(): String {
        try {
            val pramString = currentEvent?.optString("pramString", "") ?: ""
            if (!pramString.isNullOrBlank()) {
                val params = JSONObject(pramString)
                return params.optString("id", "")
            }
        } catch (_: JSONException) {
        }
        return ""
    }

    fun getEventParams(): String? {
        return currentEvent?.optString("pramString", "")
    }

    fun getEventSendType(): String? {
        return currentEvent?.optString("sendType", "")
    }

    fun getEventUrl(): String? {
        return currentEvent?.optString("url", "")
    }

    /**
     * failed_time is written only by addRetryEvent, so -1 marks an event that never passed through
     * the retry queue. addStatistics relies on this.
     */
    fun getFailedTime(): Int {
        try {
            val ret = currentEvent?.optString("failed_time", "-1") ?: "-1"
            if (!ret.isNullOrBlank()) return ret.toInt()
        } catch (e: Exception) {
        }
        return -1
    }

    fun getLastErrorReason(): String {
        try {
            return currentEvent?.optString("last_error_reason", "") ?: ""
        } catch (_: Exception) {
        }
        return ""
    }

    /**
     * Returns -1 when the current event has no interval or one that is not numeric.
     */
    fun getRetryInterval(): Long {
        try {
            val ret = currentEvent?.optString("retry_interval", "-1") ?: "-1"
            if (!ret.isNullOrBlank()) return ret.toLong()
        } catch (e: Exception) {
        }
        return -1
    }

    fun getUniqueId(): String? {
        return currentEvent?.optString("uniqueId", "")
    }

    /**
     * Stores the parameters under the key named by pramString. Callers pass "pramString", which
     * matches the key the getters read. The parameters are kept only for POST, and only when both
     * strings are non-blank.
     */
    private fun addEventToQueue(
        sendType: String,
        url: String?,
        uniqueId: String?,
        pramString: String?,
        params: String?,
        bodyCompression: Int,
        retryInterval: Long
    ) {
        try {
            if (eventQueue != null) {
                val eventData = HashMap<String, String>()
                eventData["sendType"] = sendType
                eventData["url"] = url ?: ""
                if (!uniqueId.isNullOrBlank()) {
                    eventData["uniqueId"] = uniqueId
                }

                if (sendType == SEND_TYPE_POST && !pramString.isNullOrBlank() && !params.isNullOrBlank()) {
                    eventData[pramString] = params
                }

                eventData["bodyCompression"] = bodyCompression.toString()
                eventData["retry_interval"] = retryInterval.toString()
                eventQueue!!.add(JSONObject(eventData))

                trimQueue(eventQueue)
            }
        } catch (_: Exception) {
        }

        // Runs even when the add failed, so an event already waiting is still picked up.
        processNextEvent()
    }

    /**
     * Adds the send status and the tracker statistics to the event data
     * and resets the collected statistics.
     *
     * @param paramJSONStr Event data as string in JSON format
     * @return Updated event data as string in JSON format
     */
    private fun addStatistics(paramJSONStr: String?): String? {
        try {
            if (!paramJSONStr.isNullOrBlank()) {
                val params = JSONObject(paramJSONStr)
                params.put("event_send_time", System.currentTimeMillis() / 1000)
                val event = params.optJSONObject("event")
                if (event != null) {
                    val status = JSONObject()
                    val failedTime = getFailedTime()
                    // A positive failed_time means the event came from the retry queue. With
                    // failed_time 1000 and now 1090 seconds, resend_interval is 90.
                    if (failedTime > 0) {
                        status.put("failed_time", failedTime)
                        status.put(
                            "resend_interval",
                            System.currentTimeMillis() / 1000 - failedTime
                        )
                        status.put("last_error_reason", getLastErrorReason())
                    } else {
                        // First-pass events instead report the persisted retry count and the
                        // in-memory last error.
                        status.put("retry_count", getRetryCount())
                        status.put("last_error_reason", lastErrorReason)
                    }
                    event.put("status", status)

                    val dataObj = JSONObject()
                    dataObj.put("runtime", ((System.currentTimeMillis() - startTime) / 1000.0f).toInt())
                    dataObj.put("increment_count", incrementCount)
                    dataObj.put("failed_event_count", failedEventCount)
                    dataObj.put("last_failed_event_id", lastFailedEventId)
                    dataObj.put("last_failed_event_type", lastFailedEventType)
                    dataObj.put("last_latency", lastLatency)
                    dataObj.put("last_event_id", lastEventId)
                    dataObj.put("last_event_type", lastEventType)
                    dataObj.put("queuing_event_count", eventQueue?.size ?: 0)
                    dataObj.put("resend_event_count", retryEventQueue?.size ?: 0)
                    event.put("statistics", dataObj)

                    // The reset happens while the request is being built, so these values reach
                    // the server at most once, even if the send then fails.
                    lastFailedEventId = ""
                    lastFailedEventType = ""
                    lastEventId = ""
                    lastEventType = ""
                    lastErrorReason = ""

                    return params.toString()
                }
            }
        } catch (_: JSONException) {
        }
        return paramJSONStr
    }

    /**
     * Each key is replaced literally wherever it occurs, by its encoded value. A null or blank
     * input gives "".
     */
    private fun applyReplaceParams(params: String?, replaceParams: HashMap<String, String>?): String {
        if (params.isNullOrBlank()) {
            return ""
        }
        var updatedParams: String = params

        if (replaceParams != null) {
            for (replace in replaceParams.entries) {
                updatedParams = updatedParams.replace(replace.key, GlossomAdsUtils.encode(replace.value))
            }
        }

        return updatedParams
    }

    /**
     * Reads the limit fresh each run, then deletes the whole file of any queue that is too large,
     * not just its oldest entries. Exceptions are swallowed.
     */
    private fun deleteOversizedFiles() {
        try {
            maxFileSize = FileUtil.getEventMaxFileSize()
            val context = AdfurikunSdk.appContext
            if (context != null) {
                val maxSizeBytes = maxFileSize * 1024.0
                var file: File = File(context.applicationContext.cacheDir.absolutePath, "event.q")
                if (file.exists() && (file.length() / 1024.0 > maxSizeBytes)) {
                    file.delete()
                }

                file = File(
                    context.applicationContext.cacheDir.absolutePath,
                    "retry_event.q"
                )
                if (file.exists() && (file.length() / 1024.0 > maxSizeBytes)) {
                    file.delete()
                }

                file = File(
                    context.applicationContext.cacheDir.absolutePath,
                    "discarded_event.q"
                )
                if (file.exists() && (file.length() / 1024.0 > maxSizeBytes)) {
                    file.delete()
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Sends the current event and tracks the result.
     */
    private fun sendCurrentEvent() {
        // Reads currentEvent, so processNextEvent or retryEvent must have set it first.
        val eventUrl = getEventUrl()
        if (!eventUrl.isNullOrBlank()) lastEventTime = System.currentTimeMillis()
        // Statistics are added on every attempt, so each retry sends fresh send-time, status and
        // counter values.
        val eventParams = addStatistics(getEventParams())
        val bodyCompression = getBodyCompression()
        val eventListener = eventListener
        eventListener?.onStartEvent(eventUrl, getUniqueId())

        // A blank URL is reported as failed and then finished, which also resets the retry count,
        // so it is never retried.
        if (eventUrl.isNullOrBlank()) {
            eventListener?.onFinishEvent("", false, getUniqueId())
            finishCurrentEvent()
        } else {
            var sendType = getEventSendType()
            if (sendType.isNullOrBlank()) sendType = defaultSendType
            // When appContext is null nothing is sent and no callback follows, so trackerState
            // keeps whatever value the caller set.
            if (AdfurikunSdk.appContext != null) {
                if (!getEventUrl().isNullOrBlank()) lastSendTime = System.currentTimeMillis()

                // GET sends no body, so eventParams and its statistics are used only on the POST
                // path. The two 15000 values are passed through to the loader.
                var loader: GlossomAdsDataLoader? = null
                if (sendType == SEND_TYPE_GET) {
                    loader = GlossomAdsDataLoader(
                        getLoaderFinishListener(),
                        eventUrl,
                        GlossomAdsLoader.HttpMethod.GET,
                        15000,
                        15000,
                        bodyCompression
                    )
                } else {
                    loader = GlossomAdsDataLoader(
                        getLoaderFinishListener(),
                        eventUrl,
                        GlossomAdsLoader.HttpMethod.POST,
                        eventParams,
                        15000,
                        15000,
                        bodyCompression
                    )
                }

                // Trace when load returns false at time t: the event stays in the queue and
                // currentEvent, and a retry is planned for t+1000. At t+1000 processNextEvent sees
                // the same request within 3000 ms of lastEventTime and waits again, so it is sent
                // at about t+4000.
                if (!loader.load()) {
                    if (eventListener != null) {
                        val decodedUrl = GlossomAdsUtils.decode(eventUrl)
                        if (!decodedUrl.isNullOrBlank()) {
                            eventListener.onFinishEvent(decodedUrl, false, getUniqueId())
                        } else {
                            LogUtil.detail("adfurikun", "send finish event failed. decoded url is null")
                        }
                    }
                    loader.cancel()
                    trackerState = TrackerStat.IDLE
                    eventHandler?.removeCallbacks(getProcessNextTask())
                    GlossomAdsHandlerUtils.postDelayed(
                        eventHandler,
                        getProcessNextTask(),
                        1000
                    )
                }
            }
        }
    }


    /**
     * The listener is shared, so getUniqueId and getEventId inside it read whatever currentEvent
     * is when the load finishes.
     */
    private fun getLoaderFinishListener(): GlossomAdsLoader.OnLoaderFinishListener {
        if (loaderFinishListener == null) loaderFinishListener =
            object : GlossomAdsLoader.OnLoaderFinishListener {
                override fun onFinishLoadDataLoader(requestUrl: String?, success: Boolean) {
                    if (eventListener != null) {
                        val decodedUrl = GlossomAdsUtils.decode(requestUrl)
                        if (!decodedUrl.isNullOrBlank()) {
                            eventListener!!.onFinishEvent(decodedUrl, success, getUniqueId())
                        } else {
                            LogUtil.detail("adfurikun", "send finish event failed. decoded url is null")
                        }
                    }

                    // The latency is only measured for events with a URL. A failure records the
                    // event id as the last failed one.
                    if (success) {
                        if (!getEventUrl().isNullOrBlank()) lastLatency = 0.001f * (System.currentTimeMillis() - lastSendTime)
                        lastEventId = getEventId()
                    } else {
                        lastFailedEventId = getEventId()
                    }

                    if (success) {
                        finishCurrentEvent()
                    } else {
                        startRetry()
                    }
                }
            }
        return loaderFinishListener!!
    }

    /**
     * Returns currentEvent as long as it is set, and the queue head only when it is not. Peeking
     * does not remove the head; removeCurrentEvent takes it out after a send finishes.
     */
    @Synchronized
    private fun peekNextEvent(): JSONObject? {
        var event: JSONObject? = currentEvent
        if (event == null && eventQueue != null && eventQueue!!.size > 0) {
            event = eventQueue!!.peek()
        }
        return event
    }

    /**
     * Defaults to 0 when nothing is stored.
     */
    private fun getRetryCount(): Int {
        return GlossomAdsPreferencesUtil.getInt(
            AdfurikunSdk.appContext,
            "GlossomAdsLibrary",
            "eventRetry",
            0
        )
    }

    /**
     * Kept as one instance so removeCallbacks can cancel a pending run before a new one is posted.
     */
    private val retryEventTask = Runnable { retryEvent() }
    private fun getRetryEventTask(): Runnable {
        return retryEventTask
    }

    private val processNextTask = Runnable { processNextEvent() }
    private fun getProcessNextTask(): Runnable {
        return processNextTask
    }

    // Whether the given event is the same request as the current event
    private fun isCurrentEvent(event: JSONObject?): Boolean {
        var value = false
        if (event != null && currentEvent != null) {
            val sendType = getEventSendType()
            var isSameUrl = event.optString("url", "") == getEventUrl()
            value = if (!sendType.isNullOrBlank() && sendType != SEND_TYPE_GET) {
                (isSameUrl && event.optString(
                    "pramString",
                    ""
                ) == getEventParams())
            } else {
                isSameUrl
            }
        }
        return value
    }

    /**
     * Reads persisted state, so it can be true right after a restart.
     */
    private val isRetrying: Boolean
        get() = getRetryCount() > 0

    /**
     * Sending is blocked while paused or while GlossomAdsUtils.isConnected reports no connection.
     */
    private val isSendBlocked: Boolean
        get() {
            return trackerState == TrackerStat.PAUSE || !GlossomAdsUtils.isConnected(
                AdfurikunSdk.appContext
            )
        }

    /**
     * Custom replaceParams are applied first, and then the built-in "__...__" tokens; every value
     * is encoded. Placeholders that need a Context stay in the URL when appContext is null.
     */
    private fun replacePlaceholders(url: String): String {
        var updatedUrl: String = applyReplaceParams(url, replaceParams)
        updatedUrl =
            updatedUrl.replace("__SDK_TIME__", GlossomAdsUtils.encode((System.currentTimeMillis() / 1000L).toString()))
        updatedUrl = updatedUrl.replace(
            "__USER_AGENT__",
            GlossomAdsUtils.encode(GlossomAdsDevice.getUserAgent(AdfurikunSdk.appContext, false, true))
        )
        updatedUrl =
            updatedUrl.replace("__OS_VERSION__", GlossomAdsUtils.encode(GlossomAdsDevice.getOsVersion()))
        updatedUrl =
            updatedUrl.replace("__OS__", GlossomAdsUtils.encode(GlossomAdsDevice.getOsName()))
        updatedUrl =
            updatedUrl.replace("__MODEL__", GlossomAdsUtils.encode(GlossomAdsDevice.getModelName()))
        updatedUrl =
            updatedUrl.replace("__HARDWARE_VERSION__", GlossomAdsUtils.encode("1"))
        updatedUrl =
            updatedUrl.replace("__MAKER__", GlossomAdsUtils.encode(GlossomAdsDevice.getMakerName()))

        if (AdfurikunSdk.appContext != null) {
            updatedUrl = updatedUrl.replace(
                "__LANGUAGE__",
                GlossomAdsUtils.encode(GlossomAdsDevice.getLocalLanguage(AdfurikunSdk.appContext))
            )
            updatedUrl = updatedUrl.replace(
                "__DEVICE_TYPE__",
                GlossomAdsUtils.encode(
                    GlossomAdsDevice.getDeviceType(
                        AdfurikunSdk.appContext
                    ).toString()
                )
            )
            updatedUrl = updatedUrl.replace(
                "__COUNTRY__",
                GlossomAdsUtils.encode(GlossomAdsDevice.getCountryName(AdfurikunSdk.appContext))
            )
            updatedUrl = updatedUrl.replace(
                "__CONNECTION_TYPE__", GlossomAdsUtils.encode(
                    GlossomAdsDevice.getConnectionType(
                        AdfurikunSdk.appContext
                    ).toString()
                )
            )
            updatedUrl = updatedUrl.replace(
                "__CARRIER_NAME__", GlossomAdsUtils.encode(
                    GlossomAdsDevice.getCarrierName(
                        AdfurikunSdk.appContext
                    )
                )
            )
            updatedUrl = updatedUrl.replace(
                "__APP_VERSION__",
                GlossomAdsUtils.encode(GlossomAdsDevice.getAppVersionName(AdfurikunSdk.appContext))
            )
            updatedUrl = updatedUrl.replace(
                "__APP_BUNDLE__",
                GlossomAdsUtils.encode(GlossomAdsDevice.getAppName(AdfurikunSdk.appContext))
            )
            updatedUrl = updatedUrl.replace(
                "__IFA__",
                GlossomAdsUtils.encode(GlossomAdsDevice.getPreferencesAdvertisingId(AdfurikunSdk.appContext))
            )
        }
        return updatedUrl
    }

    /**
     * Cancels the three pending tasks and sets PAUSE. A load already in flight still completes;
     * finishCurrentEvent then removes the event but returns without scheduling the next.
     */
    fun onPause() {
        eventHandler?.removeCallbacks(getProcessNextTask())
        eventHandler?.removeCallbacks(getRetryEventTask())
        eventHandler?.removeCallbacks(retryQueueTask)
        trackerState = TrackerStat.PAUSE
    }

    /**
     * A persisted retry count sends control back into startRetry, which sets RUNNING and plans the
     * retry. Otherwise the state becomes IDLE and processing resumes at once. The retry queue is
     * rescheduled in both cases.
     */
    fun onResume() {
        if (isRetrying) {
            startRetry()
        } else {
            trackerState = TrackerStat.IDLE
            eventHandler?.removeCallbacks(processNextTask)
            eventHandler?.post(processNextTask)
        }
        scheduleRetryQueue()
    }

    /**
     * Adds a second copy of the due retry entry to the main queue, this time with an info "event"
     * carrying the resend count. It replaces any "event" object in the parameters and refreshes
     * sdk_time and sdk_time_ms.
     */
    private fun requeueRetryEvent(resendEventCount: Int) {
        try {
            if (currentRetryEvent != null && eventQueue != null) {
                val retryEventData = HashMap<String, String>()
                val sendType = currentRetryEvent!!.optString("sendType")
                retryEventData["sendType"] = sendType
                retryEventData["url"] = currentRetryEvent!!.optString("url")
                val uniqueId = currentRetryEvent!!.optString("uniqueId")
                if (!uniqueId.isNullOrBlank()) {
                    retryEventData["uniqueId"] = uniqueId
                }

                // Parameters that are not valid JSON throw here, and the catch below skips the
                // whole copy.
                val params = JSONObject(currentRetryEvent!!.optString("pramString", ""))
                // JSONObject.toString is never blank, since it is at least "{}", so in practice
                // only the POST check decides.
                if (sendType == SEND_TYPE_POST && params.toString().isNotBlank()) {
                    val currentTime = System.currentTimeMillis()
                    params.put("sdk_time", currentTime / 1000)
                    params.put("sdk_time_ms", currentTime)
                    val event = JSONObject();
                    event.put("type", "info");
                    val extObj = JSONObject();
                    extObj.put("information_type", "resend_event");
                    val informationArr = JSONArray();
                    val informationObj = JSONObject()
                        .put("key", "resend_event_count")
                        .put("value", resendEventCount.toString());
                    informationArr.put(informationObj);
                    extObj.put("information", informationArr);
                    event.put("ext", extObj);
                    params.put("event", event);

                    retryEventData["pramString"] = params.toString()
                }

                // The interval and the body compression come from currentEvent, not
                // currentRetryEvent. With no current event they are -1 and 0.
                val retryInterval = currentEvent?.optString("retry_interval", "-1")?.toLong() ?: -1L
                retryEventData["bodyCompression"] = getBodyCompression().toString()
                retryEventData["retry_interval"] = retryInterval.toString()
                eventQueue!!.add(JSONObject(retryEventData))

                trimQueue(eventQueue)

                processNextEvent()
            }
        } catch (e: Exception) {
        }
    }

    fun removeReplaceParam(key: String?) {
        replaceParams?.remove(key)
    }

    /**
     * poll removes each entry before it is forwarded, so an exception partway through loses the
     * entry being handled. Entries not yet polled stay queued. Only entries with an
     * "application_log" array are sent; the sdk time defaults to now.
     */
    private fun sendDiscardedEvents(getInfo: GetInfo) {
        try {
            if (discardedEventQueue != null && discardedEventQueue!!.size > 0) {
                AdfurikunEventSender.mLatestGetInfo = getInfo
                var discardedEvent: JSONObject? = null
                while ((discardedEventQueue!!.poll()
                        .also { discardedEvent = it }) != null
                ) {
                    val params = JSONObject(discardedEvent!!.optString("pramString", ""))
                    val jsonStr = params.toString()
                    if (!jsonStr.isNullOrBlank()) {
                        val sdkAppId = params.optString("id", "")
                        val sdkTime = params.optLong("sdk_time_ms", System.currentTimeMillis())
                        val appLog = params.optJSONArray("application_log")
                        if (appLog != null) {
                            AdfurikunEventSender.sendEvent(appLog, sdkAppId, sdkTime)
                        }
                    }
                }
            }
        } catch (_: Exception) {
        }
    }

    /**
     * The lock only covers posting the task; the work runs later on the handler thread.
     */
    @Synchronized
    fun sendDiscardedEvent(getInfo: GetInfo) {
        eventHandler?.post { sendDiscardedEvents(getInfo) }
    }

    /**
     * A null or blank URL is dropped silently. When usePost is true the request goes out at once
     * on the caller's thread, with no queue and no retry. Otherwise it is queued as a POST with
     * its parameters under "pramString".
     */
    fun sendEvent(
        urlStr: String?, paramString: String?, usePost: Boolean = false,
        uniqueId: String? = null, bodyCompression: Int = 0, retryInterval: Long = 0
    ) {
        if (urlStr.isNullOrBlank()) return
        val url = replacePlaceholders(urlStr)

        if (usePost) {
            sendRequest(SEND_TYPE_POST, url, paramString, bodyCompression)
        } else {
            postSendEvent(
                SEND_TYPE_POST, url, "pramString", paramString,
                uniqueId, bodyCompression, retryInterval
            )
        }
    }

    /**
     * Uses the defaults, so this overload always takes the queued path.
     */
    fun sendEvent(urlStr: String?, params: JSONObject?) {
        sendEvent(
            urlStr,
            params?.toString()
        )
    }

    /**
     * requireNewRequest becomes usePost, so true sends at once and false queues the event.
     */
    fun sendEvent(
        urlStr: String?,
        params: JSONObject?,
        requireNewRequest: Boolean,
        uniqueId: String? = null,
        bodyCompression: Int = 0,
        retryInterval: Long = 0
    ) {
        sendEvent(
            urlStr,
            params?.toString(),
            requireNewRequest,
            uniqueId,
            bodyCompression,
            retryInterval
        )
    }

    /**
     * Hands the add over to the handler thread, so all queue changes and processNextEvent run in
     * order there.
     */
    private fun postSendEvent(
        sendType: String,
        url: String?,
        pramString: String?,
        params: String?,
        uniqueId: String?,
        bodyCompression: Int,
        retryInterval: Long
    ) {
        eventHandler?.post {
            addEventToQueue(
                sendType,
                url,
                uniqueId,
                pramString,
                params,
                bodyCompression,
                retryInterval
            )
        }
    }

    /**
     * Does not touch currentEvent or trackerState. Success or failure is only reported to the
     * listener and never retried.
     */
    private fun sendRequest(
        method: String?,
        url: String?,
        eventParams: String?,
        bodyCompression: Int
    ) {
        eventListener?.onStartEvent(url, getUniqueId())

        val directListener = object : GlossomAdsLoader.OnLoaderFinishListener {
            override fun onFinishLoadDataLoader(requestUrl: String?, success: Boolean) {
                eventListener?.onFinishEvent(GlossomAdsUtils.decode(requestUrl), success, getUniqueId())
            }
        }
        var loader: GlossomAdsDataLoader?
        if (SEND_TYPE_GET == method) {
            loader = GlossomAdsDataLoader(
                directListener,
                url,
                GlossomAdsLoader.HttpMethod.GET,
                15000,
                15000,
                bodyCompression
            )
        } else {
            loader = GlossomAdsDataLoader(
                directListener,
                url,
                GlossomAdsLoader.HttpMethod.POST,
                eventParams,
                15000,
                15000,
                bodyCompression
            )
        }
        if (!loader.load()) {
            eventListener?.onFinishEvent(url, false, getUniqueId())
        }
    }

    /**
     * Replaces the event that the getters and the send loop work on, without changing the queue.
     */
    fun setCurrentEvent(event: JSONObject?) {
        currentEvent = event
    }

    fun setGlossomAdsEventListener(listener: GlossomAdsEventListener?) {
        eventListener = listener
    }

    fun setMaxQueuingEventCount(maxQueuingEventCount: Int) {
        this.maxQueuingEventCount = maxQueuingEventCount
    }

    fun setMaxRetryCount(maxRetryCount: Int) {
        this.maxRetryCount = maxRetryCount
    }

    fun setReplaceParam(params: HashMap<String, String>?) {
        if (params != null) {
            replaceParams?.clear()
            replaceParams?.putAll(params)
        }
    }

    fun setRetrySleepTime(retrySleepTime: Int) {
        this.retrySleepTime = retrySleepTime
    }

    /**
     * Drops a single entry per call. Adding one entry at a time keeps the size at the limit: with
     * 500, the 501st add brings it back to 500.
     */
    private fun trimQueue(queue: GlossomAdsFileBasedQueue?) {
        try {
            if (queue != null) {
                if (queue.size > maxQueuingEventCount) {
                    queue.remove()
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Resets the persisted retry count, response code and timeout flag, so the next event starts
     * its retries at zero.
     */
    fun finishCurrentEvent() {
        removeCurrentEvent()

        GlossomAdsPreferencesUtil.setInt(
            AdfurikunSdk.appContext,
            "GlossomAdsLibrary",
            "eventRetry",
            0
        )
        GlossomAdsPreferencesUtil.setInt(
            AdfurikunSdk.appContext,
            "GlossomAdsLibrary",
            "response_code",
            -1
        )
        GlossomAdsPreferencesUtil.setBoolean(
            AdfurikunSdk.appContext,
            "GlossomAdsLibrary",
            "is_timeout",
            false
        )
        // While paused, no next send is scheduled; onResume posts it instead.
        if (trackerState == TrackerStat.PAUSE) {
            return
        } else {
            trackerState = TrackerStat.IDLE
            eventHandler?.removeCallbacks(getProcessNextTask())
            eventHandler?.post(getProcessNextTask())
        }
    }

    /**
     * Removes the event by value from the main queue, since peekNextEvent did not take it out.
     */
    private fun removeCurrentEvent() {
        if (currentEvent != null && eventQueue != null) {
            eventQueue!!.remove(currentEvent!!)
        }
        currentEvent = null
    }

    /**
     * When offline it returns before changing anything. The count is read before it is
     * incremented, so with retrySleepTime 30 the delays are 0, 30, 120, 270 and 480 s for counts 0
     * to 4. At count 5 (maxRetryCount) it gives up.
     */
    fun startRetry() {
        if (!GlossomAdsUtils.isConnected(AdfurikunSdk.appContext)) {
            return
        }

        trackerState = TrackerStat.RUNNING
        val retryCount = getRetryCount()
        incrementRetryCount()
        // Only an exact match increments the count, so a count already above a lowered
        // maxRetryCount gives up without counting a failure.
        if (retryCount == maxRetryCount && !getEventUrl().isNullOrBlank()) {
            failedEventCount++
        }
        if (retryCount < maxRetryCount) {
            if (!GlossomAdsUtils.isConnected(AdfurikunSdk.appContext)) {
                return
            }
            // Wait time grows with the square of the retry count
            val sleepTime = retryCount * retryCount * retrySleepTime * 1000
            LogUtil.detail("adfurikun", "wait before retry event(" + sleepTime / 1000 + " sec)")
            eventHandler?.removeCallbacks(getRetryEventTask())
            GlossomAdsHandlerUtils.postDelayed(
                eventHandler,
                getRetryEventTask(),
                sleepTime.toLong()
            )
        } else {
            // Giving up counts as a failure for the listener. finishCurrentEvent then drops the
            // event and moves on to the next one.
            if (eventListener != null) {
                val decodedUrl = GlossomAdsUtils.decode(getEventUrl())
                if (!decodedUrl.isNullOrBlank()) {
                    eventListener!!.onFinishEvent(decodedUrl, false, getUniqueId())
                } else {
                    LogUtil.detail("adfurikun", "send finish event failed. decoded url is null")
                }
            }

            finishCurrentEvent()
        }
    }

    /**
     * When blocked it returns without rescheduling; onResume restarts the retry through startRetry
     * because the persisted count is still above 0.
     */
    private fun retryEvent() {
        if (isSendBlocked) return

        val retryCount = getRetryCount()
        // The response code and timeout flag are read from preferences and only passed on to
        // onRetryEvent; finishCurrentEvent resets them.
        val responseCode = GlossomAdsPreferencesUtil.getInt(
            AdfurikunSdk.appContext,
            "GlossomAdsLibrary",
            "response_code", -1
        )
        val isTimeout = GlossomAdsPreferencesUtil.getBoolean(
            AdfurikunSdk.appContext,
            "GlossomAdsLibrary",
            "is_timeout",
            false
        )

        if (eventListener != null) {
            val decodedUrl = GlossomAdsUtils.decode(getEventUrl())
            if (!decodedUrl.isNullOrBlank()) {
                eventListener!!.onRetryEvent(
                    decodedUrl,
                    retryCount,
                    responseCode,
                    isTimeout,
                    getUniqueId()
                )
            } else {
                LogUtil.detail("adfurikun", "retry event failed. decoded url is null")
            }
        }

        LogUtil.detail("adfurikun", "retry event request (url = " + GlossomAdsUtils.decode(getEventUrl()) + ", count = " + retryCount + ")")

        sendCurrentEvent()
    }

    /**
     * Does nothing while a send is RUNNING or sending is blocked. Otherwise it takes the current
     * event or the queue head and sends it, unless it is the same request sent within the last
     * 3000 ms, which is deferred.
     */
    private fun processNextEvent() {
        if (TrackerStat.RUNNING == trackerState) return
        if (isSendBlocked) return

        val prevEvent: JSONObject? = currentEvent
        currentEvent = peekNextEvent()

        if (currentEvent != null) {
            var nextProcess = true

            if (isCurrentEvent(prevEvent) && System.currentTimeMillis() < lastEventTime + 3000) {
                eventHandler?.removeCallbacks(getProcessNextTask())
                GlossomAdsHandlerUtils.postDelayed(
                    eventHandler,
                    getProcessNextTask(),
                    3000
                )
                nextProcess = false
            }

            if (nextProcess) {
                trackerState = TrackerStat.RUNNING
                sendCurrentEvent()
            } else {
                trackerState = TrackerStat.IDLE
            }
        } else {
            // An empty queue resets the throttle and sets IDLE.
            clear()
        }
    }

    /**
     * Works through the retry queue one entry at a time. A due entry is added to the main queue,
     * the main loop is woken, and the entry is removed before the task reposts itself for the next
     * one. An entry not yet due is checked again when it falls due.
     */
    private val retryQueueTask = object : Runnable {
        override fun run() {
            try {
                if (retryEventQueue == null || retryEventQueue!!.isEmpty()) {
                    return
                }

                if (currentRetryEvent == null) {
                    currentRetryEvent = retryEventQueue!!.peek()
                }
                if (currentRetryEvent != null) {
                    val now = System.currentTimeMillis()
                    // A missing next_retry_time makes the entry due at once. A non-numeric value
                    // throws, and the catch stops the loop until it is rescheduled.
                    val nextRetryTime = currentRetryEvent!!
                        .optString("next_retry_time", now.toString())
                        .toLong()

                    eventHandler?.removeCallbacks(this)

                    if (now >= nextRetryTime) {
                        if (eventQueue != null) {
                            // The whole retry record is queued, failed_time included, so
                            // addStatistics reports it as a resend.
                            eventQueue!!.add(currentRetryEvent!!)

                            trimQueue(eventQueue)

                            eventHandler?.removeCallbacks(getProcessNextTask())
                            eventHandler?.post(getProcessNextTask())
                        }

                        if (AdfurikunEventTracker.isSendEventLevel("resend_event")) {
                            // The size is read before this entry is removed, so it is counted:
                            // with 3 entries queued, 3 is reported.
                            requeueRetryEvent(retryEventQueue!!.size)
                        }

                        retryEventQueue!!.remove(currentRetryEvent!!)
                        currentRetryEvent = null

                        eventHandler?.post(this)
                    } else {
                        var delay = nextRetryTime - now
                        if (delay <= 0) {
                            delay = 0
                        }
                        eventHandler?.postDelayed(this, delay)
                    }
                }
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Cancels any pending run before posting again, so at most one pending run of the task comes
     * from here.
     */
    private fun scheduleRetryQueue() {
        eventHandler?.removeCallbacks(retryQueueTask)
        if (retryEventQueue != null && (!retryEventQueue!!.isEmpty())) {
            eventHandler?.post(retryQueueTask)
        }
    }
}
