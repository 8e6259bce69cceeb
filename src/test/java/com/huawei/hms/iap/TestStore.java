package com.huawei.hms.iap;

import org.json.JSONException;
import org.json.JSONObject;

/** Tests' hold on the IAP stand-in's Store: only code here signs the account in or pays. */
public final class TestStore {
    private TestStore() {
    }

    public static void reset() {
        synchronized (Store.class) {
            Store.catalog.clear();
            Store.owned.clear();
            Store.signedIn = false;
            Store.signInAccepted = false;
            Store.paying = false;
        }
    }

    /** The sign-in page accepts from now on. */
    public static void acceptSignIn() {
        synchronized (Store.class) {
            Store.signInAccepted = true;
        }
    }

    /** The payment page pays from now on. */
    public static void pay() {
        synchronized (Store.class) {
            Store.paying = true;
        }
    }

    /** Buys the product as the payment page would; its purchase token. */
    public static String buy(String productId) throws JSONException {
        synchronized (Store.class) {
            boolean paying = Store.paying;
            Store.paying = true;
            String data = Store.pay(productId).getStringExtra(Store.PURCHASE_DATA);
            Store.paying = paying;
            return new JSONObject(data).getString("purchaseToken");
        }
    }
}
