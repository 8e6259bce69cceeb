// Stand-in for Play Billing's Purchase: one purchase of the account, read from the JSON that
// PlayStore keeps for it, under the shrunk accessor names that the game calls.
package com.android.billingclient.api;

import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public final class Purchase {
    private final JSONObject json;

    Purchase(JSONObject json) {
        this.json = json;
    }

    /** The developer payload. */
    public String b() {
        return json.optString("developerPayload");
    }

    /** The order id. */
    public String c() {
        return json.optString("orderId");
    }

    /** The purchase as JSON. */
    public String d() {
        return json.toString();
    }

    /** The package name of the app. */
    public String e() {
        return json.optString("packageName");
    }

    /** The product ids. */
    public List<String> f() {
        return Collections.singletonList(json.optString("productId"));
    }

    /** The state, PurchaseState. */
    public int g() {
        return json.optInt("purchaseState");
    }

    public long getPurchaseTime() {
        return json.optLong("purchaseTime");
    }

    /** The purchase token. */
    public String i() {
        return json.optString("purchaseToken");
    }

    /** The signature of the JSON; the stand-in signs nothing, so it is empty. */
    public String j() {
        return "";
    }

    /** Whether the purchase is acknowledged. */
    public boolean k() {
        return json.optBoolean("acknowledged");
    }

    /** Whether the subscription renews. */
    public boolean l() {
        return json.optBoolean("autoRenewing");
    }

    /** The ids that the app gave to the purchase, or null when it gave none. */
    public AccountIdentifiers getAccountIdentifiers() {
        String accountId = json.optString("obfuscatedAccountId", null);
        String profileId = json.optString("obfuscatedProfileId", null);
        return accountId == null && profileId == null ? null : new AccountIdentifiers(accountId, profileId);
    }

    public interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }
}
