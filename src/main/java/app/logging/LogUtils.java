/*
 * Static helpers over Logger2 that choose the level and, for state and version lines, a fixed
 * event name.
 */
package app.logging;

/**
 * The ads' log lines by kind: a component's name, then key/value pairs.
 */
public class LogUtils {
    public static void logEvent(Logger2 logger, String name, Object... args) {
        logger.event(name, args);
    }

    /**
     * Logs at INFO, the same priority as logEvent, since Logger2 writes both at Log.INFO.
     */
    public static void logInfo(Logger2 logger, String name, Object... args) {
        logger.info(name, args);
    }

    public static void logState(Logger2 logger, String name, Object... args) {
        // Example: logState(logger, "ready") logs the event STATE.ready.
        logger.info("STATE." + name, args);
    }

    public static void logWarning(Logger2 logger, String name, Object... args) {
        logger.warn(name, args);
    }

    public static void logError(Logger2 logger, String name, Object... args) {
        logger.error(name, args);
    }

    public static void logVersion(Logger2 logger, String name, String version) {
        logger.info("SDK.VERSION", "n", name, "v", version);
    }
}
