/*
 * Tests what the game's launcher activity does for push messaging. An opened-notification intent
 * is written as one JSON line to firebase_messages.json in the files directory, and at launch a
 * dialog is shown unless the com.google.android.gms package is installed. The first test polls for
 * the file, since it may be written after newIntent returns.
 */
package com.mellelia.jackpot.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.unity3d.host.UnityHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FirebaseMessagingActivityTest {

    @Test
    public void openedNotificationIsForwardedToTheMessageStore() throws Exception {
        ActivityController<Activity> controller = UnityHost.launch(UnityHost.launchIntent());
        // from and google.message_id are stored as from and message_id, the campaign extra under
        // data, and the data URI as link.
        Intent opened = new Intent()
                .putExtra("from", "sender-1")
                .putExtra("google.message_id", "message-1")
                .putExtra("campaign", "spring")
                .setData(Uri.parse("jackpot://campaign/spring"));
        controller.newIntent(opened);

        File store = new File(controller.get().getFilesDir(), "firebase_messages.json");
        // Up to 300 idle passes before reading, which throws if the file never appeared.
        for (int i = 0; i < 300 && !store.exists(); i++) {
            UnityHost.idle(10);
        }
        List<String> lines = Files.readAllLines(store.toPath());
        assertEquals(1, lines.size());
        JSONObject message = new JSONObject(lines.get(0));
        assertEquals("sender-1", message.getString("from"));
        assertEquals("message-1", message.getString("message_id"));
        assertEquals("spring", message.getJSONObject("data").getString("campaign"));
        assertTrue(message.getBoolean("notification_opened"));
        assertEquals("jackpot://campaign/spring", message.getString("link"));
    }

    @Test
    public void missingPlayServicesAreReportedInADialog() throws Exception {
        UnityHost.launch(UnityHost.launchIntent());
        // A fresh Robolectric environment has no com.google.android.gms package, so launching
        // shows the dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // Cancelling the dialog checks again, so it comes back while the services are missing.
        dialog.cancel();
        // Runs the re-check that cancelling posts to the main looper.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void installedPlayServicesShowNoDialog() throws Exception {
        PackageInfo services = new PackageInfo();
        services.packageName = "com.google.android.gms";
        // Registering a package with that name is enough for the check to find it.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(services);

        UnityHost.launch(UnityHost.launchIntent());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
