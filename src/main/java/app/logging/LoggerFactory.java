/*
 * Builds a new Logger2 on each call, tagged with the class's simple name.
 */
package app.logging;

public class LoggerFactory {
    public static Logger2 getLogger(Class<?> klass) {
        return new Logger2(klass.getSimpleName());
    }
}
