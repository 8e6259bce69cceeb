/*
 * Turns per-activity start and stop callbacks into application-level foreground and background
 * events. The tracker registers itself with the Application when constructed and keeps the set of
 * activities that are currently started. The listener gets "onApplicationResumed" with the
 * activity when that set grows from empty to one, and "onApplicationPaused" when it shrinks back
 * to empty. Call release() to unregister; after that every callback does nothing because the
 * fields are null.
 */
package app.support;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

public class ActivityStateTracker implements
        Application.ActivityLifecycleCallbacks {

    private Application                application;
    private PairConsumer<String, Activity> listener;
    private Set<Activity>              startedActivities;

    /**
     * If the context's application context is not an Application, nothing is registered and every
     * field stays null.
     */
    public ActivityStateTracker(Context context, PairConsumer<String, Activity> listener) {
        Context applicationContext = context.getApplicationContext();

        if (applicationContext instanceof Application) {
            this.listener = listener;
            this.startedActivities = new HashSet<>();

            this.application = (Application)applicationContext;

            this.application.registerActivityLifecycleCallbacks(this);
        }
    }

    /**
     * Returns true only when the activity was not already in the set, and false after release.
     */
    private boolean markStarted(Activity activity) {
        if (startedActivities != null)
            return startedActivities.add(activity);
        else
            return false;
    }

    public void release() {
        final ActivityStateTracker tracker = this;
        AndroidUtils.postToMain(new Runnable() {
            @Override
            public void run() {
                if (application != null) application.unregisterActivityLifecycleCallbacks(tracker);
                application = null;
                listener = null;
                startedActivities = null;
            }
        });
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Records the activity without notifying, so an activity started before registration is
        // still counted when it later stops.
        markStarted(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // With A started and then B started, only A's start notifies; when A stops and then B
        // stops, only B's stop reports paused.
        if (listener != null)
            if (markStarted(activity))
                if (startedActivities.size() == 1)
                    listener.apply("onApplicationResumed", activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (listener != null)
            if (startedActivities.remove(activity))
                if (startedActivities.size() == 0)
                    listener.apply("onApplicationPaused", activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }
}
