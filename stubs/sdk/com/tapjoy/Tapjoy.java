// Stand-in for the Tapjoy Android SDK 12 (com.tapjoy): only the members the app calls.
// connect succeeds at once; the user id and level are accepted.
package com.tapjoy;

import android.content.Context;

import java.util.Hashtable;

public final class Tapjoy {
    private static boolean connected;

    private Tapjoy() {
    }

    public static void setDebugEnabled(boolean enabled) {
    }

    /**
     * Succeeds at once, calling back before returning; Tapjoy's SDK connects over the network and
     * can fail.
     */
    public static synchronized boolean connect(Context context, String sdkKey, Hashtable<String, ?> flags, TJConnectListener listener) {
        if (context == null || sdkKey == null) return false;
        connected = true;
        if (listener != null) listener.onConnectSuccess();
        return true;
    }

    public static synchronized boolean isConnected() {
        return connected;
    }

    public static void setUserID(String id) {
    }

    public static void setUserLevel(int level) {
    }

    public static TJPlacement getPlacement(String placementName, TJPlacementListener listener) {
        return new TJPlacement(placementName, listener);
    }
}
