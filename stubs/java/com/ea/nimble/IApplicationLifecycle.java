// Stand-in for the Nimble SDK's com.ea.nimble.IApplicationLifecycle: the callbacks that
// ApplicationLifecycle hands the application's and activities' events to.
package com.ea.nimble;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public interface IApplicationLifecycle {
    interface ApplicationLifecycleCallbacks {
        void onApplicationLaunch(Intent intent);

        void onApplicationSuspend();

        void onApplicationResume();

        void onApplicationQuit();
    }

    interface ActivityEventCallbacks {
        void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

        void onWindowFocusChanged(boolean hasFocus);

        /** False consumes the back press. */
        boolean onBackPressed();

        void onNewIntent(Activity activity, Intent intent);
    }

    interface ActivityLifecycleCallbacks {
        void onActivityCreated(Activity activity, Bundle savedInstanceState);

        void onActivityStarted(Activity activity);

        void onActivityResumed(Activity activity);

        void onActivityPaused(Activity activity);

        void onActivityStopped(Activity activity);

        void onActivitySaveInstanceState(Activity activity, Bundle outState);

        void onActivityDestroyed(Activity activity);
    }

    void registerApplicationLifecycleCallbacks(ApplicationLifecycleCallbacks callbacks);

    void registerActivityEventCallbacks(ActivityEventCallbacks callbacks);

    void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacks callbacks);
}
