/*
 * Holds the unread customer-support message count with any extra data, and serializes both into
 * JSON through JsonConverter for the listener's notification-count event.
 */
package events;

import app.data.JsonConverter;
import app.data.JsonWriterCallback;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * The number of unread customer-support messages.
 */
public class MessageCountEvent implements JsonWriterCallback {
    public final int count;
    public final Map<String, Object> extra;

    public MessageCountEvent(int count, Map<String, Object> extra) {
        this.count = count;
        this.extra = extra;
    }

    /**
     * Writes "count" first, then "extra", into the stringer the caller has opened.
     */
    @Override
    public void writeJson(JSONStringer writer) throws JSONException {
        JsonConverter.putOptional(writer, "count", count);
        JsonConverter.putOptional(writer, "extra", extra);
    }
}
