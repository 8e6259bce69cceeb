// Stand-in for Huawei IAP's com.huawei.hms.iap.IapClient: the store's calls, answered at once by the
// stand-in's Store. The environment check needs a signed-in account; the other calls don't check it.
package com.huawei.hms.iap;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.iap.util.IapClientHelper;
import com.huawei.hms.support.api.client.Status;

public class IapClient {
    public interface PriceType {
        int IN_APP_CONSUMABLE = 0;
    }

    IapClient() {
    }

    public Task<IsEnvReadyResult> isEnvReady() {
        if (!Store.isSignedIn()) {
            return Task.forException(new IapApiException(new Status(OrderStatusCode.ORDER_HWID_NOT_LOGIN,
                    "Account not signed in", Store::signIn)));
        }
        return Task.forResult(new IsEnvReadyResult());
    }

    /**
     * Ignores the request's price type and always succeeds, leaving unknown IDs out of the list;
     * Huawei's client looks products up by that type.
     */
    public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq request) {
        ProductInfoResult result = new ProductInfoResult();
        result.setReturnCode(OrderStatusCode.ORDER_STATE_SUCCESS);
        result.setErrMsg("success");
        result.setProductInfoList(Store.products(request.getProductIds()));
        return Task.forResult(result);
    }

    /**
     * Ignores the request, so every owned purchase comes back at once, whereas Huawei's client
     * returns only the request's price type, paged by a continuation token.
     */
    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq request) {
        return Task.forResult(new OwnedPurchasesResult(Store.ownedPurchases()));
    }

    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq request) {
        String productId = request.getProductId();
        if (!Store.hasProduct(productId)) {
            return Task.forException(new IapApiException(new Status(OrderStatusCode.ORDER_STATE_FAILED,
                    "No such product: " + productId, null)));
        }
        return Task.forResult(new PurchaseIntentResult(new Status(OrderStatusCode.ORDER_STATE_SUCCESS,
                "success", () -> Store.pay(productId))));
    }

    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq request) {
        String data = Store.consume(request.getPurchaseToken());
        if (data == null) {
            return Task.forException(new IapApiException(new Status(OrderStatusCode.ORDER_STATE_FAILED,
                    "No owned purchase with token " + request.getPurchaseToken(), null)));
        }
        return Task.forResult(new ConsumeOwnedPurchaseResult(data));
    }

    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        if (data == null) {
            return new PurchaseResultInfo(OrderStatusCode.ORDER_STATE_FAILED, "No result", null);
        }
        return new PurchaseResultInfo(IapClientHelper.parseRespCodeFromIntent(data),
                data.getStringExtra(Store.ERR_MSG), data.getStringExtra(Store.PURCHASE_DATA));
    }
}
