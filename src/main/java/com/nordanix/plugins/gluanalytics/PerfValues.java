package com.nordanix.plugins.gluanalytics;

/**
 * Readings of the app-wide performance sample for Unity: frame rates, memory in MB and the sample's
 * running time in ms. PerformanceMonitor gives -1 for a reading that it does not take.
 */
public class PerfValues {
    public double averageFps;
    public double currentFps;
    public double minFps;
    public double maxFps;
    public double startMemory;
    public double maxMemory;
    public double currentMemory;
    public double elapsedMs;
}
