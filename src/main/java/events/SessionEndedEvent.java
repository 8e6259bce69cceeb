/*
 * Holds the extra data of a customer-support session's end and writes it under "extra" when
 * serialized as JSON through JsonConverter.
 */
package events;

import app.data.JsonConverter;
import app.data.JsonWriterCallback;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONStringer;

public class SessionEndedEvent implements JsonWriterCallback {
    public final Map<String, Object> extra;

    public SessionEndedEvent(Map<String, Object> extra) {
        this.extra = extra;
    }

    @Override
    public void writeJson(JSONStringer writer) throws JSONException {
        JsonConverter.putOptional(writer, "extra", extra);
    }
}
