/*
 * Parses an RTB ad JSON string into an RtbContent by walking its top-level keys and handing nested
 * objects to the end card, video and opt-out parsers. The chosen media quality is passed only to
 * the video parser. Any exception during parsing discards the whole result and yields null.
 */
package jp.tjkapp.adfurikunsdk.moviereward.rtb

import org.json.JSONObject

data class RtbContent(
        var beaconImpression: String? = null,
        var beaconFinish: String? = null,
        var mType: String? = null,
        var video: RtbVideo? = null,
        var endCard: RtbEndCard? = null,
        var optOut: RtbExtOptOut? = null,
        var expiredAt: Int = 0
) {
    companion object {
        /**
         * Returns null for a null or blank string; otherwise returns a content whose fields stay
         * at their defaults for keys that are absent or unknown.
         */
        fun getRtbContent(jsonString: String?, quality: String = RtbConstants.MEDIA_QUALITY_HIGH): RtbContent? {
            if (jsonString.isNullOrBlank()) {
                return null
            }
            var rtbContent: RtbContent
            rtbContent = RtbContent()
            try {
                val json = JSONObject(jsonString)
                for (key in json.keys()) {
                    when (key) {
                        RtbConstants.API_KEY_BEACON -> {
                            // A beacon value that is not an object is skipped, and each beacon URL
                            // is set only when its key exists, so a missing one stays null.
                            json.optJSONObject(key)?.let {
                                if (it.has(RtbConstants.API_KEY_BEACON_IMPRESSION)) {
                                    rtbContent.beaconImpression = it.optString(RtbConstants.API_KEY_BEACON_IMPRESSION)
                                }
                                if (it.has(RtbConstants.API_KEY_BEACON_FINISH)) {
                                    rtbContent.beaconFinish = it.optString(RtbConstants.API_KEY_BEACON_FINISH)
                                }
                            }
                        }

                        RtbConstants.API_KEY_EXT -> {
                            val optOutString = json.optJSONObject(key)?.optJSONObject(RtbConstants.API_KEY_OPT_OUT)?.toString()
                            rtbContent.optOut = RtbExtOptOut.getRtbExtOptOut(optOutString)
                        }

                        RtbConstants.API_KEY_END_CARD -> {
                            rtbContent.endCard = RtbEndCard.getRtbEndCard(json.optJSONObject(key)?.toString())
                        }

                        RtbConstants.API_KEY_EXPIRED_AT -> {
                            // optInt yields 0 when the value is not a number, which matches the
                            // field's default.
                            rtbContent.expiredAt = json.optInt(key)
                        }

                        RtbConstants.API_KEY_M_TYPE -> {
                            rtbContent.mType = json.optString(key)
                        }

                        RtbConstants.API_KEY_VIDEO ->{
                            rtbContent.video = RtbVideo.getRtbVideo(json.optJSONObject(key)?.toString(),quality)
                        }
                    }
                }
            } catch (e: Exception) {
                // Fields already filled are not returned, so one failure drops the entire content.
                return null
            }

            return rtbContent
        }
    }
}
