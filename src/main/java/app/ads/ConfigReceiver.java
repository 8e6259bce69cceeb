/*
 * Waits on the event bus for a single reconfigure message and hands its config JSON and source to
 * a callback, at most once. create subscribes the receiver, then requestConfig publishes a request
 * that carries the default config. With a positive timeout, requestConfig also schedules a
 * main-thread fallback to that default. Whichever of the reply or the timeout comes first wins,
 * because the applied flag is read and set under the receiver's lock.
 */
package app.ads;

import android.text.TextUtils;

import java.util.Collections;

import app.data.CommonUtils;
import app.data.ConfigParser;
import app.data.PairCallback;

public class ConfigReceiver implements EventBus.EventSubscriber {

    private final EventBus eventBus;
    private final PairCallback<String, String> callback;
    private final String defaultConfig;
    /**
     * Token returned by subscribe in create; requestConfig publishes with it and unsubscribe
     * releases it.
     */
    private Object subscription;
    /**
     * Set by the first applyConfig call and never cleared, so every later call does nothing.
     */
    private boolean applied;

    private ConfigReceiver(EventBus eventBus, PairCallback<String, String> callback, String defaultConfig) {
        this.eventBus = eventBus;
        this.callback = callback;
        this.defaultConfig = defaultConfig;
    }

    // Only the first received config is passed on to the callback.
    private void applyConfig(String jsonConfig, String source) {
        boolean alreadyApplied;
        // Reading and setting the flag in one synchronized block stops a bus reply and the
        // main-thread timeout from both passing; the callback itself runs outside the lock.
        synchronized (this) {
            alreadyApplied = this.applied;
            this.applied = true;
        }
        if (!alreadyApplied) {
            this.callback.apply(jsonConfig, source);
        }
    }

    public static ConfigReceiver create(EventBus eventBus, Object consumerToken, PairCallback<String, String> callback, String defaultConfig) {
        ConfigReceiver configGetterClient = new ConfigReceiver(eventBus, callback, defaultConfig);
        configGetterClient.subscription = eventBus.subscribe(consumerToken, "@csdk.gluAds.configGetter", Collections.singletonList("#csdk.gluAds"), configGetterClient);
        return configGetterClient;
    }

    @Override
    public void handle(EventBus eventBus, Object consumerToken, String eventToken, EventBus.EventMessage event) throws Exception {

        // Any other channel or action is ignored and leaves the subscription in place.
        if (TextUtils.equals(event.channel, "#csdk.gluAds") && TextUtils.equals(event.action, "reconfigure")) {
            String jsonConfig = ConfigParser.getString(event.data, "jsonConfig");
            String source;

            // A missing or empty jsonConfig in the reply falls back to the default config, tagged
            // with source "app".
            if (TextUtils.isEmpty(jsonConfig)) {
                jsonConfig = this.defaultConfig;
                source = "app";
            } else {
                source = ConfigParser.getString(event.data, "source");
            }

            this.applyConfig(jsonConfig, source);
            eventBus.unsubscribe(consumerToken);
        }
    }

    public void unsubscribe() {
        eventBus.unsubscribe(subscription);
    }

    public void requestConfig(long timeout) {
        EventBus.EventMessage configRequestEvent = new EventBus.EventMessage(
                "#csdk.gluAds.evt",
                "configRequested",
                null,
                Collections.singletonMap("jsonConfig", defaultConfig)
        );
        eventBus.publish(subscription, configRequestEvent);
        // Zero or a negative timeout schedules no fallback, so the callback then runs only if a
        // reply arrives.
        if (timeout > 0) {
            // Fall back to the default config if no answer arrives in time.
            CommonUtils.postDelayedToMainThread(new Runnable() {
                @Override
                public void run() {
                    // If a reply was already applied this call does nothing, but unsubscribe still
                    // runs.
                    applyConfig(defaultConfig, "app-timeout");
                    unsubscribe();
                }
            }, timeout);
        }
    }
}
