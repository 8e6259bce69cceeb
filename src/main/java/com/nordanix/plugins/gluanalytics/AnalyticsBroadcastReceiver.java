/*
 * Receives broadcast intents for two actions, logging an event or recording revenue, and forwards
 * their extras to the analytics backend. register builds an intent filter for both actions, wraps
 * the backend in a new receiver and subscribes it under the client id. onEvent then routes each
 * delivered intent by action to a handler, which unpacks the extras into the backend's internal
 * calls. Any other action is only logged.
 */
package com.nordanix.plugins.gluanalytics;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import app.support.EventRegistrar;
import app.support.EventSubscriber;
import app.support.JsonLogger;
import app.support.JsonUtils;

import java.util.Collections;
import java.util.UUID;

public class AnalyticsBroadcastReceiver implements EventSubscriber {

    private final JsonLogger logger = JsonLogger.forClass(getClass());
    private final GluAnalyticsBackend analytics;

    private AnalyticsBroadcastReceiver(GluAnalyticsBackend analytics) {
        this.analytics = analytics;
    }

    /**
     * Reads an optional numeric extra and returns defaultValue when the key is absent or maps to
     * null. A present value must be a Number, since it is cast without a check.
     */
    private static Number getNumberExtra(Bundle extras, String name, Number defaultValue) {
        Object obj = extras.get(name);
        return obj != null ? (Number) obj : defaultValue;
    }

    private void handleLogEvent(Intent intent) {
        Bundle extras = intent.getExtras();
        String tag = intent.getStringExtra("n");
        String strKey1 = intent.getStringExtra("st1");
        String strKey2 = intent.getStringExtra("st2");
        String strKey3 = intent.getStringExtra("st3");
        Number longKey1 = getNumberExtra(extras, "v", null);
        Number longKey2 = getNumberExtra(extras, "l", null);
        // Numbers are passed on as Long, so a Double extra of 2.9 becomes 2 through longValue. An
        // absent extra stays null rather than becoming 0.
        Long longKey1Value = longKey1 != null ? longKey1.longValue() : null;
        Long longKey2Value = longKey2 != null ? longKey2.longValue() : null;
        Bundle properties = intent.getBundleExtra("data");
        // The extras map one to one onto the backend's slots: the name, three string keys, two
        // numeric values and the properties.
        analytics.internal_logEvent(tag, strKey1, strKey2, strKey3, longKey1Value, longKey2Value, JsonUtils.fromBundle(properties));
    }

    public static EventSubscriber register(EventRegistrar registrar, UUID clientId, GluAnalyticsBackend analytics) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.nordanix.intent.action.LOG_EVENT");
        intentFilter.addAction("com.nordanix.intent.action.TRACK_REVENUE");
        AnalyticsBroadcastReceiver subscriber = new AnalyticsBroadcastReceiver(analytics);
        registrar.register(clientId, subscriber, Collections.singleton(intentFilter));
        return subscriber;
    }

    private void handleTrackRevenue(Intent intent) {
        Bundle extras = intent.getExtras();
        // A missing price is recorded as 0.0 USD rather than skipped.
        Number moneySpentUsd = getNumberExtra(extras, "price-usd", 0.0d);
        String strKey1 = intent.getStringExtra("st1");
        String strKey2 = intent.getStringExtra("st2");
        String strKey3 = intent.getStringExtra("st3");
        Bundle properties = intent.getBundleExtra("data");
        analytics.internal_trackRevenueInUsd(moneySpentUsd.doubleValue(), strKey1, strKey2, strKey3, JsonUtils.fromBundle(properties));
    }

    @Override
    public void onEvent(EventRegistrar registrar, Intent intent) {
        String action = intent.getAction();
        if ("com.nordanix.intent.action.LOG_EVENT".equals(action)) {
            handleLogEvent(intent);
        } else if ("com.nordanix.intent.action.TRACK_REVENUE".equals(action)) {
            handleTrackRevenue(intent);
        } else {
            logger.info("ANALYTICS.BROADCAST.ERROR", "m", "unsupported-action", "v", action);
        }
    }
}
