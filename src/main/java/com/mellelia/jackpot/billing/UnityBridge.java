/*
 * Static entry points that Unity scripts use to reach the BillingService.INSTANCE singleton. The
 * inventory query, purchase query, acknowledge and consume calls are posted to the current
 * activity's UI thread and return at once, so their callers get no result. purchase, the proration
 * variants, setup, dispose, logging and the paused-purchase check instead run on the caller's
 * thread. Each proration variant reorders its arguments so that oldPurchaseToken is the fourth
 * argument passed to the service.
 */
package com.mellelia.jackpot.billing;

import com.unity3d.player.UnityPlayer;

public class UnityBridge {
    /**
     * UnityPlayer.currentActivity must be set; the runnable is queued when called off the UI
     * thread, or run at once when already on it.
     */
    private static void runOnUiThread(final Runnable runnable) {
        UnityPlayer.currentActivity.runOnUiThread(runnable);
    }

    /**
     * The arrays are captured by reference, so the posted task sees any change the caller makes
     * before it runs.
     */
    public static void queryInventory(final String[] skus, final String[] subscriptionSkus) {
        runOnUiThread(new Runnable() {
            public void run() {
                BillingService.INSTANCE.queryInventory(skus, subscriptionSkus);
            }
        });
    }

    public static void queryPurchases() {
        runOnUiThread(new Runnable() {
            public void run() {
                BillingService.INSTANCE.queryPurchases();
            }
        });
    }

    /**
     * Same as queryPurchases but limited to the given product type, which is passed through
     * unchanged.
     */
    public static void queryPurchases(final String productType) {
        runOnUiThread(new Runnable() {
            public void run() {
                BillingService.INSTANCE.queryPurchases(productType);
            }
        });
    }

    /**
     * The token comes first here but second in the service call; this overload passes null as the
     * productId.
     */
    public static void acknowledge(final String token, final String developerPayload) {
        runOnUiThread(new Runnable() {
            public void run() {
                BillingService.INSTANCE.acknowledge(null, token, developerPayload);
            }
        });
    }

    /**
     * Same as the two-argument form but forwards a real productId ahead of the token.
     */
    public static void acknowledge(final String token, final String productId, final String developerPayload) {
        runOnUiThread(new Runnable() {
            public void run() {
                BillingService.INSTANCE.acknowledge(productId, token, developerPayload);
            }
        });
    }

    /**
     * The token comes first here but second in the service call; this overload passes null as the
     * productId.
     */
    public static void consume(final String token, final String developerPayload) {
        runOnUiThread(new Runnable() {
            public void run() {
                BillingService.INSTANCE.consume(null, token, developerPayload);
            }
        });
    }

    public static void consume(final String token, final String productId, final String developerPayload) {
        runOnUiThread(new Runnable() {
            public void run() {
                BillingService.INSTANCE.consume(productId, token, developerPayload);
            }
        });
    }

    /**
     * Not posted to the UI thread: the service is called directly on whatever thread Unity calls
     * from.
     */
    public static void purchase(final String skuName, final String accountId, final String profileId, final String productType, final String subType) {
        BillingService.INSTANCE.purchase(skuName, accountId, profileId, productType, subType);
    }

    /**
     * The proration variants differ only in the BillingService method they call; oldPurchaseToken
     * comes last here, and goes to BillingService as the replaced product's id.
     */
    public static void purchaseWithoutProration(final String skuName, final String accountId, final String profileId, final String productType, final String subType, final String oldPurchaseToken) {
        BillingService.INSTANCE.purchaseWithoutProration(skuName, accountId, profileId, oldPurchaseToken, productType, subType);
    }

    public static void purchaseWithTimeProration(final String skuName, final String accountId, final String profileId, final String productType, final String subType, final String oldPurchaseToken) {
        BillingService.INSTANCE.purchaseWithTimeProration(skuName, accountId, profileId, oldPurchaseToken, productType, subType);
    }

    public static void purchaseWithChargeProratedPrice(final String skuName, final String accountId, final String profileId, final String productType, final String subType, final String oldPurchaseToken) {
        BillingService.INSTANCE.purchaseWithChargeProratedPrice(skuName, accountId, profileId, oldPurchaseToken, productType, subType);
    }

    public static void purchaseWithFullPrice(final String skuName, final String accountId, final String profileId, final String productType, final String subType, final String oldPurchaseToken) {
        BillingService.INSTANCE.purchaseWithFullPrice(skuName, accountId, profileId, oldPurchaseToken, productType, subType);
    }

    public static void purchaseWithDeferred(final String skuName, final String accountId, final String profileId, final String productType, final String subType, final String oldPurchaseToken) {
        BillingService.INSTANCE.purchaseWithDeferred(skuName, accountId, profileId, oldPurchaseToken, productType, subType);
    }

    /**
     * Passes the listener straight to the service on the calling thread.
     */
    public static void startSetup(BillingListener listener) {
        BillingService.INSTANCE.startSetup(listener);
    }

    /**
     * Runs directly and is not posted, so it can run while earlier posted queries are still
     * waiting on the UI thread.
     */
    public static void dispose() {
        BillingService.INSTANCE.dispose();
    }

    public static void enableLogging(boolean isLoggingEnabled) {
        BillingService.INSTANCE.enableLogging(isLoggingEnabled);
    }

    /**
     * This returns the service's answer, so it has to run synchronously and cannot be posted like
     * the void calls.
     */
    public static boolean ensureFinishPausedPurchase() {
        return BillingService.INSTANCE.ensureFinishPausedPurchase();
     }
}
