/*
 * Logs a config entry at info level under the event "CONFIG." plus name.
 */
package logging;

public class LogUtils {
    public static void logConfig(Logger logger, String name, Object... args) {
        logger.info("CONFIG." + name, args);
    }
}
