// Stand-in for Google Play's side of billing: the products that the developer set up for the app,
// given as JSON, and the purchases that the user's account owns. The user pays for nothing: a
// purchase screen ends cancelled, so the account owns no purchase, unless code among the tests
// makes the user pay.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public final class PlayStore {
    /** Whether the user pays at the purchase screen. Only code among the tests sets it. */
    static boolean paid;
    private static final Map<String, JSONObject> products = new LinkedHashMap<>();
    static final List<JSONObject> purchases = new ArrayList<>();

    private PlayStore() {
    }

    /**
     * Sets up the app's products: a JSON array of entries with productId, type ("inapp" or "subs"),
     * title and description; an in-app product has price, priceAmountMicros and priceCurrencyCode,
     * a subscription has offers, each with basePlanId, offerId (absent for the base plan's own
     * offer) and phases, each priced like an in-app product.
     */
    public static synchronized void setProducts(String json) throws JSONException {
        products.clear();
        JSONArray list = new JSONArray(json);
        for (int i = 0; i < list.length(); i++) {
            products.put(list.getJSONObject(i).getString("productId"), list.getJSONObject(i));
        }
    }

    /** The products asked for that the catalog holds under the type asked for. */
    static synchronized List<ProductDetails> details(List<QueryProductDetailsParams.Product> query) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product asked : query) {
            JSONObject product = products.get(asked.productId);
            if (product != null && product.optString("type").equals(asked.productType)) {
                found.add(new ProductDetails(product));
            }
        }
        return found;
    }

    /** The account's purchases of products of this type. */
    static synchronized List<Purchase> owned(String productType) {
        List<Purchase> owned = new ArrayList<>();
        for (JSONObject purchase : purchases) {
            if (productType.equals(typeOf(purchase))) {
                owned.add(copy(purchase));
            }
        }
        return owned;
    }

    static synchronized int acknowledge(String purchaseToken) {
        JSONObject purchase = find("purchaseToken", purchaseToken);
        if (purchase == null) {
            return BillingClient.BillingResponseCode.ITEM_NOT_OWNED;
        }
        put(purchase, "acknowledged", true);
        return BillingClient.BillingResponseCode.OK;
    }

    /** Uses up an in-app purchase, so that the product can be bought again. */
    static synchronized int consume(String purchaseToken) {
        JSONObject purchase = find("purchaseToken", purchaseToken);
        if (purchase == null || !BillingClient.ProductType.INAPP.equals(typeOf(purchase))) {
            return BillingClient.BillingResponseCode.ITEM_NOT_OWNED;
        }
        purchases.remove(purchase);
        return BillingClient.BillingResponseCode.OK;
    }

    /**
     * The purchase screen for the first product of the flow. When the user pays, the new purchase
     * is added to bought and takes the place of the subscription that it replaces.
     */
    static synchronized BillingResult purchase(String packageName, BillingFlowParams params, List<Purchase> bought) {
        BillingFlowParams.ProductDetailsParams item = params.productDetailsParamsList.get(0);
        JSONObject product = products.get(item.productDetails.c());
        if (product == null) {
            return new BillingResult(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "Item is not available.");
        }
        List<ProductDetails.SubscriptionOfferDetails> offers = new ProductDetails(product).getSubscriptionOfferDetails();
        if (offers != null && offers.stream().noneMatch(offer -> offer.c().equals(item.offerToken))) {
            return new BillingResult(BillingClient.BillingResponseCode.DEVELOPER_ERROR, "Invalid offer token.");
        }
        JSONObject replaced = null;
        if (params.subscriptionUpdateParams != null) {
            replaced = find("purchaseToken", params.subscriptionUpdateParams.oldPurchaseToken);
            if (replaced == null) {
                return new BillingResult(BillingClient.BillingResponseCode.DEVELOPER_ERROR, "The replaced subscription is not owned.");
            }
        } else if (find("productId", item.productDetails.c()) != null) {
            return new BillingResult(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.");
        }
        if (!paid) {
            return new BillingResult(BillingClient.BillingResponseCode.USER_CANCELED, "User canceled.");
        }
        JSONObject purchase = new JSONObject();
        Random random = new Random();
        put(purchase, "orderId", String.format("GPA.%04d-%04d-%04d-%05d", random.nextInt(10000),
                random.nextInt(10000), random.nextInt(10000), random.nextInt(100000)));
        put(purchase, "packageName", packageName);
        put(purchase, "productId", item.productDetails.c());
        put(purchase, "purchaseTime", System.currentTimeMillis());
        put(purchase, "purchaseState", Purchase.PurchaseState.PURCHASED);
        put(purchase, "purchaseToken", UUID.randomUUID().toString());
        put(purchase, "developerPayload", "");
        put(purchase, "acknowledged", false);
        put(purchase, "autoRenewing", offers != null);
        put(purchase, "obfuscatedAccountId", params.accountId);
        put(purchase, "obfuscatedProfileId", params.profileId);
        purchases.remove(replaced);
        purchases.add(purchase);
        bought.add(copy(purchase));
        return new BillingResult(BillingClient.BillingResponseCode.OK, "");
    }

    private static JSONObject find(String key, String value) {
        for (JSONObject purchase : purchases) {
            if (purchase.optString(key).equals(value)) {
                return purchase;
            }
        }
        return null;
    }

    private static String typeOf(JSONObject purchase) {
        JSONObject product = products.get(purchase.optString("productId"));
        return product == null ? null : product.optString("type");
    }

    private static Purchase copy(JSONObject purchase) {
        try {
            return new Purchase(new JSONObject(purchase.toString()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
