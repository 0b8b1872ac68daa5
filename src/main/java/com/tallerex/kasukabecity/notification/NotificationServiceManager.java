/*
 * Static helpers that schedule the repeating alarm that starts HimawariService, and that keep the
 * service's state in one private preference file: the notification list as a JSON array under the
 * data key, and the last-checked time under the time key. register writes the list and the time
 * before starting the alarm; the service reads both and updates the time on each run; stop cancels
 * the alarm and clears the whole file. When a key is missing or a read fails, reads fall back to
 * an empty list or time 0; a failed write is logged and leaves the stored value unchanged.
 */
package com.tallerex.kasukabecity.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tallerex.kasukabecity.AndroidLogger;
import com.tallerex.kasukabecity.logic.LocalNotificationLogic;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationServiceManager {
    private NotificationServiceManager() {}

    public static void startRepeatService(Context context) {
        AndroidLogger.log("start alarm");

        try {
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The first run comes one interval (5 minutes) from now, then one every interval after
            // that; RTC uses wall-clock time and does not wake a sleeping device.
            long alarmTime = System.currentTimeMillis() + NotificationConstants.INTERVAL;

            // Request code 0 with the same service intent gives a PendingIntent equal to the one
            // stopRepeatService builds, so calling this again replaces the scheduled alarm instead
            // of adding a second one.
            manager.setRepeating(
                    AlarmManager.RTC,
                    alarmTime,
                    NotificationConstants.INTERVAL, //5 min.
                    PendingIntent.getService(context, 0,
                            createStartServiceIntent(context),
                            PendingIntent.FLAG_UPDATE_CURRENT));
        } catch (Throwable t) {
            AndroidLogger.log("start alarm error: " + t.getMessage(), t);
        }
    }

    private static Intent createStartServiceIntent(Context context) {
        // HimawariService does not read the type extra, and PendingIntent matching ignores extras.
        Intent intent = new Intent(context, HimawariService.class);
        intent.putExtra("type", "start");
        context.startService(intent);
        return intent;
    }

    public static void stopRepeatService(Context context) {
        AndroidLogger.log("stop alarm");

        try {
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // cancel removes only alarms whose PendingIntent matches this one, so the request code
            // and intent must stay the same as in startRepeatService.
            manager.cancel(PendingIntent.getService(context, 0,
                    createStartServiceIntent(context),
                    PendingIntent.FLAG_UPDATE_CURRENT));
            // With both keys gone, a later service run finds an empty list and time 0, so it shows
            // nothing.
            clearPreference(context);
        } catch (Throwable t) {
            AndroidLogger.log("stop alarm error: " + t.getMessage(), t);
        }
    }

    private static void clearPreference(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(NotificationConstants.PREFERENCE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        // commit writes synchronously, so the cleared state is saved before the caller continues.
        editor.commit();
    }

    public static long getLastTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(NotificationConstants.PREFERENCE_NAME, Context.MODE_PRIVATE);

        try {
            // Returns 0 when no time is saved, so every entry before now falls inside the
            // service's first window.
            return preferences.getLong(NotificationConstants.PREFERENCE_TIME_KEY, 0L);
        } catch (Exception e) {
            AndroidLogger.log("NotificationServiceManager#getLastTime error: " + e.getMessage());
        }
        return 0;
    }

    public static void putTime(Context context, long time) {
        SharedPreferences preferences = context.getSharedPreferences(NotificationConstants.PREFERENCE_NAME, Context.MODE_PRIVATE);

        try {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(NotificationConstants.PREFERENCE_TIME_KEY, time);
            editor.commit();
        } catch (Exception e) {
            AndroidLogger.log("NotificationServiceManager#putTime error: " + e.getMessage());
        }
    }

    public static List<LocalNotificationLogic.NotificationData> getNotificationData(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(NotificationConstants.PREFERENCE_NAME, Context.MODE_PRIVATE);

        try {
            // A missing key falls back to an empty array, which gives an empty list.
            String json = preferences.getString(NotificationConstants.PREFERENCE_DATA_KEY, "[]");
            AndroidLogger.log("Load notification array:" + json);

            JSONArray array = new JSONArray(json);
            List<LocalNotificationLogic.NotificationData> list = new ArrayList<>(array.length());
            for (int i = 0, length = array.length(); i < length; i++) {
                JSONObject object = array.getJSONObject(i);
                LocalNotificationLogic.NotificationData data = new LocalNotificationLogic.NotificationData();
                // A missing time or text field throws, and the catch then drops the whole list,
                // not only that entry.
                data.time = object.getLong("time");
                data.text = object.getString("text");
                list.add(data);
            }
            return list;
        } catch (Exception e) {
            AndroidLogger.log("NotificationServiceManager#getNotificationData error: " + e.getMessage());
        }
        // Returned when reading or parsing fails.
        return new ArrayList<>();
    }

    public static void putNotificationData(Context context, List<LocalNotificationLogic.NotificationData> list) {
        SharedPreferences preferences = context.getSharedPreferences(NotificationConstants.PREFERENCE_NAME, Context.MODE_PRIVATE);

        try {
            // The array is built completely before editing, so if any entry fails the catch skips
            // the write and the old list stays stored.
            JSONArray array = new JSONArray();
            for (LocalNotificationLogic.NotificationData data : list) {
                JSONObject object = new JSONObject();
                object.put("time", data.time);
                object.put("text", data.text);
                array.put(object);
            }
            AndroidLogger.log("Put notification array:" + array.toString());

            SharedPreferences.Editor editor = preferences.edit();
            // The new list replaces the old one; an empty list is stored as [].
            editor.putString(NotificationConstants.PREFERENCE_DATA_KEY, array.toString());
            editor.commit();
        } catch (Exception e) {
            AndroidLogger.log("NotificationServiceManager#putNotificationData error: " + e.getMessage());
        }
    }
}
