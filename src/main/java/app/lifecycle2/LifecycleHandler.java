/*
 * Base for lifecycle trackers: subclasses supply start and stop and call the two package-private
 * enter methods, which log a debug line under one tag and then forward to the AppStateCallbacks
 * given at construction.
 */
package app.lifecycle2;

import app.logging.Logger2;

public abstract class LifecycleHandler {

    private AppStateCallbacks listener;

    public LifecycleHandler(AppStateCallbacks listener){
        this.listener = listener;
    }

    public abstract void start();
    public abstract void stop();

    void onEnterBackground() {
        String message = "App is in background";
        String tagName = "LifecycleTkr";
        Logger2.debug(tagName, message);
        listener.onBackground();
    }

    void onEnterForeground() {
        String message = "App is in foreground";
        String tagName = "LifecycleTkr";
        Logger2.debug(tagName, message);
        listener.onForeground();
    }
}
