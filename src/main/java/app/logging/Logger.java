/*
 * Static front that forwards tagged messages to one process-wide LogSink; until setSink is given a
 * non-null sink, every call is silently dropped. The two-argument forms pass a null throwable.
 */
package app.logging;

public class Logger {

    private static LogSink sink;

    public static void debug(String tag, String msg) {
        debug(tag, msg, null);
    }

    public static void debug(String tag, String msg, Throwable error) {
        // Copying the field first means the null check and the call see the same sink even if
        // setSink runs in between.
        LogSink sink = Logger.sink;
        if (sink == null) return;
        sink.debug(tag, msg, error);
    }

    public static void error(String tag, String msg) {
        error(tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable error) {
        LogSink sink = Logger.sink;
        if (sink == null) return;
        sink.error(tag, msg, error);
    }

    public static void setSink(LogSink sink) {
        Logger.sink = sink;
    }

    public static void warn(String tag, String msg) {
        warn(tag, msg, null);
    }

    public static void warn(String tag, String msg, Throwable error) {
        LogSink sink = Logger.sink;
        if (sink == null) return;
        sink.warn(tag, msg, error);
    }
}
