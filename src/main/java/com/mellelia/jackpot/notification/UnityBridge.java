/*
 * Static bridge between Unity scripts and the notification code. It creates the app's notification
 * channel and reports whether the user allows notifications. It schedules or cancels local
 * notifications through LocalNotificationScheduler, and sends received notifications to the Unity
 * object NotificationReceiver as JSON text. On API 26 and above, initialize has to run before
 * isEnabledNotificationByUser, because that check returns false when the channel does not exist.
 */
package com.mellelia.jackpot.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationManagerCompat;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

import localnotification.LocalNotificationScheduler;

public class UnityBridge {
    /**
     * Every extra becomes a JSON field; user_info is split into comma-separated key:value pairs in
     * a nested object, so "a:1,b:2" gives {"a":"1","b":"2"}.
     */
    private static String getJsonString(Bundle extras) {
        JSONObject json = new JSONObject();
        JSONObject userInfo = new JSONObject();
        for (String key : extras.keySet()) {
            try {
                if ("user_info".equals(key)) {
                    String val = extras.get(key).toString();
                    String[] pairs = val.split(",");
                    // Only strings made entirely of commas, such as ",", split into zero parts,
                    // and those write user_info as an empty string; an empty string splits into
                    // one empty part and gives an empty object.
                    if (pairs.length == 0) {
                        json.put(key, "");
                        continue;
                    }
                    for (String pair : pairs) {
                        String[] tmp  = pair.split(":");
                        // Parts without a colon are dropped, and a value containing colons keeps
                        // only its first segment, so "t:12:30" stores t as "12".
                        if (tmp.length >= 2) userInfo.put(tmp[0], tmp[1]);
                    }
                    json.put(key, userInfo);
                } else {
                    json.put(key, extras.get(key));
                }
            } catch (JSONException e) {}
        }
        return json.toString();
    }

    public static void initialize() {
        final int oreo = 26;
        // Notification channels exist only from API 26, so nothing is created on earlier versions.
        if (Build.VERSION.SDK_INT < oreo) return;

        Context context = UnityPlayer.currentActivity;
        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = context.getString(R$string.channelId);
        NotificationChannel channel = manager.getNotificationChannel(channelId);
        // The channel is created only when missing, so repeated calls keep the existing channel
        // and any user changes to it.
        if (channel == null) {
            LocalNotificationHelper.createChannel(context, channelId, context.getString(R$string.channelName));
        }
    }

    public static boolean isEnabledNotificationByUser() {
        final int kitKat = 19;
        final int oreo = 26;
        // Below API 19 the answer is always false.
        if (Build.VERSION.SDK_INT < kitKat) return false;

        Context context = UnityPlayer.currentActivity;
        try {
            NotificationManagerCompat manager = NotificationManagerCompat.from(context);
            // The app-wide switch is checked first; on API 26 and above the channel must also
            // exist and must not be blocked.
            if (!manager.areNotificationsEnabled()) return false;

            if (Build.VERSION.SDK_INT >= oreo) {
                NotificationManager m = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationChannel channel = m.getNotificationChannel(context.getString(R$string.channelId));
                if (channel == null) {
                    Log.error("Initialization has not been performed.");
                    return false;
                }
                // IMPORTANCE_NONE means the user has turned this channel off.
                return channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
            }
            return true;
        } catch (Exception e) {
            Log.errorWithException(e.getMessage(), e);
            return false;
        }
    }

    public static void onReceiveNotification(Bundle extras) {
        // Sent by name to the Unity object NotificationReceiver, calling its OnReceiveNotification
        // method with JSON built from all the extras.
        UnityPlayer.UnitySendMessage("NotificationReceiver", "OnReceiveNotification", getJsonString(extras));
    }

    public static void onLaunchedWithNotification(Bundle extras) {
        // Same JSON payload, but it calls OnLaunchedWithNotification, which ActivityCallback uses
        // only for the intent that launched the activity.
        UnityPlayer.UnitySendMessage("NotificationReceiver", "OnLaunchedWithNotification", getJsonString(extras));
    }

    public static void cancelLocalNotification(int notificationId) {
        LocalNotificationScheduler.cancel(notificationId);
    }

    public static void cancelAllLocalNotifications() {
        LocalNotificationScheduler.cancelAll();
    }

    public static boolean setLocalNotification(int notificationId, String title, String message, int secondsInFuture, String sound, String jobTitle, String[] userInfoKeys, String[] userInfoValues, int summaryId) {
        // Passes every argument to LocalNotificationScheduler unchanged and returns its result.
        return LocalNotificationScheduler.schedule(notificationId, title, message, secondsInFuture, sound, jobTitle, userInfoKeys, userInfoValues, summaryId);
    }

    public static boolean setLocalNotificationRepeatable(int notificationId, String title, String message, int hour, int minute, int second, String sound, String jobTitle, String[] userInfoKeys, String[] userInfoValues, int summaryId) {
        // Same pass-through as setLocalNotification, but with hour, minute and second in place of
        // secondsInFuture.
        return LocalNotificationScheduler.scheduleRepeatable(notificationId, title, message, hour, minute, second, sound, jobTitle, userInfoKeys, userInfoValues, summaryId);
    }
}
