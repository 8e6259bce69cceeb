/*
 * Static logging front that forwards each call, with its message and arguments, to one replaceable
 * LogSink held on a shared singleton. Calls made while no delegate is set are dropped.
 */
package app.log;

public class AppLogger {

    public static final AppLogger instance = new AppLogger();

    public LogSink delegate;

    public static void setDelegate(LogSink value) {

        instance.delegate = value;
    }

    public static void debug(String message, Object... map) {

        // Read once into a local, so a concurrent setDelegate(null) between the null check and the
        // call cannot cause a NullPointerException.
        LogSink temp = instance.delegate;

        if (temp != null) {

            temp.d(message, map);
        }
    }

    public static void info(String message, Object... map) {

        LogSink temp = instance.delegate;

        if (temp != null) {

            temp.i(message, map);
        }
    }

    public static void warn(String message, Object... map) {

        LogSink temp = instance.delegate;

        if (temp != null) {

            temp.w(message, map);
        }
    }
}
