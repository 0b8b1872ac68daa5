// Stand-in for the Adjust Android SDK (com.adjust.sdk): only the members the app calls.
package com.adjust.sdk;

public class AdjustEvent {
    final String eventToken;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }
}
