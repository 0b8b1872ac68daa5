/*
 * Wraps one beacon tracker and one tracker for failed beacons behind a singleton that callers use
 * to send POST beacons and to clear queued data. Both trackers report to listeners that only log
 * start, finish and retry events. The exception is a send that runs out of retries: its URL, ids,
 * retry count and log id are then queued on the failed tracker. Listeners are attached once,
 * behind a flag, while the object initializes, so sendEvent works without an explicit init call.
 */
package jp.tjkapp.adfurikunsdk.moviereward.tracker.rtb.beacon

import jp.tjkapp.adfurikunsdk.moviereward.LogUtil
import jp.tjkapp.adfurikunsdk.moviereward.tracker.GlossomAdsEventTrackerBase

object AdfurikunRTBBeaconTracker {
    private val logTag = "AdfurikunRTBBeaconTracker"

    /**
     * Set by init() after both listeners are attached, so later init() calls return at once.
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
            // A beacon that runs out of retries moves to the failed tracker's queue instead of
            // being dropped.
            failedBeaconTracker.enqueue(url, uniqueId, retryCount, asid, logId)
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
            // An entry that runs out of retries again inside the failed tracker goes back into the
            // same queue.
            failedBeaconTracker.enqueue(url, uniqueId, retryCount, asid, logId)
        }

    }

    private var beaconTracker = GlossomAdsRTBBeaconTracker()

    private var failedBeaconTracker = GlossomAdsFailedRTBBeaconTracker()

    // Runs after the trackers and listeners above are created
    init {
        init()
    }

    fun init() {
        if (initialized) {
            return
        }
        beaconTracker.setGlossomAdsEventListener(trackerListener)
        failedBeaconTracker.setGlossomAdsEventListener(failedTrackerListener)
        initialized = true
    }

    /**
     * Covers the failed queue as well as the main tracker.
     */
    fun clearEventData() {
        beaconTracker.clearEventData()
        failedBeaconTracker.clearEventData()
    }

    /**
     * appId is passed as the tracker's uniqueId. true only means the call returned without
     * throwing; a thrown exception is logged and gives false, and the delivery result comes
     * through the listeners.
     */
    fun sendEvent(url: String, appId: String, body: String): Boolean {
        return try {
            beaconTracker.sendEvent(url, appId, body)
            true
        } catch (e: Exception) {
            LogUtil.e("adfurikun", "")
            false
        }
    }
}
