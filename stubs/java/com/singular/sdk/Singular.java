// Stand-in for the Singular SDK's entry point (attribution and revenue tracking): no server; each
// call that would reach Singular's servers is printed as one line "Singular <call> <arguments>".
// While tracking is stopped nothing is sent. init resolves the link that the config carries (its
// _dl deep link and _p passthrough, or the whole link) and hands it to the link handler on the
// main thread; deferred links need Singular's servers and never come.
package com.singular.sdk;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Singular {
    private static boolean trackingStopped;
    private static boolean limitDataSharing;
    private static final Map<String, String> globalProperties = new HashMap<>();

    private static synchronized void send(String call, Object... args) {
        if (trackingStopped) {
            return;
        }
        StringBuilder line = new StringBuilder("Singular ").append(call);
        for (Object arg : args) {
            line.append(' ').append(arg instanceof Map ? new JSONObject((Map<?, ?>) arg) : arg);
        }
        System.out.println(line);
    }

    public static void init(Context context, SingularConfig config) {
        send("init", config.apiKey, "customUserId=" + config.customUserId,
                "facebookAppId=" + config.facebookAppId, "globalProperties=" + new JSONObject(globalProperties));
        Uri link = config.linkIntent == null ? null : config.linkIntent.getData();
        final SingularLinkHandler handler = config.linkHandler;
        if (link != null && handler != null && link.isHierarchical()) {
            String deeplink = link.getQueryParameter("_dl");
            final SingularLinkParams params = new SingularLinkParams(deeplink != null ? deeplink : link.toString(),
                    link.getQueryParameter("_p"), false);
            new Handler(Looper.getMainLooper()).post(() -> handler.onResolved(params));
        }
    }

    public static void event(String name) {
        send("event", name);
    }

    public static void eventJSON(String name, JSONObject args) {
        send("event", name, args);
    }

    public static void revenue(String currency, double amount, Map<String, Object> args) {
        send("revenue", currency, amount, args);
    }

    public static void customRevenue(String name, String currency, double amount) {
        send("customRevenue", name, currency, amount);
    }

    public static void adRevenue(SingularAdData data) {
        send("adRevenue", data);
    }

    public static void setCustomUserId(String id) {
        send("setCustomUserId", id);
    }

    /** A property that is set already is replaced only when overwrite is true. */
    public static synchronized boolean setGlobalProperty(String key, String value, boolean overwrite) {
        if (globalProperties.containsKey(key) && !overwrite) {
            return false;
        }
        globalProperties.put(key, value);
        send("setGlobalProperty", key, value);
        return true;
    }

    public static void setFCMDeviceToken(String token) {
        send("setFCMDeviceToken", token);
    }

    public static void setGCMDeviceToken(String token) {
        send("setGCMDeviceToken", token);
    }

    public static void onActivityResumed() {
        send("onActivityResumed");
    }

    public static void onActivityPaused() {
        send("onActivityPaused");
    }

    public static synchronized boolean isAllTrackingStopped() {
        return trackingStopped;
    }

    public static synchronized void stopAllTracking() {
        send("stopAllTracking");
        trackingStopped = true;
    }

    public static synchronized void resumeAllTracking() {
        trackingStopped = false;
        send("resumeAllTracking");
    }

    public static synchronized void limitDataSharing(boolean limit) {
        limitDataSharing = limit;
        send("limitDataSharing", limit);
    }

    public static synchronized boolean getLimitDataSharing() {
        return limitDataSharing;
    }

    public static void trackingOptIn() {
        send("trackingOptIn");
    }
}
