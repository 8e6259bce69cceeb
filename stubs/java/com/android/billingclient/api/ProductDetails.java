// Stand-in for Play Billing's ProductDetails: a product as PlayStore's catalog holds it, read from
// its JSON entry, under the shrunk accessor names that the game calls.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class ProductDetails {
    final JSONObject json;

    ProductDetails(JSONObject json) {
        this.json = json;
    }

    /** The description. */
    public String a() {
        return json.optString("description");
    }

    /** The product id. */
    public String c() {
        return json.optString("productId");
    }

    /** The product type, BillingClient.ProductType. */
    public String d() {
        return json.optString("type");
    }

    /** The title. */
    public String f() {
        return json.optString("title");
    }

    /** The one price of an in-app product; null for a subscription. */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return BillingClient.ProductType.INAPP.equals(d()) ? new OneTimePurchaseOfferDetails(json) : null;
    }

    /** The base plans and offers of a subscription; null for an in-app product. */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        if (!BillingClient.ProductType.SUBS.equals(d())) {
            return null;
        }
        List<SubscriptionOfferDetails> offers = new ArrayList<>();
        JSONArray list = json.optJSONArray("offers");
        for (int i = 0; list != null && i < list.length(); i++) {
            offers.add(new SubscriptionOfferDetails(c(), list.optJSONObject(i)));
        }
        return offers;
    }

    /** A price as the store shows it, in micros, and its currency. */
    static class Price {
        private final JSONObject json;

        Price(JSONObject json) {
            this.json = json;
        }

        /** The formatted price. */
        public String a() {
            return json.optString("price");
        }

        public long getPriceAmountMicros() {
            return json.optLong("priceAmountMicros");
        }

        /** The ISO 4217 currency code. */
        public String c() {
            return json.optString("priceCurrencyCode");
        }
    }

    public static final class OneTimePurchaseOfferDetails extends Price {
        OneTimePurchaseOfferDetails(JSONObject json) {
            super(json);
        }
    }

    public static final class PricingPhase extends Price {
        PricingPhase(JSONObject json) {
            super(json);
        }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> pricingPhaseList = new ArrayList<>();

        public List<PricingPhase> getPricingPhaseList() {
            return pricingPhaseList;
        }
    }

    public static final class SubscriptionOfferDetails {
        private final String productId;
        private final JSONObject json;

        SubscriptionOfferDetails(String productId, JSONObject json) {
            this.productId = productId;
            this.json = json;
        }

        /** The base plan id. */
        public String a() {
            return json.optString("basePlanId");
        }

        /** The offer id; null for the base plan's own offer. */
        public String b() {
            return json.isNull("offerId") ? null : json.optString("offerId");
        }

        /** The token that the purchase screen takes to sell this offer. */
        public String c() {
            return productId + "/" + a() + (b() == null ? "" : "/" + b());
        }

        public PricingPhases getPricingPhases() {
            PricingPhases phases = new PricingPhases();
            JSONArray list = json.optJSONArray("phases");
            for (int i = 0; list != null && i < list.length(); i++) {
                phases.pricingPhaseList.add(new PricingPhase(list.optJSONObject(i)));
            }
            return phases;
        }
    }
}
