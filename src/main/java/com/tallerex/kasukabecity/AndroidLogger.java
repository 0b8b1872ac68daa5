/*
 * Static-only logger: both overloads write a debug line under a fixed tag, and any error thrown by
 * the log call is swallowed.
 */
package com.tallerex.kasukabecity;

import android.util.Log;

/**
 * Log for the notification receiver, service and alarm paths, where Gdx.app may be missing or
 * stale; it writes straight to android.util.Log and never throws.
 */
public final class AndroidLogger {
    private static final String TAG = "HIMAWARI";

    /**
     * Private constructor, so only the static methods are used.
     */
    private AndroidLogger() {
    }

    public static void log(String msg) {
        try {
            // String.valueOf turns a null msg into the text "null" instead of passing null to Log.
            Log.d(TAG, String.valueOf(msg));
        } catch (Throwable ignored) {
            // logging must never break the caller
        }
    }

    public static void log(String msg, Throwable t) {
        try {
            Log.d(TAG, String.valueOf(msg), t);
        } catch (Throwable ignored) {
            // logging must never break the caller
        }
    }
}
