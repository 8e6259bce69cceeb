/*
 * Implements both the public tracking interface and the internal init interface with empty bodies.
 * It can therefore fill a backend slot where nothing should be tracked: every call, init and
 * destroy included, returns at once and keeps no state.
 */
package csdk.gluapptracking.impl;

import csdk.gluapptracking.IGluAppTracking;

import java.util.Map;

import app.tracking.DeepLinkListener;
import app.tracking.PrivacyStatus;

import events.AppTrackingCallback;

public class DummyAppTracking implements IGluAppTracking, IGluAppTrackingInternal{

    @Override
    public void destroy() {

    }

    /**
     * Because it implements IGluAppTrackingInternal, AppTrackingImpl.init can cast it without
     * failing; the callback is discarded.
     */
    @Override
    public void init(AppTrackingCallback callback) {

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

    }

    /**
     * Privacy updates are ignored here; AppTrackingImpl sends them to its separate handler list
     * anyway.
     */
    @Override
    public void internal_updatePrivacyStatus(PrivacyStatus status) {

    }

    @Override
    public void logEvent(String name) {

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
    ) { }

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
    public void trackRevenue(String productId, double amount, Map<String, Object> properties) { }

    @Override
    public void trackRevenueInUsd(String productId, double amountInUsd, Map<String, Object> properties) { }

    @Override
    public void logEvent(String name, Map<String, Object> properties) { }

    @Override
    public void trackRevenue(String productId, String currency, Map<String, Object> properties) { }
}
