/*
 * Receives messages at three severities, each with a caller tag and an optional throwable.
 */
package app.logging;

public interface LogSink {

    enum LogLevel {
        DEBUG,
        WARN,
        ERROR
    }

    void debug(String tag, String msg, Throwable error);

    void warn(String tag, String msg, Throwable error);

    void error(String tag, String msg, Throwable error);
}
