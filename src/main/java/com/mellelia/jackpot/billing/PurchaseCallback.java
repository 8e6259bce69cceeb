/*
 * Hands the SUBS purchases queried for a replacement purchase to
 * BillingService.onPurchasesResponseFromPurchase, together with its request's old product id,
 * proration mode and pending flow builder.
 */
package com.mellelia.jackpot.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import d.j_2;

import java.util.List;

class PurchaseCallback implements j_2 {
    final PurchaseRequest request;

    PurchaseCallback(final PurchaseRequest request) {
        this.request = request;
    }

    @Override public void a(BillingResult billingResult, List<Purchase> purchases) {
        request.billingService.onPurchasesResponseFromPurchase(billingResult, purchases, request.productId, request.prorationMode, request.builder);
    }
}
