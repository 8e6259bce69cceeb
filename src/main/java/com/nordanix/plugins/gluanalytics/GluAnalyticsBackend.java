/*
 * Contract for the analytics backend that the trackers report into. It covers lifecycle hooks,
 * consent and user settings, revenue, ad-impression and generic events, and performance sampling
 * methods whose signatures match PerformanceTracker.
 */
package com.nordanix.plugins.gluanalytics;

import java.math.BigDecimal;
import java.util.Map;

public interface GluAnalyticsBackend {
    ClientGeoInfo getGeoLocation();
    void init(AnalyticsCallbacks callbacks);
    void destroy();
    void onPause();
    void onResume();

    void userAgedUp();
    void setEATargetedMarketing(boolean canProvide);
    void shortcircuitEATargetedMarketingOff();
    void setCustomProperties(Map<String, Object> customProperties);

    void setUserIdentifier(String userId);

    void internal_pinpointAttribute(String name, String category, String ignored,
                                    Map<String, Object> additionalEventProps);

    /**
     * PerformanceMonitor calls this with the placement, the type PERFORMANCE, the sample flags as
     * a decimal string (7 becomes "7"), null for ignored, the name SDK_STANDARD, and a map of
     * timing, memory and fps values.
     */
    void internal_perfEvent(String placement, String perfType, String flags, String ignored,
                            String sdkName, Map<String, Object> params);

    PerfValues perfGetValues();

    boolean perfSampleAction(String placement, int action);

    void perfSampleEnd(String placement, Map<String, ?> customParams);

    void perfSampleStart(String placement, int flags, Map<String, ?> customParams);

    void internal_trackRevenueInUsd(double revenueUsd, String externalEventId,
                                    String productId, String receipt, Map<String, ?> additionalEventProps);
    void internal_updatePSValue(String userId, boolean dps, String field, String mapKey, String type,
                                String value, String aggregation, String requestId);

    void internal_logCpuEvent(Map<String, ?> data);

    void internal_logEvent(String internalEventName, String optionalUniqueName,
                           String optionalValue, String optionalExtra,
                           Long optionalValueAsLong, Long optionalExtraAsLong,
                           Map<String, ?> additionalEventProps);

    /**
     * Counterpart of internal_logEvent that takes a category and a name instead of an internal
     * event name and an optional unique name.
     */
    void logEvent(String category, String name, String optionalValue, String optionalExtra,
                  Long optionalValueAsLong, Long optionalExtraAsLong, Map<String, ?> additionalEventProps);

    void internal_logEvent_adImpression(String source, String adUnit, String adType, String revenuePrecision,
                                        BigDecimal value, Long valueMicro,
                                        Map<String, ?> additionalEventProps);

    void internal_setRevID(String revId, String initialPlatform, boolean synced);
}
