/*
 * Gates debug and error logging to android.util.Log under one tag behind a static flag that starts
 * false. JackpotActivityCallback.onResume sets the flag, so messages issued before the first
 * resume, such as the onCreate log, are dropped.
 */
package com.mellelia.jackpot;

public class Log {
    public static void d(CharSequence message) {
        if (enabled) {
            android.util.Log.d(TAG, message.toString());
        }
    }

    public static void d(CharSequence message, Throwable throwable) {
        if (enabled) {
            android.util.Log.d(TAG, message.toString(), throwable);
        }
    }

    public static void e(CharSequence message, Throwable throwable) {
        if (enabled) {
            android.util.Log.e(TAG, message.toString(), throwable);
        }
    }

    public static void setLoggable(boolean loggable) {
        enabled = loggable;
    }

    private static boolean enabled = false;

    private static final String TAG = "Jackpot Android";
}
