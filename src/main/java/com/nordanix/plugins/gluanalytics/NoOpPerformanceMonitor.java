/*
 * Implements PerformanceTracker with empty methods, so callers can hold a tracker that samples
 * nothing.
 */
package com.nordanix.plugins.gluanalytics;

import java.util.Map;

public class NoOpPerformanceMonitor implements PerformanceTracker {
    @Override public void flushPending() {}

    @Override public void setBackend(GluAnalyticsBackend backend) {}

    @Override public void destroy() {}

    @Override public void onPause() {}

    @Override public void onResume() {}

    @Override public PerfValues perfGetValues() { return new PerfValues();}

    /**
     * Always reports success, even for placements never started, unlike PerformanceMonitor.
     */
    @Override public boolean perfSampleAction(String placement, int action) { return true; }

    @Override public void perfSampleEnd(String placement, Map<String, ?> customParams) {}

    @Override public void perfSampleStart(String placement, int flags, Map<String, ?> customParams) {}
}
