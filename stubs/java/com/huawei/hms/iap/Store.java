// Stand-in for Huawei's store and account service behind the IAP SDK (no class of the SDK): the
// product catalog, the account's sign-in, its owned purchases, and the sign-in and payment pages.
// It answers unpaid: the payment page ends with the user cancelling, so nothing is owned, and the
// sign-in page refuses. Only code among the tests changes that (the state is package-private).
package com.huawei.hms.iap;

import android.content.Intent;

import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.ProductInfo;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public final class Store {
    /** Extras of the result intent that a page gives back. */
    public static final String RETURN_CODE = "returnCode";
    public static final String ERR_MSG = "errMsg";
    public static final String PURCHASE_DATA = "inAppPurchaseData";

    static final Map<String, ProductInfo> catalog = new LinkedHashMap<>();
    /** The account's unconsumed purchases by product ID, each as purchase data JSON. */
    static final Map<String, JSONObject> owned = new LinkedHashMap<>();
    static boolean signedIn;
    static boolean signInAccepted;
    static boolean paying;

    private Store() {
    }

    /** Puts a consumable product in the catalog, as a developer does in the store's console. */
    public static synchronized void addProduct(String productId, String name, String description,
            long microsPrice, String currency) {
        String price = String.format(Locale.US, "%s %.2f", currency, microsPrice / 1e6);
        catalog.put(productId, new ProductInfo(productId, IapClient.PriceType.IN_APP_CONSUMABLE, price,
                microsPrice, currency, name, description));
    }

    static synchronized boolean isSignedIn() {
        return signedIn;
    }

    static synchronized boolean hasProduct(String productId) {
        return catalog.containsKey(productId);
    }

    /** The catalog's products among these IDs; unknown IDs are left out. */
    static synchronized List<ProductInfo> products(List<String> productIds) {
        List<ProductInfo> found = new ArrayList<>();
        for (String productId : productIds) {
            if (catalog.containsKey(productId)) {
                found.add(catalog.get(productId));
            }
        }
        return found;
    }

    static synchronized List<String> ownedPurchases() {
        List<String> data = new ArrayList<>();
        for (JSONObject purchase : owned.values()) {
            data.add(purchase.toString());
        }
        return data;
    }

    /** Removes the owned purchase with this token; its data JSON, or null when none has it. */
    static synchronized String consume(String purchaseToken) {
        for (Map.Entry<String, JSONObject> purchase : owned.entrySet()) {
            if (purchase.getValue().optString("purchaseToken").equals(purchaseToken)) {
                owned.remove(purchase.getKey());
                return purchase.getValue().toString();
            }
        }
        return null;
    }

    /** The sign-in page: the account signs in if the user accepts. */
    static synchronized Intent signIn() {
        if (!signInAccepted) {
            return answer(OrderStatusCode.ORDER_HWID_NOT_LOGIN, "Sign-in refused", null);
        }
        signedIn = true;
        return answer(OrderStatusCode.ORDER_STATE_SUCCESS, "Signed in", null);
    }

    /** The payment page: a product still owned can't be bought again until it is consumed. */
    static synchronized Intent pay(String productId) {
        if (owned.containsKey(productId)) {
            return answer(OrderStatusCode.ORDER_PRODUCT_OWNED, "Product already owned", null);
        }
        if (!paying) {
            return answer(OrderStatusCode.ORDER_STATE_CANCEL, "Payment cancelled by the user", null);
        }
        JSONObject purchase = new JSONObject(Map.of("productId", productId,
                "purchaseToken", UUID.randomUUID().toString(),
                "kind", IapClient.PriceType.IN_APP_CONSUMABLE,
                "orderId", UUID.randomUUID().toString()));
        owned.put(productId, purchase);
        return answer(OrderStatusCode.ORDER_STATE_SUCCESS, "success", purchase.toString());
    }

    private static Intent answer(int returnCode, String errMsg, String purchaseData) {
        return new Intent().putExtra(RETURN_CODE, returnCode).putExtra(ERR_MSG, errMsg)
                .putExtra(PURCHASE_DATA, purchaseData);
    }
}
