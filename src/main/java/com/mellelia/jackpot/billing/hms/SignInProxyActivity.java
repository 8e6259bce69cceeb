/*
 * Proxy whose request code routes its result to sign-in handling and setup retry.
 */
package com.mellelia.jackpot.billing.hms;

/**
 * SignInのためのProxyActivity
 */
public class SignInProxyActivity extends BaseProxyActivity {
    @Override
    protected int getRequestCode() {
        return BillingService.BILLING_SERVICE_REQUEST_SIGN_IN;
    }
}
