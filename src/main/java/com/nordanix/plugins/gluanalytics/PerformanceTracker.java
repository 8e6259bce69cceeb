/*
 * Sampling contract: named placements are started, paused, resumed or ended, and finished samples
 * go to the backend set with setBackend.
 */
package com.nordanix.plugins.gluanalytics;

import java.util.Map;

public interface PerformanceTracker {
    void flushPending();

    void setBackend(GluAnalyticsBackend backend);

    void destroy();

    void onPause();

    void onResume();

    PerfValues perfGetValues();

    boolean perfSampleAction(String placement, int action);

    void perfSampleEnd(String placement, Map<String, ?> customParams);

    void perfSampleStart(String placement, int flags, Map<String, ?> customParams);
}
