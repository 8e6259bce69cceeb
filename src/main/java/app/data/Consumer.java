/*
 * Single-method callback that receives one value of type T.
 */
package app.data;

public interface Consumer<T> {
    void apply(T t);
}
