/*
 * Records the player's latest login both as epoch seconds and as a date integer, and each value
 * only moves forward. A stored value is written, and a save requested, only when the new value is
 * strictly greater, so repeated or older calls change nothing.
 */
package com.tallerex.kasukabecity.logic;

import com.tallerex.kasukabecity.entity.GameData;

import java.util.TimeZone;

public class LoginDataManager {
    private LoginDataManager() {
    }

    public static void updateLastLogin(GameData gameData, long currentTime) {
        long currentTimeSec = (currentTime / 1000L);
        if (currentTimeSec <= gameData.userData.login_data.last_login) {
            return;
        }
        gameData.userData.login_data.last_login = currentTimeSec;
        gameData.sessionData.requestSave();
    }

    public static void updateLastLoginDate(GameData gameData, TimeZone timeZone, long currentTime) {
        int dateInt = DatetimeUtils.formatDateInt(timeZone, currentTime);
        if (dateInt <= gameData.userData.login_data.last_login_date) {
            return;
        }
        gameData.userData.login_data.last_login_date = dateInt;
        gameData.sessionData.requestSave();
    }
}
