// Stand-in for the Singular SDK's ad-revenue record: platform, currency, revenue and the optional fields.
package com.singular.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields live in one JSON object; each with-method adds a key and returns this, and toString gives
 * that JSON text.
 */
public class SingularAdData {
    private final JSONObject fields = new JSONObject();

    public SingularAdData(String adPlatform, String currency, double revenue) {
        put("ad_platform", adPlatform);
        put("ad_currency", currency);
        put("ad_revenue", revenue);
    }

    private SingularAdData put(String key, Object value) {
        try {
            fields.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    public SingularAdData withAdUnitId(String value) {
        return put("ad_unit_id", value);
    }

    public SingularAdData withAdUnitName(String value) {
        return put("ad_unit_name", value);
    }

    public SingularAdData withImpressionId(String value) {
        return put("impression_id", value);
    }

    public SingularAdData withNetworkName(String value) {
        return put("network_name", value);
    }

    public SingularAdData withAdPlacementName(String value) {
        return put("ad_placement_name", value);
    }

    public SingularAdData withAdType(String value) {
        return put("ad_type", value);
    }

    @Override
    public String toString() {
        return fields.toString();
    }
}
