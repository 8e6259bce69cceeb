/*
 * Two-argument callback; ActivityStateTracker passes it an event name and an activity.
 */
package app.support;

public interface PairConsumer<T1, T2> {
    void apply(T1 func, T2 arg);
}
