package app.util4;

/**
 * Callback that has three arguments and no return value.
 */
public interface TriCallback<T1, T2, T3> {

    /**
     * Receives all three values in order and returns nothing to the caller.
     */
    public void apply(T1 t1, T2 t2, T3 t3);
}
