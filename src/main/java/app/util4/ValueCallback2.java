package app.util4;

/**
 * Represents a callback that accepts a single argument and has no return value.
 */
public interface ValueCallback2<T> {

    /**
     * Called with the single value; nothing is returned to the caller.
     */
    public void apply(T value);
}
