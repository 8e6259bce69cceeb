// Stand-in for the Tapjoy SDK: a connection made with an SDK key, the session, the user id and the
// placements of the offer wall. Answers come on the main thread.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Hashtable;

public final class Tapjoy {
    static final Handler main = new Handler(Looper.getMainLooper());
    private static final TJPrivacyPolicy privacyPolicy = new TJPrivacyPolicy();
    private static volatile boolean connected;

    private Tapjoy() {
    }

    public static String getVersion() {
        return "13.0.0-stand-in";
    }

    public static TJPrivacyPolicy getPrivacyPolicy() {
        return privacyPolicy;
    }

    public static void optOutAdvertisingID(Context context, boolean optOut) {
    }

    /** Connects with the app's SDK key; an empty key fails. */
    public static void connect(Context context, String sdkKey, Hashtable<String, Object> options, TJConnectListener listener) {
        main.post(() -> {
            connected = sdkKey != null && !sdkKey.isEmpty();
            if (connected) {
                listener.onConnectSuccess();
            } else {
                listener.onConnectFailure();
            }
        });
    }

    public static boolean isConnected() {
        return connected;
    }

    public static void setDebugEnabled(boolean enabled) {
    }

    public static void setActivity(Activity activity) {
    }

    public static void startSession() {
    }

    public static void endSession() {
    }

    public static void setUserID(String id, TJSetUserIDListener listener) {
        main.post(() -> {
            if (id == null || id.isEmpty()) {
                listener.onSetUserIDFailure("empty user id");
            } else {
                listener.onSetUserIDSuccess();
            }
        });
    }

    public static TJPlacement getPlacement(String name, TJPlacementListener listener) {
        return new TJPlacement(name, listener);
    }
}
