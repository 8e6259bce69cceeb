/*
 * Posts and clears status-bar notifications about background downloads, taking its context from
 * the Unity player's current activity. A single shared instance holds the texts to show. refresh
 * does nothing while DownloadManager reports an active task; otherwise it clears the base
 * notification and, only while LifeCycleWatcher reports the app paused, posts the active text
 * under the base id plus one or the idle text under the base id. Every notification is built on a
 * channel named after the package and opens the app's launch activity when tapped.
 */
package com.mellelia.network;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.unity3d.player.UnityPlayer;

public class DownloadNotifier {

    private static DownloadNotifier instance;

    /**
     * Computed when the class is first loaded, so the current activity must already be set at that
     * moment.
     */
    private static final String channelId = UnityPlayer.currentActivity.getPackageName() + ".DownloadNotificationChannel";

    protected String initialText;
    protected String activeText;
    protected String idleText;

    private DownloadNotifier() {}

    /**
     * Default importance with vibration and sound turned off; creating a channel with an existing
     * id is allowed on Android, which lets buildNotification call this on every build.
     */
    @RequiresApi(26)
    private void createChannel()
    {
        Context context = UnityPlayer.currentActivity.getApplicationContext();

        NotificationChannel channel = new NotificationChannel(channelId, "Download Info", NotificationManager.IMPORTANCE_DEFAULT);
        channel.enableVibration(false);
        channel.setSound(null, null);

        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channel);
    }

    private PendingIntent createLaunchIntent(Context context)
    {
        PackageManager packageManager = context.getPackageManager();

        String packageName = context.getPackageName();

        Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
        // SINGLE_TOP reuses the activity if it is already on top instead of launching another
        // copy.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // FLAG_UPDATE_CURRENT with request code 0 makes repeated calls reuse one PendingIntent,
        // and FLAG_IMMUTABLE is added on API 23 and later.
        int piFlags = PendingIntent.FLAG_UPDATE_CURRENT;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            piFlags |= PendingIntent.FLAG_IMMUTABLE;
        }

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, launchIntent, piFlags);

        return contentIntent;
    }

    protected synchronized static DownloadNotifier getInstance() {

        if (instance == null) {
            instance = new DownloadNotifier();
        }

        return instance;
    }

    /**
     * Picks the icon from the manifest meta-data entry, then the app icon, then the system
     * default, treating 0 as absent at each step; a lookup failure falls through to the default in
     * the finally block.
     */
    private static int getSmallIcon(Context context)
    {
        int defaultSmallIcon = android.R.drawable.sym_def_app_icon;

        int appIconResourceId = 0;

        try {
            PackageManager packageManager = context.getPackageManager();

            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            if (applicationInfo.metaData != null) {
                appIconResourceId = applicationInfo.metaData.getInt("com.mellelia.network.notification.small_icon");
            }

            if (appIconResourceId == 0) {
                appIconResourceId = applicationInfo.icon;
            }
        }catch (PackageManager.NameNotFoundException ignored){
        } finally {
            if (appIconResourceId == 0) {
                appIconResourceId = defaultSmallIcon;
            }
        }

        return appIconResourceId;
    }

    protected void cancel2(int id) {
        Context context = UnityPlayer.currentActivity.getApplicationContext();

        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(id);
    }

    /**
     * Kept apart from the base id, so refresh's cancel of the base notification leaves this one in
     * place.
     */
    protected int getActiveId() {
        return getNotificationId() + 1;
    }

    /**
     * The hash of the package name plus a suffix, so the id stays the same for one app across
     * launches.
     */
    protected int getNotificationId() {
        String key = UnityPlayer.currentActivity.getApplicationContext().getPackageName() + ".Notification";

        return key.hashCode();
    }

    protected Notification buildNotification(String message, boolean enableOngoing) {
        Context context = UnityPlayer.currentActivity.getApplicationContext();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from API 26, so older versions skip creating one.
            createChannel();
        }

        PackageManager pm = context.getPackageManager();
        String appName = pm.getApplicationLabel(context.getApplicationInfo()).toString();

        int icon = getSmallIcon(context);

        Notification notification = new NotificationCompat.Builder(context, channelId)
                .setContentTitle(appName)
                .setContentText(message)
                .setTicker(message)
                .setSmallIcon(icon)
                .setContentIntent(createLaunchIntent(context))
                .setOngoing(enableOngoing)
                .setAutoCancel(true)
                .build();

        return notification;
    }

    protected void show(int id, String message) {
        Context context = UnityPlayer.currentActivity.getApplicationContext();

        Notification notification = buildNotification(message, false);

        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(id, notification);
    }

    /**
     * Clears the base notification first, then posts at most one notification, and only when its
     * text is set and non-empty.
     */
    protected void refresh(boolean isActive) {
        DownloadManager downloadManager = DownloadManager.getInstance();
        if (downloadManager.hasActiveTask()) {
            return;
        }

        cancel2(getNotificationId());

        if (!LifeCycleWatcher.isPaused()) {
            return;
        }

        int id;
        String text;

        if (isActive) {
            id = getActiveId();
            text = activeText;
        } else {
            id = getNotificationId();
            text = idleText;

        }

        if (text != null && !text.isEmpty()) {
            show(id, text);
        }

    }

}
