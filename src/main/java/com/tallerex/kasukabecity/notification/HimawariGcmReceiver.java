/*
 * Broadcast receiver whose onReceive has an empty body, so any broadcast delivered to it causes no
 * action.
 */
package com.tallerex.kasukabecity.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class HimawariGcmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
