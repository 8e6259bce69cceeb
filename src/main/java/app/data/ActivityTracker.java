/*
 * Tracks which activities are started so it can report when the app as a whole enters or leaves
 * the foreground. Application lifecycle callbacks feed a set of activities. Adding the first one
 * on start sends "onApplicationResumed" to the pair callback with that activity, and removing the
 * last one on stop sends "onApplicationPaused". dispose detaches the tracker on the main thread
 * and clears all state.
 */
package app.data;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    private Set<Activity> activities;
    private Application application;
    private PairCallback<String, Activity> listener;

    /**
     * Registration happens only when the application context is an Application; otherwise every
     * field stays null and no callback arrives.
     */
    public ActivityTracker(Context context, PairCallback<String, Activity> pairCallback) {
        Context applicationContext = context.getApplicationContext();
        if (applicationContext instanceof Application) {
            this.listener = pairCallback;
            this.activities = new HashSet<>();
            this.application = (Application) applicationContext;
            this.application.registerActivityLifecycleCallbacks(this);
        }
    }

    /**
     * Returns true only when the activity was not yet in the set; after dispose the set is null
     * and nothing is added.
     */
    private boolean addActivity(Activity activity) {
        Set<Activity> set = this.activities;
        boolean added = false;
        if (set == null) {
            return false;
        }
        if (set.add(activity)) {
            added = true;
        }
        return added;
    }

    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    public void dispose() {
        final ActivityTracker activityTracker = this;
        CommonUtils.postToMainThread(new Runnable() {
            public void run() {
                if (ActivityTracker.this.application != null) {
                    ActivityTracker.this.application.unregisterActivityLifecycleCallbacks(activityTracker);
                }
                ActivityTracker.this.application = null;
                ActivityTracker.this.listener = null;
                ActivityTracker.this.activities = null;
            }
        });
    }

    public void onActivityPaused(Activity activity) {
        // Adding on pause as well means an activity seen pausing before its start was tracked
        // still counts until it stops.
        addActivity(activity);
    }

    public void onActivityResumed(Activity activity) {
    }

    public void onActivityStarted(Activity activity) {
        // Example: A starts, giving {A} of size 1, so resumed fires; B starts, giving {A,B}, and
        // nothing fires; A stops, leaving {B}; B stops, leaving {}, so paused fires.
        if (this.listener != null && addActivity(activity) && this.activities.size() == 1) {
            this.listener.apply("onApplicationResumed", activity);
        }
    }

    public void onActivityStopped(Activity activity) {
        // The listener check also guards the set, because dispose clears both together.
        if (this.listener != null && this.activities.remove(activity) && this.activities.size() == 0) {
            this.listener.apply("onApplicationPaused", activity);
        }
    }

    public void onActivityDestroyed(Activity activity) {
    }
}
