/*
 * First step of an acknowledge. When BillingService runs it, it queries purchases of type SUBS, so
 * the response handler can check whether the token is already acknowledged before sending an
 * acknowledge.
 */
package com.mellelia.jackpot.billing;

import com.android.billingclient.api.BillingClient;

import d.l_2;

class AcknowledgeRequest implements BillingService.ServiceRequest {
    final BillingService billingService;
    final String productId;
    final String purchaseToken;

    AcknowledgeRequest(final BillingService billingService, final String productId, final String purchaseToken) {
        this.billingService = billingService;
        this.productId = productId;
        this.purchaseToken = purchaseToken;
    }

    @Override public void onError(int error, String message) {
        // Failures while connecting are reported through queryPurchasesFailed.
        billingService.mListener.queryPurchasesFailed(error, message);
    }

    @Override public void execute() {
        l_2 queryPurchasesParams =
                l_2.a()
                        .b(BillingClient.ProductType.SUBS)
                        .a();
        // The callback keeps this request, so productId and purchaseToken reach the response
        // handler.
        billingService.mBillingClient.queryPurchasesAsync(queryPurchasesParams, new AcknowledgeCallback(this));
    }
}
