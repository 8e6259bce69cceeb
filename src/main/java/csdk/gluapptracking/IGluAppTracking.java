/*
 * Contract shared by the tracking composite and by each tracking backend, covering lifecycle
 * hooks, user and revenue ids, event logging, revenue tracking, privacy and property updates, and
 * a deep link listener. AppTrackingImpl forwards most calls to a map of implementations of this
 * same interface, so a method added here must be implemented by every backend.
 */
package csdk.gluapptracking;

import java.util.Map;

import app.tracking.DeepLinkListener;
import app.tracking.PrivacyStatus;

public interface IGluAppTracking {

    void destroy();

    void internal_SetRevID(String revId);

    void internal_SetUserID(String userId);

    void internal_logAdRevenueInUSD(double revenue);

    /**
     * GluFirebase forwards this call to trackRevenueInUsd and reports only priceInUSD.
     */
    void internal_trackRevenue(String productId, String currency, double priceLocal, double priceInUSD, Map<String, Object> properties);

    void internal_updatePrivacyStatus(PrivacyStatus status);

    void logEvent(String name);

    void logEvent(String name, Map<String, Object> properties);

    void onActivityPause();

    void onActivityResume();

    void onPause();

    void onResume();

    void setAppTrackingListener(DeepLinkListener listener);

    void setCustomProperties(Map<String, Object> properties);

    void setGlobalProperty(String key, String value, boolean overwrite);

    void setPushToken(String token);
    
    void trackRevenueInUsd(String productId, double amountInUsd, Map<String, Object> properties);
    
    void trackRevenue(String productId, double amount, Map<String, Object> properties);

    void trackRevenue(String productId, String currency, Map<String, Object> properties);
}
