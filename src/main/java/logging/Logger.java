package logging;

/**
 * The ads core's event log, under the names that its classes call.
 */
public class Logger extends app.logging.Logger2 {
    Logger(String tag) {
        super(tag);
    }

    public void log(String event, Object... args) {
        info(event, args);
    }

    public void logInfo(String event, Object... args) {
        info(event, args);
    }

    public void logError(String event, Object... args) {
        error(event, args);
    }
}
