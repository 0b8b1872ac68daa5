/*
 * Holds one played point: an event name, a second offset and optional URLs.
 */
package jp.tjkapp.adfurikunsdk.moviereward.rtb

data class PlayedPoint(
    val eventName: String,
    val sec: Int,
    val urls: List<String>? = null
)
