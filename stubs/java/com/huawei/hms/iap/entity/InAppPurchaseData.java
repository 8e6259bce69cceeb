// Stand-in for Huawei IAP's com.huawei.hms.iap.entity.InAppPurchaseData: one purchase, read from its
// data JSON.
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads only productId, purchaseToken, kind and orderId, each required; a missing one throws
 * JSONException.
 */
public class InAppPurchaseData {
    private final String productId;
    private final String purchaseToken;
    private final int kind;
    private final String orderID;

    public InAppPurchaseData(String json) throws JSONException {
        JSONObject data = new JSONObject(json);
        productId = data.getString("productId");
        purchaseToken = data.getString("purchaseToken");
        kind = data.getInt("kind");
        orderID = data.getString("orderId");
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getKind() {
        return kind;
    }

    public String getOrderID() {
        return orderID;
    }
}
