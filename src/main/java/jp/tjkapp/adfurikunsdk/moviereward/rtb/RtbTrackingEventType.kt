package jp.tjkapp.adfurikunsdk.moviereward.rtb

/**
 * Enumerates twelve tracking event kinds, separating video clicks from end-card clicks.
 */
enum class RtbTrackingEventType {
    MUTE,
    UN_MUTE,
    PAUSE,
    RESUME,
    SKIP,
    LOADED,
    START,
    COMPLETE,
    CLOSE_LINEAR,
    CLICK_VIDEO,
    CLICK_ENDCARD,
    CREATIVE_VIEW
}
