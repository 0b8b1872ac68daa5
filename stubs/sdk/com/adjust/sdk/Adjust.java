// Stand-in for the Adjust Android SDK (com.adjust.sdk): only the members the app calls.
// Accepts every event and logs its token, as the SDK's own log does.
package com.adjust.sdk;

import android.util.Log;

public final class Adjust {
    private Adjust() {
    }

    /**
     * Only logs the token here; the real SDK sends the event to Adjust's servers.
     */
    public static void trackEvent(AdjustEvent event) {
        if (event == null || event.eventToken == null) return;
        Log.d("Adjust", "Event tracked: " + event.eventToken);
    }
}
