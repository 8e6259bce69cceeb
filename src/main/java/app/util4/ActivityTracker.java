/*
 * Registers for the application's activity lifecycle callbacks and forwards pause and resume to a
 * listener under event names. It also derives application-level events from a set of started
 * activities: the first one added on start triggers onApplicationResumed, and the removal that
 * empties the set triggers onApplicationPaused. release unregisters the tracker and drops all
 * state on the main thread.
 */
package app.util4;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

/**
 * Tracks app activities and reports lifecycle events to a listener.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    // Properties
    private BiCallback<String, Activity> listener;

    // State
    private Set<Activity> activities;
    private Application application;

    public ActivityTracker(Context context, BiCallback<String, Activity> listener) {
        // When the application context is not an Application, nothing is registered and every
        // field stays null, so no callbacks arrive.
        context = context.getApplicationContext();
        if (context instanceof Application) {
            this.listener = listener;
            activities = new HashSet<>();
            application = (Application) context;
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    /**
     * Returns false after release, or when the activity is already in the set, which is how
     * onActivityStarted tells a first start from a repeat.
     */
    private boolean trackActivity(Activity activity) {
        return (activities != null) ? activities.add(activity) : false;
    }

    public void release() {
        final ActivityTracker tracker = this;
        CommonUtils.post(new Runnable() {
            @Override
            public void run() {
                if (application != null) {
                    application.unregisterActivityLifecycleCallbacks(tracker);
                }
                application = null;
                listener = null;
                activities = null;
            }
        });
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        listener.apply("onActivityPaused", activity);
        trackActivity(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        listener.apply("onActivityResumed", activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Example: A starts, size 1, resumed event; B starts, size 2, nothing; A stops, size 1; B
        // stops, size 0, onApplicationPaused.
        if ((listener != null) && trackActivity(activity) && (activities.size() == 1)) {
            listener.apply("onApplicationResumed", activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // release clears listener and activities together, so the listener check also keeps
        // activities from being used once it is null.
        if ((listener != null) && activities.remove(activity) && (activities.size() == 0)) {
            listener.apply("onApplicationPaused", activity);
        }
    }
}
