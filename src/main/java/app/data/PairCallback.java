/*
 * Callback that receives two values at once, such as an event name and an activity.
 */
package app.data;

public interface PairCallback<T1, T2> {
    void apply(T1 t1, T2 t2);
}
