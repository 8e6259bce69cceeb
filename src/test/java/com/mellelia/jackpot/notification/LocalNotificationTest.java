package com.mellelia.jackpot.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.unity3d.host.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {

    @Test
    public void scheduledNotificationIsArmedShownInTheBackgroundAndCancelled() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            Application app = RuntimeEnvironment.getApplication();
            UnityHost.launch(UnityHost.launchIntent());
            UnityBridge.initialize();
            long now = System.currentTimeMillis();
            assertTrue(UnityBridge.setLocalNotification(7, "Stamina", "Your stamina is full", 60, null, null,
                    new String[] {"screen"}, new String[] {"home"}, -1));

            AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
            ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
            long delay = alarm.getTriggerAtMs() - now;
            assertTrue("fires in " + delay + " ms", delay >= 59_000 && delay <= 62_000);

            ActivityCallback.isInBackground = true;
            alarm.operation.send();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification shown = shadowOf(manager).getNotification(7);
            assertEquals("Stamina", shown.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("jackpot_local_notification", shown.getChannelId());
            // A one-shot notification is forgotten once delivered.
            assertNull(LocalNotificationHelper.loadNotificationData(app, 7));

            UnityBridge.setLocalNotificationRepeatable(8, "Daily", "Come back", 9, 30, 0, null, null,
                    new String[0], new String[0], -1);
            UnityBridge.cancelAllLocalNotifications();
            assertNull(shadowOf(alarms).getNextScheduledAlarm());
            assertNull(LocalNotificationHelper.getNotificationIds(app));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
