/*
 * Sends beacon events by POST through the shared event tracker base, with at most 10 retries, 2
 * seconds apart, and a 4-second timeout, after filling macros in the URL.
 */
package jp.tjkapp.adfurikunsdk.moviereward.tracker.rtb.beacon

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunSdk
import jp.tjkapp.adfurikunsdk.moviereward.GlossomAdsLoader
import jp.tjkapp.adfurikunsdk.moviereward.GlossomAdsPreferencesUtil
import jp.tjkapp.adfurikunsdk.moviereward.tracker.GlossomAdsEventTrackerBase
import kotlin.random.Random

internal class GlossomAdsRTBBeaconTracker : GlossomAdsEventTrackerBase(
    GlossomAdsEventTrackerBase.TrackerType.BEACON,
    "GlossomAdsLibrary_Beacon",
    "beacon",
    "glossomAdsLibraryBeacon",
    maxRetryCount = 10,
    retryDelaySec = 2,
    eventTimeoutSec = 4,
    GlossomAdsLoader.HttpMethod.POST
) {
    // Fills the cache-busting, timestamp and limit-ad-tracking macros in the URL
    private fun replaceMacros(src: String): String {
        // The range is inclusive, and the value is padded to 8 digits, so 4521 becomes "00004521"
        // and every value has the same width.
        val random = (0..99999999).random(Random.Default)
        val cacheBusting = random.toString().padStart(8, '0')
        val dateFormat =
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).apply {
                timeZone = TimeZone.getDefault()
            }.let {
                it.format(Date())
            }.replace("""(\+|-)(\d{2})(\d{2})$""".toRegex(), "$1$2:$3")

        val prefs = GlossomAdsPreferencesUtil.getSharedPreferences(
            AdfurikunSdk.appContext,
            "GlossomAdsLibrary"
        )
        // "1" only when idfa_limit is stored as true; false, an unset key or null preferences give
        // "0".
        val isLimitAdTracking = prefs?.let {
            if (it.getBoolean("idfa_limit", false)) "1" else "0"
        } ?: "0"

        // Each replace changes every copy of its macro, and a URL with no macros passes through
        // unchanged.
        return src.replace("[CACHEBUSTING]", cacheBusting)
            .replace("[TIMESTAMP]", dateFormat)
            .replace("[LIMITADTRACKING]", isLimitAdTracking)
    }

    fun sendEvent(url: String, uniqueId: String, body: String) {
        val replacedUrl = replaceMacros(url)
        val logId = 0
        // The base sendEvent takes the body second and uniqueId third, with log id 0.
        sendEvent(replacedUrl, body, uniqueId, logId)
    }
}
