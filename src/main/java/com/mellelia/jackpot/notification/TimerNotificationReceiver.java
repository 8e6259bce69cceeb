/*
 * Reschedules every saved local notification and passes the triggering action on to the helper.
 * For a package-replaced broadcast, it first checks that the replaced package is this app.
 */
package com.mellelia.jackpot.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TimerNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
            String pn = "package:" + context.getPackageName();
            // Compared with "package:" plus this app's package name, the form in which the
            // package-replaced broadcast carries its data.
            String dataScheme = intent.getDataString();
            // Ignore replacements of other packages
            if (!dataScheme.equals(pn)) return;
        }

        String[] notificationIds = LocalNotificationHelper.getNotificationIds(context);
        // If no ids are saved there is nothing to reschedule.
        if (notificationIds == null) return;

        for (String notificationId : notificationIds) {
            // Saved ids are strings, so Integer.valueOf throws on any that is not a number.
            LocalNotificationHelper.rescheduleNotification(context, Integer.valueOf(notificationId), intent.getAction());
        }
    }
}
