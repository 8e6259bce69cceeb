/*
 * Proxy whose request code routes its result to purchase-result handling.
 */
package com.mellelia.jackpot.billing.hms;

public class PurchaseProxyActivity extends BaseProxyActivity {
    @Override
    protected int getRequestCode() {
        return BillingService.BILLING_SERVICE_WAITE_PURCHASE_REQUEST_RESULT;
    }
}
