/*
 * Runs the app under Robolectric with the device and server stubs to check background behaviour.
 * One test plants a cabbage, pauses the app and confirms that the stub server received the
 * warehouse change and a single local notification was scheduled. It then makes that notification
 * due and runs `HimawariService` with the alarm's own intent, checking the posted notification.
 * The other test sends the boot broadcast and checks that the service alarm is set again.
 * `serviceAlarm` is the shared check that the next alarm exists and targets `HimawariService`.
 */
package com.tallerex.kasukabecity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.logic.LocalNotificationLogic.NotificationData;
import com.tallerex.kasukabecity.logic.WarehouseManager;
import com.tallerex.kasukabecity.notification.HimawariService;
import com.tallerex.kasukabecity.notification.NotificationConstants;
import com.tallerex.kasukabecity.notification.NotificationServiceManager;
import com.tallerex.kasukabecity.scene.farm.farmlayer.deco.Func1Object;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.List;

import stub.device.Device;
import stub.server.StubServer;

/** The app in the background: the pause's save and local notifications, the alarm that posts them, a reboot. */
@RunWith(RobolectricTestRunner.class)
public class AppLifecycleTest {
    /**
     * The warehouse key whose count the first test reads before and after planting.
     */
    private static final int CABBAGE = 1002;

    /**
     * Fails unless an alarm is scheduled and its pending intent targets `HimawariService`; returns
     * that alarm so its intent can be replayed.
     */
    private static ScheduledAlarm serviceAlarm(AlarmManager am) {
        ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        assertNotNull("alarm set", alarm);
        assertEquals(HimawariService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        return alarm;
    }

    /** A cabbage planted, then the app paused: the server gets the save, the alarm the crop's notification. */
    @Test
    public void pauseSavesAndTheAlarmPostsTheNotification() {
        Device d = Play.playerOnFarm();
        GameData g = d.game().rootStage.gameData;
        int cabbages = WarehouseManager.getWarehouse(g, CABBAGE);
        // Taps the first `Func1Object` on the farm layer and then, after it has had time to open,
        // the text showing the current cabbage count as "x" followed by the number.
        d.tap(Play.first(Play.farmScene(d).farmLayer, Func1Object.class));
        d.frames(10);
        assertTrue(d.tapOn("'x" + cabbages + "'"));
        // Planting one uses one cabbage from the warehouse, for example 5 becomes 4.
        assertEquals(cabbages - 1, WarehouseManager.getWarehouse(g, CABBAGE));

        d.pause();
        // Polls for up to 300 frames until the stub server's saved core data for this player shows
        // the reduced cabbage count.
        assertTrue("saved on pause", d.until(() -> StubServer.savedCoreData(g.coreData.code).path("warehouse").path("" + CABBAGE).asInt() == cabbages - 1, 300));
        Context context = RuntimeEnvironment.getApplication();
        d.frames(2);
        List<NotificationData> scheduled = NotificationServiceManager.getNotificationData(context);
        assertEquals(1, scheduled.size());
        // The expected text is built from the same localization key with an empty argument, so the
        // scheduled and posted texts can be compared exactly.
        String text = LocalizeHolder.INSTANCE.getText("notification_1", "");
        assertEquals(text, scheduled.get(0).text);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        ScheduledAlarm alarm = serviceAlarm(am);

        // The crop's time has come (the clock here does not move on by minutes), then the alarm fires.
        scheduled.get(0).time = NotificationServiceManager.getLastTime(context);
        // Writes the changed time back, because the service reads the stored list rather than the
        // in-memory copy.
        NotificationServiceManager.putNotificationData(context, scheduled);
        // Starting the service with the alarm's saved intent stands for the alarm firing.
        Robolectric.buildService(HimawariService.class, shadowOf(alarm.operation).getSavedIntent()).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(nm).getNotification(NotificationConstants.LOCAL_NOTIFICATION_ID);
        assertNotNull("posted", posted);
        assertEquals(NotificationConstants.NOTIFY_TITLE, posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(text, posted.extras.getString(Notification.EXTRA_TEXT));
    }

    /** A reboot drops the alarms; the boot broadcast sets the notification alarm again. */
    @Test
    public void bootSetsTheAlarmAgain() {
        Context context = RuntimeEnvironment.getApplication();
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Running the main looper's pending work lets the boot receiver handle the broadcast
        // before the alarm is checked.
        shadowOf(Looper.getMainLooper()).idle();
        serviceAlarm(am);
    }
}
