/*
 * Builds and posts one system notification with the given text under a constant title, and a tap
 * on it opens AndroidLauncher. A caller creates it with a context, text and notification ID, then
 * calls show. A notification posted under an ID replaces any notification already showing under
 * the same ID.
 */
package com.tallerex.kasukabecity.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

import com.tallerex.kasukabecity.AndroidLauncher;
import com.tallerex.kasukabecity.AndroidLogger;
import com.tallerex.kasukabecity.R;

public class HimawariNotification {
    /**
     * Fixed request code, so every notification from this class reuses one PendingIntent for the
     * launcher activity.
     */
    private final int REQUEST_CODE = 9999;

    private Context ctx;

    private String text;

    /**
     * ID passed to notify; a second show with the same ID updates the earlier notification instead
     * of adding another.
     */
    private int id;

    public HimawariNotification(Context ctx, String text, int id) {
        this.ctx = ctx;
        this.text = text;
        this.id = id;
    }

    public void show() {
        AndroidLogger.log("notification show:"+text);
        try {
            Intent intent = new Intent(ctx, AndroidLauncher.class);
            // FLAG_IMMUTABLE means the receiver of the PendingIntent cannot fill in or change the
            // launch intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    ctx,
                    REQUEST_CODE,
                    intent,
                    PendingIntent.FLAG_IMMUTABLE
            );
            final NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx);
            builder.setWhen(System.currentTimeMillis());
            builder.setSmallIcon(R.drawable.icon_small);
            Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.icon);
            builder.setLargeIcon(bitmap);
            // The same text serves as the ticker and as the body line.
            builder.setTicker(this.text);
            builder.setContentTitle(NotificationConstants.NOTIFY_TITLE);
            builder.setContentText(this.text);
            builder.setContentIntent(pendingIntent);
            Notification notification = builder.build();
            NotificationManager notificationManager =(NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(id, notification);
        } catch (Throwable t) {
            // Any Throwable is logged and dropped, so show never throws to its caller and a failed
            // post leaves no notification.
            AndroidLogger.log("HimawariNotification#show error:" + t.getMessage(), t);
        }
    }
}
