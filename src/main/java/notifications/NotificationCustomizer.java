/*
 * Customizes local notifications by tinting them, with one overload for the platform
 * Notification.Builder and one for the AndroidX NotificationCompat.Builder, each setting its own
 * color.
 */
package notifications;

import android.app.Notification;
import android.graphics.Color;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.ea.nimble.INimbleLocalNotificationCustomizer;
import com.ea.nimble.Log;

public class NotificationCustomizer implements INimbleLocalNotificationCustomizer
{
    @Override
    public void customizeLocalNotification(Notification.Builder builder, Bundle bundle)
    {
        // Example customization for notifications on Android Oreo and above.

        Log.Helper.LOGD(this, "Customizing notification using post-Android 8 function");

        builder.setColor(Color.CYAN);
        // setColorized asks for the color to fill the notification background rather than only
        // tint its accents.
        builder.setColorized(true);
    }

    @Override
    public void customizeLocalNotification(androidx.core.app.NotificationCompat.Builder builder, Bundle bundle)
    {
        // Example customization for notifications on versions of Android below Oreo.

        Log.Helper.LOGD(this, "Customizing notification using pre-Android 8 function");

        builder.setColor(Color.RED);
        // Same steps as the Oreo path; only the builder type and the color differ.
        builder.setColorized(true);
    }
}
