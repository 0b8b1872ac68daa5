/*
 * Builds and holds one app's ad delivery settings. convertAdInfo parses a JSON string into a new
 * instance, fills simple fields itself and passes the "config", "events" and "settings" sections
 * to AdInfoConfig, AdInfoEvent and AdInfoDetail. Most read-only properties forward live to
 * adInfoConfig. calcWeightTotal sums each detail's per-country weights into weightTotal.
 * sortOnHybrid and sortOnWeighting check that map to choose the country whose weights they use,
 * falling back to "en", then reorder adInfoDetailArray in place. toCopy copies part of another
 * instance's state, and the constructor uses it.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import java.util.Collections
import java.util.Date
import java.util.Random
import jp.tjkapp.adfurikunsdk.moviereward.tracker.event.AdfurikunEventTracker
import org.json.JSONException
import org.json.JSONObject

/**
 * Passing an existing instance copies its state through the init block, which comes after every
 * field initializer; the copied values are therefore not overwritten by the defaults declared
 * below.
 */
class AdInfo(adInfo:AdInfo?=null) {
    /**
     * Epoch milliseconds. While it is 0, isOverExpiration returns true, because the current time
     * is always at least 0.
     */
    private var expirationMs:Long = 0

    fun setExpirationMs(expirationMs: Long) {
        this.expirationMs = expirationMs
    }

    var appId:String?=null

    // config
    var adInfoConfig = AdInfoConfig()
    /**
     * These getters read adInfoConfig on every access, so assigning a new AdInfoConfig changes all
     * of them at once.
     */
    val loadInterval:Long
        get() = adInfoConfig.loadInterval
    val passiveNextLoadInterval:Int
        get() = adInfoConfig.nextLoadInterval
    val loadMode: Int
        get() = adInfoConfig.loadMode
    val availabilityCheck: Int
        get() = adInfoConfig.availabilityCheck
    val adnwTimeout: Int
        get() = adInfoConfig.adnwTimeout
    /**
     * This reads lowSpeedInitNum, not a field named like the property.
     */
    val prepareMaxNum: Int
        get() = adInfoConfig.lowSpeedInitNum
    val preInitNum: Int
        get() = adInfoConfig.preInitNum

    val playedPointInterval: Long
        get() = adInfoConfig.playedPointInterval
    val uiHierarchyCloseTiming: Long
        get() = adInfoConfig.uiHierarchyCloseTiming

    val vimpTimerInterval: Long
        get() = adInfoConfig.vimpTimerInterval
    val vimpDisplayTime: Long
        get() = adInfoConfig.vimpDisplayTime
    val vimpPixelRate: Int
        get() = adInfoConfig.vimpPixelRate
    val checkPixelCount: Int
        get() = adInfoConfig.checkPixelCount

    val checkAdView: Int
        get() = adInfoConfig.checkAdView
    val checkExpiredInterval: Long
        get() = adInfoConfig.checkExpiredInterval

    val loadFailedRetryInterval: Long
        get() = adInfoConfig.loadFailedRetryInterval
    val loadFailedRetryMode: Int
        get() = adInfoConfig.loadFailedRetryMode

    val playErrorSuspendTime: Long
        get() = adInfoConfig.playErrorSuspendTime
    val playErrorCheckInterval: Long
        get() = adInfoConfig.playErrorCheckInterval
    val playErrorCheckCount: Int
        get() = adInfoConfig.playErrorCheckCount

    val customMaxKeyNum: Int
        get() = adInfoConfig.customMaxKeyNum
    val customMaxKeyLength: Int
        get() = adInfoConfig.customMaxKeyLength
    val customMaxValueLength: Int
        get() = adInfoConfig.customMaxValueLength

    val threshold: Int
        get() = adInfoConfig.threshold

    val eventLevel: Int
        get() = adInfoConfig.eventLevel

    val sendRetryInfo: Int
        get() = adInfoConfig.sendRetryInfo

    val generateMissingCallback: Int
        get() = adInfoConfig.generateMissingCallback

    val initInterval: Long
        get() = adInfoConfig.initInterval

    /**
     * Returns an empty string when the config value is null.
     */
    val topPriorityLoadingAdNetworkKey: String
        get() = adInfoConfig.topPriorityLoadingAdNetworkKey ?: ""

    /**
     * Draws a number from 0 up to, but not including, hybridWaterFall + hybridRatio; a draw below
     * hybridRatio selects RANDOM. Example: waterfall 100 and ratio 25 give 0..124, so 0..24 (20%)
     * is RANDOM. Random.nextInt needs a positive bound, so the sum must be above zero.
     */
    fun getDeliveryWeightModeForHybrid(): DeliveryWeightMode {
        val hybrid = hybridWaterFall + hybridRatio
        val next = Random().nextInt(hybrid.toInt())
        return if (next < hybridRatio) {
            DeliveryWeightMode.RANDOM
        } else {
            DeliveryWeightMode.WATERFALL
        }
    }

    var cycleTime: Long = 30L
    var bannerKind: Int = -1
    /**
     * Default 3600. convertAdInfo accepts a parsed value only when it is at least 60, and passive
     * load mode replaces it with passiveNextLoadInterval.
     */
    var nextLoadInterval: Int = 3600
    var deliveryWeightMode: DeliveryWeightMode = DeliveryWeightMode.WATERFALL

    /**
     * With these defaults (100 and 0) the hybrid draw is never below 0, so
     * getDeliveryWeightModeForHybrid always returns WATERFALL.
     */
    var hybridWaterFall: Long = 100L
    var hybridRatio: Long = 0
    var serverTime : Long = 0
    var eventBodyCompression: Int = 0

    var initializeCachedData = 0

    var bgColor: String = "ffffff"

    var transAnimOff: Boolean = false

    /**
     * The synchronized wrapper makes each single call synchronized. The sort methods clear and
     * refill this list with separate calls.
     */
    var adInfoDetailArray = Collections.synchronizedList(mutableListOf<AdInfoDetail>())
    var adInfoEventMap = HashMap<String, AdInfoEvent>()

    var rotationInterval = 60
    var alternate = ""

    var debugForceStop = 0
    var testModeForceStop = 0

    var useInfoApi = 0

    var infoFallbackDuration = 3600

    var infoId = ""

    /**
     * Maps a country code to the sum of all details' weights for that country. The sort methods
     * use only its keys, to decide whether the device's country has weights.
     */
    private val weightTotal = HashMap<String, Int>()

    fun calcWeightTotal() {
        // Adds onto any existing entries because the map is not cleared first. Example: details
        // {"jp":30} and {"jp":20,"en":50} give jp=50 and en=50.
        adInfoDetailArray.forEach({ detail ->
            detail.weight?.keys?.forEach({ countryCode ->
                try {
                    // A key whose weight value is null is skipped without changing the total.
                    val value = detail.weight?.get(countryCode) ?: return@forEach
                    if (weightTotal.containsKey(countryCode)) {
                        weightTotal.get(countryCode)?.let { it + value }
                    } else {
                        value
                    }?.let {
                        weightTotal[countryCode] = it
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            })
        })
    }

    init {
        if (adInfo != null) {
            toCopy(adInfo)
        }
    }

    fun isOverExpiration(): Boolean {
        return Date().time >= expirationMs
    }

    fun sortOnHybrid() {
        try {
            // If calcWeightTotal has not stored the region's country, "en" is used. An empty
            // weightTotal therefore always means "en".
            var countryCode = Util.getCountryCodeFromRegion() ?: "en"
            if (!weightTotal.containsKey(countryCode)) {
                countryCode = "en"
            }
            // The group order is drawn once per call, so repeated calls can order the groups
            // differently.
            val deliveryWeightMode = getDeliveryWeightModeForHybrid()
            // Details are split by their delivery mode for the chosen country. A detail whose mode
            // for that country is missing or is neither value is in neither list and is dropped
            // from adInfoDetailArray below.
            val waterFallDetails: ArrayList<AdInfoDetail> =
                adInfoDetailArray.filterTo(ArrayList()) { it.deliveryWeightMode[countryCode] == DeliveryWeightMode.WATERFALL}

            val randomDetails : ArrayList<AdInfoDetail> =
                adInfoDetailArray.filterTo(ArrayList()) { it.deliveryWeightMode[countryCode] == DeliveryWeightMode.RANDOM}

            // The converted list replaces the waterfall group only when it is non-empty; otherwise
            // the filtered order is kept.
            Util.convertSameAdNetworkWeight(waterFallDetails).takeIf { it.size > 0 }?.run {
                waterFallDetails.clear()
                waterFallDetails.addAll(this)
            }

            // weightで重みをつけてソート
            val randomWeights = RandomWeightSelector()
            // Only random-mode details that have a weight for the country enter the selector. The
            // rest are lost when randomDetails is cleared.
            randomDetails.forEach {
                it.weight?.get(countryCode)?.let { weight ->
                    randomWeights.add(it.adNetworkKey, weight, it)
                }
            }
            randomDetails.clear()
            if (randomWeights.entityCount > 0) {
                // The list is rebuilt in the selector's weighted order, and any entry whose
                // userdata is not an AdInfoDetail is skipped.
                randomWeights.sortedList()?.forEach { entity ->
                    val detail = entity.userdata
                    if (detail is AdInfoDetail) {
                        randomDetails.add(detail)
                    }
                }
            }

            adInfoDetailArray.clear()
            // The hybrid draw decides which group comes first. All waterfall details stay ahead
            // of, or behind, all random ones.
            if (deliveryWeightMode == DeliveryWeightMode.WATERFALL) {
                adInfoDetailArray.addAll(waterFallDetails)
                adInfoDetailArray.addAll(randomDetails)
            } else {
                adInfoDetailArray.addAll(randomDetails)
                adInfoDetailArray.addAll(waterFallDetails)
            }
        } catch (e: JSONException) {
        }
    }

    fun sortOnWeighting(appId: String) {
        try {
            if (AdfurikunSdk.isTestDevice()) {
                // On a test device with a non-empty order list, the details are ordered by their
                // position in that list. A key not in the list has index -1 and sorts first.
                // sortedWith is stable, so equal indexes keep their current order.
                AdfurikunSdk.getOrderAdNetworkList(appId)?.takeIf { it.isNotEmpty() }?.let { orderList ->
                    adInfoDetailArray.sortedWith(Comparator<AdInfoDetail> { a1, a2 ->
                        val w1 = orderList.indexOf(a1.adNetworkKey)
                        val w2 = orderList.indexOf(a2.adNetworkKey)
                        when {
                            w1 > w2 -> 1
                            w1 == w2 -> 0
                            else -> -1
                        }
                    }).let { sorted ->
                        adInfoDetailArray.clear()
                        adInfoDetailArray.addAll(sorted)
                        LogUtil.i("adfurikun", "---------------------------------------------------------")
                        LogUtil.i("adfurikun", "Test Mode Order ${AdfurikunSdk.getAdTypeName(bannerKind)} adfurikun_appkey : $appId")
                        adInfoDetailArray.forEach {
                            LogUtil.i("adfurikun", "adnetwork_key : ${it.adNetworkKey}")
                        }
                        LogUtil.i("adfurikun", "---------------------------------------------------------")
                        // The test-mode order returns here, so the weight sort below does not run.
                        return
                    }
                }
            }

            var countryCode = Util.getCountryCodeFromRegion() ?: "en"
            if (!weightTotal.containsKey(countryCode)) {
                countryCode = "en"
            }
            // Sorts by weight for the country, highest first, and places details with no weight
            // after weighted ones. Example: weights 10, 40 and none end as 40, 10, none.
            adInfoDetailArray.sortedWith(Comparator<AdInfoDetail> { a1, a2 ->
                val w1 = a1.weight?.get(countryCode)
                val w2 = a2.weight?.get(countryCode)
                if (w1 != null && w2 != null) {
                    when {
                        w1 == w2 -> 0
                        w1 > w2 -> -1
                        else -> 1
                    }
                } else if (w2 != null) {
                    // a1 が null の場合で
                    1
                } else {
                    -1
                }
            }).let {
                adInfoDetailArray.clear()
                adInfoDetailArray.addAll(it)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Copies expiration, cycle time, banner kind, colour, animation flag, details, events and
     * weight totals. All other fields, including appId, adInfoConfig, the hybrid values and
     * nextLoadInterval, keep this instance's own values.
     */
    fun toCopy(adInfo: AdInfo) {
        adInfo.expirationMs.also {
            expirationMs = it
        }
        adInfo.cycleTime.also {
            cycleTime = it
        }
        adInfo.bannerKind.also {
            bannerKind = it
        }
        adInfo.bgColor.also {
            bgColor = it
        }
        adInfo.transAnimOff.also {
            transAnimOff = it
        }

        // The list's contents are replaced, but the AdInfoDetail objects are shared with the
        // source, not duplicated.
        adInfo.adInfoDetailArray.also {
            adInfoDetailArray.clear()
            adInfoDetailArray.addAll(it)
        }
        adInfo.adInfoEventMap.also {
            // A fresh map is created, so later key changes on either instance do not affect the
            // other; the AdInfoEvent values are still shared.
            adInfoEventMap = HashMap()
            adInfoEventMap.putAll(it)
        }

        // An empty source map leaves this instance's totals unchanged rather than clearing them.
        if (adInfo.weightTotal.isNotEmpty()) {
            weightTotal.clear()
            weightTotal.putAll(adInfo.weightTotal)
        }
    }

    companion object {
        /**
         * Returns null for null or blank input, and for any JSONException that escapes a branch,
         * such as a non-integer "banner_kind" or an unreadable section string. Each branch yields
         * a log line or null, and only non-null strings are logged.
         */
        fun convertAdInfo(appId:String, adInfoString: String?, isCache: Boolean): AdInfo? {
            if (adInfoString.isNullOrBlank()) {
                return null
            }
            val adInfo = AdInfo()
            adInfo.appId = appId

            try {
                JSONObject(adInfoString).let { jsonObj ->
                    jsonObj.keys().forEach {
                        when (it) {
                            "config" -> {
                                // The raw config string is passed together with adInfo. loadMode
                                // and the other forwarding getters read adInfoConfig.
                                AdInfoConfig.getAdInfoConfig(adInfo, jsonObj.getString(it))
                                "$it[${adInfo.adInfoConfig}]"
                            }
                            "events" -> {
                                AdInfoEvent.getAdInfoEvent(appId, adInfo, jsonObj.getString(it))
                                null
                            }
                            "cycle_time" -> {
                                // A non-numeric value falls back to 30, the field's default.
                                adInfo.cycleTime =
                                    try {
                                        jsonObj.getLong(it)
                                    } catch (e: JSONException) {
                                        30L
                                    }
                                "$it[${adInfo.cycleTime}]"
                            }

                            "banner_kind" -> {
                                // No fallback here: a non-integer value aborts the whole parse and
                                // returns null.
                                adInfo.bannerKind = jsonObj.getInt(it)
                                "$it[${adInfo.bannerKind}]"
                            }

                            "bg_color" -> {
                                adInfo.bgColor =
                                    try {
                                        jsonObj.getString(it)
                                    } catch (e: JSONException) {
                                        "ffffff"
                                    } ?: "ffffff"
                                "$it[${adInfo.bgColor}]"
                            }

                            "ta_off" -> {
                                // On failure the try yields Unit, so the comparison is false. Only
                                // an integer equal to 1 sets the flag.
                                adInfo.transAnimOff =
                                    try {
                                        jsonObj.getInt(it)
                                    } catch (e: JSONException) {
                                    } == 1
                                "$it[${adInfo.transAnimOff}]"
                            }

                            "settings" -> {
                                val settingString = jsonObj.getString(it)
                                // isCache is passed through so AdInfoDetail can treat cached input
                                // differently.
                                AdInfoDetail.getAdInfoDetail(appId, adInfo, settingString, isCache)
                                null
                            }

                            "alternate" -> {
                                adInfo.alternate =
                                    try {
                                        jsonObj.getString(it)
                                    } catch (e: JSONException) {
                                        ""
                                    } ?: ""
                                "$it[${adInfo.alternate}]"
                            }

                            "server_time" -> {
                                // If the value is not a number, the device's current time is used
                                // instead.
                                adInfo.serverTime =
                                    try {
                                        jsonObj.getLong(it)
                                    } catch (e: JSONException) {
                                        System.currentTimeMillis()
                                    }
                                "$it[${adInfo.serverTime}]"
                            }

                            "event_body_compression" -> {
                                // Cached data never sets compression, so the field stays 0. For
                                // fresh data, any integer other than 1 gives 0.
                                if (!isCache) {
                                    adInfo.eventBodyCompression = try {
                                        if(jsonObj.getInt(it) == 1) 1 else 0
                                    } catch (e: JSONException) {
                                        0
                                    }
                                }
                                null
                            }

                            "initialize_cached_data" -> {
                                try {
                                    val obj = jsonObj.get(it)
                                    // On any exception the field keeps its default of 0.
                                    adInfo.initializeCachedData = Util.convertJSONBooleanToInt(obj, 0, 1, 0)
                                } catch (e: Exception) {
                                }
                                "$it[${adInfo.initializeCachedData}]"
                            }

                            "next_load_interval" -> {
                                var nli = try {
                                    jsonObj.getInt(it)
                                } catch (e: JSONException) {
                                    3600
                                }
                                // Values below 60 are ignored. Example: 30 leaves 3600, and a
                                // non-integer value becomes 3600 and is accepted.
                                if (nli >= 60) {
                                   adInfo.nextLoadInterval = nli
                                }
                                "$it[${adInfo.nextLoadInterval}]"
                            }

                            "hybrid_weight_ratio" -> {
                                adInfo.hybridRatio =
                                    try {
                                        jsonObj.getLong(it)
                                    } catch (e: JSONException) {
                                        0L
                                    }
                                "hybrid_ratio[${adInfo.hybridRatio}]"
                            }

                            "hybrid_weight_waterfall" -> {
                                adInfo.hybridWaterFall =
                                    try {
                                        jsonObj.getLong(it)
                                    } catch (e: JSONException) {
                                        100L
                                    }
                                "hybrid_water_fall[${adInfo.hybridWaterFall}]"
                            }

                            "delivery_weight_mode" -> {
                                // A non-integer value falls back to WATERFALL's integer before
                                // conversion.
                                val delivery = try {
                                    jsonObj.getInt(it)
                                } catch (e: JSONException) {
                                    DeliveryWeightMode.WATERFALL.value
                                }
                                adInfo.deliveryWeightMode = DeliveryWeightMode.fromInt(delivery)
                                "$it[${adInfo.deliveryWeightMode.name}]"
                            }

                            "use_info_api" -> {
                                // optInt gives 0 when the value is not numeric, as do the other
                                // optInt reads below.
                                adInfo.useInfoApi = jsonObj.optInt("use_info_api")
                                "useInfoApi[${adInfo.useInfoApi}]"
                            }

                            "debug_force_stop" -> {
                                adInfo.debugForceStop = jsonObj.optInt("debug_force_stop")
                                "$it[${adInfo.debugForceStop}]"
                            }

                            "test_mode_force_stop" -> {
                                adInfo.testModeForceStop = jsonObj.optInt("test_mode_force_stop")
                                "testModeForceStop[${adInfo.testModeForceStop}]"
                            }

                            "rotation_interval" -> {
                                adInfo.rotationInterval =
                                    try {
                                        jsonObj.getInt(it)
                                    } catch (e: JSONException) {
                                        60
                                    }
                                "$it[${adInfo.rotationInterval}]"
                            }

                            "info_fallback_duration" -> {
                                adInfo.infoFallbackDuration = jsonObj.optInt("info_fallback_duration")
                                // Zero, negative or non-numeric values become 3600.
                                if (adInfo.infoFallbackDuration <= 0) {
                                    adInfo.infoFallbackDuration =
                                        3600
                                }
                                "infoFallbackDuration[${adInfo.infoFallbackDuration}]"
                            }

                            "info_id" -> {
                                adInfo.infoId =
                                    jsonObj.optString("info_id", "")
                                null
                            }
                            else -> {
                                null
                            }
                        }.let{ logStr ->
                            if (logStr != null) {
                                LogUtil.i("adfurikun", logStr)
                            }
                        }

                        // ローダーパッシブ
                        if (2 == adInfo.loadMode) {
                            // This runs after every key, not once at the end. Once loadMode reads
                            // 2, the passive interval overwrites nextLoadInterval after each later
                            // key, so it wins whatever the key order.
                            adInfo.nextLoadInterval = adInfo.passiveNextLoadInterval
                        }
                    }
                }
            } catch (e: JSONException) {
                val msg = "JSONException"
                LogUtil.e("adfurikun", msg)
                LogUtil.e("adfurikun", e)
                // The error is reported with the appId, and the partly filled instance is
                // discarded.
                AdfurikunEventTracker.sendSevereError(null, e.localizedMessage, null, appId, null, null)
                return null
            }

            return adInfo
        }
    }


}
