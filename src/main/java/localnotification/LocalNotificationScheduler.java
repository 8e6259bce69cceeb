package localnotification;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.mellelia.jackpot.notification.LocalNotificationHelper;
import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

/**
 * Unity's scheduling calls for local notifications. Each notification is stored by
 * LocalNotificationHelper under its id and armed with an alarm; the alarm's broadcast reaches
 * LocalNotificationReceiver. The time fields are stored as the device's local time.
 */
public final class LocalNotificationScheduler {
    private LocalNotificationScheduler() {
    }

    /** A one-shot notification secondsInFuture from now; an earlier one with this id is replaced. */
    public static boolean schedule(int id, String title, String message, int secondsInFuture, String sound,
                                   String attachment, String[] keys, String[] values, int summaryId) {
        Calendar target = Calendar.getInstance();
        target.add(Calendar.SECOND, secondsInFuture);
        return store(id, title, message, target, sound, attachment, false, keys, values, summaryId);
    }

    /**
     * A notification at hour:minute:second that repeats weekly, first at the next such time from
     * now; an earlier one with this id is replaced.
     */
    public static boolean scheduleRepeatable(int id, String title, String message, int hour, int minute, int second,
                                             String sound, String attachment, String[] keys, String[] values,
                                             int summaryId) {
        Calendar target = Calendar.getInstance();
        target.set(Calendar.HOUR_OF_DAY, hour);
        target.set(Calendar.MINUTE, minute);
        target.set(Calendar.SECOND, second);
        if (target.getTimeInMillis() <= System.currentTimeMillis()) {
            target.add(Calendar.DAY_OF_MONTH, 1);
        }
        return store(id, title, message, target, sound, attachment, true, keys, values, summaryId);
    }

    public static void cancel(int id) {
        Context context = UnityPlayer.currentActivity;
        Intent receiver = LocalNotificationHelper.createReceiverIntent(context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(LocalNotificationHelper.createBroadcastPendingIntent(context, receiver, id));
        LocalNotificationHelper.removeNotificationData(context, id);
    }

    public static void cancelAll() {
        String[] ids = LocalNotificationHelper.getNotificationIds(UnityPlayer.currentActivity);
        if (ids != null) {
            for (String id : ids) {
                cancel(Integer.parseInt(id));
            }
        }
    }

    private static boolean store(int id, String title, String message, Calendar target, String sound,
                                 String attachment, boolean repeat, String[] keys, String[] values, int summaryId) {
        Context context = UnityPlayer.currentActivity;
        cancel(id);
        boolean saved = LocalNotificationHelper.saveNotificationData(context, id, title, message,
                target.get(Calendar.DAY_OF_WEEK), target.get(Calendar.HOUR_OF_DAY), target.get(Calendar.MINUTE),
                target.get(Calendar.SECOND), sound, attachment, repeat, keys, values, summaryId,
                target.get(Calendar.YEAR), target.get(Calendar.MONTH), target.get(Calendar.DAY_OF_MONTH));
        if (saved) {
            LocalNotificationHelper.scheduleNotification(context, id);
        }
        return saved;
    }
}
