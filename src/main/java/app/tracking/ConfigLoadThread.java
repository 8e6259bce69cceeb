/*
 * Worker thread that parses a config JSON string and applies it to the callback's queue through
 * the manager's applyTracking.
 */
package app.tracking;

import java.util.Map;

import org.json.JSONException;

import app.util4.CommonUtils;
import app.util4.JsonHelper;

class ConfigLoadThread extends Thread {
    final ConfigCallback callback;

    final String json;

    /**
     * Passed to applyTracking as the runtime config.
     */
    final Map configMap;

    ConfigLoadThread(final ConfigCallback callback_, final String json_, final Map configMap_) {
        super();
        callback = callback_;
        json = json_;
        configMap = configMap_;
    }

    @Override
    public void run() {
        final Map<String, Object> map;

        try {
            map = JsonHelper.parseMap(json);
        } catch (JSONException ex) {
            // A parse failure is rethrown on this worker thread, so applyTracking never runs and
            // the queue is left as it was.
            throw CommonUtils.propagate(ex);
        }

        callback.manager.applyTracking(callback.tracking, map, configMap);
    }
}
