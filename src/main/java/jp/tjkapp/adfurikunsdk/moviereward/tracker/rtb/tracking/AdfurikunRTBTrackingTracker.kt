/*
 * Wraps one tracker for GET tracking URLs and one tracker for failed sends behind a singleton.
 * Callers pass a list of URLs and each is sent separately; an exception is caught per URL, so one
 * failed send does not stop the rest. Both trackers report to listeners that log start, finish and
 * retry events, and a send that runs out of retries is queued on the failed tracker. Listeners are
 * attached once, behind a flag, while the object initializes.
 */
package jp.tjkapp.adfurikunsdk.moviereward.tracker.rtb.tracking

import jp.tjkapp.adfurikunsdk.moviereward.LogUtil
import jp.tjkapp.adfurikunsdk.moviereward.tracker.GlossomAdsEventTrackerBase

object AdfurikunRTBTrackingTracker {
    private val logTag = "AdfurikunRTBTrackingTracker"

    /**
     * Set by init() after both listeners are attached, so later calls do nothing.
     */
    private var initialized = false

    private val trackerListener = object : GlossomAdsEventTrackerBase.GlossomAdsEventListener {
        override fun onStartEvent(url: String, uniqueId: String) {
            LogUtil.i("adfurikun", "${logTag}.mTracker: onStartEvent url= $url")
        }

        override fun onFinishEvent(url: String, isSuccess: Boolean, uniqueId: String) {
            LogUtil.i("adfurikun", "${logTag}.mTracker: onFinishEvent url= $url, isSuccess= $isSuccess")
        }

        override fun onRetryEvent(
            url: String,
            retryCount: Int,
            responseCode: Int,
            isTimeOut: Boolean,
            uniqueId: String
        ) {
            LogUtil.i("adfurikun", "${logTag}.mTracker: onRetryEvent url= $url, retryCount= $retryCount")
        }

        override fun onMaxRetryCount(
            url: String,
            uniqueId: String,
            retryCount: Int,
            asid: String,
            logId: Int
        ) {
            // A tracking URL that runs out of retries moves to the failed tracker's queue.
            failedTrackingTracker.enqueue(url, uniqueId, retryCount, asid, logId)
        }
    }

    private val failedTrackerListener = object : GlossomAdsEventTrackerBase.GlossomAdsEventListener {
        override fun onStartEvent(url: String, uniqueId: String) {
            LogUtil.i("adfurikun", "${logTag}.mFailedTracker: onStartEvent url= $url")
        }

        override fun onFinishEvent(url: String, isSuccess: Boolean, uniqueId: String) {
            LogUtil.i("adfurikun", "${logTag}.mFailedTracker: onFinishEvent url= $url, isSuccess= $isSuccess")
        }

        override fun onRetryEvent(
            url: String,
            retryCount: Int,
            responseCode: Int,
            isTimeOut: Boolean,
            uniqueId: String) {
            LogUtil.i("adfurikun", "${logTag}.mFailedTracker: onRetryEvent url= $url, retryCount= $retryCount")
        }

        override fun onMaxRetryCount(
            url: String,
            uniqueId: String,
            retryCount: Int,
            asid: String,
            logId: Int
        ) {
            // A URL that fails again inside the failed tracker is queued on that same tracker
            // again.
            failedTrackingTracker.enqueue(url, uniqueId, retryCount, asid, logId)
        }

    }

    private var trackingTracker = GlossomAdsRTBTrackingTracker()

    private var failedTrackingTracker = GlossomAdsFailedRTBTrackingTracker()

    // Runs after the trackers and listeners above are created
    init {
        init()
    }

    fun init() {
        if (initialized) {
            return
        }
        trackingTracker.setGlossomAdsEventListener(trackerListener)
        failedTrackingTracker.setGlossomAdsEventListener(failedTrackerListener)
        initialized = true
    }

    /**
     * An empty list sends nothing. appId, which may be null, becomes each send's uniqueId, and the
     * per-URL results are discarded.
     */
    fun sendEvents(appId: String?, urls: List<String>) {
        urls.forEach {
            sendEventSafely(it, appId)
        }
    }

    /**
     * Logs and returns false when the send throws, so the loop in sendEvents goes on to the next
     * URL.
     */
    private fun sendEventSafely(url: String, appId: String?): Boolean {
        return try {
            trackingTracker.sendEvent(url, appId)
            true
        } catch (e: Exception) {
            LogUtil.e("adfurikun", "")
            false
        }
    }

    /**
     * Clears the failed queue as well as the main tracker.
     */
    fun clearEventData() {
        trackingTracker.clearEventData()
        failedTrackingTracker.clearEventData()
    }
}
