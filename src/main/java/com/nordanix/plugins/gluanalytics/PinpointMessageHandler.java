/*
 * Listens on an event bridge channel and turns each supported message action into an attribute
 * update on the analytics object, keyed by the message's user id. The constructor subscribes at
 * once and holds the analytics object only through a weak reference, so the subscription does not
 * keep it alive. unregister drops that reference and unsubscribes. Messages on other channels or
 * with unknown actions are ignored, as are those arriving after the analytics object is gone or
 * unregistered.
 */
package com.nordanix.plugins.gluanalytics;

import android.text.TextUtils;

import app.eventbridge.EventBridge;
import app.support.ValueReader;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Map;

public class PinpointMessageHandler implements EventBridge.EventHandler{
    private EventBridge pinpoint;
    private WeakReference<GluAnalytics> analyticsRef;
    private Object listenerHandle;

    public PinpointMessageHandler(EventBridge pinpoint, GluAnalytics analytics) {
        this.pinpoint = pinpoint;
        this.listenerHandle = pinpoint.subscribe(EventBridge.token, "@csdk.gluAnalytics.pinpoint", Arrays.asList("#csdk.gluAnalytics.pinpoint"), this);
        this.analyticsRef = new WeakReference<>(analytics);
    }

    public void unregister(){
        // Clearing the reference first keeps any event delivered during unsubscribe from reaching
        // the analytics object.
        analyticsRef = null;
        this.pinpoint.unsubscribe(this.listenerHandle);
    }
    @Override
    public void onEvent(EventBridge eventBridge, Object subscription, String topic, EventBridge.EventMessage message) {
        if("#csdk.gluAnalytics.pinpoint".equals(message.channel)){
            // Reads the field once into a local, so a concurrent unregister cannot null it between
            // the check and the get.
            WeakReference<GluAnalytics> ref = analyticsRef;
            GluAnalytics analytics = ref != null ? ref.get() : null;
            if(analytics != null) {
                Map<String, Object> data = message.data;
                String userId = ValueReader.getString(data, "userID", null);
                if (TextUtils.equals(message.action, "setPushToken")) {
                    analytics.internal_pinpointAttribute(
                            "devicetoken",
                            ValueReader.getString(data, "val", null),
                            userId,
                            null);
                }

                if (TextUtils.equals(message.action, "encryptedBase64Email")) {
                    analytics.internal_pinpointAttribute(
                            "email",
                            ValueReader.getString(data, "email", null),
                            userId,
                            null);
                }

                if (TextUtils.equals(message.action, "sendMessage")) {
                    // Here the message's msg value is the attribute name and the device identifier
                    // is its value. The other actions use a fixed name and take the value from the
                    // message.
                    analytics.internal_pinpointAttribute(
                                ValueReader.getString(data, "msg", null),
                                analytics.getAnalyticsDeviceIdentifier(),
                                userId,
                                null);

                }

                if (TextUtils.equals(message.action, "emailSubscriptionStatus")) {
                    analytics.internal_pinpointAttribute(
                            "emailSubscriptionStatus",
                            ValueReader.getString(data, "status", null),
                            userId,
                            null);
                }

                // Only logEvent passes a map, the message's extra entry; the other actions pass
                // null.
                if (TextUtils.equals(message.action, "logEvent")) {
                    analytics.internal_pinpointAttribute(
                            "event",
                            ValueReader.getString(data, "event", null),
                            userId,
                            ValueReader.getMap(data, "extra", null));
                }
            }
        }
    }
}
