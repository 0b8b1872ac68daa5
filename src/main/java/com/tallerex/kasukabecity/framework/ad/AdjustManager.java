/*
 * Declares hooks for reporting login, tutorial clear and completed rewarded-video events.
 */
package com.tallerex.kasukabecity.framework.ad;

public interface AdjustManager {

    void trackLogin(String playerId);

    void trackTutorialClear();

    void trackVideoComplete();
}
