// Stand-in for Huawei IAP's com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult: the consumed
// purchase's data JSON.
package com.huawei.hms.iap.entity;

public class ConsumeOwnedPurchaseResult {
    private final String consumePurchaseData;

    public ConsumeOwnedPurchaseResult(String consumePurchaseData) {
        this.consumePurchaseData = consumePurchaseData;
    }

    public String getConsumePurchaseData() {
        return consumePurchaseData;
    }
}
