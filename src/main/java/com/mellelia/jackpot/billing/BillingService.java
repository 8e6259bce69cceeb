/*
 * Bridges Unity and the Play Billing Library through a single enum instance. startSetup creates
 * the BillingClient and connects, and the public calls for inventory, purchase, acknowledge,
 * consume and purchase queries report results to the BillingListener. After setup, every billing
 * call goes through executeServiceRequest. It runs a ServiceRequest at once when connected;
 * otherwise it connects first and then runs the request on a new thread or on the main looper.
 * Multi-step queries share state: response handlers poll queued product batches or product types
 * one at a time, and results build up in mProductDetailsArrayMap and mPurchasesList until the
 * queue is empty. mIsInPurchase allows only one purchase flow at a time.
 */
package com.mellelia.jackpot.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.unity3d.player.UnityPlayer;

import d.a_2;
import d.b;
import d.d_2;
import d.e;
import d.f;
import d.h_2;
import d.k_2;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * INSTANCE is handed to setListener in startSetup, and onPurchasesUpdated overrides the k_2
 * callback, so results of launched billing flows arrive there.
 */
public enum BillingService implements k_2 {
    INSTANCE;

    /** Tag */
    static final String TAG = "BillingService";
    /** json string keys */
    static final String JSON_PURCHASES = "Purchases";
    /**
     * Used as the key of the product array in both inventory results and purchase query results.
     */
    static final String JSON_PRODUCTS = "Products";
    /** error codes */
    static final int BILLING_SERVICE_ERROR = 100;
    /**
     * BILLING_SERVICE_ERROR (100) marks failures found by this class's own checks. Other failures
     * pass on the BillingResult response code, and this code comes only from
     * ensureFinishPausedPurchase.
     */
    static final int PURCHASE_CANCELED_BY_APP_PAUSING = 102;
    /** Debug Log */
    private boolean mDebugLog = false;
    /** Callback Listeners */
    BillingListener mListener;
    /** BillingClient Connection status */
    private boolean mIsServiceConnected;
    /** Unity's Activity */
    private Activity mUnityActivity;
    /** Billing Client */
    BillingClient mBillingClient;
    /** Query ProductDetails */
    private HashMap<String, ProductDetails> mProductDetailsArrayMap = new HashMap<>();
    /** Flag whether purchase is progressing or not. */
    private boolean mIsInPurchase = false;
    /** PurchasesList */
    private List<Purchase> mPurchasesList = new ArrayList<>();
    /** productId, productType queue */
    private Queue<ProductQuery> mQueryProductIds = new ArrayDeque<>();
    /**
     * Product types still to query for queryPurchases. requestQueryPurchases and
     * queryPurchasesFinished poll it one type at a time, and each step adds its PURCHASED items to
     * mPurchasesList.
     */
    private Queue<String> mQueryPurchaseProductTypes = new ArrayDeque<>();

    /**
     * Start BillingService
     * @param listener Billing Listener
     */
    public void startSetup(BillingListener listener) {
        // Must run first. The other public calls check mBillingClient for null and fail with
        // "BillingService Unavailable." until a client exists.
        logDebug("Starting setup.");

        mListener = listener;
        // The client is bound to the activity Unity reports as current at setup, and
        // purchaseRequest launches billing flows on this same activity.
        mUnityActivity = UnityPlayer.currentActivity;
        mBillingClient = BillingClient.newBuilder(mUnityActivity)
                .setListener(this)
                .b()
                .build();

        // Connects at once. Success only reports setupSucceeded, and false means the listener
        // callback runs on a new thread rather than the main looper.
        startServiceConnection(new ServiceRequest(){
            @Override public void onError(int error, String message) {
                mListener.setupFailed(error, message);
            }
            @Override public void execute() { mListener.setupSucceeded(); }
        }, false);
    }

    /**
     * Product Price And Info Query
     * @param inappProductIds  inapp list of product Ids to query details.
     * @param subsProductIds subs list of product Ids to query details.
     */
    public void queryInventory(String[] inappProductIds, String[] subsProductIds) {
        logDebug("Querying inventory.");
        // Clears both the pending batches and the cached details, so each inventory starts fresh.
        // purchase and purchase queries read this map, so details are missing until the new query
        // refills it.
        mQueryProductIds.clear();
        mProductDetailsArrayMap.clear();
        if (mBillingClient == null) {
            mListener.queryInventoryFailed(BILLING_SERVICE_ERROR, "BillingService Unavailable.");
            return;
        }
        // In-app ids are queued before subscription ids, so they are queried first. A null or
        // empty array adds no batch.
        if (inappProductIds != null && inappProductIds.length > 0){
            mQueryProductIds.add(new ProductQuery(inappProductIds, BillingClient.ProductType.INAPP));
        }
        if (subsProductIds != null && subsProductIds.length > 0){
            mQueryProductIds.add(new ProductQuery(subsProductIds, BillingClient.ProductType.SUBS));
        }
        // When both arrays are null or empty, the call fails here without any billing request.
        if (mQueryProductIds.size() == 0) {
            mListener.queryInventoryFailed(BILLING_SERVICE_ERROR, "ProductIds is not Exist.");
            return;
        }

        // Only the first batch is sent now, and onProductDetailsResponseListener polls the rest.
        // Example: with both arrays given, the INAPP query runs now, the SUBS query runs after its
        // response, and then one combined result is reported.
        ProductQuery deque = mQueryProductIds.poll();
        if (deque != null) { queryInventory(deque.productIds, deque.productType); }
        else {
            mListener.queryInventoryFailed(BILLING_SERVICE_ERROR, "query ProductId is not Exist.");
        }
    }

    /**
     * Request Purchase Flow.
     * @param productId Product ID to purchase.
     * @param accountId User Info
     * @param profileId User Info
     * @param subBasePlanId Subscription difference derived factor"base-plan-id".
     * @param subOfferId Subscription difference derived factor"offer-id".
     */
    public void purchase(String productId, String accountId, String profileId, String subBasePlanId, String subOfferId) {
        // No old product is passed, so the proration mode here has no effect: purchase uses it
        // only when oldProductId is non-null.
        purchase(productId, accountId, profileId, null, BillingFlowParams.ProrationMode.IMMEDIATE_WITH_TIME_PRORATION, subBasePlanId, subOfferId);
    }

    /**
     * Request Purchase Flow.
     * @param productId Product ID to purchase.
     * @param accountId User Info
     * @param profileId User Info
     * @param oldProductId productId being replaced.
     * @param subBasePlanId Subscription difference derived factor"base-plan-id".
     * @param subOfferId Subscription difference derived factor"offer-id".
     */
    public void purchaseWithTimeProration(String productId, String accountId, String profileId, String oldProductId, String subBasePlanId, String subOfferId) {
        // The replacement variants differ only in the ProrationMode they pass; with oldProductId
        // null, each acts like plain purchase.
        purchase(productId, accountId, profileId, oldProductId, BillingFlowParams.ProrationMode.IMMEDIATE_WITH_TIME_PRORATION, subBasePlanId, subOfferId);
    }

    /**
     * Request Purchase Flow.
     * @param productId Product ID to purchase.
     * @param accountId User Info
     * @param profileId User Info
     * @param oldProductId productId being replaced.
     * @param subBasePlanId Subscription difference derived factor"base-plan-id".
     * @param subOfferId Subscription difference derived factor"offer-id".
     */
    public void purchaseWithoutProration(String productId, String accountId, String profileId, String oldProductId, String subBasePlanId, String subOfferId) {
        purchase(productId, accountId, profileId, oldProductId, BillingFlowParams.ProrationMode.IMMEDIATE_WITHOUT_PRORATION, subBasePlanId, subOfferId);
    }

    /**
     * Request Purchase Flow.
     * @param productId Product ID to purchase.
     * @param accountId User Info
     * @param profileId User Info
     * @param oldProductId productId being replaced.
     * @param subBasePlanId Subscription difference derived factor"base-plan-id".
     * @param subOfferId Subscription difference derived factor"offer-id".
     */
    public void purchaseWithChargeProratedPrice(String productId, String accountId, String profileId, String oldProductId, String subBasePlanId, String subOfferId) {
        purchase(productId, accountId, profileId, oldProductId, BillingFlowParams.ProrationMode.IMMEDIATE_AND_CHARGE_PRORATED_PRICE, subBasePlanId, subOfferId);
    }

    /**
     * Request Purchase Flow.
     * @param productId Product ID to purchase.
     * @param accountId User Info
     * @param profileId User Info
     * @param oldProductId productId being replaced.
     * @param subBasePlanId Subscription difference derived factor"base-plan-id".
     * @param subOfferId Subscription difference derived factor"offer-id".
     */
    public void purchaseWithFullPrice(String productId, String accountId, String profileId, String oldProductId, String subBasePlanId, String subOfferId) {
        purchase(productId, accountId, profileId, oldProductId, BillingFlowParams.ProrationMode.IMMEDIATE_AND_CHARGE_FULL_PRICE, subBasePlanId, subOfferId);
    }

    /**
     * Request Purchase Flow.
     * @param productId Product ID to purchase.
     * @param accountId User Info
     * @param profileId User Info
     * @param oldProductId productId being replaced.
     * @param subBasePlanId Subscription difference derived factor"base-plan-id".
     * @param subOfferId Subscription difference derived factor"offer-id".
     */
    public void purchaseWithDeferred(String productId, String accountId, String profileId, String oldProductId, String subBasePlanId, String subOfferId) {
        // deferred replacement mode
        purchase(productId, accountId, profileId, oldProductId, 6, subBasePlanId, subOfferId);
    }

    /**
     * Acknowledge Purchase Product
     * @param productId productId to acknowledge.
     * @param purchaseToken purchase token to acknowledge.
     */
    public void acknowledge(String productId, String purchaseToken) { acknowledge(productId, purchaseToken, null); }

    /**
     * Acknowledge Purchase Product
     * @param productId productId to acknowledge.
     * @param purchaseToken purchase token to acknowledge.
     * @param developerPayload developerPayload
     */
    public void acknowledge(String productId, String purchaseToken, String developerPayload) {
        logDebug("Acknowledge token:" + purchaseToken + " productId:" + productId);
        // Checked before queuing, so a disposed or never-started service fails at once through
        // acknowledgeFailed.
        if (mBillingClient == null) {
            mListener.acknowledgeFailed(BILLING_SERVICE_ERROR, "BillingService Unavailable.");
            return;
        }
        // Takes two round trips. AcknowledgeRequest first queries SUBS purchases; then
        // onPurchasesResponseFromAcknowledge either reports an already acknowledged purchase as
        // success or sends acknowledgePurchase.
        executeServiceRequest(new AcknowledgeRequest(this, productId, purchaseToken));
    }

    /**
     * Consume Product
     * @param productId productId to consume.
     * @param purchaseToken purchase token to consume.
     */
    public void consume(String productId, String purchaseToken) { consume(productId, purchaseToken, null); }

    /**
     * Consume Product
     * @param productId productId to consume.
     * @param purchaseToken purchase token to consume.
     * @param developerPayload developerPayload
     */
    public void consume(String productId, String purchaseToken, String developerPayload) {
        logDebug("Consuming token:" + purchaseToken + " productId:" + productId);
        if (mBillingClient == null) {
            mListener.consumeFailed(BILLING_SERVICE_ERROR, "BillingService Unavailable.");
            return;
        }

        // The listener's own purchaseToken parameter shadows the method's, so the success JSON
        // carries the token the billing client reports back. productId comes from the method
        // argument.
        f consumeListener = new f() {
            @Override public void a(BillingResult result, String purchaseToken) {
                logDebug("Consume finished.");
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Success JSON has the form {"productId":..., "purchase_token":...}. A null
                    // string, meaning a JSONException, is reported as consumeFailed.
                    String resultString = consumeResultToJsonString(productId, purchaseToken);
                    if (resultString == null) {
                        mListener.consumeFailed(BILLING_SERVICE_ERROR, "Json Parse Error.");
                    } else {
                        mListener.consumeSucceeded(resultString);
                    }
                } else {
                    // Failures pass on the BillingResult code. With an empty debug message the
                    // text becomes "Failed to consume message: none."
                    mListener.consumeFailed(result.getResponseCode(),
                            createFailedMessageFromBillingResult("consume", result.getDebugMessage()));
                }
            }
        };

        // Built now from the method's token and captured by the request below, so a reconnect
        // reuses the same params.
        e consumeParams = e.b()
                .b(purchaseToken).a();

        // consumeAsync runs directly when connected, or on a new thread after the connection is
        // set up.
        executeServiceRequest(new ServiceRequest(){
            @Override public void onError(int error, String message) { mListener.consumeFailed(error, message); }
            @Override public void execute() { mBillingClient.consumeAsync(consumeParams, consumeListener); }
        });
    }

    /**
     * Purchase product query
     */
    public void queryPurchases(String productType) {
        logDebug("queryPurchases.");
        // Clears earlier results and queues only the given type. QueryPurchasesRequest queries any
        // type other than SUBS as INAPP.
        mQueryPurchaseProductTypes.clear();
        mPurchasesList.clear();
        if (mBillingClient == null) {
            mListener.queryPurchasesFailed(BILLING_SERVICE_ERROR, "BillingService Unavailable.");
            return;
        }
        mQueryPurchaseProductTypes.add(productType);
        // requestQueryPurchases polls the queue inside the request, so the type is taken only once
        // the client is connected.
        requestQueryPurchases();
    }

    /**
     * Purchase product query
     */
    public void queryPurchases() {
        logDebug("queryPurchases.");
        mQueryPurchaseProductTypes.clear();
        mPurchasesList.clear();
        if (mBillingClient == null) {
            mListener.queryPurchasesFailed(BILLING_SERVICE_ERROR, "BillingService Unavailable.");
            return;
        }
        // INAPP is queried before SUBS. Purchases of both types collect in mPurchasesList and are
        // reported together in one success.
        mQueryPurchaseProductTypes.add(BillingClient.ProductType.INAPP);
        mQueryPurchaseProductTypes.add(BillingClient.ProductType.SUBS);
        requestQueryPurchases();
    }

    /**
     * end of service process
     */
    public void dispose() {
        logDebug("Disposing the BillingClient.");
        // The connection is ended only when the client is ready. Setting the client to null makes
        // later public calls fail with "BillingService Unavailable.", and
        // ensureFinishPausedPurchase returns false.
        if (mBillingClient != null) {
            if (mBillingClient.isReady()) {mBillingClient.endConnection();}
            mBillingClient = null;
        }
    }

    /**
     * set debug log
     * @param enableLogging Output if true.
     */
    public void enableLogging(boolean enableLogging) { mDebugLog  = enableLogging; }

    /**
     * Writes nothing until enableLogging(true) is called.
     */
    private void logDebug(String message) {
        if (mDebugLog) {  Log.d(TAG, message); }
    }

    /**
     * Always writes, whatever the debug setting.
     */
    private void logError(String error) {
        Log.e(TAG, "**** Error: " + error);
    }

    /** Product ids of one product type to query */
    class ProductQuery {
        /**
         * These ids are sent together in one queryProductDetailsAsync call, each with productType.
         */
        private String[] productIds;
        private String productType;

        ProductQuery(String[] productIds, String productType) {
            this.productIds = productIds;
            this.productType = productType;
        }
    }

    /** Request run once the billing service is connected */
    interface ServiceRequest {
        /**
         * Called with the connection's response code when setup fails, so each request routes the
         * error to its own listener method.
         */
        void onError(int error, String message);
        /**
         * Makes the billing call. When a connection had to be made first, this runs on a new
         * thread or is posted to the main looper.
         */
        void execute();
    }
    //----------------------------------------------- UnityJson Methods -----------------------------------------------

    /**
     * Products Query result to json string
     * @param productDetailsList ProductDetails
     * @return json string
     */
    private String productDetailsToJsonString(Collection<ProductDetails> productDetailsList) {
        try {
            JSONArray products = new JSONArray();
            // A product with a one-time offer adds one item. Otherwise it adds one item per
            // distinct value written as basePlanId. All items go into one flat Products array.
            for (ProductDetails productDetails : productDetailsList) {
                List<JSONObject> item = new ArrayList<>();
                if (productDetails.getOneTimePurchaseOfferDetails() != null) {
                    item.add(getOneTimeProductDetailsJson(productDetails));
                }else {
                    List<JSONObject> subItem = getSubsProductDetailsJson(productDetails);
                    if (subItem != null) {
                        for (JSONObject subItem2 : subItem) {
                            item.add(subItem2);
                        }
                    }
                }
                // A null first item means getOneTimeProductDetailsJson hit a JSONException. The
                // whole result is then null, which callers report as "Json Parse Error."
                if (item.get(0) == null){
                    return null;
                }
                for (JSONObject jsonObject : item) {
                    products.put(jsonObject);
                }
            }

            // Result shape: {"Products":[...]}.
            JSONObject resultJSON = new JSONObject();
            resultJSON.put(JSON_PRODUCTS, products);
            return resultJSON.toString();
        }
        catch (JSONException e) {
            logError("Json Parse Error: " + e.getMessage());
            return null;
        }
    }

    /**
     * Create OneTimeProductDetails Json String
     * @param productDetails ProductDetails
     * @return json string
     */
    private JSONObject getOneTimeProductDetailsJson(ProductDetails productDetails) {
        // Fields come from the product and its one-time offer. priceAmountMicros is the price in
        // millionths of the currency unit, for example 990000 for 0.99. A JSONException returns
        // null, which callers check instead of catching.
        JSONObject json = new JSONObject();
        try {
            {
                json.put("productId", productDetails.c());
                json.put("type", productDetails.d());
                json.put("price", productDetails.getOneTimePurchaseOfferDetails().a());
                json.put("priceAmountMicros", productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros());
                json.put("priceCurrencyCode", productDetails.getOneTimePurchaseOfferDetails().c());
                json.put("title", productDetails.f());
                json.put("description", productDetails.a());
            }
        }catch (JSONException e) {
            logError("Json Parse Error: " + e.getMessage());
            return null;
        }
        return json;
    }

    /**
     * Create SubsProductDetails Json String
     * @param productDetails ProductDetails
     * @return json string
     */
    private List<JSONObject> getSubsProductDetailsJson(ProductDetails productDetails) {
        List<JSONObject> items = new ArrayList<>();
        try {
            // Holds the values already written as basePlanId. Only the first offer seen with a
            // given value becomes an item, so later offers on the same base plan are skipped.
            List<String> subBasePlanIdList = new ArrayList<>();
            for (ProductDetails.SubscriptionOfferDetails subOfferDetail : productDetails.getSubscriptionOfferDetails()) {
                if (subBasePlanIdList.contains(subOfferDetail.a())) {continue;}
                JSONObject item = new JSONObject();
                String lowPriceCurrency = "";
                // Starting at Long.MAX_VALUE lets the first phase always win, and the cheapest
                // phase's text, micros and currency are kept. Example: phases of 0 and 4990000
                // micros report 0. With no phases, price stays "" and micros stays Long.MAX_VALUE.
                long lowPriceMicros = Long.MAX_VALUE;
                String lowPriceText = "";
                for (ProductDetails.PricingPhase phase : subOfferDetail.getPricingPhases().getPricingPhaseList()) {
                    // The strict comparison keeps the earliest of several phases with equal price.
                    if (phase.getPriceAmountMicros() < lowPriceMicros) {
                        lowPriceText = phase.a();
                        lowPriceMicros = phase.getPriceAmountMicros();
                        lowPriceCurrency = phase.c();
                    }
                }
                subBasePlanIdList.add(subOfferDetail.a());
                item.put("productId", productDetails.c());
                item.put("type", productDetails.d());
                item.put("price", lowPriceText);
                item.put("priceAmountMicros", lowPriceMicros);
                item.put("priceCurrencyCode", lowPriceCurrency);
                item.put("title", productDetails.f());
                item.put("description", productDetails.a());
                item.put("basePlanId", subOfferDetail.a());
                // purchase later picks an offer by comparing this same value with subOfferId
                // through Objects.equals.
                item.put("offerId", subOfferDetail.b());
                items.add(item);
            }
            return items;
        }catch (JSONException e) {
            logError("Json Parse Error: " + e.getMessage());
            return null;
        }
    }

    /**
     * Purchase result to JsonString
     * @param purchase purchase result
     * @param itemType item type
     * @return json string
     */
    private JSONObject getPurchaseWithItemTypeJson(Purchase purchase, String itemType) {
        // Builds one purchase entry. productId is the first entry of f(), or "" when there is
        // none. itemType may be null when onPurchasesUpdated has no cached details.
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", purchase.c());
            json.put("packageName", purchase.e());
            json.put("productId", getPurchaseProductId(purchase));
            json.put("purchaseTime", purchase.getPurchaseTime());
            json.put("purchaseToken", purchase.i());
            json.put("developerPayload", purchase.b());
            json.put("autoRenewing", purchase.l());
            json.put("acknowledged", purchase.k());
            json.put("originalJson", purchase.d());
            json.put("signature", purchase.j());
            json.put("itemType", itemType);
            // True only for PENDING. Purchase queries keep only PURCHASED items, so it is always
            // false in their results.
            json.put("isPending", purchase.g() == Purchase.PurchaseState.PENDING);
            AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
            String accountId = "";
            String profileId = "";
            // Without account identifiers, both ids are written as empty strings rather than left
            // out.
            if (accountIdentifiers != null) {
                accountId = accountIdentifiers.a();
                profileId = accountIdentifiers.b();
            }
            json.put("accountId", accountId);
            json.put("profileId", profileId);

            return json;
        } catch (JSONException e) {
            logError("Json Parse Error: " + e.getMessage());
            return null;
        }
    }

    /**
     * Returns "" for a null purchase or an empty list, and the first entry otherwise. Every lookup
     * here therefore considers only a purchase's first product.
     */
    private String getPurchaseProductId(Purchase purchase) {
        if (purchase == null) return "";
        List<String> l = purchase.f();
        if (l.size() == 0) return "";
        return  l.get(0);
    }

    /**
     * Consume result to JsonString
     * @param productId productId
     * @return json string
     */
    private String consumeResultToJsonString(String productId, String purchaseToken) {
        // The key is "purchase_token", unlike "purchaseToken" in purchase JSON.
        try {
            JSONObject json = new JSONObject();
            json.put("productId", productId);
            json.put("purchase_token", purchaseToken);
            return json.toString();
        } catch (JSONException e) {
            logError("Json Parse Error: " + e.getMessage());
            return null;
        }
    }

    /**
     * Acknowledge success carries only the product id.
     */
    private String acknowledgeResultToJsonString(String productId) {
        try {
            JSONObject json = new JSONObject();
            json.put("productId", productId);
            return json.toString();
        } catch (JSONException e) {
            logError("Json Parse Error: " + e.getMessage());
            return null;
        }
    }

    /**
     * query purchase result to JsonString
     * @return json string
     */
    private String queryPurchasesToJsonString(List<Purchase> purchases) {
        // Result shape: {"Purchases":[...], "Products":[...]}. Each purchase adds its own entry
        // plus the detail items of its product, so a product bought twice appears twice in
        // Products.
        try {
            JSONObject resultJSON = new JSONObject();
            JSONArray purchaseList = new JSONArray();
            JSONArray products = new JSONArray();

            for (Purchase purchase : purchases) {
                // Expects cached details for each purchase's product.
                // onPurchasesResponseFromExecuteQueryPurchases fetches missing details before this
                // runs.
                ProductDetails productDetails = mProductDetailsArrayMap.get(getPurchaseProductId(purchase));

                // The item type comes from the cached product details.
                JSONObject purchaseItem = getPurchaseWithItemTypeJson(purchase, productDetails.d());
                if (purchaseItem == null) {
                    return null;
                }
                purchaseList.put(purchaseItem);

                List<JSONObject> item = new ArrayList<>();
                if (productDetails.getOneTimePurchaseOfferDetails() != null) {
                    item.add(getOneTimeProductDetailsJson(productDetails));
                }else {
                    List<JSONObject> subItem = getSubsProductDetailsJson(productDetails);
                    if (subItem != null) {
                        for (JSONObject subItem2 : subItem) {
                            item.add(subItem2);
                        }
                    }
                }
                // As in productDetailsToJsonString, a null first item means a JSON failure, and
                // the whole result becomes null.
                if (item.get(0) == null){
                    return null;
                }
                for (JSONObject jsonObject : item) {
                    products.put(jsonObject);
                }
            }

            resultJSON.put(JSON_PURCHASES, purchaseList);
            resultJSON.put(JSON_PRODUCTS, products);
            return resultJSON.toString();
        } catch (JSONException e) {
            logError("Json Parse Error: " + e.getMessage());
            return null;
        }
    }

    //----------------------------------------------- Internal Methods -----------------------------------------------
    /** ProductDetails Request */
    private void queryInventory(String [] productId, String productType) {
        logDebug("Querying(productIds) Type " + productType + ":");
        executeServiceRequest(new ServiceRequest(){
            @Override public void onError(int error, String message) {
                mListener.queryInventoryFailed(error, message);
            }

            @Override public void execute() {
                List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
                // The loop variable shadows the array parameter productId. Each id becomes one
                // Product of this batch's type.
                for (String productId : productId) {
                    logDebug(productId);
                    QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product
                            .newBuilder().b(productId).c(productType).build();
                    productList.add(product);
                }

                QueryProductDetailsParams queryProductDetailsParams =
                        QueryProductDetailsParams.newBuilder()
                                .setProductList(productList)
                                .build();

                // The response goes to onProductDetailsResponseListener, which stores the details
                // and starts the next queued batch.
                mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, new h_2() {
                    @Override
                    public void a(BillingResult billingResult,
                                  List<ProductDetails> productDetailsList) {
                        onProductDetailsResponseListener(billingResult, productDetailsList);
                    }
                });
            }
        });
    }

    /** ProductDetails Request Listener */
    private void onProductDetailsResponseListener(BillingResult billingResult, List<ProductDetails> productDetailsList) {
        logDebug("queryProductDetailsAsync finished.");
        // A failure on any batch ends the whole inventory with that code. Details stored from
        // earlier batches stay in the map.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            mListener.queryInventoryFailed(billingResult.getResponseCode(),
                    createFailedMessageFromBillingResult("queryProductDetailsAsync",
                            billingResult.getDebugMessage()));
        } else {
            for (ProductDetails productDetails : productDetailsList) {
                logDebug("onProductDetailsResponseListener mProductDetailsArrayMap put : " + productDetails);
                // Keyed by c(), the same value written as productId in the JSON. purchase looks up
                // the caller's product id against these keys.
                mProductDetailsArrayMap.put(productDetails.c(), productDetails);
            }

            // If another batch is queued, it is sent and this handler returns. The success JSON is
            // built only after the last batch answers.
            if (mQueryProductIds.size() > 0){
                ProductQuery deque = mQueryProductIds.poll();
                if (deque != null) { queryInventory(deque.productIds, deque.productType); return; }
            }

            // Built from HashMap values, so products may not appear in the order they were
            // requested.
            String resultStr = productDetailsToJsonString(mProductDetailsArrayMap.values());
            if(resultStr == null) {
                mListener.queryInventoryFailed(BILLING_SERVICE_ERROR, "Json Parse Error.");
            } else {
                mListener.queryInventorySucceeded(resultStr);
            }
        }
    }

    /** ProductDetails Request Listener From QueryPurchaseListener*/
    private void onProductDetailResponseFromQueryPurchaseListener(BillingResult billingResult,
                                                                  List<ProductDetails> productDetailsList)
    {
        // The failure is reported through queryPurchasesFailed, which calls the listener on a new
        // thread.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            queryPurchasesFailed(billingResult.getResponseCode(),
                    createFailedMessageFromBillingResult("queryProductDetailsAsync",
                            billingResult.getDebugMessage()));
        } else {
            for (ProductDetails productDetails : productDetailsList) {
                mProductDetailsArrayMap.put(productDetails.c(), productDetails);
            }
            // Continues with the next queued product type, or builds the combined result if none
            // remain.
            queryPurchasesFinished();
        }
    }

    /** Purchase Request */
    private void purchase(String productId, String accountId, String profileId, String oldProductId, int prorationMode, String subBasePlanId, String subOfferId) {
        if (mBillingClient == null) {
            mListener.purchaseFailed(BILLING_SERVICE_ERROR, "BillingService Unavailable.");
            return;
        }
        // The flag is set before the checks below, so every early return must clear it again to
        // allow the next purchase.
        if (mIsInPurchase) {
            mListener.purchaseFailed(BILLING_SERVICE_ERROR, "Purchase processing now.");
            return;
        }
        mIsInPurchase = true;
        // Needs a prior inventory or purchase query that cached this product. Otherwise it fails
        // without contacting the billing client.
        if (!mProductDetailsArrayMap.containsKey(productId)) {
            mListener.purchaseFailed(BILLING_SERVICE_ERROR, "Did not get the ProductDetail.");
            mIsInPurchase = false;
            return;
        }
        // For a replacement, the old product must be cached too, although only its id is used
        // afterwards.
        if (oldProductId != null && !mProductDetailsArrayMap.containsKey(oldProductId)) {
            mListener.purchaseFailed(BILLING_SERVICE_ERROR, "Did not get the OldProductDetail.");
            mIsInPurchase = false;
            return;
        }

        ProductDetails productDetails = mProductDetailsArrayMap.get(productId);
        BillingFlowParams.ProductDetailsParams.Builder productDetailsBuilder = BillingFlowParams.ProductDetailsParams
                .newBuilder();
        productDetailsBuilder.setProductDetails(productDetails);

        // A subscription needs an offer token: the last offer whose a() equals subBasePlanId and
        // whose b() equals subOfferId (a null subOfferId matches a null b()). If none match, an
        // empty token is set.
        if (productDetails.d().equals(BillingClient.ProductType.SUBS)) {
            String offerToken = "";
            for (ProductDetails.SubscriptionOfferDetails subOfferDetail : productDetails.getSubscriptionOfferDetails()) {
                if (subOfferDetail.a().equals(subBasePlanId)
                        && Objects.equals(subOfferDetail.b(), subOfferId))
                {
                    offerToken = subOfferDetail.c();
                }
            }
            productDetailsBuilder.setOfferToken(offerToken);
        }

        // One product per billing flow.
        List<BillingFlowParams.ProductDetailsParams> productParamsList = Arrays.asList(productDetailsBuilder.build());

        BillingFlowParams.Builder flowBuilder =
                BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productParamsList);
        // The profile id is applied only when an account id is also given.
        if (accountId != null) {
            flowBuilder.b(accountId);
            if (profileId != null) {
                flowBuilder.c(profileId);
            }
        }

        // A replacement first queries SUBS purchases through PurchaseRequest to find the old
        // purchase token. A plain purchase launches right away.
        if (oldProductId != null) {
            executeServiceRequest(new PurchaseRequest(this, oldProductId, prorationMode, flowBuilder));
        } else {
            purchaseRequest(flowBuilder.build());
        }
    }

    void onPurchasesResponseFromPurchase(BillingResult billingResult, List<Purchase> purchases, String productId, int prorationMode, BillingFlowParams.Builder flowBuilder) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            String purchaseToken = null;
            // Takes the token of the first queried purchase whose first product id equals the old
            // product id.
            for (Purchase purchase : purchases) {
                if (productId.equals(getPurchaseProductId(purchase))) {
                    purchaseToken = purchase.i();
                    break;
                }
            }
            // With no owned purchase of the old product, the flow is abandoned and the purchase
            // lock is released.
            if (purchaseToken == null) {
                mListener.purchaseFailed(BILLING_SERVICE_ERROR, "Did not get the PurchaseToken.");
                mIsInPurchase = false;
                return;
            }

            // Adds update params built from the old token and the chosen proration mode, then
            // launches the flow with the completed builder.
            flowBuilder.setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder().b(purchaseToken).f(prorationMode).build());
            purchaseRequest(flowBuilder.build());
        } else {
            // A failed query is reported with BILLING_SERVICE_ERROR, not the billing response
            // code.
            mListener.purchaseFailed(BILLING_SERVICE_ERROR, "Did not get the Purchase Information.");
            mIsInPurchase = false;
            return;
        }
    }

    private void purchaseRequest(BillingFlowParams flowParams) {
        // Passing true means that after a reconnect launchBillingFlow runs on the main looper.
        // When already connected, it runs on the calling thread.
        executeServiceRequest(new ServiceRequest() {
            @Override public void onError(int error, String message) {
                mListener.purchaseFailed(error, message);
                mIsInPurchase = false;
            }

            @Override public void execute() {
                BillingResult responseCode = mBillingClient.launchBillingFlow(mUnityActivity, flowParams);
                // A non-OK launch result is only logged here, with its code and debug message.
                if (responseCode.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    logError("Failed to launchBillingFlow. code: "
                            + responseCode.getResponseCode() + " message:" + responseCode.getDebugMessage());
                }
            }
        }, true);
    }

    void onPurchasesResponseFromAcknowledge(BillingResult billingResult, List<Purchase> purchases
            , String productId, String purchaseToken)
    {
        // Searches for the purchase that matches both the token and the first product id. If k(),
        // written as acknowledged in purchase JSON, is true, success is reported with no billing
        // call.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            for (Purchase purchase : purchases) {
                if (purchaseToken.equals(purchase.i())
                        && getPurchaseProductId(purchase).equals(productId)) {
                    if (purchase.k()) {
                        logDebug("already acknowledged.");
                        String resultString = acknowledgeResultToJsonString(productId);
                        if (resultString == null) {
                            mListener.acknowledgeFailed(BILLING_SERVICE_ERROR,
                                    "Json Parse Error.");
                        } else {
                            mListener.acknowledgeSucceeded(resultString);
                        }
                        return;
                    }
                }
            }
        } else {
            // A failed query ends with the response code and no acknowledge attempt.
            mListener.acknowledgeFailed(billingResult.getResponseCode(),
                    "query purchases failed from acknowledge.");
            return;
        }

        // Reached when the purchase is missing from the SUBS query or not yet acknowledged. In
        // either case acknowledgePurchase is sent for the token.
        b acknowledgeListener = new b() {
            @Override public void a(BillingResult billingResult) {
                logDebug("Acknowledge finished.");
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    String resultString = acknowledgeResultToJsonString(productId);
                    if (resultString == null) {
                        mListener.acknowledgeFailed(BILLING_SERVICE_ERROR,
                                "Json Parse Error.");
                    } else {
                        mListener.acknowledgeSucceeded(resultString);
                    }
                }
                else {
                    mListener.acknowledgeFailed(billingResult.getResponseCode(),
                            createFailedMessageFromBillingResult("acknowledge",
                                    billingResult.getDebugMessage()));
                }
            }
        };

        a_2 acknowledgeParams =
                a_2.b().b(purchaseToken).a();

        // Goes through executeServiceRequest again, so it reconnects first if the service dropped
        // after the query.
        executeServiceRequest(new ServiceRequest(){
            @Override public void onError(int error, String message) {
                mListener.acknowledgeFailed(error, message);
            }
            @Override public void execute() {
                mBillingClient.acknowledgePurchase(acknowledgeParams, acknowledgeListener);
            }
        });
    }

    /** Purchases query result; fetches details of purchased products not yet known */
    void onPurchasesResponseFromExecuteQueryPurchases(BillingResult billingResult
            , List<Purchase> purchases, String productType)
    {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            List<QueryProductDetailsParams.Product> detailsParams = new ArrayList<>();
            for (Purchase purchase : purchases) {
                // Only PURCHASED items are kept. Pending and other states are logged and left out
                // of the result.
                if (purchase.g() == Purchase.PurchaseState.PURCHASED) {
                    mPurchasesList.add(purchase);

                    // Products without cached details are fetched with this step's product type,
                    // so queryPurchasesToJsonString can find them.
                    if(!mProductDetailsArrayMap.containsKey(getPurchaseProductId(purchase))) {
                        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product
                                .newBuilder().b(getPurchaseProductId(purchase)).c(productType).build();
                        detailsParams.add(product);
                    }
                }
                else {
                    logDebug("PurchaseState num is "+ purchase.g() +". not purchased.");
                }
            }
            // Both paths end in queryPurchasesFinished. The details path gets there through
            // onProductDetailResponseFromQueryPurchaseListener.
            if (detailsParams.size() > 0){
                executeServiceRequest(new ServiceRequest() {
                    @Override public void onError(int error, String message) {
                        mListener.queryPurchasesFailed(error, message);
                    }

                    @Override public void execute() {
                        QueryProductDetailsParams queryProductDetailsParams =
                                QueryProductDetailsParams.newBuilder().setProductList(detailsParams).build();
                        mBillingClient.queryProductDetailsAsync(queryProductDetailsParams,
                                new h_2() {
                                    @Override
                                    public void a(
                                            BillingResult billingResult,
                                            List<ProductDetails> productDetailsList) {
                                        onProductDetailResponseFromQueryPurchaseListener(
                                                billingResult, productDetailsList);
                                    }
                                });
                    }
                });
            }
            else {
                queryPurchasesFinished();
            }
        } else {
            // The failure is reported on a new thread with the response code and a fixed message.
            queryPurchasesFailed(billingResult.getResponseCode(), "Resume Error.");
        }
    }

    /**
     * purchase process ensure finished.
     * @return true if a running purchase was canceled.
     */
    public boolean ensureFinishPausedPurchase() {
        logDebug("Ensure finish paused purchase.");
        if (mBillingClient == null) {return false;}
        // Returns false when nothing is marked in progress, so calling this with no active flow
        // does nothing.
        if (!mIsInPurchase) {return false;}

        // Only the listener and the flag are updated, not the billing flow. A later
        // onPurchasesUpdated can still report for that flow.
        mListener.purchaseFailed(PURCHASE_CANCELED_BY_APP_PAUSING, "Purchase canceled by app pausing.");
        mIsInPurchase = false;
        return true;
    }

    /** Purchase flow result */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A client disposed during the flow turns any result into a failure.
        if (mBillingClient == null) {
            mListener.purchaseFailed(BILLING_SERVICE_ERROR, "BillingService Unavailable.");
            mIsInPurchase = false;
            return;
        }
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // OK with a null list reports purchaseSucceeded() without data.
            if (purchases == null) {
                mListener.purchaseSucceeded();
            } else {
                // Each purchase is reported separately, so one flow can produce several
                // purchaseSucceeded calls. A JSON failure on one purchase does not stop the
                // others.
                for (Purchase purchase : purchases) {
                    String itemType = null;
                    // itemType stays null when the product's details are not cached.
                    if (mProductDetailsArrayMap.containsKey(getPurchaseProductId(purchase))) {
                        itemType = mProductDetailsArrayMap.get(getPurchaseProductId(purchase)).d();
                    }
                    JSONObject purchaseItem = getPurchaseWithItemTypeJson(purchase, itemType);
                    if (purchaseItem == null) {
                        mListener.purchaseFailed(BILLING_SERVICE_ERROR, "Json Parse Error.");
                        continue;
                    }
                    mListener.purchaseSucceeded(purchaseItem.toString());
                }
            }
            // The lock is released after all callbacks, on success and on failure.
            mIsInPurchase = false;
        } else {
            mListener.purchaseFailed(billingResult.getResponseCode(),
                    createFailedMessageFromBillingResult("onPurchasesUpdated", billingResult.getDebugMessage()));
            mIsInPurchase = false;
        }
    }

    /** Create an error message like "Failed to <action> message: <message>" */
    private String createFailedMessageFromBillingResult(String action, String message) {
        // Example: ("consume", "") gives "Failed to consume message: none."
        if (message == null || message.isEmpty()) {
            message = "none.";
        }
        return String.format("Failed to %s message: %s", action, message);
    }

    private void requestQueryPurchases() {
        // Polls inside execute, so the queue is read only once connected. An empty queue reports a
        // failure.
        executeServiceRequest(new ServiceRequest() {
            @Override public void onError(int error, String message) {
                mListener.queryPurchasesFailed(error, message);
            }
            @Override public void execute() {
                String deque = mQueryPurchaseProductTypes.poll();
                if (deque != null) {
                    execQueryPurchases(deque);
                }
                else {
                    mListener.queryPurchasesFailed(BILLING_SERVICE_ERROR, "query purchase product type is not Exist.");
                }
            }
        });
    }

    /**
     * Each type gets its own QueryPurchasesRequest. Its callback leads to
     * onPurchasesResponseFromExecuteQueryPurchases.
     */
    private void execQueryPurchases(String productType) {
        executeServiceRequest(new QueryPurchasesRequest(this, productType));
    }

    private void queryPurchasesFailed(int errorCode, String message) {
        // With no listener set, it returns without reporting. Otherwise it calls the listener on a
        // new thread, unlike the direct calls on other failure paths.
        if (mListener == null) { return;}
        new Thread(new Runnable() {
            @Override public void run() {
                mListener.queryPurchasesFailed(errorCode, message);
            }
        }).start();
    }

    private void queryPurchasesFinished () {
        // Example with queryPurchases(): the INAPP response arrives, SUBS is polled and queried,
        // the SUBS response arrives, the queue is empty, and one JSON with both types' purchases
        // is reported.
        if (mQueryPurchaseProductTypes.size() > 0){
            String deque = mQueryPurchaseProductTypes.poll();
            if (deque != null) { execQueryPurchases(deque); return; }
        }

        // Built from the collected mPurchasesList. An empty list gives empty Purchases and
        // Products arrays.
        String resultStr = queryPurchasesToJsonString(mPurchasesList);
        if(resultStr == null) {
            queryPurchasesFailed(BILLING_SERVICE_ERROR, "Json Parse Error.");
        } else {
            mListener.queryPurchasesSucceeded(resultStr);
        }
    }

    /**
     * Requests that had to wait for a connection run on a new thread by default.
     */
    private void executeServiceRequest(ServiceRequest request) {executeServiceRequest(request, false);}

    private void executeServiceRequest(ServiceRequest request, boolean bMainThread) {
        // The flag is set true by a successful setup and false on disconnect. While it is false,
        // every request starts a new connection.
        if (mIsServiceConnected) {
            request.execute();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(request, bMainThread);
        }
    }

    /** Start Billing Service */
    private void startServiceConnection(final ServiceRequest request, final boolean bMainThread) {
        // Each call passes a new listener to startConnection, and the request runs or fails from
        // that listener's setup callback.
        mBillingClient.startConnection(new d_2() {
            @Override
            public void a(BillingResult billingResult) {
                logDebug("Setup finished. Response code: " + billingResult.getResponseCode());
                Runnable callMethod;
                // On a non-OK setup, onError gets the response code, and the request is not run.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    callMethod = new Runnable() {
                        @Override public void run() { request.onError(billingResult.getResponseCode(), "Billing Setup Failure."); }
                    };
                } else {
                    // Set before the request runs, so requests made inside execute run at once
                    // instead of reconnecting.
                    mIsServiceConnected = true;
                    logDebug("Setup Success.");
                    callMethod = new Runnable() {
                        @Override public void run() { request.execute(); }
                    };
                }
                // true comes only from purchaseRequest, so only billing flow launches are posted
                // to the main looper. Everything else starts a plain thread.
                if (bMainThread){
                    new Handler(Looper.getMainLooper()).post(callMethod);
                }else {
                    new Thread(callMethod).start();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                logDebug("Service Disconnected.");
                // Marks the connection lost, so the next request reconnects first.
                mIsServiceConnected = false;
            }
        });
    }
}
