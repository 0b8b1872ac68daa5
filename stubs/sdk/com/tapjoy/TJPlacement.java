// Stand-in for the Tapjoy Android SDK 12 (com.tapjoy): only the members the app calls.
// The stand-in placement always has content: requestContent reports success and ready, and
// showContent reports the offer wall shown and then closed by the user.
package com.tapjoy;

public class TJPlacement {
    private final String name;
    private final TJPlacementListener listener;
    private boolean contentAvailable;

    TJPlacement(String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public String getName() {
        return name;
    }

    public boolean isContentAvailable() {
        return contentAvailable;
    }

    /**
     * Always has content and calls back at once; Tapjoy's SDK fetches content over the network and
     * calls back later.
     */
    public void requestContent() {
        if (!Tapjoy.isConnected()) {
            listener.onRequestFailure(this, new TJError(0, "SDK not connected"));
            return;
        }
        contentAvailable = true;
        listener.onRequestSuccess(this);
        listener.onContentReady(this);
    }

    public void showContent() {
        if (!contentAvailable) return;
        contentAvailable = false;
        listener.onContentShow(this);
        listener.onContentDismiss(this);
    }
}
