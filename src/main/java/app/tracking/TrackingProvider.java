/*
 * Contract for a tracking backend that listens on the event bus and handles user ID, IAP events,
 * revenue, init with a callback, destroy and resume.
 */
package app.tracking;

import java.util.Map;

import events.AppTrackingCallback;
import events.EventBus;

public interface TrackingProvider extends EventBus.EventListener {
    void setUserId(String userId);

    void handleIAPEvents(EventBus bus);

    void trackRevenue(String name, String currency, Map<String, Object> event);

    void init(AppTrackingCallback appTrackingCallback);

    void destroy();
    void onResume();
}
