/*
 * Unity-facing wrapper. It builds an AnalyticsFactory from the current Unity activity's
 * application context and creates Analytics from a base config JSON string plus an optional
 * short-code JSON object.
 */
package com.nordanix.plugins.gluanalytics.unity;

import android.text.TextUtils;

import app.support.AndroidUtils;
import app.support.JsonUtils;

import com.nordanix.plugins.gluanalytics.Analytics;
import com.nordanix.plugins.gluanalytics.AnalyticsFactory;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

import org.json.JSONException;

public class UnityAnalyticsFactory {
    private final AnalyticsFactory factory;

    public UnityAnalyticsFactory() {
        // UnityPlayer.currentActivity must already be set when this object is constructed.
        factory = new AnalyticsFactory(UnityPlayer.currentActivity
                .getApplicationContext());
    }

    public Analytics createAnalytics(String baseConfigJson,
            String shortCodeConfigJson) {
        Map<String, Object> config = null;
        // Null or empty short-code JSON passes a null map to the factory. Malformed JSON is
        // rethrown as whatever AndroidUtils.propagate returns.
        if (!TextUtils.isEmpty(shortCodeConfigJson)) {
            try {
                config = JsonUtils.parseObject(shortCodeConfigJson);
            } catch (JSONException e) {
                throw AndroidUtils.propagate(e);
            }
        }
        return factory.createAnalytics(baseConfigJson, config);
    }
}
