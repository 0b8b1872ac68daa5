/*
 * Holds a parsed video ad definition together with the local file its media was downloaded to.
 * getRtbVideo builds it from JSON, handing the media and tracking sub-objects to RtbMedia and
 * RtbTracking as re-serialized strings. setDlVideoPath later attaches the downloaded file, and
 * isValid checks that the file exists.
 */
package jp.tjkapp.adfurikunsdk.moviereward.rtb

import java.io.File
import org.json.JSONObject

data class RtbVideo(
    var skipOffset: Int = 0,
    var clickThrough: String? = null,
    var duration: Int = 0,
    var tracking: RtbTracking? = null,
    var media: RtbMedia? = null
) {
    // ---------------------------------------------------------------------------------------------
    // 内部データ
    // ---------------------------------------------------------------------------------------------
    var dlVideoPath: File? = null

    // ---------------------------------------------------------------------------------------------
    // public
    // ---------------------------------------------------------------------------------------------
    // Sets the path only when the media URL contains the given content URL.
    fun setDlVideoPath(path: File?, contentUrl: String) {
        media?.let {
            it.url?.let { url ->
                if (url.contains(contentUrl)) {
                    // When media or its url is null, or the URL does not match, any earlier path
                    // is left as it was.
                    dlVideoPath = path
                }
            }
        }
    }

    fun isValid(): Boolean {
        // True only when a path is set and names an existing regular file; a directory or a
        // deleted file gives false.
        return dlVideoPath?.isFile ?: false
    }

    companion object {
        // ---------------------------------------------------------------------------------------------
        // public
        // ---------------------------------------------------------------------------------------------
        fun getRtbVideo(jsonString: String?, quality: String): RtbVideo {
            val result = RtbVideo()
            // Null or blank input returns defaults: zero skipOffset and duration, and null for the
            // rest.
            if (jsonString.isNullOrBlank()) return result
            try {
                val jObj = JSONObject(jsonString)

                for (key in jObj.keys()) {
                    when (key) {
                        "media" -> {
                            val media = jObj.optJSONObject(key)?.toString()
                            result.media = RtbMedia.getRtbMedia(media, quality)
                        }
                        "click_through" -> {
                            result.clickThrough = jObj.optString(key)
                        }
                        "duration" -> {
                            // optInt turns a missing or non-numeric duration or skipoffset into 0.
                            result.duration = jObj.optInt(key)
                        }
                        "skipoffset" -> {
                            result.skipOffset = jObj.optInt(key)
                        }
                        "tracking" -> {
                            val tracking = jObj.optJSONObject(key)?.toString()
                            // A missing tracking object passes null, for which getRtbTrackingVideo
                            // returns an empty RtbTracking, so tracking becomes non-null with all
                            // fields null.
                            result.tracking = RtbTracking.getRtbTrackingVideo(tracking)
                        }
                    }
                }
            } catch (e: Exception) {
            }
            return result
        }
    }
}
