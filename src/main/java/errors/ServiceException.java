package errors;

/**
 * A common exception class
 */
public class ServiceException extends RuntimeException {
    /**
     * The inner exception
     */
    public final Exception cause;
    /**
     * The error type
     */
    public final ErrorType type;
    /**
     * Message for the exception
     */
    public final String message;

    /**
     * An instance of this should not be created by anyone but this class
     * @see #wrap
     * @see #wrapWith
     *
     * @param e inner exception
     * @param type error type {@link ErrorType}
     *            for some possible values
     * @param message exception message
     */
    private ServiceException(Exception e, ErrorType type, String message) {
        // Passing e to super as well makes getCause() and printed stack traces show it; the public
        // cause field holds the same value.
        super(message, e);
        this.cause = e;
        this.type = type;
        this.message = message;
    }

    /**
     * The error type of the exception
     *
     * @see DefaultErrorType
     * @see errors.ErrorCode
     */
    public interface ErrorType {}

    /**
     * Wraps any exception to the {@code ServiceException}.
     * Same as {@link #wrapWith} with a null message.
     *
     * @param e inner exception
     * @param type error type
     * @return new {@link ServiceException} with given args
     */
    public static ServiceException wrap(Exception e, ErrorType type) {
        // A null message lets an already wrapped ServiceException keep its own message.
        return wrapWith(e, type, null);
    }

    /**
     * Wraps any exception to the {@code ServiceException}.
     * If {@code e} is of {@code ServiceException} type extra fields are
     * copied to the new {@code ServiceException}
     * if extra fields are not set then parameter value is used instead.
     * If {@code type} is null then it will be set to {@link DefaultErrorType#GENERIC}
     *
     *
     * @param e inner exception
     * @param type error type
     * @param message exception message
     * @return new {@link ServiceException} with given args
     */
    public static ServiceException wrapWith(
            Exception e, ErrorType type, String message) {
        // Wrapping never nests: a ServiceException is unwrapped to its inner cause, and its type
        // and message fill only the arguments given as null.
        if (e instanceof ServiceException) {
            ServiceException pse = (ServiceException) e;
            e = pse.cause;
            if (type == null) {
                type = pse.type;
            }
            if (message == null) {
                message = pse.message;
            }
        } else if (type == null) {
            // Only wrapWith calls the constructor, and both branches leave type set, so type is
            // never null on any instance.
            type = DefaultErrorType.GENERIC;
        }
        return new ServiceException(e, type, message);
    }

}
