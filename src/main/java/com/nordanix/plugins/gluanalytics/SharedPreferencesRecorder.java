/*
 * Analytics backend that keeps only lifetime counters in SharedPreferences: an install timestamp,
 * overall and per-version run counts, total session seconds, and lifetime revenue in cents. init
 * records the install time once, bumps the run counts and starts the first session timer. onResume
 * and onPause then bracket each later session, adding its length to the total. Apart from revenue
 * tracking, the remaining backend methods do nothing or return a new PerfValues, false or null.
 */
package com.nordanix.plugins.gluanalytics;

import android.content.Context;
import android.content.SharedPreferences;

import app.support.AndroidUtils;
import app.support.JsonLogger;
import app.support.MoneyConverter;

import java.math.BigDecimal;
import java.util.Map;

public class SharedPreferencesRecorder implements
        GluAnalyticsBackend {
    private final JsonLogger log = JsonLogger.forClass(getClass());
    private final SharedPreferences preferences;

    /**
     * Holds the value AndroidUtils.getVersionCode returns for the context, which keys the
     * per-version run counter.
     */
    private final long appId;
    /**
     * Start of the current session in epoch seconds; set by onResume and 0 until onResume first
     * runs.
     */
    private long sessionStartTime;

    public SharedPreferencesRecorder(Context context,
            SharedPreferences preferences) {
        this.preferences = preferences;
        appId = AndroidUtils.getVersionCode(context);
    }

    /**
     * Reads both counters with a default of 0 and writes both increments in one editor. For
     * example, the first run of version 42 sets run-count and run-count-42 to 1. apply commits
     * asynchronously.
     */
    private void recordRun(long appId) {
        int runCount = preferences.getInt("run-count", 0);
        int appRunCount = preferences.getInt("run-count-" + appId, 0);
        preferences.edit()
                .putInt("run-count", runCount + 1)
                .putInt("run-count-" + appId, appRunCount + 1)
                .apply();
    }

    private void addSessionDuration(long duration) {
        long totalDuration = preferences.getLong("total-session-duration", 0);
        preferences.edit()
                .putLong("total-session-duration", totalDuration + duration)
                .apply();
    }

    private static long currentTimeSeconds() {
        // Integer division truncates, so 1999 ms becomes 1 second.
        return System.currentTimeMillis() / 1000;
    }

    private void recordInstallTimestamp() {
        long install = preferences.getLong("install-timestamp", 0);
        // A stored 0 means no timestamp yet, so only the first init ever writes one.
        if (0 == install) {
            long currentTime = currentTimeSeconds();
            log.info("LIFECYCLE.INSTALL.TIMESTAMP", "v", currentTime);
            preferences.edit()
                    .putLong("install-timestamp", currentTime)
                    .apply();
        }
    }

    @Override
    public PerfValues perfGetValues() {
        return new PerfValues();
    }

    @Override
    public boolean perfSampleAction(String name, int sample) {
        return false;
    }


    @Override
    public void perfSampleEnd(String name, Map<String, ?> values) {

    }

    @Override
    public void perfSampleStart(String name, int sample,
            Map<String, ?> values) {

    }

    @Override
    public void onPause() {
        // Math.max keeps a clock that moved backwards from lowering the total. For example, a
        // start of 1000 and a current time of 990 add 0.
        addSessionDuration(Math.max(0, currentTimeSeconds() - sessionStartTime));
    }

    @Override
    public void logEvent(String category, String action, String name,
            String label, Long value, Long value2, Map<String, ?> values) {
    }

    @Override
    public void internal_logEvent(String category, String action, String name,
            String label, Long value, Long value2, Map<String, ?> values) {
    }

    @Override
    public void onResume() {
        sessionStartTime = currentTimeSeconds();
    }

    @Override
    public void internal_updatePSValue(String userId,
            boolean dps, String field,
            String mapKey, String type, String value,
            String aggregation, String requestId) {
    }

    @Override
    public void init(AnalyticsCallbacks callbacks) {
        recordInstallTimestamp();
        recordRun(appId);
        // Starts the session timer for the launch, because no onResume precedes init.
        onResume();
    }

    @Override
    public void setEATargetedMarketing(boolean enabled) {

    }

    @Override
    public void internal_setRevID(String revId, String initialPlatform, boolean synced) {

    }

    @Override
    public void shortcircuitEATargetedMarketingOff() {
    }

    @Override
    public void internal_logCpuEvent(Map<String, ?> customProperties) {

    }

    @Override
    public void setCustomProperties(Map<String, Object> properties) {

    }

    @Override
    public void destroy() {

    }

    @Override
    public void userAgedUp() {

    }

    @Override
    public void setUserIdentifier(String identity) {

    }

    @Override
    public void internal_logEvent_adImpression(String network, String adUnitId,
            String userId, String adFormat, BigDecimal revenue,
            Long demand, Map<String, ?> parameters) {
    }

    @Override
    public void internal_trackRevenueInUsd(double dollarAmount,
            String cartItem,
            String purchaseGuid, String currencyCode,
            Map<String, ?> parameters) {
        // Only the amount is used; it is converted by MoneyConverter.dollarsToCents and added to
        // the value stored under the cents key. The cart, purchase, currency and parameter
        // arguments are ignored.
        long dollars = MoneyConverter.dollarsToCents(dollarAmount);
        long lifeValue = preferences.getLong("lifetime-value-cents",
                0);
        preferences.edit()
                .putLong("lifetime-value-cents", lifeValue + dollars)
                .apply();
    }

    @Override
    public ClientGeoInfo getGeoLocation() {
        return null;
    }

    @Override
    public void internal_pinpointAttribute(String key, String value,
            String onPointBeatIdentifier, Map<String, Object> excessAttributes) {
    }

    @Override
    public void internal_perfEvent(String category, String eventAction,
            String value1, String value2, String eventLabel,
            Map<String, Object> excessEvents) {
    }
}
