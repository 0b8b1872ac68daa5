/*
 * Queues outgoing requests as JSON records and sends them one at a time on a dedicated handler
 * thread, retrying failures after growing delays. sendEvent posts enqueueEvent to the worker
 * handler. enqueueEvent adds the record to eventQueue and trims it into backup queues when it is
 * over the count or file limits. processNext then takes the head as currentEvent and hands it to a
 * GlossomAdsDataLoader. The loader's finish listener either ends the record through
 * finishCurrentSend, which schedules the next processNext, or calls retrySend, which schedules
 * retryEvent to resend the same record until maxRetryCount. trackerStat RUNNING keeps processNext
 * from starting another send while one is outstanding, and nothing is picked until every queue has
 * reported its restore through onQueueRestored.
 */
package jp.tjkapp.adfurikunsdk.moviereward.tracker

import android.os.Handler
import android.os.HandlerThread

import java.io.File
import java.util.concurrent.ConcurrentLinkedQueue

import jp.tjkapp.adfurikunsdk.moviereward.AdInfoEvent
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunSdk
import jp.tjkapp.adfurikunsdk.moviereward.FileUtil
import jp.tjkapp.adfurikunsdk.moviereward.GlossomAdsDataLoader
import jp.tjkapp.adfurikunsdk.moviereward.GlossomAdsFileBasedQueue
import jp.tjkapp.adfurikunsdk.moviereward.GlossomAdsFileBasedQueue.OnQueueRestoreCompleteListener
import jp.tjkapp.adfurikunsdk.moviereward.GlossomAdsHandlerUtils
import jp.tjkapp.adfurikunsdk.moviereward.GlossomAdsLoader
import jp.tjkapp.adfurikunsdk.moviereward.GlossomAdsLoader.OnLoaderFinishListener
import jp.tjkapp.adfurikunsdk.moviereward.GlossomAdsPreferencesUtil
import jp.tjkapp.adfurikunsdk.moviereward.GlossomAdsResponse
import jp.tjkapp.adfurikunsdk.moviereward.GlossomAdsUtils
import jp.tjkapp.adfurikunsdk.moviereward.LogUtil

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * イベント、トラッキング等のデータ送信の抽象ベースクラス
 * オフライン時にデータを溜めて次回通信時に送信リトライする機構を持つ
 *
 * 以下の実装も兼ね備えている。
 * - GlossomAdsLoader による通信開始
 */
abstract class GlossomAdsEventTrackerBase(
    trackerType: TrackerType,
    prefName: String,
    queueName: String,
    eventHandlerName: String,
    timeout: Int,
    retryInterval: Int,
    maxRetryCount: Int,
    httpMethod: GlossomAdsLoader.HttpMethod
) {
    /**
     * Receives start, finish, retry and give-up notifications; while null, every callback is
     * skipped.
     */
    protected var eventListener: GlossomAdsEventListener? = null
    /**
     * Construction time in ms; attachStatistics reports the whole seconds since then as "runtime".
     */
    private val startTime = System.currentTimeMillis()
    private val trackerType: TrackerType
    protected val prefName: String
    private val queueName: String
    private val backupQueuePrefix: String
    private val handlerThreadName: String
    private val timeout: Int
    protected val retryInterval: Int
    protected val maxRetryCount: Int
    protected val requestMethod: GlossomAdsLoader.HttpMethod
    private var workHandler: Handler? = null
    /**
     * isFileSizeExceeded treats this as units of 1024 KB, so 1.0 means a queue file over 1024 KB
     * counts as too large.
     */
    private val maxFileSize = FileUtil.eventMaxFileSize
    private val maxQueueingSize = FileUtil.eventMaxQueueingSize
    /**
     * Percentage of a trimmed queue moved into a new backup queue by moveToBackupQueue; zero or
     * below makes trimming clear the queue and makes initializeCurrentEvent drop all backups.
     */
    protected val remainQueuePercentage = FileUtil.remainQueuePercentage
    /**
     * The record being sent or retried. It stays at the head of eventQueue, read there with peek,
     * until removeCurrentEvent takes it out, so a failing record holds back the ones behind it.
     */
    private var currentEvent: JSONObject? = null
    /**
     * Main queue; records over the limits are split off into backupQueues, which loadNextEvent
     * copies back one queue at a time once this one is empty.
     */
    protected val eventQueue: GlossomAdsFileBasedQueue?
    private val backupQueues: ConcurrentLinkedQueue<GlossomAdsFileBasedQueue?> =
        ConcurrentLinkedQueue()
    /**
     * Cached by getLoaderFinishListener so every loader gets the same callback object.
     */
    private var loaderFinishListener: OnLoaderFinishListener? = null

    /**
     * Set when a request with a non-blank URL starts; processNext waits timeout seconds after it
     * before sending the same record again.
     */
    private var lastSendTime: Long = 0
    /**
     * Start of the current request, used to compute lastLatency in seconds.
     */
    private var requestStartTime: Long = 0

    /**
     * Counters and last-seen values reported by attachStatistics; the last* strings are reset to
     * empty after each attach.
     */
    private var incrementCount = 0
    protected var failedEventCount = 0
    private var lastLatency: Float = 0.0f
    private var lastEventId: String = ""
    private var lastEventType: String = ""
    private var lastFailedEventId: String = ""
    private var lastFailedEventType: String = ""
    private var lastErrorReason: String = ""
    /**
     * Only IDLE and RUNNING are assigned in this class; while PAUSE, processNext and retryEvent
     * send nothing and finishCurrentSend does not reschedule.
     */
    protected var trackerStat: TrackerStat = TrackerStat.IDLE
    /**
     * Counts restore callbacks from the main and backup queues; see onQueueRestored.
     */
    private var restoredQueueCount = 0

    protected enum class TrackerStat {
        IDLE, RUNNING,
        PAUSE
    }

    enum class TrackerType {
        EVENT, BEACON, TRACKING
    }

    /**
     * Unique id of the current record: empty if none was stored, null when there is no current
     * record.
     */
    protected val currentUniqueId: String?
        get() = currentEvent?.optString(KEY_UNIQUE_ID, "")

    init {
        this.trackerType = trackerType
        this.prefName = prefName
        this.queueName = queueName
        // Backup queue names are this prefix plus a millisecond timestamp (see createBackupQueue),
        // so the file search below finds backups left from earlier runs.
        backupQueuePrefix = "${queueName}_backup_"
        handlerThreadName = eventHandlerName
        this.timeout = timeout
        this.retryInterval = retryInterval
        this.maxRetryCount = maxRetryCount
        this.requestMethod = httpMethod

        // Backup files with the ".q" suffix are looked up before the queues are opened so each one
        // found can be reopened and later drained.
        val backupQueueFileNames = FileUtil.findMatchingFileNames(
            AdfurikunSdk.getAppContext(),
            backupQueuePrefix,
            ".q"
        )
        // The main queue and each backup queue opened here report once to onQueueRestored when
        // their restore completes.
        eventQueue = GlossomAdsFileBasedQueue.getInstance(
            queueName, AdfurikunSdk.getAppContext(), handler,
            object :OnQueueRestoreCompleteListener{
                override fun onComplete() {
                    onQueueRestored()
                }
            }
        )
        for (fileName in backupQueueFileNames) {
            val queue = GlossomAdsFileBasedQueue.getInstance(
                fileName, AdfurikunSdk.getAppContext(), handler,
                object :OnQueueRestoreCompleteListener{
                    override fun onComplete() {
                        onQueueRestored()
                    }
                }
            )
            backupQueues.add(queue)
        }
    }

    protected val url: String?
        get() = currentEvent?.optString(KEY_URL, "")

    protected val pramString: String?
        get() = currentEvent?.optString(KEY_PRAM_STRING, "")

    /**
     * Posted with a delay by retrySend, which removes any pending copy first so only one retry
     * waits at a time.
     */
    protected val retryTask: Runnable = Runnable { this.retryEvent() }

    /**
     * The count is stored in the record as a string, and a missing key means 0; after two failed
     * attempts incrementRetryCount has written "2".
     */
    protected val retryCount: Int
        get() {
            val retryCountString = currentEvent?.optString(KEY_RETRY_COUNT, "0")
            return retryCountString?.toInt() ?: 0
        }

    /**
     * Blank or unparsable values fall back to 0; the result is passed unchanged to the loader and
     * to onMaxRetryCount.
     */
    protected val bodyCompression: Int
        get() = try {
            val bodyCompressionString = currentEvent?.optString(KEY_BODY_COMPRESSION, "0")
            bodyCompressionString?.takeIf { it.isNotBlank() }?.toInt()?:0
        }catch (e:Exception){
            0
        }

    /**
     * Called when no record is left: clears the resend gap so the next enqueued record is sent at
     * once.
     */
    private fun resetSendState() {
        lastSendTime = 0
        trackerStat = TrackerStat.IDLE
    }

    /**
     * Each backup queue's contents are cleared before the queue is dropped from the list.
     */
    private fun clearBackupQueues() {
        for (queue in backupQueues) {
            queue?.clear()
        }
        backupQueues.clear()
    }

    private fun clearEventQueue() {
        eventQueue?.clear()
    }

    /**
     * Tells processNext whether the record it picked was already being handled: same URL and, for
     * POST, the same body. url and pramString read currentEvent, so this must run after
     * currentEvent is reassigned. A null on either side counts as different.
     */
    private fun isSameAsCurrentEvent(itemOld: JSONObject?): Boolean {
        return if (itemOld == null || currentEvent == null) {
            false
        } else {
            val targetUrl = itemOld.optString(KEY_URL, "")
            var sameEvent = targetUrl == url
            if (GlossomAdsLoader.HttpMethod.POST == requestMethod) {
                val targetPramString = itemOld.optString(KEY_PRAM_STRING, "")
                sameEvent = sameEvent && targetPramString == pramString
            }
            sameEvent
        }
    }

    /**
     * Example: with maxFileSize 2.0, a 3,000,000-byte file is about 2929.7 KB against a 2048 KB
     * limit, so it is over; a missing file never is.
     */
    protected fun isFileSizeExceeded(queue: GlossomAdsFileBasedQueue): Boolean {
        val file = File(queue.filePath)
        return if (!file.exists()) {
            false
        } else {
            val fileSizeInKB = file.length() / 1024.0
            val targetFileSize: Float = this.maxFileSize
            fileSizeInKB > targetFileSize * 1024
        }
    }

    /**
     * Runs after each enqueue and during initialization; it does nothing unless the queue is over
     * the count limit or the file limit.
     */
    protected fun moveToBackupQueue(eventQueue: GlossomAdsFileBasedQueue?) {
        try {
            if (eventQueue != null && (isQueueOverLimit(eventQueue) || isFileSizeExceeded(eventQueue))) {
                if (remainQueuePercentage<=0){
                    // 残したい件数が０以下なら全てクリアする
                    eventQueue.clear()
                    return
                }
                // Example with 2000 records and remainQueuePercentage 25: targetMoveCount is 500
                // and minusCount 1500. The 1500 at the head are polled into tmpList, the next 500
                // go to a new backup queue, and the 1500 are then added back in order, so the main
                // queue keeps its first 1500.
                val eventSize = eventQueue.size()
                // 移動させたい件数
                val targetMoveCount =
                    (eventSize * remainQueuePercentage / 100f).toInt()
                // 最初に除去する件数
                val minusCount = eventSize - targetMoveCount
                // With 1 record and 25 percent, targetMoveCount is 0 and nothing moves, so the
                // queue can stay above its limits.
                if (minusCount > 0 && targetMoveCount > 0) { // 0件ならスキップ
                    val tmpList = mutableListOf<JSONObject>()
                    // 2000件なら1500件とかその差分を小さい側のキューへ移動、大きい側（オリジナル）のキューにはその残りを戻す
                    for (idx in 0 until minusCount) {
                        eventQueue.poll()?.let { tmpList.add(it) }
                    }
                    val newBackupQueue = createBackupQueue()
                    for (idx in 0 until targetMoveCount) {
                        val targetItem = eventQueue.poll()
                        targetItem?.let {
                            newBackupQueue?.add(it)
                        }
                    }
                    backupQueues.add(newBackupQueue)
                    for (tmpItem in tmpList) {
                        tmpItem.let {
                            eventQueue.add(it)
                        }
                    }
                }
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Strictly greater: a queue holding exactly maxQueueingSize records is within the limit.
     */
    protected fun isQueueOverLimit(queue: GlossomAdsFileBasedQueue): Boolean {
        return queue.size() > this.maxQueueingSize
    }

    /**
     * Only records whose type matches the app-init key and that carry an ext object are changed.
     * Six count entries are appended to ext.information, which is created if absent. The object is
     * changed in place and also returned.
     */
    private fun addFileCountInfo(contentObj: JSONObject?):JSONObject? {
        contentObj?.let { obj ->
            val type = obj.optString("type")
            if (type == AdInfoEvent.EventType.APP_INIT.key) {
                val extData = obj.optJSONObject("ext")
                extData?.let { ext ->
                    val informationArray = ext.optJSONArray("information") ?: JSONArray()
                    val eventDataFileCount = JSONObject()
                        .put("key", "event_file_count")
                        .put("value", GlossomAdsUtils.getEventFileCount("event").toString())
                    informationArray.put(eventDataFileCount)

                    val failedEventDataFileCount = JSONObject()
                        .put("key", "event_failed_file_count")
                        .put(
                            "value",
                            GlossomAdsUtils.getEventFileCount("event_failed").toString()
                        )
                    informationArray.put(failedEventDataFileCount)

                    val trackingDataFileCount = JSONObject()
                        .put("key", "rtb_beacon_file_count")
                        .put("value", GlossomAdsUtils.getEventFileCount("beacon").toString())
                    informationArray.put(trackingDataFileCount)

                    val failedTrackingDataFileCount = JSONObject()
                        .put("key", "rtb_beacon_failed_file_count")
                        .put(
                            "value",
                            GlossomAdsUtils.getEventFileCount("beacon_failed").toString()
                        )
                    informationArray.put(failedTrackingDataFileCount)

                    val beaconFileDataFileCount = JSONObject()
                        .put("key", "rtb_tracking_data_file_count")
                        .put(
                            "value",
                            GlossomAdsUtils.getEventFileCount("tracking").toString()
                        )
                    informationArray.put(beaconFileDataFileCount)

                    val failedBeaconFileDataFileCount = JSONObject()
                        .put("key", "rtb_tracking_data_failed_file_count")
                        .put(
                            "value",
                            GlossomAdsUtils.getEventFileCount("tracking_failed").toString()
                        )
                    informationArray.put(failedBeaconFileDataFileCount)
                    ext.put("information", informationArray)
                    return contentObj
                }
            }
        }
        return contentObj
    }

    /**
     * Only the EVENT tracker adds statistics, and only to a non-blank POST body. event_send_time
     * in epoch seconds is added, and the nested event object gets status and statistics. With no
     * event object or invalid JSON, the original string is returned unchanged.
     */
    private fun attachStatistics(paramString: String?): String? {
        try {
            if (trackerType == TrackerType.EVENT && paramString != null && paramString.isNotBlank()) {
                val contentObj = JSONObject(paramString)
                val epochSeconds = System.currentTimeMillis() / 1000
                contentObj.put("event_send_time", epochSeconds)
                val eventObj = contentObj.optJSONObject("event")
                eventObj?.let {
                    addFileCountInfo(it)
                    val statusObj = JSONObject()
                    statusObj.put("last_error_reason", lastErrorReason)
                    statusObj.put("retry_count", retryCount)
                    it.put("status", statusObj)
                    val statisticsObj = JSONObject()
                    val diff = System.currentTimeMillis() - this.startTime
                    // Example: 125,400 ms since construction gives runtime 125.
                    statisticsObj.put("runtime", ((diff / 1000.0f).toInt()))
                    statisticsObj.put("increment_count", incrementCount)
                    statisticsObj.put("failed_event_count", failedEventCount)
                    statisticsObj.put("last_failed_event_id", lastFailedEventId)
                    statisticsObj.put("last_failed_event_type", lastFailedEventType)
                    statisticsObj.put("last_latency", lastLatency)
                    statisticsObj.put("last_event_id", lastEventId)
                    statisticsObj.put("last_event_type", lastEventType)
                    statisticsObj.put("queuing_event_count", eventQueue?.size() ?: 0)
                    it.put("statistics", statisticsObj)
                    // 1回送っているので余計なものを削除しておく
                    lastFailedEventId = ""
                    lastFailedEventType = ""
                    lastEventId = ""
                    lastEventType = ""
                    lastErrorReason = ""
                    return contentObj.toString()
                }
            }
        } catch (ignored: JSONException) {
        }
        return paramString
    }

    /**
     * Each queue reports once; initializeCurrentEvent runs only when the count equals the main
     * queue plus the current number of backups. With two backups, the third callback triggers it.
     */
    private fun onQueueRestored() {
        restoredQueueCount++
        val targetSize = 1 + backupQueues.size
        if (restoredQueueCount == targetSize) {
            initializeCurrentEvent()
        }
    }

    /**
     * Takes the sent or abandoned record out of the main queue and clears currentEvent, so
     * loadNextEvent moves on to the next record.
     */
    private fun removeCurrentEvent() {
        val event = currentEvent
        if (event != null) {
            eventQueue?.remove(event)
        }
        currentEvent = null
    }

    /**
     * Runs from retryTask after the retry delay. While paused or offline it returns at once and
     * leaves the record as currentEvent. It reads the response code and timeout flag saved by the
     * finish listener, defaulting to -1 and false.
     */
    private fun retryEvent() {
        if (isSendBlocked()) {
            return
        }
        val retryCount = retryCount
        val context = AdfurikunSdk.getAppContext()
        val lastErrorCode =
            GlossomAdsPreferencesUtil.getInt(context, prefName, "response_code", -1)
        val isTimeout =
            GlossomAdsPreferencesUtil.getBoolean(context, prefName, "is_timeout", false)
        eventListener?.let {
            // The stored URL is passed through GlossomAdsUtils.decode before it reaches the
            // listener; a blank result skips the callback.
            val encodedUrl = GlossomAdsUtils.decode(url)
            if (encodedUrl.isNotBlank()) {
                it.onRetryEvent(
                    // リトライの際はエンコードされたままデータがきているので戻す
                    encodedUrl,
                    retryCount,
                    lastErrorCode,
                    isTimeout,
                    currentUniqueId
                )
            } else {
                LogUtil.v("adfurikun", "retry event failed. decoded url is null")
            }
        }
        LogUtil.v("adfurikun", "retry event request (url = ${GlossomAdsUtils.decode(url)}, count = $retryCount)")
        // Resends currentEvent itself, with its raised retry count, rather than loading another
        // record.
        sendCurrentEvent()
    }

    /**
     * The timestamp suffix makes the name match backupQueuePrefix so a later start finds the file.
     * Its restore callback does nothing, so it never adds to restoredQueueCount.
     */
    private fun createBackupQueue(): GlossomAdsFileBasedQueue? {
        val timeSuffix = System.currentTimeMillis()
        val queueName = backupQueuePrefix + timeSuffix
        return GlossomAdsFileBasedQueue.getInstance(
            queueName, AdfurikunSdk.getAppContext(), handler,
            object : OnQueueRestoreCompleteListener {
                override fun onComplete() {
                    // バックアップキューの復元完了時は何もしない
                }
            }
        )
    }

    /**
     * Called with trackerStat already RUNNING. lastSendTime and requestStartTime are set only for
     * a non-blank URL. A blank URL is reported as a failed finish with an empty string, and the
     * record is dropped.
     */
    private fun sendCurrentEvent() {
        if (url != null && url!!.isNotBlank()) {
            lastSendTime = System.currentTimeMillis()
        }
        val targetUrl = url
        eventListener?.onStartEvent(targetUrl, currentUniqueId)
        if (targetUrl != null && targetUrl.isNotBlank()) {
            if (AdfurikunSdk.getAppContext() != null) {
                if (url != null && url!!.isNotBlank()) {
                    requestStartTime = System.currentTimeMillis()
                }
                val loader: GlossomAdsLoader
                // Only POST sends a body, after attachStatistics has filled it in. Both loaders
                // get 15000 for their two timeout arguments, while the class timeout only spaces
                // resends in processNext.
                if (GlossomAdsLoader.HttpMethod.POST == requestMethod) {
                    val newPramString = attachStatistics(pramString)
                    loader = GlossomAdsDataLoader(
                        handler, finishListener,
                        targetUrl, requestMethod, newPramString,
                        15000, 15000,
                        bodyCompression
                    )
                } else {
                    loader = GlossomAdsDataLoader(
                        handler, finishListener,
                        targetUrl, requestMethod,
                        15000, 15000,
                        bodyCompression
                    )
                }
                // If the loader does not start, the failure is reported, the tracker goes back to
                // IDLE and processNext runs again after 1000 ms. currentEvent is kept, so the same
                // record is tried again once the resend gap has passed, and its retry count is not
                // raised.
                if (!loader.load()) {
                    eventListener?.let {
                        val encodedUrl = GlossomAdsUtils.decode(targetUrl)
                        if (encodedUrl.isNotBlank()) {
                            it.onFinishEvent(encodedUrl, false, currentUniqueId)
                        } else {
                            LogUtil.v("adfurikun", "send finish event failed. decoded url is null")
                        }
                    }
                    loader.cancel()
                    trackerStat = TrackerStat.IDLE
                    handler?.removeCallbacks(this.processRunnable)
                    GlossomAdsHandlerUtils.postDelayed(
                        handler,
                        this.processRunnable,
                        1000
                    )
                }
            }
        } else {
            eventListener?.onFinishEvent("", false, currentUniqueId)
            finishCurrentSend()
        }
    }

    /**
     * Reads the top-level "id" of the POST body for EVENT trackers; any other tracker, a blank
     * body or a parse error gives "".
     */
    private fun extractEventId(): String {
        return try{
            if (trackerType != TrackerType.EVENT) "" else (pramString ?: "").takeIf { it.isNotBlank() }?.let { nonBlankPramString ->
                val contentObj = JSONObject(nonBlankPramString)
                contentObj.optString("id", "")
            } ?: ""
        } catch (ignored: JSONException) {
            ""
        }
    }

    /**
     * Called from sendCurrentEvent, retryEvent, retrySend and the loader's finish listener.
     */
    interface GlossomAdsEventListener {
        fun onStartEvent(targetUrl: String?, uniqueId: String?)
        fun onFinishEvent(url: String?, isSuccess: Boolean, uniqueId: String?)
        fun onRetryEvent(
            targetUrl: String,
            retryCount: Int,
            code: Int,
            isTimeOut: Boolean,
            uniqueId: String?
        )

        /**
         * Called once a record has used up its retries, just before it is dropped. It receives the
         * stored URL without decoding, the body and the compression flag.
         */
        fun onMaxRetryCount(
            targetUrl: String?,
            uniqueId: String?,
            retryCount: Int,
            pramString: String?,
            bodyCompression: Int
        )
    }

    /**
     * Created on first use and reused for every loader.
     */
    private fun getLoaderFinishListener(): OnLoaderFinishListener? {
        if (loaderFinishListener == null) {
            loaderFinishListener = object : OnLoaderFinishListener {
                override fun finishLoad(response: GlossomAdsResponse?) {
                    // A null response is handled as a failed request with an empty URL, code 0 and
                    // no timeout.
                    val currentUrl = response?.requestUrl ?: ""
                    val code = response?.responseCode ?: 0
                    val isTimeOut = response?.isTimeout ?: false
                    val isSuccess = response?.isSuccess ?: false
                    if (currentUrl.isNotBlank()) {
                        val diff: Long = System.currentTimeMillis() - requestStartTime
                        lastLatency = diff / 1000.0f
                    }
                    // A timeout counts as a failure even when isSuccess is true.
                    if (isTimeOut || !isSuccess) {
                        val errorMessage = response?.errorMessage ?: ""
                        LogUtil.v(
                            "adfurikun",
                            "failed to send event url = ${GlossomAdsUtils.decode(currentUrl)}, reason = $errorMessage"
                        )
                        // Only a failure with a known URL is retried; the code and timeout flag
                        // are saved in preferences so retryEvent can report them.
                        if (currentUrl.isNotBlank()) {
                            lastErrorReason = errorMessage
                            lastFailedEventId = extractEventId()
                            lastFailedEventType = currentUrl
                            // ネットワークエラー可視化の為、保存を試みる
                            val context = AdfurikunSdk.getAppContext()
                            GlossomAdsPreferencesUtil.setInt(context, prefName, "response_code", code)
                            GlossomAdsPreferencesUtil.setBoolean(
                                context,
                                prefName,
                                "is_timeout",
                                isTimeOut
                            )
                            retrySend()
                        } else {
                            // Without a URL the failure cannot be retried, so the record is
                            // reported and dropped.
                            eventListener?.let {
                                val encodedUrl = GlossomAdsUtils.decode(currentUrl)
                                if (encodedUrl.isNotBlank()) {
                                    it.onFinishEvent(encodedUrl, false, currentUniqueId)
                                } else {
                                    LogUtil.v("adfurikun", "send finish event failed. decoded url is null")
                                }
                            }
                            finishCurrentSend()
                        }
                    } else {
                        // The success counter and the last event id and type change only for a
                        // non-blank URL; the type field holds that URL.
                        if (currentUrl.isNotBlank()) {
                            incrementCount++
                            lastEventId = extractEventId()
                            lastEventType = currentUrl
                        }
                        eventListener?.let {
                            val encodedUrl = GlossomAdsUtils.decode(currentUrl)
                            if (encodedUrl.isNotBlank()) {
                                it.onFinishEvent(encodedUrl, isSuccess, currentUniqueId)
                            } else {
                                LogUtil.v("adfurikun", "send finish event failed. decoded url is null")
                            }
                        }
                        LogUtil.v("adfurikun", "send event url = ${GlossomAdsUtils.decode(currentUrl)}")
                        finishCurrentSend()
                    }
                }
            }
        }
        return loaderFinishListener!!
    }

    /**
     * Callers on any thread only post here; enqueueEvent then runs on the worker handler thread
     * after any work already posted there.
     */
    fun sendEvent(url: String?, params: String?, uniqueId: String? = null, bodyCompression:Int = 0) {
        handler?.post { enqueueEvent(this, url, uniqueId, params, bodyCompression) }
    }

    fun setGlossomAdsEventListener(listener: GlossomAdsEventListener?) {
        eventListener = listener
    }

    /**
     * Sending waits while paused or while GlossomAdsUtils reports no connection.
     */
    private fun isSendBlocked(): Boolean {
        val context = AdfurikunSdk.getAppContext()
        return trackerStat == TrackerStat.PAUSE || !GlossomAdsUtils.isConnected(context)
    }

    /**
     * Shared end of every sent or abandoned record. It removes the record, resets the saved code
     * to -1 and the timeout flag to false, and, unless paused, replaces any pending processNext
     * with one posted now.
     */
    protected open fun finishCurrentSend() {
        removeCurrentEvent()
        val context = AdfurikunSdk.getAppContext()
        GlossomAdsPreferencesUtil.setInt(context, prefName, "response_code", -1)
        GlossomAdsPreferencesUtil.setBoolean(context, prefName, "is_timeout", false)
        if (trackerStat != TrackerStat.PAUSE) {
            trackerStat = TrackerStat.IDLE
            handler?.removeCallbacks(this.processRunnable)
            handler?.post(this.processRunnable)
        }
    }

    /**
     * Runs once all queues have restored. It drops the backups if nothing is to be kept, trims the
     * main queue, then takes its head as currentEvent without sending it; the next processNext
     * sends it.
     */
    protected open fun initializeCurrentEvent() {
        if (remainQueuePercentage <= 0) {
            clearBackupQueues()
        }
        moveToBackupQueue(eventQueue)
        currentEvent = loadNextEvent()
    }

    /**
     * Called after a failed request that has a URL, and only acts when connected. The count is
     * read before it is raised: with maxRetryCount 3, a stored count of 3 raises failedEventCount
     * and gives up, while counts 0 to 2 are retried.
     */
    protected open fun retrySend() {
        val context = AdfurikunSdk.getAppContext()
        if (GlossomAdsUtils.isConnected(context)) {
            trackerStat = TrackerStat.RUNNING
            val retryCount = retryCount
            incrementRetryCount()
            if (retryCount==maxRetryCount){
                if (url?.isNotBlank() == true){
                    failedEventCount++
                }
            }
            if (retryCount >= maxRetryCount) {
                eventListener?.let {
                    val encodedUrl = GlossomAdsUtils.decode(url)
                    if (encodedUrl.isNotBlank()) {
                        it.onFinishEvent(encodedUrl, false, currentUniqueId)
                    } else {
                        LogUtil.v("adfurikun", "send finish event failed. decoded url is null")
                    }
                    it.onMaxRetryCount(url, currentUniqueId, retryCount, pramString,bodyCompression)
                }
                finishCurrentSend()
            } else if (GlossomAdsUtils.isConnected(
                    context
                )
            ) {
                // The delay grows linearly: retryInterval 5 gives 0 s, 5 s and 10 s for counts 0,
                // 1 and 2.
                val delay = retryCount * retryInterval * 1000
                LogUtil.v("adfurikun", "wait before retry event(${delay / 1000} sec)")
                handler?.removeCallbacks(this.retryTask)
                GlossomAdsHandlerUtils.postDelayed(
                    handler,
                    this.retryTask,
                    delay.toLong()
                )
            }
        }
    }

    /**
     * Empties the main queue and every backup queue; any exception is swallowed.
     */
    protected fun clearQueues() {
        try {
            clearEventQueue()
            clearBackupQueues()
        } catch (ignored: Exception) {
        }
    }

    open fun clearEventData() {
        try {
            clearQueues()
        } catch (ignored: Exception) {
        }
    }

    /**
     * Writes the count back as a string, matching how retryCount parses it; does nothing when
     * there is no current record.
     */
    protected open fun incrementRetryCount() {
        val retryCount = retryCount + 1
        currentEvent?.put(KEY_RETRY_COUNT, retryCount.toString())
    }

    /**
     * Builds the stored record: url (empty when null), uniqueId only when non-blank, the body only
     * for POST and only when non-blank, and compression as a string. processNext runs even if
     * building or adding the record fails.
     */
    private fun enqueueEvent(
        tracker: GlossomAdsEventTrackerBase,
        targetUrl: String?,
        uniqueId: String?,
        pramString: String?,
        bodyCompression: Int
    ) {
        try {
            val eventObj = JSONObject()
            val targetEventQueue = tracker.eventQueue
            if (targetEventQueue != null) {
                eventObj.put(KEY_URL, targetUrl ?: "")
                if (uniqueId != null && uniqueId.isNotBlank()) {
                    eventObj.put(KEY_UNIQUE_ID, uniqueId)
                }
                if (GlossomAdsLoader.HttpMethod.POST == tracker.requestMethod && pramString != null && pramString.isNotBlank()) {
                    eventObj.put(KEY_PRAM_STRING, pramString)
                }
                eventObj.put(KEY_BODY_COMPRESSION, bodyCompression.toString())
                targetEventQueue.add(eventObj)
                tracker.moveToBackupQueue(targetEventQueue)
            }
        }catch (_:Exception){

        }
        tracker.processNext()
    }

    /**
     * Kept as one shared runnable so removeCallbacks can cancel a pending processNext before a new
     * one is posted.
     */
    private val processRunnable: Runnable = Runnable { processNext() }

    /**
     * Creates and starts the worker HandlerThread on first access; the queues, loaders and
     * runnables all use this handler.
     */
    protected val handler: Handler?
        get() {
            if (null == workHandler) {
                val handlerThread = HandlerThread(handlerThreadName)
                handlerThread.start()
                workHandler = Handler(handlerThread.looper)
            }
            return workHandler
        }

    /**
     * Returns currentEvent when it is set, so a record under retry is never replaced. Otherwise it
     * peeks the main queue without removing anything. If that queue is empty, every record of the
     * first queue in backupQueues is copied into it, that backup is cleared, and the new head is
     * peeked.
     */
    @Synchronized
    protected open fun loadNextEvent(): JSONObject? {
        var nextEvent: JSONObject? = currentEvent
        if (nextEvent == null) {
            val targetEventQueue = eventQueue
            if (targetEventQueue != null && targetEventQueue.size() > 0) {
                nextEvent = targetEventQueue.peek()
            }
            if (nextEvent == null && !backupQueues.isEmpty()) {
                val backupQueue = backupQueues.poll()
                backupQueue?.let {
                    for (item in backupQueue) {
                        eventQueue?.add(item)
                    }
                }
                backupQueue?.clear()
                val restoredEventQueue = eventQueue
                if (restoredEventQueue != null && restoredEventQueue.size() > 0) {
                    nextEvent = restoredEventQueue.peek()
                }
            }
        }
        return nextEvent
    }

    /**
     * Does nothing while a request is outstanding, while paused or while offline. A record that
     * differs from the previous one is sent at once. The same record is sent again only once
     * timeout seconds have passed since lastSendTime: with timeout 10 and a last send at t, it
     * goes from t+10000 ms, otherwise another check is posted 10 s later.
     */
    protected fun processNext() {
        if (TrackerStat.RUNNING != trackerStat && !isSendBlocked()) {
            val previousEvent = currentEvent
            currentEvent = loadNextEvent()
            val nextEvent = currentEvent
            if (nextEvent != null) {
                if (!isSameAsCurrentEvent(previousEvent) || System.currentTimeMillis() >= lastSendTime + timeout * 1000) {
                    trackerStat = TrackerStat.RUNNING
                    sendCurrentEvent()
                    return
                }
                handler?.removeCallbacks(this.processRunnable)
                GlossomAdsHandlerUtils.postDelayed(
                    handler, this.processRunnable,
                    (timeout * 1000).toLong()
                )
                trackerStat = TrackerStat.IDLE
            } else {
                resetSendState()
            }
        }
    }

    private val finishListener: OnLoaderFinishListener?
        get() = getLoaderFinishListener()

    /**
     * Keys of each queued JSON record, written by enqueueEvent and incrementRetryCount and read by
     * the getters above.
     */
    companion object {
        // プロパティ名
        const val KEY_URL: String = "url"
        const val KEY_UNIQUE_ID: String = "uniqueId"
        const val KEY_PRAM_STRING: String = "pramString"
        const val KEY_RETRY_COUNT: String = "retryCount"
        const val KEY_BODY_COMPRESSION: String = "bodyCompression"
    }
}
