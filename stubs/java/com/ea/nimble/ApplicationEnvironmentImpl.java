// Stand-in for the Nimble SDK's com.ea.nimble.ApplicationEnvironmentImpl: the application context,
// the current activity and whether the application runs and is in the foreground, as
// ApplicationLifecycle sees them.
package com.ea.nimble;

import android.app.Activity;
import android.content.Context;

public class ApplicationEnvironmentImpl implements IApplicationEnvironment {
    private static Activity currentActivity;
    private static boolean running;
    private static boolean active;

    private final Context applicationContext;

    ApplicationEnvironmentImpl(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    @Override
    public Context getApplicationContext() {
        return applicationContext;
    }

    public static boolean isMainApplicationRunning() {
        return running;
    }

    public static boolean isMainApplicationActive() {
        return active;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    static void setRunning(boolean isRunning) {
        running = isRunning;
    }

    static void setActive(boolean isActive) {
        active = isActive;
    }
}
