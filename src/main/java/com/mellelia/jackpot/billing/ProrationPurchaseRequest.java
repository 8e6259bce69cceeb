/*
 * Billing request that, when run, queries the user's subscription purchases and sends the answer
 * through ProrationPurchaseListener back into BillingService with the stored replacement details.
 * A failure reaches the service listener as a failed purchase query.
 */
package com.mellelia.jackpot.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;

import f.k_2;

class ProrationPurchaseRequest implements BillingService.ServiceRequest {
    final BillingService billingService;
    final String productId;
    final int replacementMode;
    final BillingFlowParams.Builder flowParamsBuilder;

    ProrationPurchaseRequest(final BillingService billingService, final String productId
            , final int replacementMode, final BillingFlowParams.Builder flowParamsBuilder) {
        this.billingService = billingService;
        this.productId = productId;
        this.replacementMode = replacementMode;
        this.flowParamsBuilder = flowParamsBuilder;
    }

    @Override
    public void onFailure(final int errorCode, final String errorMessage) {
        // A failure is reported as a failed purchase query, because running this request is a
        // purchases query.
        BillingService.getListener(billingService).queryPurchasesFailed(errorCode, errorMessage);
    }

    @Override
    public void execute() {
        // Only the subscription product type is queried; the new listener keeps this request so
        // its fields reach the relay.
        BillingService.getBillingClient(billingService).queryPurchasesAsync(k_2
                .a()
                .b(BillingClient.ProductType.SUBS)
                .a(), new ProrationPurchaseListener(this));
    }
}
