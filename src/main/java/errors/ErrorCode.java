package errors;

/**
 * Enumeration with some common error codes as values of {@link ServiceException}'s
 * {@link ServiceException#type} field.
 */
public enum ErrorCode implements ServiceException.ErrorType {
    GENERIC,
    NO_CONNECTION,
    UNKNOWN_HOST,
    SSL_PEER_UNVERIFIED,
    SSL_HANDSHAKE,
    TIMESTAMP_CORRECTION_RETRIES_EXHAUSTED,
    UNSUPPORTED_ENCODING_EXCEPTION,
    AUTH_TOKEN_NOT_PROVIDED,
    INVALID_AUTH_TOKEN
    ;

    /**
     * Enum constants are single shared instances, so a value set here is seen by every use of that
     * constant.
     */
    public String route;

    public int serverStatusCode;
}
