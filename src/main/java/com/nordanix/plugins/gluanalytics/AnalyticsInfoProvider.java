/*
 * Exposes getters for analytics naming and identifier strings, plus a map of custom properties.
 */
package com.nordanix.plugins.gluanalytics;

import java.util.Map;

public interface AnalyticsInfoProvider {
    String getAnalyticsApplicationName();

    String getAnalyticsDeviceIdentifier();

    String getRevenueIdentifier();

    String getAnalyticsEnvironment();

    String getSessionIdentifier();

    Map<String, Object> getCustomProperties();
}
