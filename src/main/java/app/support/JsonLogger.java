/*
 * Logs through java.util.logging, encoding each message as a JSON array that holds the format
 * string and an object of key/value pairs, prefixed with "#evu". Arguments alternate key and
 * value. A final odd argument that is an Object[] is read as a further list of pairs. A Throwable
 * stored under key "e" in either list is also attached to the log record. Nothing is built when
 * the level is disabled.
 */
package app.support;

import android.text.TextUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONStringer;

public class JsonLogger {

    private final Logger logger;

    private JsonLogger(Logger logger) {
        this.logger = logger;
    }

    /**
     * Walks only complete pairs at even indexes; an odd trailing element is left for
     * extractTrailingArray to handle.
     */
    private static void writeKeyValuePairs(JSONStringer sb, Object[] messageParts) throws JSONException {
        // Write each string key with its non-null value.
        int len          = messageParts.length;
        int lenExcess = len % 2;
        int count        = (len - lenExcess);
        for (int i = 0; i < count; i +=2) {
            Object key     = messageParts[i];
            Object message = messageParts[i + 1];
            if ((key instanceof String) && (message != null)) {
                sb.key((String)key).value(message);
            }
        }
    }

    public static JsonLogger forClass(Class<?> cls) {
        return forName(cls.getName());
    }

    public static JsonLogger forName(String loggerName) {
        return new JsonLogger(Logger.getLogger(loggerName));
    }

    /**
     * Checks isLoggable first, so the JSON and the throwable search run only for enabled levels.
     */
    private void log(Level level, String format, Object[] messageParts) {
        if (logger.isLoggable(level)) {
            logger.log(level, buildMessage(format, messageParts), findThrowable(messageParts));
        }
    }

    /**
     * A throwable in the main pairs wins over one in the trailing array when both hold an "e"
     * entry.
     */
    private static Throwable findThrowable(Object... messageParts) {
        Throwable exception = extractThrowable(messageParts);
        if (exception == null) {
            Object[] excess = extractTrailingArray(messageParts);
            if (excess != null)
                exception = extractThrowable(excess);
        }
        return exception;
    }

    private static Throwable extractThrowable(Object... messageParts) {
        // Look for a throwable stored under the key "e".
        int len          = messageParts.length;
        int lenExcess = len % 2;
        int count        = (len - lenExcess);
        for (int i = 0; i < count; i +=2) {
            Object key     = messageParts[i];
            Object message = messageParts[i + 1];
            // Keys at even positions that are not Strings are skipped, as in writeKeyValuePairs.
            if (key instanceof String && TextUtils.equals((String)key, "e") && (message instanceof Throwable)) {
                return (Throwable)message;
            }
        }

        return null;
    }

    /**
     * For example, format "x" with args "a", 1, new Object[]{"b", 2} gives
     * #evu["x",{"a":1,"b":2}]. A JSONException is rethrown through AndroidUtils.propagate.
     */
    private static String buildMessage(String format, Object... messageParts) {
        try {
            JSONStringer sb = new JSONStringer()
                    .array()
                    .value(format)
                    .object();

            writeKeyValuePairs(sb, messageParts);

            Object[] residual = extractTrailingArray(messageParts);
            if (residual != null)
                writeKeyValuePairs(sb, residual);

            sb
                    .endObject()
                    .endArray();

            return "#evu" + sb.toString();

        } catch (JSONException e) {
            throw AndroidUtils.propagate(e);
        }
    }

    /**
     * Returns the last element only when the length is odd and that element is an Object[]; for
     * the three args "a", 1, arr it returns arr.
     */
    private static Object[] extractTrailingArray(Object[] messageParts) {
        Object[] extraArgs     = null;

        int len          = messageParts.length;
        int lenExcess = len % 2;
        int lenEven      = (len - lenExcess);
        if (lenEven < len) {
            Object arrayPart = messageParts[lenEven];
            if (arrayPart instanceof Object[])
                extraArgs = (Object[]) arrayPart;
        }
        return extraArgs;
    }

    /**
     * Each level method passes its varargs straight to log.
     */
    public void severe(String format, Object... args) {
        log(Level.SEVERE, format, args);
    }

    public void info(String format, Object... args) {
        log(Level.INFO, format, args);
    }

    public void fine(String format, Object... args) {
        log(Level.FINE, format, args);
    }

    public void finest(String format, Object... args) {
        log(Level.FINEST, format, args);
    }

}
