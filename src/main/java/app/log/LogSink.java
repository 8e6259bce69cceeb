package app.log;

/**
 * Where {@link AppLogger} hands its messages: a format string and its arguments, by level.
 */
public interface LogSink {

    void d(String message, Object... args);

    void i(String message, Object... args);

    void w(String message, Object... args);
}
