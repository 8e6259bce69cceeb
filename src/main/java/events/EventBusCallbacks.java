/*
 * Connects the app-tracking module to the event bus in both directions. create subscribes one
 * instance to the module's channel and to "#sdk", and keeps the returned token. Incoming user-ID,
 * rev-ID and privacy events become calls on the tracker. The AppTrackingCallback methods publish
 * outgoing events under that token. onDestroy announces the end and then drops the subscription.
 */
package events;

import app.tracking.PrivacyStatus;
import app.util4.CommonUtils;
import app.util4.NestedMaps;

import csdk.gluapptracking.IGluAppTracking;

import java.util.Arrays;
import java.util.Map;

/**
 * Joins the tracker to the bus, as the other SDK modules are joined: the SDK-wide user ID and the
 * app tracking's commands reach the tracker, and the trackers' callbacks are published. Events
 * for Firebase go to the analytics module, which logs them to Firebase ("logFirebaseEvent").
 */
public class EventBusCallbacks implements AppTrackingCallback, EventBus.EventListener {
    private static final String CHANNEL = "#csdk.gluAppTracking";
    private static final String SDK_NAME = "GluAppTracking";

    private final EventBus bus;
    private final IGluAppTracking tracking;
    private Object token;

    private EventBusCallbacks(EventBus bus, IGluAppTracking tracking) {
        this.bus = bus;
        this.tracking = tracking;
    }

    public static AppTrackingCallback create(EventBus bus, Object scope, IGluAppTracking tracking) {
        EventBusCallbacks callbacks = new EventBusCallbacks(bus, tracking);
        // The token is assigned only after the constructor runs, so the publishing methods need
        // create to have returned first.
        callbacks.token = bus.subscribe(scope, "@csdk.gluAppTracking", Arrays.asList(CHANNEL, "#sdk"), callbacks);
        return callbacks;
    }

    /** Unknown actions are left to the other listeners of these channels. */
    @Override
    public void handleEvent(EventBus bus, Object origin, String scope, EventBus.EventData event) {
        Map<String, Object> data = event.data;
        // setUserID is accepted from either channel, while rev-ID and privacy updates are taken
        // only from the module's own channel.
        if ("setUserID".equals(event.action) && (CHANNEL.equals(event.channel) || "#sdk".equals(event.channel))) {
            tracking.internal_SetUserID(NestedMaps.getString(data, "id"));
        } else if (CHANNEL.equals(event.channel) && "setRevID".equals(event.action)) {
            tracking.internal_SetRevID(NestedMaps.getString(data, "revID"));
        } else if (CHANNEL.equals(event.channel) && "updateGDPRConsentStatus".equals(event.action)) {
            // The seven flags go in the order PrivacyStatus's constructor takes them; there
            // "ccpaOptOut" becomes ccpaLimitDataSharing and "teen" becomes isOptedOut.
            tracking.internal_updatePrivacyStatus(new PrivacyStatus(
                    NestedMaps.getBoolean(data, "gdprApplies"),
                    NestedMaps.getBoolean(data, "hasConsent"),
                    NestedMaps.getBoolean(data, "ccpaApplies"),
                    NestedMaps.getBoolean(data, "ccpaOptOut"),
                    NestedMaps.getBoolean(data, "underAgeUser"),
                    NestedMaps.getBoolean(data, "teen"),
                    NestedMaps.getBoolean(data, "eaTargetedMarketing")));
        }
    }

    @Override
    public void logEvent(String name, Map<String, Object> properties) {
        // Copies the properties into a fresh map so the caller's map is left unchanged; null
        // properties give a map that holds only eventName.
        Map<String, Object> data = CommonUtils.newHashMap();
        if (properties != null) {
            data.putAll(properties);
        }
        // Put after the copy, so it overrides a property of the same name: name "start" with
        // {"eventName":"x","level":3} publishes {"eventName":"start","level":3}.
        data.put("eventName", name);
        bus.publish(token, new EventBus.EventData("#csdk.gluAnalytics", "logFirebaseEvent", null, data));
    }

    @Override
    public void setSdkVersion(String version) {
        Map<String, Object> data = CommonUtils.newHashMap();
        data.put("name", SDK_NAME);
        data.put("version", version);
        bus.publish(token, new EventBus.EventData("#sdk.evt", "initialized", null, data));
    }

    @Override
    public void setProperties(Map<String, Object> properties) {
        // Unlike logEvent, the caller's map is published as given, without a copy.
        bus.publish(token, new EventBus.EventData(CHANNEL + ".evt", "properties", null, properties));
    }

    /** Published while the subscription still stands, as it names the sender. */
    @Override
    public void onDestroy() {
        Map<String, Object> data = CommonUtils.newHashMap();
        data.put("name", SDK_NAME);
        bus.publish(token, new EventBus.EventData("#sdk.evt", "destroyed", null, data));
        bus.unsubscribe(token);
    }
}
