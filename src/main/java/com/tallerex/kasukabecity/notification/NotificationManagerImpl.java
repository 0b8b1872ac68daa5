/*
 * Connects the game's NotificationManager interface to the Android notification code. register
 * builds the upcoming notification list from the game data and time zone, then on the UI thread
 * stores it, resets the last-checked time and starts the repeating alarm. stop, also on the UI
 * thread, cancels the alarm, clears the stored data and removes the notifications already shown.
 */
package com.tallerex.kasukabecity.notification;

import android.content.Context;

import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.NotificationManager;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.LocalNotificationLogic;

import java.util.List;

public class NotificationManagerImpl implements NotificationManager {
    private final Context context;
    private final RootStage rootStage;

    public NotificationManagerImpl(Context context, RootStage rootStage) {
        this.context = context;
        this.rootStage = rootStage;
    }

    @Override
    public void register() {
        // Built on the calling thread; only the Android calls are posted to the UI thread.
        final List<LocalNotificationLogic.NotificationData> items = LocalNotificationLogic.getNotificationDataList(
                rootStage.gameData, rootStage.environment.getTimeZone()
        );
        rootStage.environment.runUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    NotificationServiceManager.putNotificationData(context, items);
                    // Resetting the time to now makes HimawariService skip entries that are
                    // already in the past when registering.
                    NotificationServiceManager.putTime(context, System.currentTimeMillis());
                    NotificationServiceManager.startRepeatService(context);
                } catch (Exception e) {
                    // A failure is logged here and does not reach the game code.
                    Logger.debug("Failed to setup notification", e);
                }
            }
        });
    }

    @Override
    public void stop() {
        rootStage.environment.runUiThread(new Runnable() {
            @Override
            public void run() {
                //Stop alarm and reset saved data
                NotificationServiceManager.stopRepeatService(context);

                //Cancel shown notifications
                android.app.NotificationManager notificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Removes every notification this app has posted, local or otherwise.
                notificationManager.cancelAll();
            }
        });
    }
}
