/*
 * Listener contract for start, stop, message, enabled-flag and reset events.
 */
package app.callbacks2;

public interface StateListener {
    void onStart();
    void onStop();
    void onMessage(String message);
    void onEnabledChanged(boolean z);
    void onReset();
}
