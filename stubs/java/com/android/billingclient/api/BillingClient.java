// Stand-in for Play Billing's BillingClient: the app's connection to Google Play, here to
// PlayStore. Every result comes back on the main thread, as the library delivers it.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import d.a_2;
import d.b;
import d.d_2;
import d.e;
import d.f;
import d.h_2;
import d.j_2;
import d.k_2;
import d.l_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BillingClient {
    private final k_2 listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(k_2 listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(d_2 stateListener) {
        // The stub is ready at once and always reports OK, whereas the library binds to the Play
        // Store service asynchronously and can report an error such as BILLING_UNAVAILABLE.
        ready = true;
        main.post(() -> stateListener.a(new BillingResult(BillingResponseCode.OK, "")));
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, h_2 detailsListener) {
        BillingResult result = connection();
        List<ProductDetails> details = ready ? PlayStore.details(params.productList) : Collections.emptyList();
        main.post(() -> detailsListener.a(result, details));
    }

    public void queryPurchasesAsync(l_2 params, j_2 purchasesListener) {
        BillingResult result = connection();
        List<Purchase> owned = ready ? PlayStore.owned(params.getProductType()) : Collections.emptyList();
        main.post(() -> purchasesListener.a(result, owned));
    }

    public void acknowledgePurchase(a_2 params, b acknowledgeListener) {
        BillingResult result = ready ? storeResult(PlayStore.acknowledge(params.getPurchaseToken())) : connection();
        main.post(() -> acknowledgeListener.a(result));
    }

    public void consumeAsync(e params, f consumeListener) {
        BillingResult result = ready ? storeResult(PlayStore.consume(params.getPurchaseToken())) : connection();
        main.post(() -> consumeListener.a(result, params.getPurchaseToken()));
    }

    /**
     * Shows the purchase screen. Its outcome, and any error found before it, reaches the
     * listener given to the builder; the returned result says whether the screen was shown.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        List<Purchase> bought = new ArrayList<>();
        BillingResult result = ready ? PlayStore.purchase(activity.getPackageName(), params, bought) : connection();
        main.post(() -> listener.onPurchasesUpdated(result, bought.isEmpty() ? null : bought));
        int code = result.getResponseCode();
        boolean shown = code == BillingResponseCode.OK || code == BillingResponseCode.USER_CANCELED;
        return shown ? new BillingResult(BillingResponseCode.OK, "") : result;
    }

    private BillingResult connection() {
        return ready ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service is disconnected.");
    }

    private static BillingResult storeResult(int code) {
        return new BillingResult(code, code == BillingResponseCode.ITEM_NOT_OWNED ? "Item is not owned by the user." : "");
    }

    public static final class Builder {
        private k_2 listener;

        public Builder setListener(k_2 listener) {
            this.listener = listener;
            return this;
        }

        /** Enables pending purchases; the stand-in's purchases are never pending. */
        public Builder b() {
            return this;
        }

        public BillingClient build() {
            // This builds even with no listener set, unlike the library, whose build throws
            // IllegalArgumentException when the purchases listener is missing.
            return new BillingClient(listener);
        }
    }

    public interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }
}
