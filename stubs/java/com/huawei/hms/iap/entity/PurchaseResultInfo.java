// Stand-in for Huawei IAP's com.huawei.hms.iap.entity.PurchaseResultInfo: what the payment page
// answered.
package com.huawei.hms.iap.entity;

/**
 * Holds the page's answer as given, its purchase JSON unparsed.
 */
public class PurchaseResultInfo {
    private final int returnCode;
    private final String errMsg;
    private final String inAppPurchaseData;

    public PurchaseResultInfo(int returnCode, String errMsg, String inAppPurchaseData) {
        this.returnCode = returnCode;
        this.errMsg = errMsg;
        this.inAppPurchaseData = inAppPurchaseData;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public String getInAppPurchaseData() {
        return inAppPurchaseData;
    }
}
