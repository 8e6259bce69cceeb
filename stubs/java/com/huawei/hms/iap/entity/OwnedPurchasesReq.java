// Stand-in for Huawei IAP's com.huawei.hms.iap.entity.OwnedPurchasesReq: which owned purchases to list.
package com.huawei.hms.iap.entity;

public class OwnedPurchasesReq {
    private int priceType;

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }
}
