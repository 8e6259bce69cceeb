package app.logging;

/**
 * Receives each line that HelpshiftLogger writes, at every level.
 */
public interface LogDelegate {
    void log(String tag, String message, Throwable error, LogSink.LogLevel level);
}
