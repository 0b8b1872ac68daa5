/*
 * Gathers the string keys and values used when parsing RTB ad JSON, along with version strings and
 * the video media type code.
 */
package jp.tjkapp.adfurikunsdk.moviereward.rtb

class RtbConstants {
    companion object {
        const val RTB_PLAYER_VERSION = "1.0.0"

        const val DIGEST_VER = "1.0.0"

        /**mtype value for video creatives */
        const val M_TYPE_VIDEO = 2

        //keys for ad info
        const val API_KEY_BEACON = "beacon"
        /**
         * The finish and impression keys are read inside the beacon object, not at the top level
         * of the content JSON.
         */
        const val API_KEY_BEACON_FINISH = "finish"
        const val API_KEY_BEACON_IMPRESSION = "impression"
        const val API_KEY_CLOSE = "close"
        const val API_KEY_DELIVERY = "delivery"
        const val API_KEY_DURATION = "duration"
        /**
         * Top-level key whose object RtbContent hands to RtbEndCard.getRtbEndCard.
         */
        const val API_KEY_END_CARD = "endcard"
        const val API_KEY_EXPIRED_AT = "expired_at"
        const val API_KEY_EXT = "ext"
        const val API_KEY_IMG_URL = "img_url"
        const val API_KEY_LOADED = "loaded"
        const val API_KEY_M_TYPE = "mtype"
        const val API_KEY_MEDIA = "media"
        const val API_KEY_OPT_OUT = "optout"
        const val API_KEY_HEIGHT = "height"
        const val API_KEY_MIME_TYPE = "mimetype"
        const val API_KEY_RESOURCE = "resource"
        const val API_KEY_RESOURCE_TYPE = "resource_type"
        const val API_KEY_CLICK = "click"
        const val API_KEY_WIDTH = "width"
        const val API_KEY_CLICK_THROUGH = "click_through"
        const val API_KEY_PROGRESS = "progress"
        const val API_KEY_SKIP_OFFSET = "skipoffset"
        const val API_KEY_QUALITY = "quality"
        const val API_KEY_SKIP = "skip"
        const val API_KEY_TRACKING = "tracking"
        const val API_KEY_URL = "url"
        const val API_KEY_VIDEO = "video"
        const val API_KEY_MUTE = "mute"
        const val API_KEY_UN_MUTE = "unmute"
        const val API_KEY_PLAYED_POINTS = "played_points"
        const val API_KEY_PAUSE = "pause"
        const val API_KEY_RESUME = "resume"
        const val API_KEY_COMPLETE = "complete"
        /**
         * Same string as API_KEY_BEACON_IMPRESSION, so a when over one object's keys cannot tell
         * the two apart.
         */
        const val API_KEY_IMPRESSION = "impression"

        //values
        const val MEDIA_QUALITY_HIGH = "high"
        const val MEDIA_QUALITY_MID = "mid"
        const val MEDIA_QUALITY_LOW = "low"
        /**
         * Only an end card with the static resource type needs a downloaded image file to count as
         * valid in RtbEndCard.isValid.
         */
        const val RESOURCE_TYPE_STATIC = "StaticResource"
        const val RESOURCE_TYPE_IFRAME = "IFrameResource"
        const val RESOURCE_TYPE_HTML = "HTMLResource"
        const val DELIVERY_TYPE_PROGRESSIVE = "progressive"
    }
}
