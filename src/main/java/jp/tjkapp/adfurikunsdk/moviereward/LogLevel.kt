/*
 * Lists log levels in declared order, from VERBOSE through SEVERE to NONE.
 */
package jp.tjkapp.adfurikunsdk.moviereward

enum class LogLevel {
    VERBOSE,
    DEBUG,
    INFO,
    WARNING,
    ERROR,
    SEVERE,
    NONE
}
