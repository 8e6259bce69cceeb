package com.mellelia.jackpot.billing.hms;

/**
 * Results of the Huawei billing calls, back to Unity: Unity implements it and hands it in through
 * {@link UnityBridge#startSetup}. Failure codes are IAP status codes or the ids of BillingService.BILLING_ERROR.
 */
public interface BillingListener {
    void setupSucceeded();

    void setupFailed(int code, String message);

    void queryInventorySucceeded(String productsJson);

    void queryInventoryFailed(int code, String message);

    void queryPurchasesSucceeded(String purchasesJson);

    void queryPurchasesFailed(int code, String message);

    void purchaseSucceeded(String purchaseJson);

    void purchaseFailed(int code, String message);

    void consumeSucceeded(String consumeJson);

    void consumeFailed(int code, String message);
}
