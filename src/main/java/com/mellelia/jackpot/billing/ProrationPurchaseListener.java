/*
 * Hands a purchases response back to BillingService with the product id, replacement mode and
 * flow-params builder from the ProrationPurchaseRequest that created this listener.
 */
package com.mellelia.jackpot.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import f.i_2;

import java.util.List;

class ProrationPurchaseListener implements i_2 {
    final ProrationPurchaseRequest request;

    ProrationPurchaseListener(final ProrationPurchaseRequest request) {
        this.request = request;
    }

    @Override
    public void a(BillingResult billingResult, List<Purchase> purchases) {
        // The builder passed on is the request's own reference, so the relay continues with the
        // same builder the request holds.
        BillingService.relayPurchasesResponseFromPurchase(request.billingService
                , billingResult, purchases, request.productId
                , request.replacementMode, request.flowParamsBuilder);
    }
}
