// Stand-in for Huawei IAP's com.huawei.hms.iap.entity.OrderStatusCode: the return codes of its calls
// and pages, as compile-time constants (none is 1, a code that the game handles beside them).
package com.huawei.hms.iap.entity;

public final class OrderStatusCode {
    public static final int ORDER_STATE_SUCCESS = 0;
    public static final int ORDER_STATE_FAILED = 2;
    public static final int ORDER_STATE_CANCEL = 3;
    public static final int ORDER_HWID_NOT_LOGIN = 4;
    public static final int ORDER_PRODUCT_OWNED = 5;
    public static final int ORDER_ACCOUNT_AREA_NOT_SUPPORTED = 6;

    private OrderStatusCode() {
    }
}
