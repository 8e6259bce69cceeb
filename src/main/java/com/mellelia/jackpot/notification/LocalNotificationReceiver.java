/*
 * Handles the broadcast for a scheduled local notification and reads its fields from the intent
 * extras. It then loads the saved record for that id; if there is none, nothing happens, and a
 * non-repeating record is deleted as it fires. If ActivityCallback reports the app is in the
 * background, it shows a system notification; otherwise it passes the extras to Unity.
 */
package com.mellelia.jackpot.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import model.LocalNotification;

public class LocalNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // An id of 0 and a summary id of -1 are the fallbacks when those extras are missing.
        int notificationId = intent.getIntExtra("jackpot_notification_id", 0);
        String title = intent.getStringExtra("title");
        String message = intent.getStringExtra("message");
        String sound = intent.getStringExtra("sound_name");
        String attachment = intent.getStringExtra("attachment_name");
        String userInfo = intent.getStringExtra("user_info");
        int summary = intent.getIntExtra("summary_notification_id", -1);

        LocalNotification localNotification = LocalNotificationHelper.loadNotificationData(context, notificationId);
        // Without a saved record the broadcast is dropped and nothing is shown or sent.
        if (localNotification == null) return;
        if (localNotification.isRepeat() == false) {
            // One-shot records are removed as they fire; repeating records keep theirs for later
            // firings.
            LocalNotificationHelper.removeNotificationData(context, notificationId);
        }

        if (ActivityCallback.isInBackground) {
            LocalNotificationHelper.showNotification(context, notificationId, title, message, sound, attachment, userInfo,  summary);
        } else {
            // In the foreground no system notification is shown; Unity receives every extra,
            // including the ones read above.
            Bundle extras = intent.getExtras();
            if (extras == null) return;

            UnityBridge.onReceiveNotification(extras);
        }
    }
}
