package app.util3;

/**
 * Supplies a throwable for {@link Throwables#extractThrowable}.
 */
public interface ThrowableSupplier {

    Throwable run();
}
