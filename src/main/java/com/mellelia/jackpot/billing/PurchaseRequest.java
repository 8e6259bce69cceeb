/*
 * Used when a purchase replaces an old subscription. It holds the old product id, the proration
 * mode and a partly built BillingFlowParams.Builder, and queries SUBS purchases so the old
 * purchase token can be added before the flow launches.
 */
package com.mellelia.jackpot.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;

import d.l_2;

class PurchaseRequest implements BillingService.ServiceRequest {
    final BillingService billingService;
    /**
     * The id of the product being replaced, not the one being bought.
     */
    final String productId;
    /**
     * Already holds the new product's details and any account ids. The response handler adds
     * update params and builds it.
     */
    final BillingFlowParams.Builder builder;
    final int prorationMode;

    PurchaseRequest(final BillingService billingService, final String productId, final int prorationMode, final BillingFlowParams.Builder builder) {
        this.billingService = billingService;
        this.productId = productId;
        this.prorationMode = prorationMode;
        this.builder = builder;
    }

    @Override public void onError(int error, String message) {
        // Connection failures are reported through queryPurchasesFailed.
        billingService.mListener.queryPurchasesFailed(error, message);
    }

    @Override public void execute() {
        l_2 queryPurchasesParams =
                l_2.a()
                        .b(BillingClient.ProductType.SUBS)
                        .a();
        billingService.mBillingClient.queryPurchasesAsync(queryPurchasesParams, new PurchaseCallback(this));
    }
}
