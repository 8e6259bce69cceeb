package app.util4;

/**
 * Callback that has two arguments and no return value.
 */
public interface BiCallback<T1, T2> {

    /**
     * Receives both values in order; ActivityTracker passes event name, then activity.
     */
    public void apply(T1 t1, T2 t2);
}
