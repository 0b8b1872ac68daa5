/*
 * Platform game-service account: login with success or failure callbacks, plus achievement
 * reporting and display.
 */
package com.tallerex.kasukabecity.framework;

public interface PlatformServiceManager {
    void enableCheck();
    void logIn(LogInListener listener);
    boolean isLogIn();
    boolean shouldAchieve();
    void achieve();
    void showAchievement();

    public interface LogInListener {
        void onLogInSucceeded();
        void onLogInFailed();
    }
}
