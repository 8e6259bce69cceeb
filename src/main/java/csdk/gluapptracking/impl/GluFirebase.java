/*
 * Turns tracking calls into named events with parameter maps and passes them to the
 * AppTrackingCallback given in init, skipping names found in an exclusion list. Revenue calls
 * build a parameter map, copy in the caller's properties without replacing keys already set, and
 * route through logEvent, so exclusion applies to them too. Lifecycle, identity, privacy and
 * property calls do nothing. init must run before any logging call, because logEvent uses
 * mCallback directly.
 */
package csdk.gluapptracking.impl;

import csdk.gluapptracking.IGluAppTracking;

import java.util.List;
import java.util.Map;

import app.tracking.DeepLinkListener;
import app.tracking.PrivacyStatus;

import app.util4.CommonUtils;

import events.AppTrackingCallback;

import logging.EventLogHelper;
import logging.EventLogger;
import logging.EventLoggerFactory;

public class GluFirebase implements IGluAppTracking, IGluAppTrackingInternal {
    private final EventLogger mLog = EventLoggerFactory.forClass(getClass());
    /**
     * A null list excludes nothing. Elements must be non-null Strings, because excludeEvent casts
     * each one and calls equals on it.
     */
    private final List<Object> mEventExclusionList;
    private AppTrackingCallback mCallback;

    public GluFirebase(final List<Object> eventExclusionList) {
        mEventExclusionList = eventExclusionList;
    }

    /**
     * Exact, case-sensitive match. For example, an entry "purchase" blocks logEvent("purchase",
     * ...) and with it every trackRevenue(productId, amount, properties) call.
     */
    private boolean excludeEvent(final String name) {
        if (mEventExclusionList != null) {
            final int len = mEventExclusionList.size();
            for(int i = 0; i < len; ++i) {
                String exclusion = (String) mEventExclusionList.get (i);
                if (exclusion.equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void destroy() {

    }

    @Override
    public void init(
            AppTrackingCallback callback
    ) {
        mCallback = callback;
    }

    @Override
    public void internal_SetRevID(String revID) {

    }

    @Override
    public void internal_SetUserID(String userID) {

    }

    @Override
    public void internal_logAdRevenueInUSD(double revenue) {

    }

    @Override
    public void internal_trackRevenue(String productId, String currency, double priceLocal, double priceInUSD, Map<String, Object> properties) {
        // currency and priceLocal are dropped; only the USD price is reported.
        trackRevenueInUsd(productId, priceInUSD, properties);
    }

    @Override
    public void internal_updatePrivacyStatus(PrivacyStatus status) {

    }

    @Override
    public void logEvent(String name) {
        if (excludeEvent(name)) {
            return;
        }
        EventLogHelper.traceCaller(mLog, name);
        mCallback.logEvent(name, null);
    }

    @Override
    public void onActivityPause() {

    }

    @Override
    public void onActivityResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void setAppTrackingListener(
            DeepLinkListener listener
    ) {

    }

    @Override
    public void setCustomProperties(Map<String, Object> properties) {

    }

    @Override
    public void setGlobalProperty(String key, String value, boolean overwrite) {

    }

    @Override
    public void setPushToken(String token) {

    }

    @Override
    public void trackRevenue(String productId, double amount, Map<String, Object> properties) {
        EventLogHelper.traceCaller(mLog, productId, amount, properties);
        Map<String, Object> params = CommonUtils.newHashMap();
        params.put("currency", productId);
        params.put("value", amount);
        // Caller keys are added only when not already set, so a property named "value" cannot
        // replace the amount.
        if (properties != null) {
            for(String tr: properties.keySet()) {
                if (!params.containsKey(tr)) {
                    params.put(tr, properties.get(tr));
                }
            }
        }
        logEvent("purchase", params);
    }

    @Override
    public void trackRevenueInUsd(String productId, double amountInUsd, Map<String, Object> properties) {
        EventLogHelper.traceCaller(mLog, productId, amountInUsd, properties);
        Map<String, Object> params = CommonUtils.newHashMap();
        params.put("price", amountInUsd);
        // The sku parameter is never null; a missing product id becomes "anonymous".
        params.put("sku", productId == null ? "anonymous" : productId);
        if (properties != null) {
            for(String tr: properties.keySet()) {
                if (!params.containsKey(tr)) {
                    params.put(tr, properties.get(tr));
                }
            }
        }
        // Routed through logEvent, so an exclusion entry "trackRevenue" suppresses every USD
        // revenue event.
        logEvent("trackRevenue", params);
    }

    @Override
    public void logEvent(String name, Map<String, Object> properties) {
        if (excludeEvent(name)) {
            return;
        }
        EventLogHelper.traceCaller(mLog, name, properties);
        // The properties map is passed as given, including null.
        mCallback.logEvent(name, properties);
    }

    @Override
    public void trackRevenue(String productId, String currency, Map<String, Object> properties) {

    }
}
