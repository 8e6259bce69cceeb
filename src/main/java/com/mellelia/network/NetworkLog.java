/*
 * Thin wrappers over android.util.Log that write only when the app is marked debuggable, checked
 * on every call through the Unity player's current activity.
 */
package com.mellelia.network;

import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class NetworkLog {

    private static final String TAG = "KLabNetwork";

    public static void debug(CharSequence message) {
        if (isDebuggable()) {
            Log.d(TAG, message.toString());
        }
    }

    public static void debugFormat(String message, Object... args) {
        if (isDebuggable()) {
            NetworkLog.debug(String.format(message, args));
        }
    }

    /**
     * Needs the current activity to be set; it tests the debuggable bit of the application flags.
     */
    private static boolean isDebuggable() {
        return (UnityPlayer.currentActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void error(CharSequence message, Throwable throwable) {
        // A null message is skipped, so logException logs nothing for a throwable without a
        // message.
        if (isDebuggable() && message != null) {
            Log.e(TAG, message.toString(), throwable);
        }
    }

    public static void logException(Throwable throwable) {
        if (isDebuggable()) {
            NetworkLog.error(throwable.getLocalizedMessage(), throwable);
        }
    }
}
