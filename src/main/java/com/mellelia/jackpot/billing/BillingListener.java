package com.mellelia.jackpot.billing;

/**
 * Results of BillingService, handed in by Unity through startSetup. Each succeeded call with a
 * String gets the result as JSON; each failed call gets the store's response code, or 100/102 for
 * failures that BillingService raises itself, and a message.
 */
public interface BillingListener {
    void setupSucceeded();

    void setupFailed(int errorCode, String message);

    void queryInventorySucceeded(String json);

    void queryInventoryFailed(int errorCode, String message);

    /** An OK purchase result that carried no purchase list. */
    void purchaseSucceeded();

    void purchaseSucceeded(String json);

    void purchaseFailed(int errorCode, String message);

    void acknowledgeSucceeded(String json);

    void acknowledgeFailed(int errorCode, String message);

    void consumeSucceeded(String json);

    void consumeFailed(int errorCode, String message);

    void queryPurchasesSucceeded(String json);

    void queryPurchasesFailed(int errorCode, String message);
}
