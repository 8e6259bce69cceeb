/*
 * Static entry points, each forwarding to the same method on the billing singleton, so callers
 * from Unity need no instance. startSetup must come first because it stores the listener and
 * activity that the other calls use.
 */
package com.mellelia.jackpot.billing.hms;

/**
 * Unityブリッジ
 */
public class UnityBridge {
    public static void enableLogging(boolean enable) {
        BillingService.INSTANCE.enableLogging(enable);
    }

    public static void startSetup(BillingListener listener) {
        BillingService.INSTANCE.startSetup(listener);
    }

    public static void queryInventory(String[] productIds) {
        BillingService.INSTANCE.queryInventory(productIds);
    }

    public static void queryPurchases() {
        BillingService.INSTANCE.queryPurchases();
    }

    public static void purchase(String productId) {
        BillingService.INSTANCE.purchase(productId);
    }

    public static void consume(String purchasesToken) {
        BillingService.INSTANCE.consume(purchasesToken);
    }
}
