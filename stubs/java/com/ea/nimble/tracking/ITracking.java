// Stand-in for the Nimble SDK's com.ea.nimble.tracking.ITracking: the tracking component's event
// log.
package com.ea.nimble.tracking;

import java.util.Map;

public interface ITracking {
    void logEvent(String type, Map<String, String> parameters);
}
