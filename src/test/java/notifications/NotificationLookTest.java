/*
 * Checks two notification helpers under Robolectric: ShortcutBadgeProvider's badge count, with and
 * without a home launcher, and NotificationCustomizer's colours on a platform and a compat
 * builder. The badge tests first start the main activity through MainActivityTest, then read the
 * broadcasts that the application's shadow recorded.
 */
package notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.ea.gp.tacticalfootball.MainActivityTest;
import com.ea.nimble.Error;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationLookTest {

    @Test
    public void badgeCountGoesToTheHomeLauncherAndIsKept() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Making a launcher the home app is what lets setBadgeCount succeed here; the next test
        // leaves it out and expects an error.
        MainActivityTest.installHomeLauncher(new ComponentName("com.example.launcher", "com.example.launcher.Home"));
        MainActivityTest.start(new Intent());
        ShortcutBadgeProvider badge = new ShortcutBadgeProvider();

        // A null result means no error; the second call replaces the count rather than adding to
        // it, so 5 is expected, not 8.
        assertNull(badge.setBadgeCount(3, app.getPackageName(), "icon"));
        assertNull(badge.setBadgeCount(5, app.getPackageName(), "icon"));

        assertEquals(5, badge.getBadgeCount());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The most recent broadcast must carry the latest count, 5, under badge_count.
        Intent last = sent.get(sent.size() - 1);
        assertEquals(5, last.getIntExtra("badge_count", -1));
        assertEquals("com.mellelia.jackpot.notification.FirebaseMessagingActivity",
                last.getStringExtra("badge_count_class_name"));
    }

    @Test
    public void withoutAHomeLauncherTheBadgeFailsAndTheCountStays() throws Exception {
        MainActivityTest.start(new Intent());
        ShortcutBadgeProvider badge = new ShortcutBadgeProvider();

        // With no home launcher the call returns an Error instead of null.
        Error error = badge.setBadgeCount(4, "com.mellelia.eden", "icon");

        assertTrue(error.getMessage().startsWith("Unable to set badge"));
        // The failed call leaves the count at its starting 0, not 4.
        assertEquals(0, badge.getBadgeCount());
    }

    @Test
    public void customizerColoursBothKindsOfNotification() {
        NotificationCustomizer customizer = new NotificationCustomizer();
        Notification.Builder builder = new Notification.Builder(RuntimeEnvironment.getApplication(), "channel");
        NotificationCompat.Builder compat = new NotificationCompat.Builder(RuntimeEnvironment.getApplication(), "channel");

        // The same method takes a platform builder and a compat builder; an empty Bundle is passed
        // as the notification's data.
        customizer.customizeLocalNotification(builder, new Bundle());
        customizer.customizeLocalNotification(compat, new Bundle());

        Notification platform = builder.build();
        // Platform notifications are expected cyan and colorized, compat ones red.
        assertEquals(Color.CYAN, platform.color);
        assertTrue(platform.extras.getBoolean(Notification.EXTRA_COLORIZED));
        assertEquals(Color.RED, compat.build().color);
    }
}
