package events;

import java.util.Map;

/**
 * What the trackers tell the rest of the SDK: events for Firebase, the SDK's version and
 * properties, and its end.
 */
public interface AppTrackingCallback {
    void logEvent(String name, Map<String, Object> properties);

    void onDestroy();

    void setSdkVersion(String version);

    void setProperties(Map<String, Object> properties);
}
