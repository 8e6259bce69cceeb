/*
 * Process-wide holder of one LifecycleHandler, picked by init: a manual handler when
 * manualTracking is true, otherwise one built from the Application. notifyForeground,
 * startTracking and stopTracking forward to that handler and do nothing until init has run.
 */
package app.lifecycle2;

import android.app.Application;

public class LifecycleManager {

    private static LifecycleManager instance;

    private LifecycleHandler handler;

    public static LifecycleManager getInstance() {
        if (instance == null) {
            instance = new LifecycleManager();
        }
        return instance;
    }

    public void init(Application application, boolean manualTracking,
                     AppStateCallbacks appStateCallbacks) {
        // Only the first init takes effect; later calls keep the existing handler even if they
        // pass a different mode or callbacks.
        if (null != handler) {
            return;
        }
        if (manualTracking) {
            handler = new ManualLifecycleHandler(appStateCallbacks);
        } else {
            handler = new ActivityLifecycleHandler(application, appStateCallbacks);
        }
    }

    public void notifyForeground() {
        if (handler != null) {
            handler.onEnterForeground();
        }
    }

    public void startTracking() {
        if (handler != null) {
            handler.start();
        }
    }

    public void stopTracking() {
        if (handler != null) {
            handler.stop();
        }
    }
}
