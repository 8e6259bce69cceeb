package app.util4;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * Instance of this class can be serialized into JSON.
 */
public interface JsonWritable {

    /**
     * Write keys and values only; JsonHelper.writeValue opens and closes the surrounding object.
     */
    void writeJson(JSONStringer stringer) throws JSONException;
}
