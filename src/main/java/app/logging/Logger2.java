package app.logging;

import android.util.Log;

import app.data.JsonConverter;

/**
 * A class's event log: each line is an event name followed by its arguments as a JSON array
 * (usually key/value pairs), written to the platform log under the class's name.
 */
public class Logger2 {
    private final String tag;

    public Logger2(String tag) {
        this.tag = tag;
    }

    public void debug(String event, Object... args) {
        write(Log.DEBUG, event, args);
    }

    public void info(String event, Object... args) {
        write(Log.INFO, event, args);
    }

    public void event(String event, Object... args) {
        write(Log.INFO, event, args);
    }

    public void warn(String event, Object... args) {
        write(Log.WARN, event, args);
    }

    public void error(String event, Object... args) {
        write(Log.ERROR, event, args);
    }

    private void write(int priority, String event, Object... args) {
        Log.println(priority, tag, args.length == 0 ? event : event + " " + JsonConverter.toJson(args));
    }
}
