package errors;

/**
 * The default {@code ServiceException}'s error type
 * @see ServiceException#type
 */
public enum DefaultErrorType implements ServiceException.ErrorType {
    /**
     * The {@link ServiceException#type} is unknown or not defined.
     * This is the default value.
     */
    GENERIC
}
