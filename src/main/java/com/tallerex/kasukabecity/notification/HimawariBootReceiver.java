/*
 * Restarts the repeating notification alarm once the device has finished booting, so the stored
 * local notifications are checked again; every broadcast is logged, and any other action does
 * nothing more.
 */
package com.tallerex.kasukabecity.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tallerex.kasukabecity.AndroidLogger;

public class HimawariBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AndroidLogger.log("HIMAWARI Boot");
        try {
            // Only the boot-completed action starts the alarm; an exception is logged and
            // swallowed, so the receiver never throws back to the system.
            if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction()))
                NotificationServiceManager.startRepeatService(context);
        } catch(Exception e) {
            AndroidLogger.log("HIMAWARI Boot error" + e.getMessage());
        }
    }
}
