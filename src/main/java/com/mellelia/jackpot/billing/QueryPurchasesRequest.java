/*
 * Runs one step of BillingService's queued purchase query. It asks the billing client for
 * purchases of one product type, and its callback returns the result to BillingService, which
 * moves on to the next queued type.
 */
package com.mellelia.jackpot.billing;

import com.android.billingclient.api.BillingClient;

import d.l_2;

class QueryPurchasesRequest implements BillingService.ServiceRequest {
    final BillingService billingService;
    final String productType;

    QueryPurchasesRequest(final BillingService billingService, final String productType) {
        this.billingService = billingService;
        this.productType = productType;
    }

    @Override public void onError(int error, String message) {
        // Connection failures go straight to the listener's queryPurchasesFailed.
        billingService.mListener.queryPurchasesFailed(error, message);
    }

    @Override public void execute() {
        // Any type other than SUBS, including an unknown string, is queried as INAPP.
        String typeStr = BillingClient.ProductType.INAPP;
        if (productType.equals(BillingClient.ProductType.SUBS)) {
            typeStr = BillingClient.ProductType.SUBS;
        }
        l_2 queryPurchasesParams =
                l_2.a()
                        .b(typeStr)
                        .a();
        billingService.mBillingClient.queryPurchasesAsync(
                queryPurchasesParams, new QueryPurchasesCallback(this));
    }
}
