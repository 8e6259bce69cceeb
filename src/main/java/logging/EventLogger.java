/*
 * Wraps a java.util.logging Logger so each event is written as one "#evt"-prefixed JSON message.
 * Each level method checks its level first. formatEvent then builds the message from a category,
 * an event name, an optional label and alternating key and value arguments. extractThrowable pulls
 * out a Throwable passed under key "e" so the logger records it as well.
 */
package logging;

import android.text.TextUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONStringer;

import app.util4.CommonUtils;
import app.util4.JsonHelper;

public class EventLogger
{
    private static Throwable extractThrowable(final Object... args)
    {
        // Rounds the length down to even so args[i + 1] stays in range; with 5 arguments index is
        // 4 and the last argument is ignored.
        int index = args.length - (args.length % 2);

        for (int i = 0; i < index; i += 2)
        {
            // Returns the first "e" pair whose value is a Throwable; an "e" paired with null or
            // another type is skipped and the scan goes on.
            if (args[i] instanceof String && TextUtils.equals((String) args[i], "e"))
            {
                final Object value = args[i + 1];

                if (value != null)
                {
                    if (value instanceof Throwable)
                    {
                        return (Throwable) value;
                    }
                }
            }
        }

        return null;
    }

    private static String formatEvent(
            final String category,
            final String eventName,
            final String extraLabel,
            final Object... args)
    {
        try
        {
            // The array order fixes the message layout: info("SDK", "VERSION", null, "n", "x")
            // gives "#evt" followed by an array of "SDK", "VERSION", null and an object built from
            // the pair n, x.
            final JSONStringer stringer = new JSONStringer()
                    .array()
                    .value(category)
                    .value(eventName)
                    .value(extraLabel)
                    .object();

            final int len = args.length - (args.length % 2);

            for (int i = 0; i < len; i += 2)
            {
                final Object key = args[i];
                final Object value = args[i + 1];

                // Pairs with a non-String key are dropped; the "e" pair is not removed, so it is
                // also handed to the JSON object.
                if (key instanceof String)
                {
                    JsonHelper.putOptional(stringer, (String) key, value);
                }
            }

            // Closes the object before the array, matching the order they were opened in.
            stringer.endObject().endArray();

            return "#evt" + stringer.toString();
        }
        catch (JSONException e)
        {
            // The checked JSONException leaves through CommonUtils.propagate, so formatEvent and
            // its callers declare no checked exception.
            throw CommonUtils.propagate(e);
        }
    }

    private final Logger logger;

    public EventLogger(final Logger logger)
    {
        this.logger = logger;
    }

    public void fine(
            final String category,
            final String eventName,
            final String extraLabel,
            final Object... args)
    {
        // The level check comes before formatEvent, so a disabled level skips the JSON building
        // and the argument scan; each level method below follows the same pattern.
        if (isFineLoggable())
        {
            logger.log(
                    Level.FINE,
                    formatEvent(category, eventName, extraLabel, args),
                    extractThrowable(args));
        }
    }

    public boolean isFineLoggable()
    {
        return logger.isLoggable(Level.FINE);
    }

    public boolean isFinestLoggable()
    {
        return logger.isLoggable(Level.FINEST);
    }

    public boolean isInfoLoggable()
    {
        return logger.isLoggable(Level.INFO);
    }

    public boolean isSevereLoggable()
    {
        return logger.isLoggable(Level.SEVERE);
    }

    public boolean isWarningLoggable()
    {
        return logger.isLoggable(Level.WARNING);
    }

    public void finest(
            final String category,
            final String eventName,
            final String extraLabel,
            final Object... args)
    {
        if (isFinestLoggable())
        {
            logger.log(
                    Level.FINEST,
                    formatEvent(category, eventName, extraLabel, args),
                    extractThrowable(args));
        }
    }

    public void info(
            final String category,
            final String eventName,
            final String extraLabel,
            final Object... args)
    {
        if (isInfoLoggable())
        {
            logger.log(
                    Level.INFO,
                    formatEvent(category, eventName, extraLabel, args),
                    extractThrowable(args));
        }
    }

    public void severe(
            final String category,
            final String eventName,
            final String extraLabel,
            final Object... args)
    {
        if (isSevereLoggable())
        {
            logger.log(
                    Level.SEVERE,
                    formatEvent(category, eventName, extraLabel, args),
                    extractThrowable(args));
        }
    }

    public void warning(
            final String category,
            final String eventName,
            final String extraLabel,
            final Object... args)
    {
        if (isWarningLoggable())
        {
            logger.log(
                    Level.WARNING,
                    formatEvent(category, eventName, extraLabel, args),
                    extractThrowable(args));
        }
    }
}
