/*
 * Wraps the HMS IAP client for a Unity game and reports every outcome to one BillingListener,
 * mostly as JSON strings. startSetup must run first: it checks the environment and stores the
 * listener and activity that later calls build clients from. Inventory queries split product IDs
 * into small batches, run them in parallel under one shared deadline, and merge the results. A
 * purchase, or a missing sign-in, stores a resolvable status and starts a proxy activity. That
 * activity launches the stored status and passes its result back through handleActivityResult,
 * which clears the status. A successful sign-in re-runs setup.
 */
package com.mellelia.jackpot.billing.hms;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.iap.util.IapClientHelper;
import com.huawei.hms.support.api.client.Status;
import com.safedk.android.utils.Logger;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public enum BillingService {
    INSTANCE;
    static final String TAG = "BillingServiceHms";
    /**
     * Product IDs per obtainProductInfo request; for example five IDs become three requests of 2,
     * 2 and 1.
     */
    static final int MAX_QUERY_PRODUCT_NUM = 2;
    /**
     * Both request codes come from the singleton's identity hash, so they are fixed within a
     * process, and the purchase code is the sign-in code plus one. handleActivityResult tells the
     * two flows apart only by these values.
     */
    static final int BILLING_SERVICE_REQUEST_SIGN_IN =  INSTANCE.hashCode();
    static final int BILLING_SERVICE_WAITE_PURCHASE_REQUEST_RESULT = INSTANCE
        .hashCode()+1;
    /**
     * One deadline for a whole queryInventory call, covering all batches together rather than each
     * request.
     */
    static final int BILLING_SERVICE_TIMEOUT_MILLIS = 30000;

    /**
     * Top-level keys of the JSON objects sent to the listener for inventory and for purchases.
     */
    static final String JSON_PRODUCTS = "Products";
    static final String JSON_PURCHASES = "Purchases";

    /**
     * Set by startSetup; every result in this class is delivered through it.
     */
    private BillingListener mListener;
    private Activity mUnityActivity;
    /**
     * Resolvable status waiting for a proxy activity. purchase or the sign-in branch of the error
     * handler sets it just before starting the proxy, launchPurchaseFlow reads it, and
     * handleActivityResult resets it to null.
     */
    private Status currentStatus;
    private boolean mDebugLog = false;

    /**
     * Product details from the latest inventory query, keyed by product ID. They are cleared at
     * the start of each queryInventory, and an ID returned twice keeps one entry.
     */
    private final HashMap<String, ProductInfo> mProductDetailsArrayMap =
        new HashMap();

    /**
     * Purchases parsed by the latest queryPurchases call; cleared before each new query.
     */
    private final List<InAppPurchaseData> mPurchasesList = new ArrayList<>();

    public void enableLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(BillingListener listener) {
        logDebug("Starting setup.");
        mListener = listener;
        // The null checks in queryInventory, queryPurchases, purchase and consume test this field,
        // so they fail at once until setup has stored an activity.
        mUnityActivity = UnityPlayer.currentActivity;
        // 稼働環境チェック
        Task<IsEnvReadyResult> task =
            Iap.getIapClient(mUnityActivity).isEnvReady();
        task.addOnSuccessListener(new OnSuccessListener<IsEnvReadyResult>() {
            @Override
            public void onSuccess(IsEnvReadyResult result) {
                // IAP使用可能
                logDebug("onEnvReadyResponseListener success.");
                mListener.setupSucceeded();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(final Exception e) {
                // IAP使用不可能
                logDebug("onEnvReadyResponseListener fail.");
                // The shared error handler may start the sign-in proxy instead of reporting; a
                // successful sign-in then calls startSetup again.
                onIapClientErrResponseListener(e);
            }
        });
    }

    /**
     * Called from a proxy activity's onCreate. It starts the stored status's resolution UI for a
     * result with the given request code, and that result comes back to the proxy's
     * onActivityResult.
     */
    void launchPurchaseFlow(Activity activity, int requestCode) {
        try {
            currentStatus.startResolutionForResult(activity, requestCode);
        } catch (IntentSender.SendIntentException e) {
            // The caller's proxy type, not the request code, picks which listener callback reports
            // the send failure; any other activity type gets no report.
            if (activity instanceof SignInProxyActivity) {
                mListener.setupFailed(BILLING_ERROR.BILLING_SERVICE_ERROR.getId(),
                    e.getLocalizedMessage());
            } else if (activity instanceof PurchaseProxyActivity) {
                mListener.purchaseFailed(BILLING_ERROR.BILLING_SERVICE_ERROR
                    .getId(), e.getLocalizedMessage());
            }
        }
    }

    public void queryInventory(final String[] skus) {
        logDebug("Querying inventory.");
        // 以前のクエリ結果を破棄
        mProductDetailsArrayMap.clear();
        if (mUnityActivity == null) {
            mListener.queryInventoryFailed(BILLING_ERROR.BILLING_SERVICE_ERROR
                .getId(), "BillingService Unavailable.");
            return;
        }
        queryInventoryWithTimeout(skus, BILLING_SERVICE_TIMEOUT_MILLIS);
    }

    /**
     * Sends one product-info request per batch without waiting and collects the products into a
     * concurrent list. It reports once the count of finished successful callbacks equals the batch
     * count. A daemon timer reports a timeout if that has not happened by the deadline.
     */
    public void queryInventoryWithTimeout(String[] skus, final int timeoutMillis) {
        // タイムアウト処理
        Timer queryInventoryTimer = new Timer(true);
        // This flag is shared by the timer and the callbacks. The timer sets it with
        // compareAndSet, so the timeout fires at most once, and callbacks that arrive later return
        // without reporting.
        AtomicBoolean isTimeoutStatus = new AtomicBoolean(false);
        queryInventoryTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (isTimeoutStatus.compareAndSet(false, true)) {
                    mListener.queryInventoryFailed
                        (BILLING_ERROR.BILLING_SERVICE_QUERY_TIMEOUT.getId(),
                            "QueryInventory timed out.");
                }
            }
        }, timeoutMillis);

        //数個ずつに分けてクエリする
        List<List<String>> skuListArray = splitArray(skus,
            MAX_QUERY_PRODUCT_NUM);
        // Task callbacks may run concurrently, so the collected products and the counter use
        // concurrent types.
        CopyOnWriteArrayList<ProductInfo> productInfoList =
            new CopyOnWriteArrayList<ProductInfo>();
        AtomicInteger queryProductInfoCount = new AtomicInteger(0);

        // The loop stops issuing requests once the timeout has fired. With no IDs, no request is
        // sent and only the timer reports.
        for (int i = 0; i < skuListArray.size() && !isTimeoutStatus.get(); i++) {
            List<String> queryProductList = skuListArray.get(i);
            ProductInfoReq productInfoReq = new ProductInfoReq();
            productInfoReq.setPriceType(IapClient.PriceType.IN_APP_CONSUMABLE);
            productInfoReq.setProductIds(queryProductList);
            // 商品リストの詳細情報の取得を行う。
            Task<ProductInfoResult> task = Iap.getIapClient(mUnityActivity)
                .obtainProductInfo(productInfoReq);
            task.addOnSuccessListener(new OnSuccessListener<ProductInfoResult>() {
                @Override
                public void onSuccess(ProductInfoResult result) {
                    if (isTimeoutStatus.get()) {
                        return;
                    }
                    // 取得できた商品を保存
                    if (result != null && result.getReturnCode() == OrderStatusCode.ORDER_STATE_SUCCESS) {
                        List<ProductInfo> list = result.getProductInfoList();
                        if (list != null) {
                            productInfoList.addAll(list);
                        }
                    } else {
                        logError(result.getErrMsg());
                    }
                    // クエリが終わったら結果を返す
                    queryProductInfoCount.incrementAndGet();
                    // The callback that sees the count equal to the batch count cancels the timer
                    // and delivers. For example, with three batches this happens after the third
                    // successful callback, in whatever order they complete.
                    if (queryProductInfoCount.get() == skuListArray.size()) {
                        queryInventoryTimer.cancel();
                        // The merged result takes its return code, message and status from this
                        // last batch's result, but its product list gathered from all batches.
                        onQueryInventoryResponseListener(getProductInfoResult(result,productInfoList));
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(final Exception e) {
                    // クエリ失敗
                    if (isTimeoutStatus.get()) {
                        return;
                    }
                    // A failed batch is never counted, so no merged result is delivered for this
                    // call and the timer's timeout report follows at the deadline.
                    onIapClientErrResponseListener(e);
                }
            });
        }
    }

    public void queryPurchases() {
        logDebug("queryPurchases.");
        if (mUnityActivity == null) {
            mListener.queryPurchasesFailed(BILLING_ERROR.BILLING_SERVICE_ERROR
                .getId(), "BillingServiceHms Unavailable.");
            return;
        }
        // The list is cleared only after the activity check, so an early failure leaves the
        // previous list as it was.
        mPurchasesList.clear();

        OwnedPurchasesReq ownedPurchasesReq = new OwnedPurchasesReq();
        ownedPurchasesReq.setPriceType(IapClient.PriceType.IN_APP_CONSUMABLE);
        Task<OwnedPurchasesResult> task = Iap.getIapClient(mUnityActivity)
            .obtainOwnedPurchases(ownedPurchasesReq);
        // OwnedPurchasesレスポンスを取得する。
        task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(final OwnedPurchasesResult result) {
                if (result == null) {
                    logError("queryPurchases Failed: result is null");
                    mListener.queryPurchasesFailed(BILLING_ERROR
                        .BILLING_SERVICE_ERROR.getId(), "Query error, result is null");
                    return;
                }
                // Empty entries are skipped, and an entry that fails to parse is logged and
                // dropped, so one bad entry does not fail the whole query.
                List<String> inAppPurchaseDataJson = result.getInAppPurchaseDataList();
                for (int i = 0; i < inAppPurchaseDataJson.size(); i++) {
                    String inAppdetailStr = inAppPurchaseDataJson.get(i);
                    try {
                        if (!TextUtils.isEmpty(inAppdetailStr)) {
                            InAppPurchaseData purchaseData = new InAppPurchaseData(inAppdetailStr);
                            mPurchasesList.add(purchaseData);
                        }
                    } catch (JSONException e) {
                        logError("Json Parse Error: " + e.getMessage());
                    }
                }
                // 購入品情報を取得成功
                String purchasesJson = queryPurchasesToJsonString(mPurchasesList);
                if( purchasesJson == null) {
                    mListener.queryPurchasesFailed(BILLING_ERROR
                        .BILLING_SERVICE_ERROR.getId(), "Json Parse Error.");
                    return;
                }

                mListener.queryPurchasesSucceeded(purchasesJson);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(final Exception e) {
                onIapClientErrResponseListener(e);
            }
        });
    }

    public void purchase(String productId) {
        if (mUnityActivity == null) {
            // 準備ができていない場合は失敗を返す
            mListener.purchaseFailed(BILLING_ERROR.BILLING_SERVICE_ERROR.getId(),
                "BillingServiceHms Unavailable.");
            return;
        }
        PurchaseIntentReq productListReq = new PurchaseIntentReq();
        productListReq.setProductId(productId);
        productListReq.setPriceType(IapClient.PriceType.IN_APP_CONSUMABLE);
        productListReq.setDeveloperPayload("");
        Task<PurchaseIntentResult> task =
            Iap.getIapClient(mUnityActivity).createPurchaseIntent(productListReq);

        task.addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
            @Override
            public void onSuccess(PurchaseIntentResult result) {
                if (result == null) {
                    logError("Purchase Failed: result is null");
                    mListener.purchaseFailed(BILLING_ERROR
                        .BILLING_SERVICE_ERROR.getId(), "Purchase error, result is null");
                } else {
                    Status status = result.getStatus();
                    // Only a status with a resolution starts the purchase UI.
                    if ((status != null) && (status.hasResolution())) {
                        //IAPレスポンスをPurchaseIntentResultで保存します。
                        currentStatus = result.getStatus();
                        // The status was stored above before this start, because the proxy's
                        // onCreate reads it through launchPurchaseFlow.
                        Intent intent = new Intent(mUnityActivity, PurchaseProxyActivity.class);
                        mUnityActivity.startActivity(intent);
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(final Exception e) {
                onIapClientErrResponseListener(e);
            }
        });
    }

    public void consume(String purchaseToken) {
        if (mUnityActivity == null) {
            // 準備ができていない場合は失敗を返す
            mListener.consumeFailed(BILLING_ERROR.BILLING_SERVICE_ERROR.getId(),
                "BillingServiceHms Unavailable.");
            return;
        }
        ConsumeOwnedPurchaseReq consumeOwnedPurchaseReq =
            new ConsumeOwnedPurchaseReq();
        consumeOwnedPurchaseReq.setPurchaseToken(purchaseToken);
        Task<ConsumeOwnedPurchaseResult> task = Iap
            .getIapClient(mUnityActivity)
            .consumeOwnedPurchase(consumeOwnedPurchaseReq);
        task.addOnSuccessListener(new OnSuccessListener<ConsumeOwnedPurchaseResult>() {
            @Override
            public void onSuccess(final ConsumeOwnedPurchaseResult consumeOwnedPurchaseResult) {
                logDebug("consumeOwnedPurchase success.");
                InAppPurchaseData inAppPurchaseData = null;
                try {
                    // If parsing fails, the data stays null, which the converter below turns into
                    // a consumeFailed report.
                    inAppPurchaseData = new InAppPurchaseData(consumeOwnedPurchaseResult.getConsumePurchaseData());
                } catch (JSONException e) {
                    logError("Json Parse Error: " + e.getMessage());
                }
                JSONObject consumeResult = getConsumeResultToJsonString(inAppPurchaseData);
                if( consumeResult == null) {
                    mListener.consumeFailed(BILLING_ERROR.BILLING_SERVICE_ERROR
                        .getId(), "Json Parse Error.");
                    return;
                }
                // The success payload carries only the product ID and purchase token.
                mListener.consumeSucceeded(consumeResult.toString());
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(final Exception e) {
                onIapClientErrResponseListener(e);
            }
        });
    }

    /**
     * Runs on the thread that the proxy activity starts. The finally block clears the stored
     * status after every result, including unmatched request codes and thrown exceptions, so a
     * later proxy cannot relaunch it.
     */
    public void handleActivityResult(final int requestCode, final int resultCode,
                              final Intent data) {
        try {
            if (requestCode == BILLING_SERVICE_REQUEST_SIGN_IN) {
                // サインインのアクティビティリザルト
                int returnCode = IapClientHelper.parseRespCodeFromIntent(data);
                logDebug("SignIn Flow returnCode:" + returnCode);
                if (returnCode
                    == com.huawei.hms.iap.entity.OrderStatusCode.ORDER_STATE_SUCCESS) {
                    // 初期処理を再試行
                    startSetup(mListener);
                } else {
                    int statusCode = -1;
                    if (currentStatus != null) {
                        statusCode = currentStatus.getStatusCode();
                    }
                    mListener.setupFailed(statusCode, "SignIn Error");
                }
            } else if (requestCode == BILLING_SERVICE_WAITE_PURCHASE_REQUEST_RESULT) {
                // 購入のアクティビティリザルト
                onPurchaseRequestResponseListener(data);
            }
        } finally {
            // 状態を初期化
            currentStatus = null;
        }
    }

    //---------------------
    // レスポンス処理
    //---------------------

    private void onQueryInventoryResponseListener(ProductInfoResult result) {
        logDebug("queryInventory finished.");
        // The return code here is the last finished batch's, so a failure in that batch fails the
        // whole query even if earlier batches returned products.
        if (result.getReturnCode() != OrderStatusCode.ORDER_STATE_SUCCESS) {
            mListener.queryInventoryFailed(result.getReturnCode(), result.getErrMsg());
            return;
        }

        List<ProductInfo> products = result.getProductInfoList();
        for (int i=0; i<products.size(); i++) {
            ProductInfo product = products.get(i);
            logDebug("onQueryInventoryResponseListener mProductDetailsArrayMap put : " + product);
            //MapにProductIdとProductDetailを保存する
            mProductDetailsArrayMap.put(product.getProductId(), product);
        }
        // 商品情報JSON取得
        String productDetailsJson =
            productDetailsToJsonString(mProductDetailsArrayMap.values());

        if (productDetailsJson == null) {
            mListener.queryInventoryFailed(BILLING_ERROR.BILLING_SERVICE_ERROR
                .getId(), "Json Parse Error.");
        } else {
            mListener.queryInventorySucceeded(productDetailsJson);
        }
    }

    /**
     * Shared failure handler for every IAP task, and only IapApiException is handled.
     * Area-not-supported and other status codes go to setupFailed whichever call failed.
     * Not-logged-in with a resolution starts the sign-in proxy, while other exception types and
     * not-logged-in without a resolution produce no callback.
     */
    private void onIapClientErrResponseListener(Exception e) {
        if (e instanceof IapApiException) {
            IapApiException iapException = (IapApiException) e;
            Status status = iapException.getStatus();
            if (status.getStatusCode() == OrderStatusCode.ORDER_ACCOUNT_AREA_NOT_SUPPORTED) {
                mListener.setupFailed(status.getStatusCode(), "Not Supported");
            } else if (status.getStatusCode() == OrderStatusCode.ORDER_HWID_NOT_LOGIN) {
                if (status.hasResolution()) {
                    mUnityActivity.runOnUiThread(() -> {
                        // サインインを試みる
                        Intent intent = new Intent(mUnityActivity, SignInProxyActivity.class);
                        // The status is stored inside the UI-thread task, just before the proxy
                        // starts, so the proxy's onCreate finds it.
                        currentStatus = status;
                        startActivityWithLog(mUnityActivity, intent);
                    });
                }
            } else {
                mListener.setupFailed(status.getStatusCode(), "Other Error");
            }
        }
    }

    private void onPurchaseRequestResponseListener(Intent data) {
        // Reads the purchase outcome from the returned Intent and maps its return code to a single
        // listener callback; codes not listed below produce none.
        PurchaseResultInfo purchaseResultInfo = Iap.getIapClient(mUnityActivity)
            .parsePurchaseResultInfoFromIntent(data);
        switch (purchaseResultInfo.getReturnCode()) {
            case OrderStatusCode.ORDER_STATE_SUCCESS:  //購入成功
                // If parsing fails, the data stays null, which turns a successful purchase into a
                // "Json Parse Error." purchase failure.
                InAppPurchaseData inAppPurchaseData = null;
                try {
                    inAppPurchaseData = new InAppPurchaseData(purchaseResultInfo.getInAppPurchaseData());
                } catch (JSONException e) {
                    logError("Json Parse Error: " + e.getMessage());
                }
                JSONObject purchaseData = getPurchaseWithItemTypeJson(inAppPurchaseData);
                if(purchaseData == null) {
                    mListener.purchaseFailed(BILLING_ERROR.BILLING_SERVICE_ERROR
                        .getId(), "Json Parse Error.");
                    return;
                }
                mListener.purchaseSucceeded(purchaseData.toString());
                break;
            // These cases fall through to one shared purchaseFailed report carrying the received
            // return code.
            case OrderStatusCode.ORDER_PRODUCT_OWNED:  //商品を既に保有しています
                // 購入失敗とみなす
            case OrderStatusCode.ORDER_STATE_FAILED:  //購入が失敗しました
                // 購入失敗とみなす
            case 1:
                // 購入失敗とみなす
                mListener.purchaseFailed(purchaseResultInfo.getReturnCode(), purchaseResultInfo.getErrMsg());
                break;
            // A cancel is also reported as a failure, but with the cancel code, so the receiver
            // can tell it apart.
            case OrderStatusCode.ORDER_STATE_CANCEL:  // ユーザがキャンセルを実行しました
                // キャンセルも購入失敗として通知する
                mListener.purchaseFailed(OrderStatusCode.ORDER_STATE_CANCEL, purchaseResultInfo.getErrMsg());
                break;
            default:
                break;
        }
    }

    //---------------------
    // ユーティリティ
    //---------------------

    @NonNull
    private ProductInfoResult getProductInfoResult(
        final ProductInfoResult result,
        final List<ProductInfo> productInfoList) {

        // A new result object is built, but its product list is the shared concurrent list itself.
        ProductInfoResult productInfoResult = new ProductInfoResult();
        productInfoResult.setReturnCode(result.getReturnCode());
        productInfoResult.setErrMsg(result.getErrMsg());
        productInfoResult.setStatus(result.getStatus());
        productInfoResult.setProductInfoList(productInfoList);

        return productInfoResult;
    }

    /**
     * ProductInfoのリストを自前用のJson文字列に変える
     * @param info 商品情報のリスト
     * @return 商品情報を自前のJson文字列にしたString。失敗時はnull
     */
    private String productDetailsToJsonString(Collection<ProductInfo> info) {
        try {
            JSONArray productArray = new JSONArray();
            for( ProductInfo productDetail : info){
                //クエリした商品情報をJsonテキストに変換
                List<JSONObject> jsonObjectArray = new ArrayList<>();
                // Each product yields one object. A product whose conversion returns null is
                // skipped, and the output has the form {"Products":[...]}.
                jsonObjectArray.add(getOneTimeProductDetailsJson(productDetail));

                if (jsonObjectArray.get(0) == null) {
                    continue;
                }
                //商品情報を纏める
                for (JSONObject json : jsonObjectArray) {
                    productArray.put(json);
                }
            }
            //productsをkeyに商品情報を引っ張り出す
            JSONObject products = new JSONObject();
            products.put(JSON_PRODUCTS, productArray);
            return products.toString();
        }
        catch (JSONException e) {
            logError("Json Parse Error: " + e.getMessage());
            return null;
        }
    }

    /**
     * 購入品一覧を自前用Jsonのテキストに変える
     * @return 　自前のjsonテキスト
     */
    private String queryPurchasesToJsonString(List<InAppPurchaseData> info) {
        // A single failed entry makes the whole list return null, which queryPurchases reports as
        // a parse error.
        if(info == null) {
            return null;
        }
        try {
            JSONObject jo = new JSONObject();
            JSONArray ja = new JSONArray();
            for (InAppPurchaseData purchase : info) {
                try {
                    JSONObject productJson = new JSONObject();
                    productJson.put("productId", purchase.getProductId());
                    productJson.put("purchaseToken", purchase.getPurchaseToken());
                    productJson.put("type", purchase.getKind());
                    productJson.put("orderId", purchase.getOrderID());
                    ja.put(productJson);
                } catch (JSONException e) {
                    logError("Json Parse Error: " + e.getMessage());
                    return null;
                }
            }
            jo.put(JSON_PURCHASES, ja);
            return jo.toString();
        }
        catch (JSONException e) {
            logError("Json Parse Error: " + e.getMessage());
            return null;
        }
    }

    // typeを含める
    private JSONObject getPurchaseWithItemTypeJson(InAppPurchaseData data) {
        if(data == null) {
            return null;
        }
        // Same four fields as each entry of the queryPurchases JSON, so the receiver can parse
        // purchase results and owned purchases alike.
        JSONObject productJson = new JSONObject();
        try {
            productJson.put("productId", data.getProductId());
            productJson.put("purchaseToken", data.getPurchaseToken());
            productJson.put("type", data.getKind());
            productJson.put("orderId", data.getOrderID());
        } catch (JSONException e) {
            logError("Json Parse Error: " + e.getMessage());
            return null;
        }
        return productJson;
    }

    private JSONObject getOneTimeProductDetailsJson(ProductInfo info) {
        if(info == null) {
            return null;
        }
        JSONObject productJson = new JSONObject();
        try {
            productJson.put("productId", info.getProductId());
            // The type field holds the price type value, and priceAmountMicros holds the micros
            // price from the product info.
            productJson.put("type", info.getPriceType());
            productJson.put("price", info.getPrice());
            productJson.put("priceAmountMicros", info.getMicrosPrice());
            productJson.put("priceCurrencyCode", info.getCurrency());
            productJson.put("title", info.getProductName());
            productJson.put("description", info.getProductDesc());
        } catch (JSONException e) {
            logError("Json Parse Error: " + e.getMessage());
            return null;
        }

        return productJson;
    }
    private JSONObject getConsumeResultToJsonString(InAppPurchaseData data) {
        // Null data yields null, which consume reports as "Json Parse Error.".
        if(data == null) {
            return null;
        }
        JSONObject consumeResultJson = new JSONObject();
        try {
            consumeResultJson.put("productId", data.getProductId());
            consumeResultJson.put("purchaseToken", data.getPurchaseToken());
        } catch (JSONException e) {
            logError("Json Parse Error: " + e.getMessage());
            return null;
        }
        return consumeResultJson;
    }

    /**
     * 配列の分割
     * @param array 対象リスト
     * @param size 分割サイズ
     * @return 分割後の配列のリスト
     */
    public static List<List<String>> splitArray(String[] array, int size) {
        // Splits the array into consecutive chunks of size elements, with the last one possibly
        // shorter. For example, five IDs with size 2 give [a,b], [c,d], [e], and an empty array
        // gives an empty list. Each chunk is a new ArrayList, detached from the array view.
        int max=array.length;
        List<List<String>> subArray = new ArrayList<>();
        for (int i=0;i<max;i+=size) {
            subArray.add(new ArrayList<>(Arrays.asList(array).subList(i, Math.min(max, i+size))));
        }
        return subArray;
    }

    //---------------------
    // ロガー
    //---------------------

    private void logDebug(String msg) {
        // Debug output depends on enableLogging; logError always writes.
        if (mDebugLog) {
            Log.d(TAG, msg);
        }
    }

    private void logError(String msg) {
        Log.e(TAG, "**** Error: " + msg);
    }

    // 呼び出しをログに記録してからActivityを起動する
    public static void startActivityWithLog(Activity activity, Intent intent) {
        // The log line is written before the null check, so it appears even when no activity is
        // started.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    //---------------------
    // エラーコード
    //---------------------

    enum BILLING_ERROR {
        // BillingService内のエラー
        BILLING_SERVICE_ERROR(100),
        // 購入処理の開始に失敗
        BILLING_SEND_INTENT_ERROR(200),
        // クエリのタイムアウト
        BILLING_SERVICE_QUERY_TIMEOUT(300),        ;

        BILLING_ERROR(final int id) {
            this.id = id;
        }

        /**
         * Sent to the listener as the error code, through the same int parameter that also carries
         * IAP status codes.
         */
        private final int id;

        public int getId() {
            return id;
        }
    }
}
