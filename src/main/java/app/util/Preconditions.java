package app.util;

/**
 * Argument checks; the message is a format with %s for each argument.
 */
public final class Preconditions {

    public static void checkArgument(boolean expression, String message, Object... args) {
        if (!expression) {
            throw new IllegalArgumentException(String.format(message, args));
        }
    }
}
