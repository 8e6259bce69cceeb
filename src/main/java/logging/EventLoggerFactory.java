/*
 * Creates EventLoggers around the java.util.logging logger named after a class's fully qualified
 * name or after a given name.
 */
package logging;

import java.util.logging.Logger;

public class EventLoggerFactory
{
    public static EventLogger forClass(final Class<?> klass)
    {
        return forName(klass.getName());
    }

    public static EventLogger forName(final String name)
    {
        return new EventLogger(Logger.getLogger(name));
    }
}
