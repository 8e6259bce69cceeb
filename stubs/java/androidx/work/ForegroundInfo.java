// Stand-in for androidx.work.ForegroundInfo: the notification under which a worker runs in the
// foreground, with its id (the foreground service type makes no difference here).
package androidx.work;

import android.app.Notification;

public final class ForegroundInfo {
    final int notificationId;
    final Notification notification;

    public ForegroundInfo(int notificationId, Notification notification) {
        this.notificationId = notificationId;
        this.notification = notification;
    }

    public ForegroundInfo(int notificationId, Notification notification, int foregroundServiceType) {
        this(notificationId, notification);
    }
}
