/*
 * Parses tracking JSON into an RtbTracking object of URL lists. There is one parser for the video
 * part and one for the end card. Both start from an empty result, walk the object's keys and fill
 * only the fields whose keys they recognise, passing each URL array through the shared
 * parseUrlList helper. Any JSON error is swallowed, so callers always get a non-null object whose
 * unmatched fields stay null.
 */
package jp.tjkapp.adfurikunsdk.moviereward.rtb

import org.json.JSONArray
import org.json.JSONObject

/**
 * Every field is null until a parser assigns it. A null list means the key was absent, its value
 * was not an array, or the array was empty. An empty list means every entry was blank.
 */
data class RtbTracking(
    var click: List<String>? = null,
    var mute: List<String>? = null,
    var unMute: List<String>? = null,
    var pause: List<String>? = null,
    var resume: List<String>? = null,
    var skip: List<String>? = null,
    var loaded: List<String>? = null,
    var start: List<String>? = null,
    var playedPoints: List<PlayedPoint>? = null,
    var complete: List<String>? = null,
    var progress: String? = null,
    var close: List<String>? = null,
    var creativeView: List<String>? = null
) {
    companion object {
        // ---------------------------------------------------------------------------------------------
        // private
        // ---------------------------------------------------------------------------------------------
        private fun parseUrlList(array: JSONArray?): List<String>? {
            // Returns null for a null or zero-length array, and otherwise a list of its non-blank
            // entries. So ["a", " ", ""] gives ["a"], while ["", " "] gives an empty list rather
            // than null. Any exception also yields null.
            try {
                if (array != null) {
                    if (array.length() > 0) {
                        val list = ArrayList<String>()
                        for (i in 0 until array.length()) {
                            array.optString(i)?.let { v ->
                                if (!v.isBlank()) {
                                    list.add(v)
                                }
                            }
                        }
                        return list
                    }
                }
            } catch (e: Exception) {
            }
            return null
        }

        // ---------------------------------------------------------------------------------------------
        // public
        // ---------------------------------------------------------------------------------------------
        fun getRtbTrackingEndCard(jsonString: String?): RtbTracking {
            val result = RtbTracking()
            // Null or blank input skips parsing and returns the all-null result.
            if (jsonString.isNullOrBlank()) return result
            try {
                val jObj = JSONObject(jsonString)

                // Each key of a JSON object occurs once, so the order of iteration does not change
                // which field gets which array. Unknown keys are ignored.
                for (key in jObj.keys()) {
                    when (key) {
                        "impression" -> {
                            // In the end card, impression URLs are stored in creativeView, whereas
                            // the video parser stores them in start.
                            result.creativeView = parseUrlList(jObj.optJSONArray(key))
                        }
                        "click" -> {
                            result.click = parseUrlList(jObj.optJSONArray(key))
                        }
                        else -> {
                            // Nothing to do.
                        }
                    }
                }
            } catch (e: Exception) {
            }
            return result
        }

        fun getRtbTrackingVideo(jsonString: String?): RtbTracking {
            val result = RtbTracking()
            if (jsonString.isNullOrBlank()) return result
            try {
                val jObj = JSONObject(jsonString)

                for (key in jObj.keys()) {
                    when (key) {
                        "impression" -> {
                            result.start = parseUrlList(jObj.optJSONArray(key))
                        }
                        "mute" -> {
                            result.mute = parseUrlList(jObj.optJSONArray(key))
                        }
                        "unmute" -> {
                            result.unMute = parseUrlList(jObj.optJSONArray(key))
                        }
                        "pause" -> {
                            result.pause = parseUrlList(jObj.optJSONArray(key))
                        }
                        "resume" -> {
                            result.resume = parseUrlList(jObj.optJSONArray(key))
                        }
                        "skip" -> {
                            result.skip = parseUrlList(jObj.optJSONArray(key))
                        }
                        "loaded" -> {
                            result.loaded = parseUrlList(jObj.optJSONArray(key))
                        }
                        "played_points" -> {
                            // A missing or non-array value leaves playedPoints null. If any
                            // element is not an object, getJSONObject throws and the outer catch
                            // ends parsing. In that case playedPoints stays unset, while fields
                            // filled from earlier keys keep their values.
                            jObj.optJSONArray(key)?.let { array ->
                                val list = ArrayList<PlayedPoint>()
                                for (i in 0 until array.length()) {
                                    val jo = array.getJSONObject(i)
                                    val eventName = jo.optString("event_name")
                                    // A missing event_name becomes an empty string and a missing
                                    // sec becomes 0, so {"urls":["u"]} yields PlayedPoint("", 0,
                                    // ["u"]).
                                    val sec = jo.optInt("sec")
                                    val urls = parseUrlList(jo.optJSONArray("urls"))
                                    list.add(PlayedPoint(eventName, sec, urls))
                                }
                                result.playedPoints = list
                            }
                        }
                        "complete" -> {
                            result.complete = parseUrlList(jObj.optJSONArray(key))
                        }
                        "progress" -> {
                            // progress is kept as one string, not parsed as a URL list.
                            result.progress = jObj.optString(key)
                        }
                        "close" -> {
                            result.close = parseUrlList(jObj.optJSONArray(key))
                        }
                        "click" -> {
                            result.click = parseUrlList(jObj.optJSONArray(key))
                        }
                    }
                }
            } catch (e: Exception) {
            }
            return result
        }
    }
}
