/*
 * Callback that writes JSON into a supplied JSONStringer, possibly throwing JSONException.
 */
package app.data;

import org.json.JSONException;
import org.json.JSONStringer;

public interface JsonWriterCallback {
    void writeJson(JSONStringer jSONStringer) throws JSONException;
}
