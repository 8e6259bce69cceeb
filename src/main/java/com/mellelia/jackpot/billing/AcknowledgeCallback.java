/*
 * Receives the SUBS purchase query made for an acknowledge request and passes it, with that
 * request's product id and purchase token, to BillingService.onPurchasesResponseFromAcknowledge.
 */
package com.mellelia.jackpot.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import d.j_2;

import java.util.List;

class AcknowledgeCallback implements j_2 {
    final AcknowledgeRequest request;

    AcknowledgeCallback(final AcknowledgeRequest request) {
        this.request = request;
    }

    @Override
    public void a(BillingResult billingResult, List<Purchase> purchases) {
        request.billingService.onPurchasesResponseFromAcknowledge(billingResult, purchases,
                request.productId, request.purchaseToken);
    }
}
