/*
 * Immutable record of one deep link: the link, its pass-through data and whether it was deferred.
 * writeJson passes each of the three fields to JsonHelper.putOptional, and writes the deferred
 * flag under the key isDeferred.
 */
package csdk.gluapptracking;

import app.util4.JsonHelper;
import app.util4.JsonWritable;

import org.json.JSONException;
import org.json.JSONStringer;

public class DeepLinkEvent implements JsonWritable {
    public final String deepLink;
    public final String passThrough;
    public final boolean deferred;

    public DeepLinkEvent(
            String deepLink,
            String passThrough,
            boolean deferred
    ) {
        this.deepLink = deepLink;
        this.passThrough = passThrough;
        this.deferred = deferred;
    }

    @Override
    public void writeJson(JSONStringer output) throws JSONException {
        JsonHelper.putOptional(output, "deepLink", deepLink);
        JsonHelper.putOptional(output, "passThrough", passThrough);
        JsonHelper.putOptional(output, "isDeferred", deferred);
    }
}
