/*
 * Callbacks that the analytics host implements. FirebaseTracker receives them in initialize and
 * passes the Firebase Messaging registration token to setPushToken once a token fetch succeeds.
 */
package com.nordanix.plugins.gluanalytics;

public interface AnalyticsCallbacks {
    void logCustomEvent(String name, String category, String optionalValue, String optionalExtra,
                        String valueAsString, String extraAsString);

    void setUserProperty(String name, String value);

    void setTrackingEnabled(boolean enabled);

    void clearState();

    void logRevenueEvent(String productId, String productCategory, String currency,
                        String orderId, String store, String receipt,
                        String additionalEventPropsAsJSON);

    void onDestroy();
    void setPushToken(String pushToken);
}
