/*
 * Background service that the repeating alarm starts. Each start reads the stored notification
 * list and the last-checked time, shows at most one entry whose time fell between that time and
 * now, and then saves now as the start of the next window. Both values are kept in shared
 * preferences through NotificationServiceManager.
 */
package com.tallerex.kasukabecity.notification;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.multidex.MultiDex;

import com.tallerex.kasukabecity.AndroidLogger;
import com.tallerex.kasukabecity.logic.LocalNotificationLogic;

import java.util.List;

public class HimawariService extends Service {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super so that classes in secondary dex files can be loaded in the service
        // process.
        MultiDex.install(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AndroidLogger.log("onStartCommand : HimawariService");

        try {
            long now = System.currentTimeMillis();
            long lastTime = NotificationServiceManager.getLastTime(this);

            List<LocalNotificationLogic.NotificationData> list = NotificationServiceManager.getNotificationData(this);
            LocalNotificationLogic.NotificationData target = null;
            for (LocalNotificationLogic.NotificationData data : list) {
                // Half-open window [lastTime, now): an entry at exactly now is left for the next
                // run, so it is not shown twice. Later list entries overwrite earlier matches,
                // e.g. lastTime 1000, now 1300, entries at 1000 and 1200 both match and the 1200
                // entry is shown.
                if (lastTime <= data.time && data.time < now)
                    target = data;
            }
            // Always the same ID, so a new local notification replaces the previous one.
            if (target != null)
                new HimawariNotification(this, target.text, NotificationConstants.LOCAL_NOTIFICATION_ID).show();

            // Saved even when nothing was shown, so the window moves forward on every run.
            NotificationServiceManager.putTime(this, now);
        } catch (Exception e) {
            AndroidLogger.log("HimawariService#onStartCommand error " + e.getMessage());
        }
        // If the system kills the service it is not restarted; the next alarm starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
