/*
 * Keeps local notification schedules as JSON strings in the default shared preferences, with one
 * entry per id and a comma-separated index of all ids. It arms AlarmManager broadcasts from those
 * entries and builds and posts the notifications themselves. A typical path is saveNotification or
 * saveNotificationData writing the entry and appending the id, then scheduleNotification reading
 * the entry back and arming an alarm whose PendingIntent request code is the same id. That same id
 * later matches the alarm for cancelling, is the key of the content intent, and is the id passed
 * to notify. Icons and color come from manifest meta-data. On Android 8.0 and later a channel with
 * the channelId string must already exist, for example from createChannel.
 */
package com.mellelia.jackpot.notification;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;

import androidx.preference.PreferenceManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import model.LocalNotification;

public final class LocalNotificationHelper {

    /**
     * Passes an empty action, so none of the clock, zone or boot branches apply. A one-shot whose
     * time has passed is then neither shown nor armed, and its stored entry is left as it is.
     */
    public static synchronized void scheduleNotification(Context context, int id) {
        rescheduleNotification(context, id, "");
    }

    /**
     * The action is the broadcast action that caused the call, or empty. It selects the cancel
     * path for time and zone changes and the show-now path for boot.
     */
    public static synchronized void rescheduleNotification(Context context, int id, String action) {

        // Null covers a missing key, an empty string and unparsable or incomplete JSON, so a bad
        // entry is skipped quietly.
        LocalNotification notificationData = LocalNotificationHelper.loadNotificationData(context, id);
        if (notificationData == null) {
            return;
        }
        boolean isRepeat = notificationData.isRepeat();
        Intent receiver = LocalNotificationHelper.createReceiverIntent(context);
        receiver.putExtra("jackpot_notification", true);
        receiver.putExtra("jackpot_notification_id", id);
        receiver.putExtra("title", notificationData.getTitle());
        receiver.putExtra("message", notificationData.getMessage());
        receiver.putExtra("sound_name", notificationData.getSoundName());
        receiver.putExtra("attachment_name", notificationData.getAttachmentName());
        receiver.putExtra("user_info", notificationData.getUserInfo());
        receiver.putExtra("summary_notification_id", notificationData.getSummaryNotificationId());
        // Intent matching ignores extras, so with the same component, action and request code this
        // matches any PendingIntent made earlier for the id. FLAG_CANCEL_CURRENT replaces that
        // earlier one, so its extras cannot go stale.
        PendingIntent pendingIntent = LocalNotificationHelper.createBroadcastPendingIntent(context, receiver, id);

        // The stored schedule fields are interpreted in the device's time zone, and the week is the
        // device's.
        Calendar targetTime = Calendar.getInstance();
        // These fields are set on a calendar seeded with the current instant by the next line, so
        // any field not set below keeps its value from now. The instant is only computed when
        // getTimeInMillis is called further down.
        targetTime.setTimeInMillis(System.currentTimeMillis());
        // Calendar resolves the date from the fields set most recently. For a one-shot,
        // DAY_OF_MONTH is set after this line, so year, month and day of month decide the date.
        // For a repeat, the weekday is placed within the current week.
        targetTime.set(Calendar.DAY_OF_WEEK, notificationData.getDayOfWeek());
        targetTime.set(Calendar.HOUR_OF_DAY, notificationData.getHour());
        targetTime.set(Calendar.MINUTE, notificationData.getMinutes());
        targetTime.set(Calendar.SECOND, notificationData.getSecond());
        if (!isRepeat) {
            // The month is passed unchanged into Calendar, which counts months from zero, so a
            // stored 0 means January.
            targetTime.set(Calendar.YEAR, notificationData.getYear());
            targetTime.set(Calendar.MONTH, notificationData.getMonth());
            targetTime.set(Calendar.DAY_OF_MONTH, notificationData.getDate());
        }
        targetTime.setTimeZone(TimeZone.getDefault());


        // This is controlled by app meta-data and defaults to true, including when the package
        // lookup fails. On a clock or zone change the alarm is cancelled. A one-shot is dropped with
        // its stored entry; a repeating one keeps its entry and id and re-arms below.
        if (LocalNotificationHelper.shouldCancelOnDateChange(context)) {
            if (Intent.ACTION_TIME_CHANGED.equals(action) ||
                    Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // This cancels the alarm armed for this id through the matching PendingIntent
                // built above.
                alarmManager.cancel(pendingIntent);
                if (!isRepeat) {
                    if (!LocalNotificationHelper.removeNotificationData(context, id)) {
                        Log.error("remove notification data fail.");
                    }
                    // The one-shot is neither re-armed nor shown.
                    return;
                }
            }
        }

        // A time at or before now is never armed as is. After a reboot the missed notification is
        // shown at once. A one-shot is then forgotten, as when its alarm delivers it, and a weekly
        // one moves to the same slot next week.
        // For example, on Wednesday 10:00 a Monday 09:00 target becomes next Monday 09:00.
        if (targetTime.getTimeInMillis() <= System.currentTimeMillis()) {
            if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
                // The notification is posted straight away instead of going through the receiver,
                // using the same fields the alarm extras would carry.
                LocalNotificationHelper.showNotification(
                        context,
                        id,
                        notificationData.getTitle(),
                        notificationData.getMessage(),
                        notificationData.getSoundName(),
                        notificationData.getAttachmentName(),
                        notificationData.getUserInfo(),
                        notificationData.getSummaryNotificationId());
                if (!isRepeat) {
                    LocalNotificationHelper.removeNotificationData(context, id);
                }
            }
            // Outside the boot case, a past one-shot returns here without arming and without
            // removing its entry.
            if (!isRepeat) {
                return;
            }
            // A repeating target lies in the current week, so it is at most about a week behind
            // now, and a single seven-day shift puts it ahead.
            targetTime.add(Calendar.DAY_OF_MONTH, 7);
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (isRepeat) {
            // The interval is seven days, 604,800,000 ms, so the alarm fires weekly at the
            // target's weekday and time. On KitKat and later the platform treats repeating alarms
            // as inexact.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                    targetTime.getTimeInMillis(),
                    AlarmManager.INTERVAL_DAY * 7, pendingIntent);
        } else {
            // A one-shot is armed once and is not re-armed by this method after it fires.
            alarmManager.set(AlarmManager.RTC_WAKEUP,
                    targetTime.getTimeInMillis(), pendingIntent);
        }
    }

    /**
     * Posts the group summary for a child posted by showNotification. The group key is the summary
     * id as text and the notification id is the summary id, so later children with the same
     * summary id update the same summary. It is only called on Android 7.0 and later.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private static void showSummaryNotification(
            Context context,
            NotificationManager notificationManager,
            Integer summaryNotificationId,
            PendingIntent contentIntent,
            Integer smallIconResId,
            Integer smallIconColor,
            Integer defaults,
            Uri sound) {
        // This is the same channel id that showNotification uses, so the summary and its children
        // share one channel.
        String channelId = context.getString(R$string.channelId);
        Notification.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = LocalNotificationHelper.newBuilderWithChannel(context, channelId);
        } else {
            //noinspection deprecation
            builder = LocalNotificationHelper.newBuilder(context);
        }
        android.util.Log.d("jackpot summaryNotify", "builder create.");
        builder.setContentIntent(contentIntent);
        builder.setAutoCancel(true);
        builder.setSmallIcon(smallIconResId);
        android.util.Log.d("jackpot summaryNotify", "setSmallIcon:" + smallIconResId);
        // Below Android 8.0, defaults, color and sound are set on the builder. On later versions
        // the channel supplies sound and vibration, so only the color is set.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            //memo Android8.0以降、setDefaultsは無効
            LocalNotificationHelper.setDefaults(builder, defaults);
            android.util.Log.d("jackpot summaryNotify ", "setDefaults:" + defaults);
            builder.setColor(smallIconColor);
            android.util.Log.d("jackpot summaryNotify ", "setColor:" + smallIconColor);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                LocalNotificationHelper.setSoundWithAttributes(
                        builder, sound, LocalNotificationHelper.createAudioAttributes());
            } else {
                //noinspection deprecation
                LocalNotificationHelper.setSoundLegacy(builder, sound, AudioManager.STREAM_NOTIFICATION);
            }
            // The sound is never null here, because getSoundUri returns Uri.EMPTY rather than
            // null.
            android.util.Log.d("jackpot summaryNotify ", "setSound:" + sound.toString());
        } else {
            builder.setColor(smallIconColor);
            android.util.Log.d("jackpot summaryNotify ", "setColor:" + smallIconColor);
        }
        // For example, a summary id of 5 gives the group key "5", the same key the child was
        // given.
        builder.setGroup(summaryNotificationId.toString());
        builder.setGroupSummary(true);
        android.util.Log.d("jackpot summaryNotify ", "setGroup:" + summaryNotificationId);
        Notification notification = null;
        notification = builder.build();
        notificationManager.notify(summaryNotificationId, notification);
        android.util.Log.d("jackpot summaryNotify ", "notificationId:" + summaryNotificationId);
    }

    /**
     * Returns the boolean meta-data flag, reading true when the flag is absent.
     */
    private static boolean shouldCancelOnDateChange(Context context) {
        ApplicationInfo ai = null;
        try {
            ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Log.errorWithException(e.getMessage(), e);
            return true;
        }
        return ai.metaData.getBoolean("com.mellelia.jackpot.notification.cancel_notification_on_date_change", true);
    }

    /**
     * Joins the arrays as key:value pairs separated by commas. For example, keys {"a","b"} and
     * values {"1","2"} give "a:1,b:2", and empty arrays give "". Values are read by key index, so
     * values must be at least as long as keys. No escaping is done.
     */
    private static String buildUserInfo(String[] keys, String[] values) {
        StringBuilder userInfo = new StringBuilder();
        for (int index = 0; index < keys.length; index++) {
            userInfo.append(keys[index]);
            userInfo.append(":");
            userInfo.append(values[index]);
            if (index < keys.length - 1) {
                userInfo.append(",");
            }
        }
        return userInfo.toString();
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static Notification.Builder newBuilderWithChannel(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static Notification.Builder newBuilder(Context context) {
        return new Notification.Builder(context);
    }

    /**
     * Creates or updates the channel that showNotification and the summary post to, with default
     * importance and with lights and vibration on. For an id that already exists, the platform
     * applies only some changes, such as the name.
     */
    @TargetApi(Build.VERSION_CODES.O)
    protected static NotificationChannel createChannel(Context context, String channelId, String channelName) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel(
                channelId,
                channelName,
                NotificationManager.IMPORTANCE_DEFAULT);
        channel.enableLights(true);
        channel.enableVibration(true);
        nm.createNotificationChannel(channel);
        return channel;
    }

    @TargetApi(21)
    private static AudioAttributes createAudioAttributes() {
        return new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setLegacyStreamType(AudioManager.STREAM_NOTIFICATION)
                .build();
    }

    /**
     * Rebuilds a LocalNotification from the entry stored under the id. The title, message, repeat
     * flag, time fields, user info and summary id are required, and any missing one yields null.
     * Sound and attachment are optional. Year, month and date are read only for one-shots.
     */
    public static synchronized LocalNotification loadNotificationData(Context context, int id) {
        String key = LocalNotificationHelper.getPreferenceKey(id);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // An id with no entry, such as one already removed after delivery, lands here.
        if (!sharedPreferences.contains(key)) {
            Log.error("shardPreferences is not contains:" + key);
            return null;
        }
        String jsonStr = sharedPreferences.getString(key, "");
        if ("".equals(jsonStr)) {
            Log.error("shardPreferences has not data:" + key);
            return null;
        }
        LocalNotification notificationData = new LocalNotification();
        try {
            JSONObject notification = new JSONObject(jsonStr);
            notificationData.setTitle(notification.getString("title"));
            notificationData.setMessage(notification.getString("message"));
            notificationData.setRepeat(notification.getBoolean("is_repeat"));
            notificationData.setDayOfWeek(notification.getInt("day_of_week"));
            notificationData.setHour(notification.getInt("hour"));
            notificationData.setMinutes(notification.getInt("minutes"));
            notificationData.setSecond(notification.getInt("second"));
            // A null passed to JSONObject.put removes the key, so a null sound name was never
            // stored. isNull treats an absent key as null, which leaves the field unset.
            if (!notification.isNull("sound_name")) {
                notificationData.setSoundName(notification.getString("sound_name"));
            }
            if (!notification.isNull("attachment_name")) {
                notificationData.setAttachmentName(notification.getString("attachment_name"));
            }
            notificationData.setUserInfo(notification.getString("user_info"));
            notificationData.setSummaryNotificationId(notification.getInt("summary_notification_id"));
            if (!notificationData.isRepeat()) {
                notificationData.setYear(notification.getInt("year"));
                notificationData.setMonth(notification.getInt("month"));
                notificationData.setDate(notification.getInt("date"));
            }
        } catch (JSONException e) {
            Log.error(e.getMessage());
            return null;
        }
        return notificationData;
    }

    /**
     * Stores with year, month and date all zero, which suits repeating notifications. The date
     * fields are written only when isRepeat is false.
     */
    public static synchronized boolean saveNotification(Context context, int id, String title,
                                           String message, int dayOfWeek, int hour,
                                           int minutes, int second, String soundName,
                                           String attachmentName, boolean isRepeat,
                                           String[] keys, String[] values, int summaryNotificationId) {
        return LocalNotificationHelper.saveNotificationData(context, id, title,
                message, dayOfWeek, hour, minutes, second, soundName,
                attachmentName, isRepeat, keys, values, summaryNotificationId, 0, 0, 0);
    }

    /**
     * Serialises the fields to JSON under the id's key, then appends the id to the index. Saving
     * an id that is already stored overwrites its entry but appends the id a second time. Keys and
     * values are flattened by buildUserInfo.
     */
    public static synchronized boolean saveNotificationData(Context context, int id, String title,
                                                            String message, int dayOfWeek, int hour,
                                                            int minutes, int second, String soundName,
                                                            String attachmentName, boolean isRepeat,
                                                            String[] keys, String[] values, int summaryNotificationId,
                                                            int year, int month, int date) {
        JSONObject notificationData = new JSONObject();
        try {
            notificationData.put("title", title);
            notificationData.put("message", message);
            notificationData.put("day_of_week", dayOfWeek);
            notificationData.put("hour", hour);
            notificationData.put("minutes", minutes);
            notificationData.put("second", second);
            notificationData.put("sound_name", soundName);
            notificationData.put("attachment_name", attachmentName);
            notificationData.put("is_repeat", isRepeat);
            notificationData.put("user_info", LocalNotificationHelper.buildUserInfo(keys, values));
            notificationData.put("summary_notification_id", summaryNotificationId);
            if (!isRepeat) {
                notificationData.put("year", year);
                notificationData.put("month", month);
                notificationData.put("date", date);
            }
        } catch (JSONException e) {
            Log.error(e.getMessage());
            return false;
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        String key = LocalNotificationHelper.getPreferenceKey(id);
        editor.putString(key, notificationData.toString());
        // The id is appended only after the entry commit succeeds. If the index commit fails, the
        // entry stays written but false is returned.
        if (editor.commit() && LocalNotificationHelper.addNotificationId(context, id)) {
            return true;
        }
        return false;
    }

    /**
     * Deletes the entry, then every occurrence of the id in the index. Removing an absent entry
     * still commits, so the result depends on the index update.
     */
    public static synchronized boolean removeNotificationData(Context context, int id) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        String key = LocalNotificationHelper.getPreferenceKey(id);
        editor.remove(key);
        if (editor.commit()) {
            return LocalNotificationHelper.removeNotificationId(context, id);
        }
        return false;
    }

    private static void setDefaults(Notification.Builder builder, int defaults) {
        builder.setDefaults(defaults);
    }

    @TargetApi(21)
    private static void setSoundWithAttributes(Notification.Builder builder, Uri sound, AudioAttributes audioAttributes) {
        builder.setSound(sound, audioAttributes);
    }

    @TargetApi(19)
    private static void setSoundLegacy(Notification.Builder builder, Uri sound, int streamType) {
        builder.setSound(sound, streamType);
    }

    /**
     * Looks up an integer resource named in this library's meta-data, then one named in the
     * Firebase messaging meta-data. -1 marks that no color was found, so a resource whose value is
     * -1 counts as missing. With no color, the result is Color.GRAY on Lollipop and later and 0
     * below it.
     */
    private static int getSmallIconColor(Context context, ApplicationInfo ai) {
        int smallIconColor = 0;
        int color;
        try {
            // A missing meta-data key gives 0, which means no resource is configured.
            int resourceId = ai.metaData.getInt("com.mellelia.jackpot.notification.small_icon_color", 0);
            if (resourceId != 0) {
                color = context.getResources().getInteger(resourceId);
            } else {
                color = -1;
            }
        } catch (Resources.NotFoundException e) {
            Log.error(e.getMessage());
            color = -1;
        }
        if (color == -1) {
            try {
                int resourceId = ai.metaData.getInt("com.google.firebase.messaging.default_notification_color", 0);
                if (resourceId != 0) {
                    color = context.getResources().getInteger(resourceId);
                }
            } catch (Resources.NotFoundException e) {
                Log.error(e.getMessage());
            }
        }
        if (color == -1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Fallback when no color resource is configured
                smallIconColor = Color.GRAY;
            }
        } else {
            smallIconColor = color;
        }
        return smallIconColor;
    }

    /**
     * The lookup order is this library's small icon key, then the Firebase messaging default icon
     * key, then the application icon. An absent key reads as 0 and moves the lookup on.
     */
    private static int getSmallIconResId(ApplicationInfo ai) {
        int resourceId = ai.metaData.getInt("com.mellelia.jackpot.notification.small_icon", 0);
        if (resourceId == 0) {
            resourceId = ai.metaData.getInt("com.google.firebase.messaging.default_notification_icon");
        }
        if (resourceId == 0) {
            resourceId = ai.icon;
        }
        return resourceId;
    }

    /**
     * Appends the id without a duplicate check and rewrites the whole index. For example, a stored
     * "3,7" plus id 9 becomes "3,7,9". This method is not synchronized itself;
     * saveNotificationData calls it under the class lock.
     */
    public static boolean addNotificationId(Context context, int id) {
        String notificationIdsText;
        String[] notificationIds = LocalNotificationHelper.getNotificationIds(context);
        if (notificationIds == null) {
            notificationIds = new String[0];
        }
        List<String> idList = new ArrayList<>(Arrays.asList(notificationIds));
        idList.add(String.valueOf(id));
        StringBuilder sb = new StringBuilder();
        for (String nid : idList) {
            sb.append(nid);
            sb.append(",");
        }
        // The list holds at least the new id, so the builder is never empty, and this drops only
        // the trailing comma.
        notificationIdsText = sb.substring(0, sb.length() - 1);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("JACKPOT_LOCAL_NOTIFICATION_IDS", notificationIdsText);
        if (editor.commit()) {
            return true;
        }
        return false;
    }

    /**
     * Returns Uri.EMPTY for null, empty or nonexistent paths and a file Uri otherwise.
     * showNotification compares the result to Uri.EMPTY by reference, which holds because the
     * constant itself is returned.
     */
    private static Uri getSoundUri(String sound) {
        Uri soundUri = Uri.EMPTY;
        if (sound != null && !sound.equals("")) {
            File soundFile = new File(sound);

            if (!soundFile.exists()) {
                return soundUri;
            }
            soundUri = Uri.fromFile(soundFile);
        }
        return soundUri;
    }

    /**
     * Rewrites the index without any copy of the id and returns true when the index was already
     * empty. For example, "3,7,3" with id 3 becomes "7", and "3" with id 3 becomes "", which
     * getNotificationIds reads as no ids.
     */
    public static boolean removeNotificationId(Context context, int id) {
        String[] notificationIds = LocalNotificationHelper.getNotificationIds(context);
        if (notificationIds == null || notificationIds.length == 0) {
            return true; // item not found
        }
        StringBuilder sb = new StringBuilder();
        for(String nid: notificationIds) {
            if (!String.valueOf(id).equals(nid)) {
                sb.append(nid);
                sb.append(",");
            }
        }
        String notificationIdsText = "";
        if (sb.length() > 0) {
            notificationIdsText = sb.substring(0, sb.length() - 1);
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("JACKPOT_LOCAL_NOTIFICATION_IDS", notificationIdsText);
        if (editor.commit()) {
            return true;
        }
        return false;
    }

    /**
     * Only the index is cleared. Per-id entries stay in preferences, and the commit result is
     * ignored.
     */
    public static void clearNotificationIds(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .remove("JACKPOT_LOCAL_NOTIFICATION_IDS").commit();
    }

    /**
     * Returns null rather than an empty array when no ids are stored, so callers must check for
     * null, as addNotificationId and removeNotificationId do.
     */
    public static String[] getNotificationIds(Context context) {
        String text = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("JACKPOT_LOCAL_NOTIFICATION_IDS", "");
        String[] result = null;
        if (text.length() != 0) {
            result = text.split(",");
        }
        return result;
    }

    /**
     * For example, id 12 gives "JACKPOT_LOCAL_NOTIFICATION_12".
     */
    private static String getPreferenceKey(int id) {
        return "JACKPOT_LOCAL_NOTIFICATION_" + String.valueOf(id);
    }

    /**
     * An explicit intent to LocalNotificationReceiver with a fixed action. rescheduleNotification
     * builds its alarm intent from this, and the match used to cancel alarms depends on it.
     */
    public static synchronized Intent createReceiverIntent(Context context) {
        Intent receiver = new Intent(context, LocalNotificationReceiver.class);
        receiver.setAction("com.mellelia.jackpot.intent.action.LOCALPUSH");
        return receiver;
    }

    /**
     * FLAG_IMMUTABLE is added from Android 6.0 on. Newer Android versions require a mutability
     * flag on every PendingIntent.
     */
    public static synchronized PendingIntent createBroadcastPendingIntent(Context context, Intent intent, int id) {
        int flags = PendingIntent.FLAG_CANCEL_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getBroadcast(context, id, intent, flags);
    }

    /**
     * Posts the notification under id, so posting the same id again replaces it. It tapping opens
     * the app's launch activity with the notification fields as extras. On Android 7.0 and later,
     * a summary id other than -1 also groups it and posts a summary.
     */
    public static void showNotification(Context context, Integer id,
                                         String title, String message, String sound,
                                         String attachment, String userInfo, Integer summaryNotificationId) {
        PackageManager packageManager = context.getPackageManager();
        Intent presentActivity = packageManager.getLaunchIntentForPackage(context.getPackageName());
        // With SINGLE_TOP, an activity already on top gets the intent as a new intent instead of a
        // fresh copy.
        presentActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        presentActivity.putExtra("jackpot_notification", true);
        presentActivity.putExtra("jackpot_notification_id", id);
        presentActivity.putExtra("title", title);
        presentActivity.putExtra("message", message);
        presentActivity.putExtra("sound_name", sound);
        presentActivity.putExtra("attachment_name", attachment);
        presentActivity.putExtra("user_info", userInfo);

        // The request code is the id, and FLAG_UPDATE_CURRENT replaces the extras of an earlier
        // content intent for the same id.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, presentActivity, flags);

        ApplicationInfo ai;
        try {
            // If the package lookup fails, nothing is posted.
            ai = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Log.error(e.getMessage());
            return;
        }

        Integer iconSmallResId = getSmallIconResId(ai);
        android.util.Log.d("jackpot","iconSmallResId:"+iconSmallResId);
        Integer smallIconColor = getSmallIconColor(context, ai);
        android.util.Log.d("jackpot","smallIconColor:"+smallIconColor);
        // 0 means no large icon, and the check below then skips it.
        Integer iconLargeResId = ai.metaData.getInt("com.mellelia.jackpot.notification.large_icon", 0);
        android.util.Log.d("jackpot","iconLargeResId:"+iconLargeResId);

        // Vibration and lights are always on, and the default sound is added only when no sound
        // file resolved. These defaults apply only below Android 8.0, directly or through the
        // summary.
        int defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
        Uri soundUri = LocalNotificationHelper.getSoundUri(sound);
        if (soundUri == Uri.EMPTY) {
            defaults |= Notification.DEFAULT_SOUND;
        }

        String channelId = context.getString(R$string.channelId);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = LocalNotificationHelper.newBuilderWithChannel(context, channelId);
            // Passes the resolved file Uri, or Uri.EMPTY when there is none, which leaves the
            // channel's sound as it is.
            LocalNotificationHelper.updateChannelSound(context, notificationManager, LocalNotificationHelper.getSoundUri(sound), channelId);
        } else {
            //noinspection deprecation
            builder = LocalNotificationHelper.newBuilder(context);
        }
        builder.setContentIntent(contentIntent);
        builder.setAutoCancel(true);
        builder.setTicker(title);
        // The small icon is required for a notification to post. getSmallIconResId falls back to
        // the application icon.
        builder.setSmallIcon(iconSmallResId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (iconLargeResId != 0) {
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), iconLargeResId));
            }
        }
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setWhen(System.currentTimeMillis());
        // バイブレーション（Android8.0以上はNotificationChannelに設定する）
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            LocalNotificationHelper.setDefaults(builder, defaults);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setColor(smallIconColor);
                setSoundWithAttributes(builder, soundUri, createAudioAttributes());
            } else {
                //noinspection deprecation
                setSoundLegacy(builder, soundUri, AudioManager.STREAM_NOTIFICATION);
            }
        } else {
            builder.setColor(smallIconColor);
        }

        // Shows the attachment file as an expanded picture. A missing file or a read error leaves
        // the plain text layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                attachment != null && !attachment.isEmpty()) {
            try {
                File usingFile = new File(attachment);
                Notification.BigPictureStyle bigPictureStyle = new Notification.BigPictureStyle();
                InputStream in = context.getContentResolver().openInputStream(Uri.fromFile(usingFile));
                Bitmap buf = BitmapFactory.decodeStream(new BufferedInputStream(in));
                in.close();
                bigPictureStyle.bigPicture(buf);
                bigPictureStyle.setBigContentTitle(title);
                builder.setStyle(bigPictureStyle);
            } catch (FileNotFoundException e) {
                // pass
            } catch (IOException e) {
                // pass
            }
        }

        Notification notification = null;
        // -1 means ungrouped. For example, a summary id of 5 on Android 7.0 or later gives group
        // "5", and a summary is posted with id 5.
        if (summaryNotificationId != -1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setGroup(summaryNotificationId.toString());
        }
        notification = builder.build();
        notificationManager.notify(id, notification);
        // The summary is posted after each grouped child, so it keeps the latest content intent,
        // which is the one of the last child.
        if (summaryNotificationId != -1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocalNotificationHelper.showSummaryNotification(context, notificationManager, summaryNotificationId,
                    contentIntent, iconSmallResId, smallIconColor, defaults, soundUri);
        }
    }

    /**
     * Changes the channel's sound only when a sound file resolved. A missing channel means
     * createChannel was not called for this id, and then only an error is logged.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private static void updateChannelSound(Context context, NotificationManager notificationManager, Uri soundUri, String channelId) {
        NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
        if (channel == null) {
            Log.error("Initialization has not been performed.");
            return;
        }
        if (!soundUri.equals(Uri.EMPTY)) {
            channel.setSound(soundUri, LocalNotificationHelper.createAudioAttributes());
        }
    }
}
