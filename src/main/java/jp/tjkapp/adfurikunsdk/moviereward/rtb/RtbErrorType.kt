/*
 * Numeric codes for RTB ad failures: 101 to 107 cover content IDs, distribution data, video and
 * end card fetching, and 201 an end card load.
 */
package jp.tjkapp.adfurikunsdk.moviereward.rtb

internal enum class RtbErrorType(val code: Int) {
    ALREADY_PLAYED_CONTENT_ID(101),
    INVALID_CONTENT_ID(102),
    DISTRIBUTION_INFORMATION_PARSE_FAILURE(103),
    DISTRIBUTION_INFORMATION_ACQUISITION_TIMEOUT(104),
    DISTRIBUTION_INFORMATION_ACQUISITION_FAILURE(105),
    VIDEO_ACQUISITION_FAILURE(106),
    END_CARD_ACQUISITION_FAILURE(107),
    END_CARD_LOAD_FAILURE(201),
}
