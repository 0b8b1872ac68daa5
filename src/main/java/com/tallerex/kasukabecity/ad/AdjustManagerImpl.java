/*
 * Reports game milestones to Adjust as fixed event tokens, each through the shared track helper.
 */
package com.tallerex.kasukabecity.ad;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.ad.AdjustManager;

public class AdjustManagerImpl implements AdjustManager {
    private final RootStage rootStage;

    public AdjustManagerImpl(RootStage rootStage) {
        this.rootStage = rootStage;
    }

    @Override
    public void trackLogin(String userCode) {
        track("224tl6");
    }

    @Override
    public void trackTutorialClear() {
        track("42t39o");
    }

    @Override
    public void trackVideoComplete() {
        track("clycxs");
    }

    private void track(final String eventToken) {
        // The event is sent from the UI thread, whichever thread calls track.
        rootStage.environment.runUiThread(new Runnable() {
            @Override
            public void run() {
                Adjust.trackEvent(new AdjustEvent(eventToken));
            }
        });
    }
}
