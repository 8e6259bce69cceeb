package ads.mediation;

import app.data.JsonConverter;
import app.data.JsonWriterCallback;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * One event of an ad placement (loadStarted, loadFinished, showStarted, showFinished, clicked,
 * ...). adType and eventName are the same values as advertisementType and name. extra is the
 * map that was handed in, so handlers may still add to it; data is kept as given.
 */
public class PlacementEvent implements JsonWriterCallback {
    public final String advertisementType;
    public final String adType;
    public final String placement;
    public final String name;
    public final String eventName;
    public final Throwable error;
    public final Map<String, Object> extra;
    public final Map<String, Object> data;

    public PlacementEvent(String advertisementType, String placement, String name, Throwable error, Map<String, Object> extra) {
        this(advertisementType, placement, name, error, extra, null);
    }

    public PlacementEvent(String advertisementType, String placement, String name, Throwable error, Map<String, Object> extra, Map<String, Object> data) {
        this.advertisementType = advertisementType;
        this.adType = advertisementType;
        this.placement = placement;
        this.name = name;
        this.eventName = name;
        this.error = error;
        this.extra = extra;
        this.data = data;
    }

    @Override
    public void writeJson(JSONStringer writer) throws JSONException {
        JsonConverter.putOptional(writer, "advertisementType", advertisementType);
        JsonConverter.putOptional(writer, "placement", placement);
        JsonConverter.putOptional(writer, "name", name);
        JsonConverter.putOptional(writer, "error", error);
        JsonConverter.putOptional(writer, "extra", extra);
        JsonConverter.putOptional(writer, "data", data);
    }
}
