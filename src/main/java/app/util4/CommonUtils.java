/*
 * Static helpers for null-or-empty checks, argument checks, rethrowing throwables unchecked,
 * random UUIDs, and posting work to the main thread through one Handler created on the main looper
 * when the class loads.
 */
package app.util4;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CommonUtils {

    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static <K, V> Map<K, V> newHashMap() {
        return new HashMap<>();
    }

    public static boolean isEmptyString(String input) {
        return input == null || input.length() == 0;
    }

    public static boolean isEmptyArray(Object[] input) {
        return input == null || input.length == 0;
    }

    /**
     * Never returns normally; the RuntimeException return type lets callers write throw
     * propagate(e). Errors and runtime exceptions are rethrown as they are, and checked ones are
     * wrapped.
     */
    public static RuntimeException propagate(Throwable throwable) {
        if (throwable instanceof Error) {
            throw (Error) throwable;
        } else if (throwable instanceof RuntimeException) {
            throw (RuntimeException) throwable;
        } else {
            throw new RuntimeException(throwable);
        }
    }

    public static void checkArgument(boolean expression, String message) {
        if (!expression) {
            throw message != null ? new IllegalArgumentException(message) : new IllegalArgumentException();
        }
    }

    public static void post(Runnable runnable) {
        checkArgument(runnable != null, "runnable == null");
        // Handler.post returns false when the main looper is quitting, and that case becomes an
        // IllegalStateException.
        if (!mainHandler.post(runnable)) {
            throw new IllegalStateException("Failed to post runnable");
        }
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        checkArgument(runnable != null, "runnable == null");
        if (!mainHandler.postDelayed(runnable, delayMillis)) {
            throw new IllegalStateException("Failed to post runnable");
        }
    }

    public static String randomUuid() {
        return UUID.randomUUID().toString();
    }
}
