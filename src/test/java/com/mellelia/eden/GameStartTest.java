/*
 * Checks what starting the game's launcher activity through UnityHost sets off. Its notification
 * callbacks forward launch data to Unity and track foreground state. Crash reporting posts an
 * uncaught exception to the address in the manifest's postAddress metadata and opens that report
 * as a page. Output printed during launch is captured, because Unity messages show up as printed
 * lines.
 */
package com.mellelia.eden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.mellelia.jackpot.notification.ActivityCallback;
import com.mellelia.network.LocalServer;
import com.unity3d.host.UnityHost;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

    @Test
    public void launcherRunsItsCallbacksAndTheProxiesOfTheManifest() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The application object created from the manifest must be JointApplication.
        assertTrue(app instanceof JointApplication);

        Intent launch = UnityHost.launchIntent();
        launch.putExtra("jackpot_notification", true);
        // A user_info given as "reward:gem" is expected to reach Unity as the JSON object
        // {"reward":"gem"}.
        launch.putExtra("user_info", "reward:gem");
        launch.setData(Uri.parse("jackpot://open"));
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        ActivityController<Activity> controller;
        try {
            controller = UnityHost.launch(launch);
        } finally {
            System.setOut(out);
        }

        // The launched activity is the one UnityPlayer.currentActivity points to.
        assertSame(controller.get(), UnityPlayer.currentActivity);
        assertFalse(controller.get().isFinishing());
        // notification.ActivityCallback: launch and receive events reach Unity, and it saw the resume.
        String sent = printed.toString();
        assertTrue(sent, sent.contains("UnitySendMessage NotificationReceiver.OnLaunchedWithNotification "));
        assertTrue(sent, sent.contains("UnitySendMessage NotificationReceiver.OnReceiveNotification "));
        assertTrue(sent, sent.contains("\"user_info\":{\"reward\":\"gem\"}"));
        assertFalse(ActivityCallback.isInBackground);
        // platformmessage.ActivityCallback looked at the launch URL.
        assertTrue(ShadowLog.getLogsForTag("JackpotPlatformMessage").stream()
                .anyMatch(log -> log.msg.equals("ActivityCallback.onCreate(Bundle)")));

        // Pausing and stopping flips isInBackground to true.
        controller.pause().stop();
        assertTrue(ActivityCallback.isInBackground);
    }

    @Test
    public void crashIsPostedOnceAndItsReportPageOpened() throws Exception {
        // LocalServer records each request line in requests, a live list that is read after the
        // crash.
        LocalServer server = new LocalServer();
        List<String> posts = server.requests;
        try {
            Application app = RuntimeEnvironment.getApplication();
            String address = server.url("/report");
            // postAddress is pointed at the local server in the package's metadata before
            // launching.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                    .applicationInfo.metaData.putString("postAddress", address);
            UnityHost.launch(UnityHost.launchIntent());

            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("boom");
            }, "crashing");
            crashing.start();
            // The assertions right after join expect the post to happen on the crashing thread
            // before that thread ends.
            crashing.join();

            // ErrReport.start runs twice in the start chain, yet the crash is posted once.
            assertEquals(1, posts.size());
            // The second space-separated token of the request line is the path and query, and
            // prefixing a host lets Uri parse its parameters.
            Uri posted = Uri.parse("http://host" + posts.get(0).split(" ")[1]);
            assertTrue(posts.get(0).startsWith("POST /report?"));
            assertEquals("java.lang.IllegalStateException", posted.getQueryParameter("exception"));
            assertEquals("boom", posted.getQueryParameter("message"));
            assertEquals("crashing", posted.getQueryParameter("thread"));
            assertEquals(app.getPackageName(), posted.getQueryParameter("package"));
            assertNotNull(posted.getQueryParameter("KcpUID"));

            // The report page opens as a VIEW intent whose URL is postAddress carrying the same
            // query that was posted.
            Intent page = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(posted.getEncodedQuery(), page.getData().getEncodedQuery());
            assertEquals(address, page.getData().buildUpon().clearQuery().build().toString());
        } finally {
            // Stopping the server in finally frees it even when an assertion fails.
            server.stop();
        }
    }
}
