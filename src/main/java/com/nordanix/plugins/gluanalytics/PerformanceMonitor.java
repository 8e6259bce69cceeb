/*
 * Measures elapsed time, process memory and frame rate over named placements and reports each
 * finished placement to the analytics backend. A Choreographer frame callback updates currentFps
 * once per sample period. A single-thread scheduler runs SampleTask at the same period, adding the
 * current memory reading and capped fps to every unpaused sample. Ending a placement removes it
 * under the lock, and sendSample turns its fields into a map for internal_perfEvent, so setBackend
 * must be called before any sample ends. APP_PERFORMANCE runs from construction, ends on onPause
 * and restarts on onResume, while the launch sample waits for flushPending.
 */
package com.nordanix.plugins.gluanalytics;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.os.SystemClock;
import android.view.Choreographer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.support.AndroidUtils;
import app.support.JsonLogger;

public class PerformanceMonitor implements PerformanceTracker {
    /**
     * Mutable state for one placement. Times are SystemClock.uptimeMillis values in milliseconds,
     * and memory values are in megabytes.
     */
    private class PerformanceSample {
        String placement;
        int flags;
        Map<String, ?> customParams;
        double fixedTimeMs;
        double startMem, endMem, maxMem, sumMem, startTime, pauseStart, pausedTotal;
        double minFps, maxFps, sumFps, lastFps;
        long frameSamples;
        boolean suspended, paused;
    }

    /**
     * Runs on the scheduler thread each period. The first check skips the memory read when there
     * are no samples or monitoring is off; the read itself happens outside the lock.
     */
    class SampleTask implements Runnable {

        public void run() {
            synchronized(lock) {
                if (samples.size() == 0 || !monitoring) return;
            }

            double mem = readMemoryMb();
            // Frame rate is capped at the target, so a measured 62 fps with a target of 60 counts
            // as 60.
            double fps = Math.min(currentFps, targetFps);

            synchronized(lock) {
                for(PerformanceSample s : samples.values()) {
                    if(s.paused) continue;

                    // Counted whether or not the memory or fps flags are set, and used as the
                    // divisor for both averages.
                    s.frameSamples++;

                    // memory flag
                    if((s.flags & 2) != 0) {
                        // Memory is read every tick regardless of trackMemory, so sampled max and
                        // average memory exist even when start and end readings are off.
                        s.sumMem += mem;
                        if(s.maxMem < mem) s.maxMem = mem;
                    }

                    // fps flag
                    if((s.flags & 4) != 0) {
                        s.sumFps += fps;
                        s.lastFps = fps;

                        if(s.minFps > fps) s.minFps = fps;
                        if(s.maxFps < fps) s.maxFps = fps;
                    }
                }
            }
        }
    }

    /**
     * Measures frame rate from Choreographer frame timestamps. Choreographer.getInstance needs a
     * thread with a Looper, hence the constructor's fallback to the main thread.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    class FrameRateCounter implements Choreographer.FrameCallback {
        private Choreographer choreographer;

        public FrameRateCounter() {
            try {
                choreographer = Choreographer.getInstance();
                start();
            } catch (Exception e) {
                // likely called outside main loop. Let's try on main loop.
                logger.severe("PerfSample", "m", "GluPerformance is created in a thread without looper!");
                AndroidUtils.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        choreographer = Choreographer.getInstance();
                        start();
                    }
                });
            }
        }

        public void stop() {
            if(choreographer != null) choreographer.removeFrameCallback(this);
        }

        public void start() {
            if(choreographer != null) choreographer.postFrameCallback(this);
        }

        public void doFrame(long frameTimeNanos) {
            // The first frame after start or a reset only sets the baseline; counting begins with
            // the next frame.
            if(lastFrameNanos == 0) {
                lastFrameNanos = frameTimeNanos;
            } else {
                frameCount++;

                double time = (frameTimeNanos - lastFrameNanos) * 1e-9;

                // Once at least samplePeriodSec has passed, the rate is frames over elapsed
                // seconds and counting restarts: 30 frames over 0.5 s gives 60 fps. Shorter
                // intervals keep accumulating.
                if(time >= samplePeriodSec) {
                    lastFrameNanos = frameTimeNanos;
                    currentFps = frameCount / time;
                    frameCount = 0;
                }
            }

            // Frame callbacks fire once, so the counter re-posts itself every frame until stop
            // removes it.
            choreographer.postFrameCallback(this);
        }
    }

    private static long launchTimeMs = 0;

    private final Object lock = new Object();
    private final JsonLogger logger = JsonLogger.forClass(getClass());

    private GluAnalyticsBackend backend;

    /**
     * Kept outside the samples map, so SampleTask never updates it; flushPending sends it once.
     */
    PerformanceSample launchSample;

    private double currentFps;
    private double samplePeriodSec;
    private double targetFps;
    /**
     * Active placements keyed by name. A placement leaves the map when it is ended or removed by
     * action 2.
     */
    private HashMap<String, PerformanceSample> samples;
    private FrameRateCounter frameCounter;
    private ScheduledThreadPoolExecutor scheduler;
    private ActivityManager activityManager;
    private boolean trackMemory;

    private int frameCount;
    private long lastFrameNanos;
    private boolean monitoring;
    private boolean firstLaunch;
    private boolean versionUpdated;

    final String perfType = "PERFORMANCE";
    final String sdkName = "SDK_STANDARD";
    final String defaultPlacement = "APP_PERFORMANCE";

    public PerformanceMonitor(
            Context ctx,
            double samplePeriodSec,
            double targetFps,
            boolean trackMemory,
            double launchOverheadSec,
            boolean firstLaunch,
            boolean versionUpdated) {
        this.samplePeriodSec = samplePeriodSec;
        this.targetFps = targetFps;
        this.samples = new HashMap<String, PerformanceSample>();
        this.trackMemory = trackMemory;
        this.firstLaunch = firstLaunch;
        this.versionUpdated = versionUpdated;
        activityManager = (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);
        frameCount = 0;
        lastFrameNanos = 0;
        currentFps = targetFps;
        frameCounter = new FrameRateCounter();
        scheduler = new ScheduledThreadPoolExecutor(1);
        // The period is samplePeriodSec in whole milliseconds, so 0.5 gives 500. samplePeriodSec
        // must be at least 0.001, because a zero period makes scheduleAtFixedRate throw.
        scheduler.scheduleAtFixedRate(new SampleTask(), 0, (long)(samplePeriodSec * 1000), TimeUnit.MILLISECONDS);
        monitoring = true;
        launchSample = null;
        trackLaunchOverhead(launchOverheadSec);
        // 7 = performance | memory | fps
        perfSampleStart(defaultPlacement, 7, null);
    }

    // Immediately submit the given sample
    private void sendSample(PerformanceSample ps) {
        // Ignore a missing sample
        if(ps == null) return;

        // We keep a copy of the params so we don't mutate the original user params
        Map<String, Object> m;
        if(ps.customParams == null) m = new HashMap<String, Object>();
        else m = new HashMap<String, Object>(ps.customParams);

        // Mark the sample as coming from the first launch.
        if(firstLaunch) m.put("isFirstLaunch", "true");
        // Mark the sample as coming after a version update.
        if(versionUpdated) m.put("wasVersionUpdated", "true");

        // memory flag
        if((ps.flags & 2) != 0) {
            // Start and end readings are only real when trackMemory is on; otherwise they are 0
            // and omitted.
            if(trackMemory) {
                m.put("start_mem", ps.startMem);
                m.put("end_mem", ps.endMem);
            }

            if(ps.frameSamples != 0) {
                m.put("max_mem", ps.maxMem);
                m.put("avg_mem", ps.sumMem / ps.frameSamples);
            } else if(trackMemory){
                m.put("max_mem", Math.max(ps.startMem, ps.endMem));
                m.put("avg_mem", 0.5*(ps.startMem + ps.endMem));
            }
        }

        // fps flag
        if((ps.flags & 4) != 0 && ps.frameSamples != 0) {
            // Fps keys are added only after at least one tick has run for this sample, which
            // avoids dividing by zero.
            m.put("min_fps", ps.minFps);
            m.put("avg_fps", ps.sumFps / ps.frameSamples);
            m.put("target_fps", targetFps);
        }

        // performance (time) flag
        if((ps.flags & 1) != 0) {
            // Measured time excludes paused spans, and for a sample still paused it stops at the
            // pause. For example, started at 1000, paused from 3000 to 4000 and sent at 6000 gives
            // 6000 - 1000 - 1000 = 4000 ms.
            if (ps.fixedTimeMs > 0) m.put("time_ms", ps.fixedTimeMs);
            else m.put("time_ms", (ps.paused ? ps.pauseStart : SystemClock.uptimeMillis()) - ps.startTime - ps.pausedTotal);

            // Set by onPause on every placement alive at that time, including those that were not
            // auto-paused.
            if (ps.suspended) m.put("is_suspended", true);
        }

        backend.internal_perfEvent(ps.placement, perfType, String.valueOf(ps.flags), null, sdkName, m);
    }

    private double readMemoryMb() {
        // Only reads this process's memory usage.
        int[] procs = {android.os.Process.myPid()};
        Debug.MemoryInfo[] p = activityManager.getProcessMemoryInfo(procs);
        // Total PSS is in kilobytes, so 153600 KB becomes 150.0 MB.
        float mem = ((float)p[0].getTotalPss() / 1024.0f);
        return mem;
    }

    @Override
    public void flushPending() {
        // Sends the launch sample once and clears it, so later calls do nothing.
        if(launchSample != null) {
            sendSample(launchSample);
            launchSample = null;
        }
    }

    @Override
    public void setBackend(GluAnalyticsBackend backend) {
        this.backend = backend;
    }

    /**
     * Ends and reports APP_PERFORMANCE if it is still running, then stops frame callbacks and
     * shuts down the scheduler, which stops SampleTask; other open placements are not sent.
     */
    public void destroy() {
        if(monitoring) {
            perfSampleEnd(defaultPlacement, null);
            monitoring = false;
        }
        frameCounter.stop();
        scheduler.shutdown();
    }

    /**
     * Reports APP_PERFORMANCE at once and marks every remaining placement suspended. It also
     * pauses those whose customParams contain an autoPause key, whatever its value.
     */
    public void onPause() {
        if(monitoring) {
            perfSampleEnd(defaultPlacement, null);
            monitoring = false;
        }
        frameCounter.stop();

        synchronized (lock) {
            for (Map.Entry<String, PerformanceSample> entry : samples.entrySet()) {
                PerformanceSample s = entry.getValue();
                s.suspended = true; // always suspend
                Map m = s.customParams;
                if (m != null) if (m.containsKey("autoPause")) perfSampleAction(entry.getKey(), 0);
            }
        }
    }

    public void onResume() {
        // Resetting the frame baseline stops the paused time from counting as one long frame
        // interval in the next fps figure.
        frameCount = 0;
        lastFrameNanos = 0;
        frameCounter.start();
        if(!monitoring) {
            monitoring = true;
            // A fresh APP_PERFORMANCE sample starts here, since onPause already sent the previous
            // one.
            perfSampleStart(defaultPlacement, 7, null);
        }

        // Resume all samples that were auto paused.
        for (String key : samples.keySet()) {
            PerformanceSample s = samples.get(key);
            Map m = s.customParams;
            // Resumes auto-paused placements, adding the paused span to pausedTotal; is_suspended
            // stays set on them.
            if(m != null) if(m.containsKey("autoPause")) perfSampleAction(key, 1);
        }
    }

    /**
     * Reports only the APP_PERFORMANCE placement. Each group of values is -1 when that sample is
     * missing, paused or lacks the matching flag.
     */
    public PerfValues perfGetValues() {
        PerfValues r = new PerfValues();
        boolean hasSample = samples.containsKey(defaultPlacement);
        PerformanceSample s = samples.get(defaultPlacement);

        if(hasSample && (s.flags & 4) != 0 && !s.paused) {
            r.averageFps = s.sumFps / s.frameSamples;
            r.currentFps = s.lastFps;
            r.minFps = s.minFps;
            r.maxFps = s.maxFps;
        } else {
            r.averageFps = -1;
            r.currentFps = -1;
            r.minFps = -1;
            r.maxFps = -1;
        }

        if(hasSample && (s.flags & 2) != 0 && !s.paused) {
            r.startMemory = s.startMem;
            r.maxMemory = s.maxMem;
            r.currentMemory = readMemoryMb();
        } else {
            r.startMemory = -1;
            r.maxMemory = -1;
            r.currentMemory = -1;
        }

        if(hasSample && (s.flags & 1) != 0 && !s.paused) {
            r.elapsedMs = SystemClock.uptimeMillis() - s.startTime - s.pausedTotal;
        } else {
            r.elapsedMs = -1;
        }

        return r;
    }

    // -------------------------------------------------------------------------
    // Sampling functions
    // -------------------------------------------------------------------------

    // Performs an action on a sample: 0 pauses, 1 resumes, 2 ends it.
    public boolean perfSampleAction(String placement, int action) {
        // Returns false for an unknown placement, for pausing a paused sample and for resuming a
        // running one.
        if(!samples.containsKey(placement)) return false;

        PerformanceSample s = samples.get(placement);

        switch(action) {
            case 0:
                if(s.paused) return false;
                s.paused = true;
                s.pauseStart = SystemClock.uptimeMillis();
                break;
            case 1:
                if(!s.paused) return false;
                s.paused = false;
                // For example, paused at 3000 and resumed at 4500 adds 1500 ms to pausedTotal.
                s.pausedTotal += SystemClock.uptimeMillis() - s.pauseStart;
                break;
            case 2:
                synchronized(lock) {
                    // Ending through this action removes the sample without sending it. Any other
                    // action value changes nothing and still returns true.
                    samples.remove(placement);
                }
                break;
        }

        return true;
    }

    /**
     * Removes the placement under the lock, then takes the end memory reading and sends the sample
     * outside the lock; an unknown placement is logged and ignored.
     */
    public void perfSampleEnd(String placement, Map<String, ?> customParams) {
        PerformanceSample s;
        synchronized (lock) {
            if (!samples.containsKey(placement)) {
                logger.severe(
                        "PerfSampleEnd",
                        "m",
                        "placement is not exist, ignored.",
                        "placement",
                        placement);
                return;
            }
            s = samples.get(placement);
            samples.remove(placement);
        }

        // Non-empty end parameters replace the start parameters entirely; the two are not merged.
        if (customParams != null && customParams.size() != 0) s.customParams = customParams;

        // Get end-of-sample measurements.
        s.endMem = trackMemory ? readMemoryMb() : 0.0;
        sendSample(s);
    }

    /**
     * A placement already running is logged and left unchanged, so a second start does not reset
     * it.
     */
    public void perfSampleStart(String placement, int flags, Map<String, ?> customParams) {
        synchronized (lock) {
            if (samples.containsKey(placement)) {
                logger.severe(
                        "PerfSampleStart",
                        "m",
                        "placement has already exist, ignored.",
                        "placement",
                        placement);
                return;
            }
        }

        PerformanceSample s = new PerformanceSample();
        s.placement = placement;
        s.flags = flags;
        s.customParams = customParams;
        s.maxMem = 0;
        s.sumMem = 0;
        s.startMem = trackMemory ? readMemoryMb() : 0.0;
        s.endMem = 0;
        // minFps starts at the highest counted value, so any lower reading replaces it; maxFps
        // starts at 0 for the same reason.
        s.minFps = targetFps;
        s.maxFps = 0;
        s.sumFps = 0;
        s.lastFps = 0;
        s.frameSamples = 0;
        s.startTime = SystemClock.uptimeMillis();
        s.suspended = false;
        s.paused = false;
        s.pauseStart = 0;
        s.pausedTotal = 0;
        s.fixedTimeMs = 0;

        synchronized(lock) {
            // The sample joins the map only now, so SampleTask ignores it until every field is
            // set.
            samples.put(placement, s);
        }
    }

    // Creates the "LAUNCH_OVERHEAD" sample. A positive launchOverheadSec gives a fixed time,
    // otherwise the time is measured from launchTimeMs.
    public void trackLaunchOverhead(double launchOverheadSec) {
        // If launchTimeMs is 0 and launchOverheadSec is not positive, no launch sample is created
        // and flushPending sends nothing.
        if(0 != launchTimeMs || launchOverheadSec > 0) {
            launchSample = new PerformanceSample();
            launchSample.placement = "LAUNCH_OVERHEAD";
            launchSample.customParams = null;
            launchSample.flags = 1;

            if(launchOverheadSec > 0) {
                // For example, 2.5 s becomes a fixed 2500 ms, reported as time_ms.
                launchSample.fixedTimeMs = launchOverheadSec * 1000;
            } else {
                launchSample.startTime = launchTimeMs;
            }

            launchSample.suspended = false;
        }
    }
}
