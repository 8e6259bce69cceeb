// Stand-in for the SafeDK SDK's com.safedk.android.utils.Logger: its call-site log lines go to the
// platform log.
package com.safedk.android.utils;

public class Logger {
    public static void d(String message) {
        android.util.Log.d("SafeDK", message);
    }
}
