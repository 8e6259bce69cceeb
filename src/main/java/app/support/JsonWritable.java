/*
 * Writes a type's own key/value pairs inside an object that JsonWriter opens.
 */
package app.support;

import org.json.JSONException;
import org.json.JSONStringer;

public interface JsonWritable {
    void writeJson(JSONStringer jsonStringer) throws JSONException;
}
