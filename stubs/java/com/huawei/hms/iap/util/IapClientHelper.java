// Stand-in for Huawei IAP's com.huawei.hms.iap.util.IapClientHelper: reads the return code that a
// store page gave back.
package com.huawei.hms.iap.util;

import android.content.Intent;

import com.huawei.hms.iap.Store;
import com.huawei.hms.iap.entity.OrderStatusCode;

public class IapClientHelper {
    public static int parseRespCodeFromIntent(Intent data) {
        return data == null ? OrderStatusCode.ORDER_STATE_FAILED
                : data.getIntExtra(Store.RETURN_CODE, OrderStatusCode.ORDER_STATE_FAILED);
    }
}
