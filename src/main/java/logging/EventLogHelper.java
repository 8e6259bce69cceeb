/*
 * Static shortcuts that turn common SDK events into EventLogger calls with fixed category and
 * event labels, passing extra data as alternating key and value arguments.
 */
package logging;

public class EventLogHelper
{
    public static void logConfig(
            final EventLogger log,
            final String key,
            final Object... args)
    {
        log.info("CONFIG", "SDK", key, args);
    }

    public static void logVersion(
            final EventLogger log,
            final String name,
            final String value)
    {
        log.info("SDK", "VERSION", null, "n", name, "v", value);
    }

    /**
     * This may be hellaciously slow! It looks at the stack trace! Turn off tracing if you want to be fast.
     */
    public static void traceCaller(final EventLogger log, final Object... args)
    {
        if (log.isFinestLoggable())
        {
            // Index 0 is traceCaller itself, so index 1 is the method that called it; the length
            // check guards against a trace with no caller frame.
            StackTraceElement[] stackTrace = new Throwable().getStackTrace();

            if (stackTrace.length > 1)
            {
                log.finest(
                        "TRACE",
                        "METHOD",
                        "INVOKE",
                        "n", stackTrace[1].getMethodName(),
                        "args", args);
            }
        }
    }

    public static void traceInvoke(
            final EventLogger log,
            final Object... args)
    {
        // No level check is needed here because finest skips formatting when FINEST is off.
        log.finest(
                "TRACE",
                "METHOD",
                "INVOKE",
                "n", "#ctor",
                "args", args);
    }
}
