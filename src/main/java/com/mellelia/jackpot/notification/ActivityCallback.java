/*
 * Connects the host activity's lifecycle calls to notification handling. Launch intents and new
 * intents are checked for a true jackpot_notification extra, and matching ones are forwarded to
 * Unity. onResume and onStop keep a shared background flag, which LocalNotificationReceiver reads
 * to decide whether to show a system notification or hand the notification to the running game.
 * onResume also turns notification logging on only for debuggable builds.
 */
package com.mellelia.jackpot.notification;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

public class ActivityCallback {

    /**
     * Indicates whether this application is in the background and initially true
     */
    public static Boolean isInBackground = true;
    private static boolean isDebuggable() {
        return (UnityPlayer.currentActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void onCreate(Bundle savedInstanceState) {
        Intent intent = UnityPlayer.currentActivity.getIntent();
        // Passing isLaunch as true means a notification that started the app reaches Unity twice,
        // once as a launch and once as a received notification.
        onIntent(intent, true);
    }

    public static void onNewIntent(Intent intent) {
        onIntent(intent, false);
    }

    public static void onIntent(Intent intent, boolean isLaunch) {
        Bundle extras = intent.getExtras();
        // Intents with no extras, or whose jackpot_notification flag is missing or false, are
        // ignored.
        if (extras == null) return;

        boolean isRemoteNotification = extras.getBoolean("jackpot_notification", false);
        if (!isRemoteNotification) return;

        if (isLaunch) {
            UnityBridge.onLaunchedWithNotification(extras);
        }
        UnityBridge.onReceiveNotification(extras);
    }

    public static void onResume() {
        Log.setEnabled(isDebuggable());
        isInBackground = false;
    }

    public static void onStop() {
        isInBackground = true;
    }
}
