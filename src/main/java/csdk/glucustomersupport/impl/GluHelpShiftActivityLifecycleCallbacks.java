/*
 * Counts started activities to turn per-activity lifecycle callbacks into app-level resume and
 * pause events. The constructor registers this object with the Application. The first activity to
 * start reports APPLICATION_RESUME, and the last one to stop reports APPLICATION_PAUSE, each
 * through the PairCallback. destroy unregisters the object and clears its state.
 */
package csdk.glucustomersupport.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import app.data.CommonUtils;
import app.data.PairCallback;

import java.util.HashSet;
import java.util.Set;

public class GluHelpShiftActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
	public static final String APPLICATION_PAUSE = "onApplicationPaused";
	public static final String APPLICATION_RESUME = "onApplicationResumed";

	private Application mApplication;
	private PairCallback<String, Activity> mOnActivityCallback;
	//A simple set that keeps track of how many activities are currently started.
	private Set<Activity> mActivities;

	/**
	 * Registration happens only when the application context is an Application. Otherwise every
	 * field stays null, isRunning returns false, and no callback is ever sent.
	 */
	public GluHelpShiftActivityLifecycleCallbacks(Context context, PairCallback<String, Activity> onActivityCallback) {
		Context appContext = context.getApplicationContext();
		if (appContext instanceof Application) {
			mOnActivityCallback = onActivityCallback;

			mActivities = new HashSet<>();
			mApplication = (Application) appContext;
			mApplication.registerActivityLifecycleCallbacks(this);
		}
	}

	/**
	 * Returns true only when the activity was not already in the set. onActivityStarted relies on
	 * this, so a repeated start of one activity cannot fire a second resume.
	 */
	private boolean addActivity(Activity activity) {
		return mActivities != null ? mActivities.add(activity) : false;
	}

	/**
	 * Clearing is posted to the main thread, where lifecycle callbacks run. A callback therefore
	 * never sees the fields half-cleared. The three fields are set to null together, so the null
	 * check on the callback in the handlers also covers mActivities.
	 */
	public void destroy() {
		final GluHelpShiftActivityLifecycleCallbacks self = this;
		CommonUtils.postToMainThread(new Runnable() {
			@Override public void run() {
				if(mApplication != null)
					mApplication.unregisterActivityLifecycleCallbacks(self);
				mApplication = null;
				mOnActivityCallback = null;
				mActivities = null;
			}
		});
	}

	public boolean isRunning() {
		return mApplication != null;
	}

	@Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

	@Override public void onActivityDestroyed(Activity activity) {}

	/**
	 * A paused activity is added as well. Because the set ignores duplicates, an activity already
	 * added at start is still counted only once.
	 */
	@Override public void onActivityPaused(Activity activity) {
		addActivity(activity);
	}

	@Override public void onActivityResumed(Activity activity) {}

	@Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

	/**
	 * The callback fires only when this add grows the set from empty to one. For example, activity
	 * A starts and reports a resume; activity B then starts while A is still in the set, and
	 * nothing fires.
	 */
	@Override public void onActivityStarted(Activity activity) {
		//If no activities are currently running, then we just resumed.
		if (mOnActivityCallback != null && addActivity(activity) && mActivities.size() == 1) {
			mOnActivityCallback.apply(APPLICATION_RESUME, activity);
		}
	}

	/**
	 * The pause fires only when removing this activity empties the set. An activity that was never
	 * recorded makes remove return false, so it cannot trigger a pause.
	 */
	@Override public void onActivityStopped(Activity activity) {
		//If no activities remain started, then the app is now in the background.
		if (mOnActivityCallback != null && mActivities.remove(activity) && mActivities.size() == 0) {
			mOnActivityCallback.apply(APPLICATION_PAUSE, activity);
		}
	}
}
