/*
 * Checks that the push service hands the device token and each received message to Unity.
 * Launching through UnityHost and running pending services yields a token. A RECEIVE intent is
 * then delivered to PushNotificationService, and the single Unity message it prints is parsed as
 * JSON.
 */
package com.mellelia.eden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessaging;
import com.unity3d.host.UnityHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationServiceTest {
    private static final String SENT = "UnitySendMessage PushNotificationReceiver.OnMessageReceived ";

    @Test
    public void deviceTokenAndMessagesReachUnity() throws Exception {
        UnityHost.Host host = new UnityHost.Host(UnityHost.launch(UnityHost.launchIntent()));
        Activity activity = host.activity;
        host.runServices();
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), PushNotificationService.GetDeviceToken());
        assertEquals(32, PushNotificationService.GetDeviceToken().length());

        // Extra keys are expected to come out in camel case, with reward_item_id as rewardItemId
        // and "_" as the empty key, and the origin extra adds a flag set to "1".
        activity.startService(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .setClassName(activity, PushNotificationService.class.getName())
                .putExtra("from", "1234567890").putExtra("google.message_id", "m-1")
                .putExtra("gcm.notification.title", "Spring event")
                .putExtra("gcm.notification.body", "The \"Lucky 7\" gacha starts")
                .putExtra("reward_item_id", "gem").putExtra("_", "no letters")
                .putExtra("origin", "helpshift"));
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Only the second runServices is captured, so the message line alone is parsed.
        System.setOut(new PrintStream(printed, true));
        try {
            host.runServices();
        } finally {
            System.setOut(out);
        }

        // trim drops the line's trailing newline before parsing.
        String line = printed.toString().trim();
        assertTrue(line, line.startsWith(SENT));
        JSONObject message = new JSONObject(line.substring(SENT.length()));
        JSONObject data = message.getJSONObject("data");
        assertEquals("gem", data.getString("rewardItemId"));
        assertEquals("no letters", data.getString(""));
        assertEquals("1", data.getString("klabEdenForegroundDisabled"));
        // Quotes in the body survive the JSON encoding.
        assertEquals("The \"Lucky 7\" gacha starts", message.getJSONObject("notification").getString("body"));
    }
}
