package events;

import android.text.TextUtils;

import app.util4.CommonUtils;
import app.util4.NestedMaps;
import app.util4.TriCallback;

import java.util.Collections;
import java.util.Map;

/**
 * Asks the bus for the app tracking's current config ("configRequested") and hands the callback
 * the first of: the "reconfigure" answer, or the app's own config when the timeout passes. The
 * runtime config goes along unchanged.
 */
public class ConfigUpdates implements EventBus.EventListener {
    private static final String CHANNEL = "#csdk.gluAppTracking";

    private final EventBus bus;
    private final TriCallback<String, String, Map<String, Object>> callback;
    private final String jsonConfig;
    private final Map<String, Object> runtimeConfig;
    private Object token;
    private boolean fired;

    private ConfigUpdates(EventBus bus, TriCallback<String, String, Map<String, Object>> callback, String jsonConfig,
            Map<String, Object> runtimeConfig) {
        this.bus = bus;
        this.callback = callback;
        this.jsonConfig = jsonConfig;
        this.runtimeConfig = runtimeConfig;
    }

    public static ConfigUpdates subscribe(EventBus bus, Object scope, TriCallback<String, String, Map<String, Object>> callback,
            String jsonConfig, Map<String, Object> runtimeConfig) {
        ConfigUpdates updates = new ConfigUpdates(bus, callback, jsonConfig, runtimeConfig);
        updates.token = bus.subscribe(scope, "@csdk.gluAppTracking.configGetter", Collections.singletonList(CHANNEL), updates);
        return updates;
    }

    /** Publishes the request; with a timeout of zero or less only an answer applies a config. */
    public void start(long timeoutMs) {
        bus.publish(token, new EventBus.EventData(CHANNEL + ".evt", "configRequested", null,
                Collections.singletonMap("jsonConfig", jsonConfig)));
        if (timeoutMs > 0) {
            CommonUtils.postDelayed(() -> fireOnce(jsonConfig, "app-timeout"), timeoutMs);
        }
    }

    @Override
    public void handleEvent(EventBus bus, Object origin, String scope, EventBus.EventData event) {
        if (CHANNEL.equals(event.channel) && "reconfigure".equals(event.action)) {
            String json = NestedMaps.getString(event.data, "jsonConfig");
            // An answer without a config keeps the app's own.
            if (TextUtils.isEmpty(json)) {
                fireOnce(jsonConfig, "app");
            } else {
                fireOnce(json, NestedMaps.getString(event.data, "source"));
            }
        }
    }

    private void fireOnce(String json, String source) {
        synchronized (this) {
            if (fired) {
                return;
            }
            fired = true;
        }
        bus.unsubscribe(token);
        callback.apply(json, source, runtimeConfig);
    }
}
