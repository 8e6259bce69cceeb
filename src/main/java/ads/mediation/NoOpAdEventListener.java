/*
 * Implements JsonWriterCallback with a writeJson that writes nothing to the stringer.
 */
package ads.mediation;

import app.data.JsonWriterCallback;

import org.json.JSONStringer;

public class NoOpAdEventListener implements JsonWriterCallback {
	@Override
	public void writeJson(JSONStringer jsonStringer) {

	}
}
