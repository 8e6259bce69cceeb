/*
 * Tests local notifications scheduled through UnityBridge: AlarmManager alarms, a channel named
 * jackpot_local_notification, entries stored per id through LocalNotificationHelper, and re-arming
 * on boot, package replacement (delivered to TimerNotificationReceiver) and a clock change. The
 * shadow alarm manager lets tests read trigger times and fire alarms by hand; the main looper is
 * idled afterwards so the resulting work runs. Whether the game is in front decides the path: with
 * the activity stopped a due notification is posted to the tray, while in front it goes to Unity
 * as an OnReceiveNotification message that unityMessages captures from standard output. Tests that
 * change the default zone or locale restore them in finally.
 */
package com.mellelia.jackpot.notification;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.unity3d.host.UnityHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
    /**
     * The application context, its alarm manager and the notification manager (tray) that the
     * shadows inspect.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private final NotificationManager tray =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void scheduledNotificationIsArmedShownInTheBackgroundAndCancelled() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is JVM-wide, so it is set for this test only and restored in finally.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            // pause().stop() moves the game to the background, so the due notification is posted
            // to the tray.
            UnityHost.launch(UnityHost.launchIntent()).pause().stop();
            UnityBridge.initialize();
            long now = System.currentTimeMillis();
            // Id, title, body, delay in seconds, two nulls, parallel key and value arrays for user
            // info, and -1.
            assertTrue(UnityBridge.setLocalNotification(7, "Stamina", "Your stamina is full", 60, null, null,
                    new String[] {"screen"}, new String[] {"home"}, -1));

            ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
            long delay = alarm.getTriggerAtMs() - now;
            // The delay was 60 s; the 59 to 62 s window allows for the time spent scheduling.
            assertTrue("fires in " + delay + " ms", delay >= 59_000 && delay <= 62_000);

            // Sends the alarm's PendingIntent as AlarmManager would at trigger time.
            alarm.operation.send();
            shadowOf(Looper.getMainLooper()).idle();
            Notification shown = shadowOf(tray).getNotification(7);
            assertEquals("Stamina", shown.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("jackpot_local_notification", shown.getChannelId());
            // A one-shot notification is forgotten once delivered.
            assertNull(LocalNotificationHelper.loadNotificationData(app, 7));

            // A repeating entry set just before cancelAll is removed too; afterwards
            // getNotificationIds gives null, not an empty array.
            UnityBridge.setLocalNotificationRepeatable(8, "Daily", "Come back", 9, 30, 0, null, null,
                    new String[0], new String[0], -1);
            UnityBridge.cancelAllLocalNotifications();
            assertNull(shadowOf(alarms).getNextScheduledAlarm());
            assertNull(LocalNotificationHelper.getNotificationIds(app));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void initializeCreatesTheChannelAndTheUsersSettingIsRead() throws Exception {
        UnityHost.launch(UnityHost.launchIntent());
        // Before initialize there is no channel to post on.
        assertFalse(UnityBridge.isEnabledNotificationByUser());

        UnityBridge.initialize();
        // initialize created the channel, which the user check below depends on.
        NotificationChannel channel = tray.getNotificationChannel("jackpot_local_notification");
        assertEquals("Notifications", channel.getName().toString());
        assertTrue(UnityBridge.isEnabledNotificationByUser());

        // Turning notifications off for the whole app makes the check false.
        shadowOf(tray).setNotificationsEnabled(false);
        assertFalse(UnityBridge.isEnabledNotificationByUser());
        shadowOf(tray).setNotificationsEnabled(true);
        // Re-creating the channel with IMPORTANCE_NONE makes the check false as well, so the
        // channel's importance is read too.
        channel.setImportance(NotificationManager.IMPORTANCE_NONE);
        tray.createNotificationChannel(channel);
        assertFalse(UnityBridge.isEnabledNotificationByUser());
    }

    @Test
    public void repeatingNotificationIsShownArmedAgainAndKept() throws Exception {
        UnityHost.launch(UnityHost.launchIntent()).pause().stop();
        UnityBridge.initialize();
        // Hour, minute and second 9:30:00, with user info bonus=daily.
        assertTrue(UnityBridge.setLocalNotificationRepeatable(21, "Daily bonus", "Your daily bonus is ready",
                9, 30, 0, null, null, new String[] {"bonus"}, new String[] {"daily"}, -1));

        ShadowAlarmManager.ScheduledAlarm first = shadowOf(alarms).peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(first.getTriggerAtMs());
        assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        // The first trigger is at a 9:30 still in the future, never one already past.
        assertTrue(first.getTriggerAtMs() > System.currentTimeMillis());
        // The interval is one week (7 × INTERVAL_DAY), not one day.
        assertEquals(7 * AlarmManager.INTERVAL_DAY, first.getIntervalMs());

        shadowOf(alarms).fireAlarm(first);
        shadowOf(Looper.getMainLooper()).idle();
        Notification shown = shadowOf(tray).getNotification(21);
        assertEquals("Daily bonus", shown.extras.getString(Notification.EXTRA_TITLE));
        // After firing, the alarm is due exactly one interval after the first trigger, and the
        // entry stays stored as repeating.
        assertEquals(first.getTriggerAtMs() + 7 * AlarmManager.INTERVAL_DAY,
                shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs());
        assertArrayEquals(new String[] {"21"}, LocalNotificationHelper.getNotificationIds(app));
        assertTrue(LocalNotificationHelper.loadNotificationData(app, 21).isRepeat());
    }

    @Test
    public void cancellingOneLeavesTheOthersArmed() throws Exception {
        UnityHost.launch(UnityHost.launchIntent());
        scheduleTwo(31, 33);
        UnityBridge.setLocalNotification(32, "Shop", "A sale has started", 120, null, null,
                new String[] {"screen"}, new String[] {"shop"}, -1);

        // Cancelling 32 removes its alarm, its id from the stored list and its stored data; 31 and
        // 33 stay.
        UnityBridge.cancelLocalNotification(32);
        assertEquals("[31, 33]", armed().keySet().toString());
        assertArrayEquals(new String[] {"31", "33"}, LocalNotificationHelper.getNotificationIds(app));
        assertNull(LocalNotificationHelper.loadNotificationData(app, 32));
    }

    @Test
    public void storedNotificationsAreArmedAgainAfterARebootOrAnUpdate() throws Exception {
        UnityHost.launch(UnityHost.launchIntent());
        UnityBridge.initialize();
        scheduleTwo(41, 42);
        // Trigger times in seconds per id, to compare with after re-arming.
        Map<Integer, Long> before = armed();
        assertEquals(2, before.size());
        // One whose time passed while the device was off.
        UnityBridge.setLocalNotification(43, "Event", "The event has ended", -60, null, null,
                new String[0], new String[0], -1);

        // Clears only the shadow alarms, as a reboot would; stored entries remain.
        alarms.cancelAll();
        // Re-arming from storage must give the same ids and the same second-level times.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, armed());
        // The missed one is shown at once, and then forgotten like any delivered one-shot.
        assertEquals("Event", shadowOf(tray).getNotification(43).extras.getString(Notification.EXTRA_TITLE));
        assertArrayEquals(new String[] {"41", "42"}, LocalNotificationHelper.getNotificationIds(app));

        // Robolectric keeps only the actions of a manifest filter, so the package broadcasts are
        // addressed to the receiver.
        alarms.cancelAll();
        // Replacement of a different package leaves alarms un-armed.
        app.sendBroadcast(packageReplaced("com.example.other"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(armed().isEmpty());
        // Replacement of this app's own package re-arms everything.
        app.sendBroadcast(packageReplaced(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, armed());

        // A clock change drops the one-shot, as cancel_notification_on_date_change is true by
        // default; the weekly one is armed again and kept.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new String[] {"42"}, LocalNotificationHelper.getNotificationIds(app));
        assertEquals("[42]", armed().keySet().toString());
        // After a clock change the weekly alarm was re-armed, and cancelAll clears it.
        UnityBridge.cancelAllLocalNotifications();
        assertTrue(armed().isEmpty());
    }

    @Test
    public void aWeeklyNotificationComesAtItsTimeInTheDevicesZone() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        Locale locale = Locale.getDefault();
        // Japan is already a day further, and the week begins on Japan's today: the device is
        // still in the week before.
        int japanDay = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo")).get(Calendar.DAY_OF_WEEK);
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-15:00"));
        // The -u-fw- extension sets the locale's first day of week, which Calendar uses, to
        // Japan's current weekday.
        Locale.setDefault(Locale.forLanguageTag("en-US-u-fw-"
                + new String[] {"sun", "mon", "tue", "wed", "thu", "fri", "sat"}[japanDay - 1]));
        try {
            UnityHost.launch(UnityHost.launchIntent());
            UnityBridge.initialize();
            Calendar at = Calendar.getInstance();
            // One minute from now in the device's zone; the check below shows the weekly alarm is
            // not put off to a later week.
            at.add(Calendar.SECOND, 60);
            UnityBridge.setLocalNotificationRepeatable(71, "Daily bonus", "Your daily bonus is ready",
                    at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE), at.get(Calendar.SECOND), null, null,
                    new String[0], new String[0], -1);

            long delay = shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs() - System.currentTimeMillis();
            // 58 to 61 s allows for the seconds between reading the clock and scheduling.
            assertTrue("fires in " + delay + " ms", delay >= 58_000 && delay <= 61_000);
        } finally {
            TimeZone.setDefault(zone);
            Locale.setDefault(locale);
        }
    }

    @Test
    public void notificationDueInFrontGoesToUnityInsteadOfTheTray() throws Throwable {
        // The game stays in front, so the due notification goes to Unity.
        UnityHost.launch(UnityHost.launchIntent());
        UnityBridge.initialize();
        UnityBridge.setLocalNotification(51, "Stamina", "Your stamina is full", 60, null, null,
                new String[] {"screen", "slot"}, new String[] {"home", "2"}, -1);

        ShadowAlarmManager.ScheduledAlarm due = shadowOf(alarms).peekNextScheduledAlarm();
        String sent = unityMessages(() -> shadowOf(alarms).fireAlarm(due));
        JSONObject received = message(sent, "OnReceiveNotification");
        assertEquals("Stamina", received.getString("title"));
        // Keys and values arrive as a user_info object, here screen=home and slot=2.
        assertEquals("2", received.getJSONObject("user_info").getString("slot"));
        // Nothing was posted to the tray.
        assertTrue(shadowOf(tray).getAllNotifications().isEmpty());
    }

    @Test
    public void tappingTheNotificationBringsTheGameUpAndTellsUnity() throws Throwable {
        // Stopped, so the alarm posts to the tray and the tap can be tested.
        ActivityController<Activity> game = UnityHost.launch(UnityHost.launchIntent()).pause().stop();
        UnityBridge.initialize();
        UnityBridge.setLocalNotification(61, "Stamina", "Your stamina is full", 60, null, null,
                new String[] {"screen", "slot"}, new String[] {"home", "2"}, -1);
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();

        // Tapping sends the notification's content intent, which starts an activity.
        shadowOf(tray).getNotification(61).contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        // The tap targets the launcher component.
        assertEquals(UnityHost.launchIntent().getComponent(), tap.getComponent());

        // The game still runs: the launcher gets the tap as a new intent.
        String sent = unityMessages(() -> game.restart().newIntent(tap).resume());
        JSONObject received = message(sent, "OnReceiveNotification");
        assertEquals("home", received.getJSONObject("user_info").getString("screen"));
        // A running game gets only OnReceiveNotification, with no launch message.
        assertFalse(sent.contains("OnLaunchedWithNotification"));

        // The game was closed: the tap starts it.
        sent = unityMessages(() -> UnityHost.launch(tap));
        // A cold start with the tap sends the id under jackpot_notification_id as well as the
        // notification itself.
        assertEquals(61, message(sent, "OnLaunchedWithNotification").getInt("jackpot_notification_id"));
        assertEquals("Stamina", message(sent, "OnReceiveNotification").getString("title"));
    }

    /** A one-shot in a minute and a repeating one at 9:30. */
    private static void scheduleTwo(int oneShot, int repeating) {
        // Due 60 s from now; the repeating one is due at 9:30:00 each week.
        UnityBridge.setLocalNotification(oneShot, "Stamina", "Your stamina is full", 60, null, null,
                new String[] {"screen"}, new String[] {"home"}, -1);
        UnityBridge.setLocalNotificationRepeatable(repeating, "Daily bonus", "Your daily bonus is ready",
                9, 30, 0, null, null, new String[0], new String[0], -1);
    }

    /** The armed alarms: notification id to trigger time in seconds (stored times have none finer). */
    private Map<Integer, Long> armed() {
        // A TreeMap keeps ids ascending, so keySet prints as "[31, 33]".
        Map<Integer, Long> armed = new TreeMap<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // An alarm without the id extra is listed under -1; milliseconds are dropped to match
            // stored times.
            armed.put(intent.getIntExtra("jackpot_notification_id", -1), alarm.getTriggerAtMs() / 1000);
        }
        return armed;
    }

    private Intent packageReplaced(String packageName) {
        // Addressed explicitly to TimerNotificationReceiver so that it, and not only a filter
        // match, receives the intent.
        return new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + packageName))
                .setClass(app, TimerNotificationReceiver.class);
    }

    /** What the step sends to Unity (the lines that UnitySendMessage prints). */
    private static String unityMessages(ThrowingRunnable step) throws Throwable {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush makes each printed line reach the buffer at once.
        System.setOut(new PrintStream(printed, true));
        try {
            step.run();
            // Idles inside the capture so messages posted to the main looper are printed before
            // output is restored.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Restored even when the step throws, so later output is not lost.
            System.setOut(out);
        }
        return printed.toString();
    }

    /** The JSON of the message to NotificationReceiver.method among the sent lines. */
    private static JSONObject message(String sent, String method) throws Exception {
        String prefix = "UnitySendMessage NotificationReceiver." + method + " ";
        // Returns the JSON of the first matching line; any other lines are ignored.
        for (String line : sent.split("\n")) {
            if (line.startsWith(prefix)) {
                return new JSONObject(line.substring(prefix.length()));
            }
        }
        // Fails with everything that was sent, to show what did arrive.
        throw new AssertionError(method + " not sent: " + sent);
    }
}
