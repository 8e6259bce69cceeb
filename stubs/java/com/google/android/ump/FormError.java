// Stand-in for Google's User Messaging Platform (UMP) FormError: why a consent form could not be shown.
package com.google.android.ump;

public class FormError {
    public static final int INVALID_OPERATION = 3;

    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
