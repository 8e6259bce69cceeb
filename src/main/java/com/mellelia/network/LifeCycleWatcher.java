/*
 * Singleton observer of the whole process's lifecycle. It keeps pause and resume listener lists
 * and runs every listener in the matching list when the app goes to the background or the
 * foreground. A static flag records the last paused state.
 */
package com.mellelia.network;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LifeCycleWatcher implements DefaultLifecycleObserver {

    protected interface PauseListener {
        void execute();
    }

    protected interface ResumeListener {
        void execute();
    }

    private static LifeCycleWatcher instance;
    private final List<LifeCycleWatcher.ResumeListener> resumeListeners = Collections.synchronizedList(new ArrayList<LifeCycleWatcher.ResumeListener>());
    private final List<LifeCycleWatcher.PauseListener> pauseListeners = Collections.synchronizedList(new ArrayList<LifeCycleWatcher.PauseListener>());
    private LifeCycleWatcher() {}

    protected static synchronized LifeCycleWatcher getInstance() {
        if (instance == null) {
            instance = new LifeCycleWatcher();
            // Lifecycle observers must be added on the main thread, so registration is posted
            // there and happens after getInstance returns, whatever thread called it.
            new Handler(Looper.getMainLooper()).post(LifeCycleWatcher::registerLifecycleObserver);
        }
        return instance;
    }

    /**
     * Static and false until the first onPause; it is written by the lifecycle callbacks.
     */
    private static boolean paused;

    protected static boolean isPaused() {
        return paused;
    }

    private static void registerLifecycleObserver() {
        ProcessLifecycleOwner.get().getLifecycle().addObserver(instance);
    }

    protected void addPauseListener(PauseListener listener) {
        pauseListeners.add(listener);
    }

    protected void addResumeListener(ResumeListener listener) {
        resumeListeners.add(listener);
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        paused = true;
        // Iterates a copy, so listeners added during dispatch or from other threads do not disturb
        // the loop.
        for (PauseListener listener : new ArrayList<>(pauseListeners)) {
            listener.execute();
        }
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        paused = false;
        for (ResumeListener listener : new ArrayList<>(resumeListeners)) {
            listener.execute();
        }
    }
}
