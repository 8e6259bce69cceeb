/*
 * Hands a JSON config and a label for where it came from to a callback exactly once. create
 * subscribes to "#csdk.gluAnalytics"; startTimeout then publishes "configRequested" with the
 * default config and, for a positive delay, schedules a main-thread fallback that applies the
 * default labelled "app-timeout". A "reconfigure" event can apply its own config first.
 * applyConfig's applied flag makes whichever path comes first win and turns the later one into a
 * no-op.
 */
package app.eventbridge;

import android.text.TextUtils;

import app.support.AndroidUtils;
import app.support.PairConsumer;
import app.support.ValueReader;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public class ConfigSubscriber implements EventBridge.EventHandler {

    private final PairConsumer<String, String> callback;
    private final EventBridge bus;

    private final String defaultConfig;

    private Object subscription;

    private boolean applied;

    private ConfigSubscriber(EventBridge bus, PairConsumer<String, String> callback, String defaultConfig) {
        this.bus = bus;
        this.callback = callback;
        this.defaultConfig = defaultConfig;
    }

    // only the first config (from the bus or the timeout) reaches the callback
    private void applyConfig(String jsonConfig, String loc) {
        boolean previouslyApplied;
        // Reading and setting the flag under one lock keeps two racing callers from both seeing
        // false; the callback itself runs outside the lock.
        synchronized (this) {
            previouslyApplied = applied;
            applied = true;
        }
        if (!previouslyApplied) {
            this.callback.apply(jsonConfig, loc);
        }
    }

    public static ConfigSubscriber create(EventBridge bus, Object owner, PairConsumer<String, String> callback, String defaultConfig) {
        ConfigSubscriber handler = new ConfigSubscriber(bus, callback, defaultConfig);
        String subscriberData = "@csdk.gluAnalytics.configGetter";
        String subscriberChannels = "#csdk.gluAnalytics";
        Collection<String> channels = Collections.singletonList(subscriberChannels);
        handler.subscription = bus.subscribe(owner, subscriberData, channels, handler);
        return handler;
    }

    public void unsubscribe() {
        bus.unsubscribe(this.subscription);
    }

    public void startTimeout(long timeoutMillis) {
        Map<String, Object> eventData = Collections.singletonMap("jsonConfig", defaultConfig);
        EventBridge.EventMessage event = new EventBridge.EventMessage("#csdk.gluAnalytics.evt", "configRequested", null, eventData);
        bus.publish(this.subscription, event);

        // A timeout of zero or less schedules no fallback, so only a "reconfigure" event can ever
        // reach the callback.
        if (timeoutMillis > 0) {
            AndroidUtils.postToMainDelayed(new Runnable() {
                @Override public void run() {
                    applyConfig(defaultConfig, "app-timeout");
                    unsubscribe();
                }
            }, timeoutMillis);
        }
    }

    @Override
    public void onEvent(EventBridge bus, Object owner, String id, EventBridge.EventMessage event) throws Exception {
        if (TextUtils.equals(event.channel, "#csdk.gluAnalytics") && TextUtils.equals(event.action, "reconfigure")) {
            Map<String, Object> data = event.data;
            String jsonConfig = ValueReader.getString(data, "jsonConfig");
            String loc;
            // An absent or empty config means the default is used with the label "app"; otherwise
            // the sender's "source" value becomes the label.
            if (TextUtils.isEmpty(jsonConfig)) {
                loc = "app";
                jsonConfig = defaultConfig;
            } else {
                loc = ValueReader.getString(data, "source");
            }
            applyConfig(jsonConfig, loc);
            // Unsubscribes after the first matching event; any later "reconfigure" would be
            // dropped by applyConfig anyway.
            bus.unsubscribe(owner);
        }
    }
}
