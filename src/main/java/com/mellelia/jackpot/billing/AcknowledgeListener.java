/*
 * Forwards a purchases response to BillingService's acknowledge relay, adding the product id and
 * purchase token from the AcknowledgeRequest that created this listener.
 */
package com.mellelia.jackpot.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import f.i_2;

import java.util.List;

class AcknowledgeListener implements i_2 {
    final AcknowledgeRequest request;

    AcknowledgeListener(final AcknowledgeRequest request) {
        this.request = request;
    }

    @Override
    public void a(BillingResult billingResult, List<Purchase> purchases) {
        // Request fields are read only when the callback runs, so the relay gets that request's
        // token.
        BillingService.relayPurchasesResponseFromAcknowledge(request.billingService
                , billingResult, purchases, request.productId
                , request.purchaseToken);
    }
}
