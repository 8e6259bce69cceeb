/*
 * Receives a config JSON string, its source and the runtime config, logs the source, and starts a
 * ConfigLoadThread so parsing and tracking setup run off the calling thread.
 */
package app.tracking;

import csdk.gluapptracking.impl.QueuingAppTracking;

import java.util.Locale;
import java.util.Map;

import app.util4.TriCallback;

class ConfigCallback implements TriCallback<String, String, Map<String, Object>> {
    final AppTrackingManager manager;

    final QueuingAppTracking tracking;

    ConfigCallback(final AppTrackingManager manager_, final QueuingAppTracking tracking_) {
        super();
        manager = manager_;
        tracking = tracking_;
    }

    @Override
    public void apply(final String json, final String source_, final Map<String, Object> runtimeConfig) {
        String source = source_;

        // Upper-casing with Locale.US keeps the log text independent of the device locale; a null
        // source is logged as null.
        manager.log.fine("CONFIG.RECONFIGURE", "sdk", "gluAppTracking", "source", source != null ? source.toUpperCase(Locale.US) : null);

        final ConfigLoadThread t = new ConfigLoadThread(this, json, runtimeConfig);
        t.start();
    }
}
