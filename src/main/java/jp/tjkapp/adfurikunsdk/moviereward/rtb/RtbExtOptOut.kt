/*
 * Holds an opt-out image URL and link URL parsed from JSON, plus the local file the image was
 * downloaded to. Blank or malformed JSON yields an object with both URLs null.
 */
package jp.tjkapp.adfurikunsdk.moviereward.rtb

import java.io.File
import org.json.JSONObject

internal data class RtbExtOptOut(
        var imgUrl: String? = null,
        var url: String? = null
) {
    var dlImagePath: File? = null

    /**
     * The path is kept only when imgUrl contains contentUrl, so downloads made for other URLs are
     * ignored.
     */
    fun setDlImagePath(path: File?, contentUrl: String) {
        if (imgUrl?.contains(contentUrl) == true) {
            this.dlImagePath = path
        }
    }

    fun isValid(): Boolean {
        // True only after a matching path was set and it names an existing regular file.
        return dlImagePath?.isFile == true
    }

    companion object {
        fun getRtbExtOptOut(jsonString: String?): RtbExtOptOut {
            val rtbExtOptOut = RtbExtOptOut()

            if (!jsonString.isNullOrBlank()) {
                try {
                    val json = JSONObject(jsonString)
                    for (key in json.keys()) {
                        when (key) {
                            "img_url" -> rtbExtOptOut.imgUrl = json.optString(key)
                            "url" -> rtbExtOptOut.url = json.optString(key)
                        }
                    }
                } catch (e: Exception) {
                }
            }

            return rtbExtOptOut
        }
    }
}
