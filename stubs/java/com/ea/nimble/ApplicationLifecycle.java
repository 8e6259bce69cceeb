// Stand-in for the Nimble SDK's com.ea.nimble.ApplicationLifecycle: NimbleActivity forwards its
// events here, and they go on to the registered callbacks. The first activity created starts
// Nimble (BaseCore) and is the application's launch; the last one stopped suspends it, the next
// one resumed resumes it (and every component), the last one destroyed quits it.
package com.ea.nimble;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ApplicationLifecycle implements IApplicationLifecycle {
    private static final ApplicationLifecycle instance = new ApplicationLifecycle();

    private final List<ApplicationLifecycleCallbacks> applicationCallbacks = new CopyOnWriteArrayList<>();
    private final List<ActivityEventCallbacks> eventCallbacks = new CopyOnWriteArrayList<>();
    private final List<ActivityLifecycleCallbacks> lifecycleCallbacks = new CopyOnWriteArrayList<>();
    private int createdActivities;
    private int startedActivities;
    private boolean suspended;
    private boolean resuming;

    public static IApplicationLifecycle getComponent() {
        return instance;
    }

    @Override
    public void registerApplicationLifecycleCallbacks(ApplicationLifecycleCallbacks callbacks) {
        if (!applicationCallbacks.contains(callbacks)) {
            applicationCallbacks.add(callbacks);
        }
    }

    @Override
    public void registerActivityEventCallbacks(ActivityEventCallbacks callbacks) {
        if (!eventCallbacks.contains(callbacks)) {
            eventCallbacks.add(callbacks);
        }
    }

    @Override
    public void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacks callbacks) {
        if (!lifecycleCallbacks.contains(callbacks)) {
            lifecycleCallbacks.add(callbacks);
        }
    }

    static void reset() {
        instance.applicationCallbacks.clear();
        instance.eventCallbacks.clear();
        instance.lifecycleCallbacks.clear();
        instance.createdActivities = 0;
        instance.startedActivities = 0;
        instance.suspended = false;
        instance.resuming = false;
    }

    public static void onActivityCreate(Bundle savedInstanceState, Activity activity) {
        boolean launch = BaseCore.getInstance().start(activity.getApplicationContext());
        instance.createdActivities++;
        ApplicationEnvironmentImpl.setRunning(true);
        ApplicationEnvironmentImpl.setCurrentActivity(activity);
        for (ActivityLifecycleCallbacks callbacks : instance.lifecycleCallbacks) {
            callbacks.onActivityCreated(activity, savedInstanceState);
        }
        if (launch) {
            for (ApplicationLifecycleCallbacks callbacks : instance.applicationCallbacks) {
                callbacks.onApplicationLaunch(activity.getIntent());
            }
        }
    }

    public static void onActivityRestoreInstanceState(Bundle savedInstanceState, Activity activity) {
    }

    public static void onActivitySaveInstanceState(Bundle outState, Activity activity) {
        for (ActivityLifecycleCallbacks callbacks : instance.lifecycleCallbacks) {
            callbacks.onActivitySaveInstanceState(activity, outState);
        }
    }

    public static void onActivityStart(Activity activity) {
        instance.startedActivities++;
        if (instance.suspended) {
            instance.suspended = false;
            instance.resuming = true;
        }
        for (ActivityLifecycleCallbacks callbacks : instance.lifecycleCallbacks) {
            callbacks.onActivityStarted(activity);
        }
    }

    public static void onActivityRestart(Activity activity) {
    }

    public static void onActivityResume(Activity activity) {
        ApplicationEnvironmentImpl.setCurrentActivity(activity);
        ApplicationEnvironmentImpl.setActive(true);
        for (ActivityLifecycleCallbacks callbacks : instance.lifecycleCallbacks) {
            callbacks.onActivityResumed(activity);
        }
        if (instance.resuming) {
            instance.resuming = false;
            for (Component component : Base.getComponents()) {
                component.resume();
            }
            for (ApplicationLifecycleCallbacks callbacks : instance.applicationCallbacks) {
                callbacks.onApplicationResume();
            }
        }
    }

    public static void onActivityPause(Activity activity) {
        ApplicationEnvironmentImpl.setActive(false);
        for (ActivityLifecycleCallbacks callbacks : instance.lifecycleCallbacks) {
            callbacks.onActivityPaused(activity);
        }
    }

    public static void onActivityStop(Activity activity) {
        instance.startedActivities--;
        for (ActivityLifecycleCallbacks callbacks : instance.lifecycleCallbacks) {
            callbacks.onActivityStopped(activity);
        }
        if (instance.startedActivities == 0) {
            instance.suspended = true;
            for (ApplicationLifecycleCallbacks callbacks : instance.applicationCallbacks) {
                callbacks.onApplicationSuspend();
            }
        }
    }

    public static void onActivityDestroy(Activity activity) {
        instance.createdActivities--;
        for (ActivityLifecycleCallbacks callbacks : instance.lifecycleCallbacks) {
            callbacks.onActivityDestroyed(activity);
        }
        if (ApplicationEnvironmentImpl.getCurrentActivity() == activity) {
            ApplicationEnvironmentImpl.setCurrentActivity(null);
        }
        if (instance.createdActivities == 0) {
            ApplicationEnvironmentImpl.setRunning(false);
            for (ApplicationLifecycleCallbacks callbacks : instance.applicationCallbacks) {
                callbacks.onApplicationQuit();
            }
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
        for (ActivityEventCallbacks callbacks : instance.eventCallbacks) {
            callbacks.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public static void onNewIntent(Intent intent, Activity activity) {
        for (ActivityEventCallbacks callbacks : instance.eventCallbacks) {
            callbacks.onNewIntent(activity, intent);
        }
    }

    public static void onActivityWindowFocusChanged(boolean hasFocus, Activity activity) {
        for (ActivityEventCallbacks callbacks : instance.eventCallbacks) {
            callbacks.onWindowFocusChanged(hasFocus);
        }
    }

    public static void onActivityRetainNonConfigurationInstance() {
    }

    /** True (let the activity handle the press) unless a callback consumes it. */
    public static boolean onBackPressed() {
        boolean handleBack = true;
        for (ActivityEventCallbacks callbacks : instance.eventCallbacks) {
            handleBack &= callbacks.onBackPressed();
        }
        return handleBack;
    }
}
