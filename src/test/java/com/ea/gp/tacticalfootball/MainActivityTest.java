/*
 * Robolectric tests of the game's MainActivity, launched through UnityHost.launch by the static
 * start helper that other test classes reuse. Fake Nimble components are registered with Base
 * before launch and record what the activity installs or logs. The tests check permissions, the
 * deep-link dialog, badge and customizer setup by home launcher, tracking on restart, handling of
 * a notification intent and the permission helper's store entry.
 */
package com.ea.gp.tacticalfootball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.ea.nimble.ApplicationEnvironment;
import com.ea.nimble.Base;
import com.ea.nimble.Component;
import com.ea.nimble.INimbleBadgeProvider;
import com.ea.nimble.INimbleLocalNotificationCustomizer;
import com.ea.nimble.INimbleLocalNotifications;
import com.ea.nimble.tracking.ITracking;
import com.mellelia.jackpot.PermissionListener;
import com.mellelia.jackpot.UnityPermissionBridge;
import com.unity3d.host.UnityHost;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import notifications.NotificationCustomizer;
import notifications.ShortcutBadgeProvider;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Nimble's local-notifications component, which the game's Nimble core would hold. */
    static class LocalNotifications extends Component implements INimbleLocalNotifications {
        /**
         * Both fields stay null until the activity calls the matching setter, so null after start
         * means it was never installed.
         */
        INimbleBadgeProvider badgeProvider;
        INimbleLocalNotificationCustomizer customizer;

        @Override
        public String getComponentId() {
            // The id under which Base.registerComponent files this fake, and so the one the
            // activity looks up.
            return "com.ea.nimble.base.localNotifications";
        }

        @Override
        public void setBadgeProvider(INimbleBadgeProvider badgeProvider) {
            this.badgeProvider = badgeProvider;
        }

        @Override
        public void setCustomizer(INimbleLocalNotificationCustomizer customizer) {
            this.customizer = customizer;
        }
    }

    /**
     * Keeps only the last logged event, since each logEvent call overwrites type and parameters.
     */
    static class Tracking extends Component implements ITracking {
        String type;
        Map<String, String> parameters;

        @Override
        public String getComponentId() {
            return "com.ea.nimble.tracking";
        }

        @Override
        public void logEvent(String type, Map<String, String> parameters) {
            this.type = type;
            this.parameters = parameters;
        }
    }

    /** Starts the game's Nimble activity with this intent, as the Nimble tests do. */
    public static ActivityController<Activity> start(Intent intent) throws Exception {
        // Points the intent at MainActivity in the test application and returns the controller, so
        // callers can drive later lifecycle steps.
        return UnityHost.launch(intent.setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName()));
    }

    /** Installs this activity as the device's one home launcher. */
    public static void installHomeLauncher(ComponentName launcher) {
        // The launcher activity is registered first so the intent filter below has a component to
        // attach to.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(launcher);
        // MAIN plus the HOME and DEFAULT categories is the filter that makes an activity resolve
        // as the home launcher.
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(launcher, home);
    }

    @Test
    public void startsOnUnityAndNimbleAsksForPermissionsAndInstallsTheNotificationLook() throws Exception {
        LocalNotifications notifications = new LocalNotifications();
        // Registered before launch so the activity finds it while it starts up.
        Base.registerComponent(notifications, notifications.getComponentId());

        Activity main = start(new Intent().putExtra("deepLinkUrl", "game://offer/7")).get();

        assertSame(main, UnityPlayer.currentActivity);
        assertSame(main, ApplicationEnvironment.getCurrentActivity());
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.POST_NOTIFICATIONS));
        assertTrue(notifications.badgeProvider instanceof ShortcutBadgeProvider);
        assertTrue(notifications.customizer instanceof NotificationCustomizer);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog message is the deep-link extra prefixed by a newline and "URL: ".
        assertEquals("\nURL: game://offer/7", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void onThePixelLauncherOnlyTheCustomizerIsInstalled() throws Exception {
        // With this launcher as the device's home, the test expects no badge provider but still
        // the notification customizer.
        installHomeLauncher(new ComponentName("com.google.android.apps.nexuslauncher", "com.android.launcher3.Launcher"));
        LocalNotifications notifications = new LocalNotifications();
        Base.registerComponent(notifications, notifications.getComponentId());

        start(new Intent());

        assertNull(notifications.badgeProvider);
        assertTrue(notifications.customizer instanceof NotificationCustomizer);
    }

    @Test
    public void restartLogsTheCustomTrackingEvent() throws Exception {
        Tracking tracking = new Tracking();
        Base.registerComponent(tracking, tracking.getComponentId());
        ActivityController<Activity> controller = start(new Intent());

        // Runs the full stop-and-restart cycle; the custom tracking event with these parameter
        // values is expected only after it.
        controller.pause().stop().restart().start().resume();

        assertEquals("SYNERGYTRACKING::CUSTOM", tracking.type);
        assertEquals("1000", tracking.parameters.get("keyValue01"));
        assertEquals("EarlyEventLog", tracking.parameters.get("keyValue02"));
        assertEquals("Work action", tracking.parameters.get("keyValue03"));
    }

    @Test
    public void newIntentReachesTheNotificationCallbackAndTheMessageStore() throws Exception {
        ActivityController<Activity> controller = start(new Intent());
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // Captures standard output, where the Unity message call shows up; the finally block
        // restores it even if newIntent throws.
        System.setOut(new PrintStream(printed, true));
        try {
            controller.newIntent(new Intent()
                    .putExtra("jackpot_notification", true)
                    .putExtra("from", "sender-2")
                    .putExtra("google.message_id", "message-2")
                    .setData(Uri.parse("jackpot://gift/3")));
        } finally {
            System.setOut(stdout);
        }

        assertTrue(printed.toString().contains("UnitySendMessage NotificationReceiver.OnReceiveNotification"));
        // The message store is firebase_messages.json in the activity's files directory; only its
        // first line is checked.
        File store = new File(controller.get().getFilesDir(), "firebase_messages.json");
        String line = Files.readAllLines(store.toPath()).get(0);
        assertTrue(line.contains("\"message_id\":\"message-2\""));
        // JSON-escaped slashes: the Java literal stands for the text jackpot:\/\/gift\/3, matching
        // the intent's data URI.
        assertTrue(line.contains("jackpot:\\/\\/gift\\/3"));
    }

    @Test
    public void unityPermissionCallsKeepTheirHelperInTheActivitysStore() throws Exception {
        MainActivity main = (MainActivity) start(new Intent()).get();

        // The listener callbacks do nothing; the test checks only the activity's "Permission"
        // entry while the request is open and after finish.
        UnityPermissionBridge.startRequestPermission(Manifest.permission.POST_NOTIFICATIONS, new PermissionListener() {
            public void requestPermissionGranted() { }
            public void requestPermissionDenied() { }
            public void requestPermissionNeedExplain(int type, String permission) { }
        });
        assertNotNull(main.get("Permission"));
        UnityPermissionBridge.finish();
        assertNull(main.get("Permission"));
    }
}
