/*
 * Two callbacks, onResume and onPause, for objects told of lifecycle changes.
 */
package app.lifecycle;

public interface LifecycleListener {

    void onResume();

    void onPause();
}
