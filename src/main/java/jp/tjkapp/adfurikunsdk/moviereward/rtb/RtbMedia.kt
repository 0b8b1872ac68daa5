/*
 * Holds one quality variant of a video media description, parsed from JSON.
 */
package jp.tjkapp.adfurikunsdk.moviereward.rtb

import org.json.JSONObject

internal data class RtbMedia(
    var url: String? = null,
    var delivery: String = "progressive",
    var mimeType: String? = null,
    var width: Int = 0,
    var height: Int = 0,
    var quality: String? = null) {

    companion object {
        fun getRtbMedia(jsonString: String?, quality: String): RtbMedia {
            val rtbMedia = RtbMedia()
            if (!jsonString.isNullOrBlank()) {
                try {
                    // Reads the object stored under the quality key. A missing key gives an empty
                    // object, so the defaults stay: delivery "progressive", width and height 0.
                    // Example: {"high":{"url":"u","width":640}} with quality "high" gives url "u",
                    // width 640, height 0 and delivery "progressive". The quality field is filled
                    // only from a "quality" key inside that object, never from the argument.
                    val json = JSONObject(jsonString).optJSONObject(quality) ?: JSONObject()
                    for (key in json.keys()) {
                        when (key) {
                            "url" -> rtbMedia.url = json.optString(key)
                            "delivery" -> rtbMedia.delivery = json.optString(key, "progressive")
                            "mimetype" -> rtbMedia.mimeType = json.optString(key)
                            "width" -> rtbMedia.width = json.optInt(key)
                            "height" -> rtbMedia.height = json.optInt(key)
                            "quality" -> rtbMedia.quality = json.optString(key)
                        }
                    }
                } catch (e: Exception) {
                }
            }
            // JSON that fails to parse is ignored, so the caller gets a media object with default
            // values rather than an exception.
            return rtbMedia
        }
    }
}
