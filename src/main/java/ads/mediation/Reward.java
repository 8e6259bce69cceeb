package ads.mediation;

import app.data.JsonConverter;
import app.data.JsonWriterCallback;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * A reward that a rewarded ad grants: amount of item for a placement of an ad type, served by a
 * network. label is the same value as item.
 */
public class Reward implements JsonWriterCallback {
    public final String id;
    public final String placement;
    public final String network;
    public final String adType;
    public final String item;
    public final String label;
    public final int amount;

    public Reward(String id, String placement, String network, String adType, String item, int amount) {
        this.id = id;
        this.placement = placement;
        this.network = network;
        this.adType = adType;
        this.item = item;
        this.label = item;
        this.amount = amount;
    }

    public String toJsonString() {
        return JsonConverter.toJson(this);
    }

    @Override
    public void writeJson(JSONStringer writer) throws JSONException {
        JsonConverter.putOptional(writer, "id", id);
        JsonConverter.putOptional(writer, "placement", placement);
        JsonConverter.putOptional(writer, "network", network);
        JsonConverter.putOptional(writer, "adType", adType);
        JsonConverter.putOptional(writer, "item", item);
        JsonConverter.putOptional(writer, "amount", amount);
    }
}
