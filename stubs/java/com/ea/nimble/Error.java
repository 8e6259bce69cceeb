// Stand-in for the Nimble SDK's com.ea.nimble.Error: an error with a domain, an integer code and a
// message.
package com.ea.nimble;

public class Error extends Exception {
    private static final long serialVersionUID = 1L;

    public static final String ERROR_DOMAIN = "NimbleError";

    public enum Code {
        UNKNOWN(0);

        private final int value;

        Code(int value) {
            this.value = value;
        }

        public int intValue() {
            return value;
        }
    }

    private final String domain;
    private final int code;

    public Error() {
        this(ERROR_DOMAIN, Code.UNKNOWN.intValue(), null, null);
    }

    public Error(Code code, String message) {
        this(ERROR_DOMAIN, code.intValue(), message, null);
    }

    public Error(String domain, int code, String message, Throwable cause) {
        super(message, cause);
        this.domain = domain;
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return domain + "(" + code + "): " + getMessage();
    }
}
