/*
 * Debug-only logging under one tag; messages are dropped unless PackageType reports a debug
 * package.
 */
package com.tallerex.kasukabecity.framework;

import com.badlogic.gdx.Gdx;

public class Logger {
    static String TAG = "HIMAWARI";

    public static void debug(String message) {
        if(!PackageType.isDebugModePackage()) return;
        // Without a LibGDX application, such as in tests, output goes to standard out instead.
        if (Gdx.app == null) {
            // for test
            System.out.println(message);
            return;
        }
        Gdx.app.debug(TAG, message);
    }

    public static void debug (String message, Throwable exception) {
        if (!PackageType.isDebugModePackage()) return;
        if (Gdx.app == null) {
            // for test
            System.out.println(message);
            exception.printStackTrace();
            return;
        }

        Gdx.app.debug(TAG, message, exception);
    }
}
