/*
 * Passes a purchases response to BillingService along with the product type recorded on the
 * QueryPurchasesRequest that created this listener.
 */
package com.mellelia.jackpot.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import f.i_2;

import java.util.List;

class QueryPurchasesListener implements i_2 {
    final QueryPurchasesRequest request;

    QueryPurchasesListener(final QueryPurchasesRequest request) {
        this.request = request;
    }

    @Override
    public void a(BillingResult billingResult, List<Purchase> purchases) {
        // Product type is read from the request when the callback runs.
        BillingService.relayPurchasesResponseFromExecuteQueryPurchases(request.billingService
                , billingResult, purchases, request.productType);
    }
}
