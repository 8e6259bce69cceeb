// Stand-in for androidx.work.ForegroundInfo: the notification under which a worker runs in the
// foreground, with its id and foreground service type.
package androidx.work;

import android.app.Notification;

public final class ForegroundInfo {
    final int notificationId;
    final Notification notification;
    final int foregroundServiceType;

    public ForegroundInfo(int notificationId, Notification notification) {
        this(notificationId, notification, 0);
    }

    public ForegroundInfo(int notificationId, Notification notification, int foregroundServiceType) {
        this.notificationId = notificationId;
        this.notification = notification;
        this.foregroundServiceType = foregroundServiceType;
    }
}
