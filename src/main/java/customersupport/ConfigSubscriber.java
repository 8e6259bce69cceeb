/*
 * Hands a config to a two-string callback exactly once: the JSON config, then a source label.
 * start reads the settings map and picks the server or disconnected bus. When that bus is
 * connected and updates are enabled, it subscribes and publishes a config request carrying the
 * app's own config. Otherwise it calls the callback at once with "APP-NO-EB". A "reconfigure"
 * reply and the optional main-thread timeout both go through fireOnce, so whichever comes first
 * wins and the other is dropped. After that, the subscriber is unsubscribed.
 */
package customersupport;

import android.text.TextUtils;

import app.data.CommonUtils;
import app.data.PairCallback;
import app.util4.NestedMaps;

import customersupport.EventBus.EventHandler;

import java.util.Collections;
import java.util.Map;

/**
 * Requests the config over the event bus and hands it to the callback once, falling back to
 * the app's own config when no update arrives.
 */
public class ConfigSubscriber implements EventHandler {
    private final EventBus bus;
    private final PairCallback<String, String> callback;
    private final String jsonConfig;
    private Object subscription;

    /**
     * Set the first time fireOnce runs and never cleared; it is read and written only under this
     * object's lock.
     */
    private boolean fired;

    /**
     * Instances are made only through subscribe, so subscription is set before requestConfig
     * publishes with it.
     */
    private ConfigSubscriber(EventBus bus, PairCallback<String, String> callback, String jsonConfig) {
        this.bus = bus;
        this.callback = callback;
        this.jsonConfig = jsonConfig;
    }

    /**
     * Requests an updated config over the event bus when it is connected and config updates are
     * enabled; otherwise the app config is handed to the callback right away.
     */
    public static void start(String jsonConfig, Map<String, Object> settings, PairCallback<String, String> callback) {
        boolean disabledConfigUpdate = NestedMaps.getBoolean(
                settings, "csdk.gluCustomerSupport.disabled.configUpdate", false);
        // Converts seconds to milliseconds and truncates. The default 5.0 gives 5000, and 0.0015
        // gives 1.
        long timeout = (long) (1000 * NestedMaps.getDouble(
                settings, "csdk.gluCustomerSupport.configUpdate.timeoutInSec", 5.0d));

        EventBus eventBus;
        if (NestedMaps.getBoolean(settings, "csdk.gluCustomerSupport.disabled.eventBus", false)) {
            eventBus = EventBus.DISCONNECTED;
        } else {
            eventBus = EventBus.SERVER;
        }

        // SERVER is itself DISCONNECTED when the server bus classes failed to load, so this check
        // also covers that case.
        if (eventBus.isConnected() && !disabledConfigUpdate) {
            ConfigSubscriber subscriber = ConfigSubscriber.subscribe(
                    eventBus, EventBus.globalToken, callback, jsonConfig);
            subscriber.requestConfig(timeout);
        } else {
            callback.apply(jsonConfig, "APP-NO-EB");
        }
    }

    private static ConfigSubscriber subscribe(EventBus bus, Object token, PairCallback<String, String> callback, String jsonConfig) {
        ConfigSubscriber subscriber = new ConfigSubscriber(bus, callback, jsonConfig);
        subscriber.subscription = bus.subscribe(
                token,
                "@csdk.gluCustomerSupport.configGetter",
                Collections.singletonList("#csdk.gluCustomerSupport"),
                subscriber);
        return subscriber;
    }

    @Override
    public void handle(EventBus bus, Object token, String name, EventBus.EventMessage message) throws Exception {
        // Messages on other channels, or with other actions, are ignored and keep the subscription
        // alive.
        if (TextUtils.equals(message.channel, "#csdk.gluCustomerSupport") &&
                TextUtils.equals(message.action, "reconfigure")) {

            String jsonConfig = NestedMaps.getString(message.data, "jsonConfig");
            String source = "app";

            // A reply with a missing or empty jsonConfig falls back to the app's config and
            // reports the source "app". A non-empty one uses the reply's "source" value.
            if (TextUtils.isEmpty(jsonConfig)) {
                jsonConfig = this.jsonConfig;
            } else {
                source = NestedMaps.getString(message.data, "source");
            }

            fireOnce(jsonConfig, source);
            bus.unsubscribe(token);
        }
    }

    /**
     * The flag is checked and set in one locked step, so a reply racing the timeout fires the
     * callback only once. The callback itself runs outside the lock.
     */
    private void fireOnce(String jsonConfig, String source) {
        boolean fired;
        synchronized (this) {
            fired = this.fired;
            this.fired = true;
        }

        if (!fired) {
            this.callback.apply(jsonConfig, source);
        }
    }

    public void unsubscribe() {
        bus.unsubscribe(subscription);
    }

    @SuppressWarnings("unchecked")
    public void requestConfig(long timeout) {
        Map<String, Object> data = Collections.singletonMap("jsonConfig", jsonConfig);

        EventBus.EventMessage message = new EventBus.EventMessage(
                "#csdk.gluCustomerSupport.evt", "configRequested", null, data);
        bus.publish(subscription, message);

        // With a timeout of zero or less there is no fallback, and the callback runs only if a
        // "reconfigure" reply arrives.
        if (timeout > 0) {
            CommonUtils.postDelayedToMainThread(new Runnable() {
                @Override
                public void run() {
                    fireOnce(jsonConfig, "app-timeout");
                    // Runs even when a reply already fired, so the timeout always ends the
                    // subscription.
                    unsubscribe();
                }
            }, timeout);
        }
    }
}
