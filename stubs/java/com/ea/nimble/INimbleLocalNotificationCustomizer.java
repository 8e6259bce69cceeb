// Stand-in for the Nimble SDK's com.ea.nimble.INimbleLocalNotificationCustomizer: changes the look
// of a local notification before Nimble builds it.
package com.ea.nimble;

import android.app.Notification;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

public interface INimbleLocalNotificationCustomizer {
    void customizeLocalNotification(Notification.Builder builder, Bundle bundle);

    void customizeLocalNotification(NotificationCompat.Builder builder, Bundle bundle);
}
