/*
 * Forwards the result of one single-type purchase query to
 * BillingService.onPurchasesResponseFromExecuteQueryPurchases, tagged with the product type the
 * request was made for.
 */
package com.mellelia.jackpot.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import d.j_2;

import java.util.List;

class QueryPurchasesCallback implements j_2 {
    final QueryPurchasesRequest request;

    QueryPurchasesCallback(final QueryPurchasesRequest request) {
        this.request = request;
    }

    @Override public void a(BillingResult billingResult, List<Purchase> purchases) {
        request.billingService.onPurchasesResponseFromExecuteQueryPurchases(billingResult, purchases, request.productType);
    }
}
