/*
 * Static helpers for the error-report request. They keep a user id and an extra string in static
 * fields, mirrored to the private KCPData shared preferences, and resolve the report address from
 * the manifest's postAddress meta-data. They also send a POST to a URI on a separate thread that
 * the caller joins. Preference access goes through UnityPlayer.currentActivity, so the getters
 * keep their in-memory values when no activity exists. Logging stays off until
 * enableDebugLog(true) is called.
 */
package com.mellelia.kcputil;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

public class KCPUtil {
    private final static String TAG = KCPUtil.class.getSimpleName();

    private static final String prefsName = "KCPData";
    private static final String defaultAddress = "https://notification.example/";
    private static SharedPreferences KCPSharedPreferences;

    /**
     * Empty means not yet known, and the getters then try to load the stored value.
     */
    private static String userId = "";
    private static String extra = "";
    /**
     * Gates all three log helpers; while it is false nothing is written to the log.
     */
    private static boolean isDebug = false;

    private static void logException(String msg) {
        if(isDebug) {
            Log.e(TAG, msg);
        }
    }

    private static void logDebug(String msg) {
        if(isDebug) {
            Log.d(TAG, msg);
        }
    }

    private static void logVervose(String msg) {
        if(isDebug) {
            Log.v(TAG, msg);
        }
    }
    public static void enableDebugLog(boolean enable) {
        isDebug = enable;
    }

    /**
     * Memory is updated first, then both values are persisted with apply, which writes
     * asynchronously. UnityPlayer.currentActivity must be non-null here because it is dereferenced
     * without a check.
     */
    public static void registerUserId(String uid, String msg) {
        userId = uid;
        extra = msg;
        logDebug("UserId: " + userId);
        logDebug("extra: " + extra);

        SharedPreferences.Editor prefs;
        prefs = UnityPlayer.currentActivity.getSharedPreferences(
                prefsName, Context.MODE_PRIVATE).edit();

        prefs.putString("KCP_UID", userId);
        prefs.putString("KCP_EXP", extra);
        prefs.apply();
    }

    /**
     * Builds and sends a report with fresh ErrReport data; the intent the callback returns is
     * discarded.
     */
    public static void sendHttpsRequest() {
        KCPApplication.KCPCallback callback = new KCPApplication.KCPCallback();
        callback.createErrorReportIntent();
    }
    public static void sendHttpsRequest(final Uri uri) {
        // Report uri is null, do nothing.
        if (uri == null) {
            return;
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    // The Android Uri is turned into a java.net.URL through its string form. A
                    // malformed value throws and is caught below.
                    URL url = URI.create(uri.toString()).toURL();
                    conn = (HttpURLConnection) url.openConnection();
                    // Connecting and reading are each bounded, to 1000 ms. No body is written and
                    // the response body is not read.
                    conn.setConnectTimeout(1000);
                    conn.setReadTimeout(1000);
                    conn.setRequestMethod("POST");

                    conn.connect();

                    // getResponseCode returns -1 when the response is not valid HTTP. Any other
                    // code, including error statuses such as 500, is only logged verbosely.
                    int res = conn.getResponseCode();
                    if (res == -1) {
                        logException("getResponseCode unrecognizable response");
                    } else {
                        logVervose("URL  " + url);
                        logVervose("getResponseCode " + res);
                    }
                } catch (Exception e) {
                    // Any failure, including a timeout, is logged and swallowed, so callers never
                    // see an error.
                    logException("Https Request Exception : " + e.toString());
                } finally {
                    // disconnect also runs after an exception, as long as openConnection
                    // succeeded.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        };

        // Android throws NetworkOnMainThreadException for network I/O on the main thread, so the
        // request runs on a new thread. join still makes this method return only after the request
        // ends.
        Thread thread = new Thread(runnable);
        thread.start();
        try {
            //Wait for end of thread
            thread.join();
        } catch (Exception e) {
            // If interrupted while waiting, the method logs and returns while the request thread
            // keeps running.
            logException("Thread Join Exception : " + e.toString());
        }
    }

    /*  Get PostAddress
        If there is no PostAddress in Manifest metaData, return defaultAddress
    */
    public static String getPostAddress() {
        String address = null;
        Activity activity = UnityPlayer.currentActivity;
        if (activity != null) {
            try {
                PackageManager pm = activity.getPackageManager();
                // Without GET_META_DATA the returned metaData would be null.
                ApplicationInfo info = pm.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                if (info.metaData != null) {
                    address = info.metaData.getString("postAddress");
                }
            } catch (PackageManager.NameNotFoundException e) {
                logException("NameNotFoundException: " + e.toString());
            }
        }
        // Covers no activity, missing meta-data, a missing key and a failed lookup, so this method
        // never returns null.
        if (address == null) {
            address = defaultAddress;
        }

        logDebug("address: " + address);
        return address;
    }

    public static String getUserIdString() {
        // Empty means not loaded: the preferences are fetched once and cached, then the stored
        // KCP_UID value (empty if absent) replaces the field. With no activity the lookup is
        // retried on the next call.
        if (userId == "") {
            if (KCPSharedPreferences == null) {
                KCPSharedPreferences = getPrefs();
            }

            if (KCPSharedPreferences != null) {
                userId = KCPSharedPreferences.getString("KCP_UID", "");
            }
        }

        return userId;
    }

    public static String getExtraString() {
        // Same lazy load as the user id, for the KCP_EXP key; both getters share one cached
        // preferences object.
        if (extra == "")
        {
            if (KCPSharedPreferences == null) {
                KCPSharedPreferences = getPrefs();
            }

            if (KCPSharedPreferences != null) {
                extra = KCPSharedPreferences.getString("KCP_EXP", "");
            }
        }

        return extra;
    }

    /**
     * Returns null when no Unity activity exists, and the getters then keep their current values.
     */
    static SharedPreferences getPrefs()
    {
        Activity activity = UnityPlayer.currentActivity;
        if (activity == null) {
            return null;
        }
        return activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }
}
