/*
 * Shared notification constants: separate IDs for local and GCM notifications so they don't
 * replace each other, a check interval of 1000*60*5 = 300000 ms, the title, and the preference
 * file and keys that NotificationServiceManager reads and writes.
 */
package com.tallerex.kasukabecity.notification;

public class NotificationConstants {
    private NotificationConstants() {}

    public static final int LOCAL_NOTIFICATION_ID = 1000;
    public static final int GCM_NOTIFICATION_ID = 2000;

    public static final long INTERVAL = 1000 * 60 * 5L;

    public static final String NOTIFY_TITLE = "\u304b\u3059\u304b\u3079\uff7c\uff83\uff68";
    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

    public static final String PREFERENCE_NAME = "HIMAWARI";
    public static final String PREFERENCE_DATA_KEY = "DATA";
    public static final String PREFERENCE_TIME_KEY = "LASTTIME";
}
