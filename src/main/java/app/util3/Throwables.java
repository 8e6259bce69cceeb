/*
 * Returns the Throwable produced by running the given supplier.
 */
package app.util3;

public final class Throwables {

    public static Throwable extractThrowable(ThrowableSupplier value) {

        return value.run();
    }
}
