// Stand-in for the ironSource SDK's impression data: one shown ad, its network, revenue and ids.
package com.ironsource.mediationsdk.impressionData;

import org.json.JSONObject;

/**
 * Reads each field from the stored JSON; a missing key gives null, and IronSource never sets
 * instanceId or instanceName.
 */
public class ImpressionData {
    private final JSONObject allData;

    public ImpressionData(JSONObject allData) {
        this.allData = allData;
    }

    public JSONObject getAllData() {
        return allData;
    }

    public String getAdUnit() {
        return allData.optString("adUnit", null);
    }

    public String getPlacement() {
        return allData.optString("placement", null);
    }

    public String getAdNetwork() {
        return allData.optString("adNetwork", null);
    }

    public String getInstanceId() {
        return allData.optString("instanceId", null);
    }

    public String getInstanceName() {
        return allData.optString("instanceName", null);
    }

    public String getAuctionId() {
        return allData.optString("auctionId", null);
    }

    public Double getRevenue() {
        return allData.has("revenue") ? allData.optDouble("revenue") : null;
    }
}
