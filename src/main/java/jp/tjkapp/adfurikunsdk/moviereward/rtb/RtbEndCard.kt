/*
 * Models an end card parsed from JSON and decides whether it is ready to show. getRtbEndCard fills
 * fields from known keys. setDlImagePath records a downloaded image file when the resource refers
 * to the given URL, and isValid then checks that file for static resources.
 */
package jp.tjkapp.adfurikunsdk.moviereward.rtb

import java.io.File

import org.json.JSONObject

data class RtbEndCard(
        var width: Int = 0,
        var height: Int = 0,
        var click: String? = null,
        var resourceType: String? = null,
        var mimeType: String? = null,
        var resource: String? = null,
        var tracking: RtbTracking? = null
) {
    var dlImagePath: File? = null

    /**
     * The path is kept only if resource contains contentUrl as a substring; otherwise any earlier
     * path is left unchanged.
     */
    fun setDlImagePath(path: File?, contentUrl: String) {
        if (resource?.contains(contentUrl) == true) {
            dlImagePath = path
        }
    }

    fun isEmptyResource(): Boolean {
        return resource.isNullOrBlank()
    }

    /**
     * True for an empty resource or any non-static type. A static one needs dlImagePath to be an
     * existing regular file, so StaticResource with no downloaded path gives false.
     */
    val isValid: Boolean
        get() {
            return if (isEmptyResource() || resourceType != RtbConstants.RESOURCE_TYPE_STATIC) {
                true
            } else dlImagePath?.isFile ?: false
        }

    companion object {
        /**
         * Never returns null: blank input gives an all-default card, and fields parsed before an
         * exception are kept.
         */
        fun getRtbEndCard(jsonString: String?): RtbEndCard {
            val endCard = RtbEndCard()

            if (!jsonString.isNullOrBlank()) {
                try {
                    val json = JSONObject(jsonString)

                    for (key in json.keys()) {
                        when (key) {
                            RtbConstants.API_KEY_WIDTH -> {
                                endCard.width = json.optInt(key)
                            }

                            RtbConstants.API_KEY_HEIGHT -> {
                                endCard.height = json.optInt(key)
                            }

                            RtbConstants.API_KEY_CLICK -> {
                                endCard.click = json.optString(key)
                            }

                            RtbConstants.API_KEY_RESOURCE_TYPE -> {
                                endCard.resourceType = json.optString(key)
                            }

                            RtbConstants.API_KEY_MIME_TYPE -> {
                                endCard.mimeType = json.optString(key)
                            }

                            RtbConstants.API_KEY_RESOURCE -> {
                                endCard.resource = json.optString(key)
                            }

                            RtbConstants.API_KEY_TRACKING -> {
                                endCard.tracking = RtbTracking.getRtbTrackingEndCard(json.optJSONObject(key)?.toString())
                            }
                        }
                    }

                } catch (e: Exception) {
                }
            }

            return endCard
        }
    }
}
