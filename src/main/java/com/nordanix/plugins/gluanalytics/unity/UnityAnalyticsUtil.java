/*
 * Static bridge for Unity callers. Most methods take an Analytics instance plus primitives and
 * JSON object strings, turn the JSON into maps with toMap, and forward to the Analytics method of
 * the same name. logEvent also parses optional numeric strings into Long values.
 * getCustomProperties works in the other direction, copying two Boolean entries out of the
 * analytics map into a CustomProperties object.
 */
package com.nordanix.plugins.gluanalytics.unity;

import android.text.TextUtils;

import app.support.AndroidUtils;
import app.support.JsonUtils;

import com.nordanix.plugins.gluanalytics.Analytics;
import com.nordanix.plugins.gluanalytics.CustomProperties;
import com.nordanix.plugins.gluanalytics.PerfValues;

import java.util.Map;

import org.json.JSONException;

public class UnityAnalyticsUtil {
    public static CustomProperties getCustomProperties(Analytics analytics) {
        Map<String, Object> map = analytics.getCustomProperties();
        CustomProperties out = new CustomProperties();
        // A missing key leaves the field null, and a non-Boolean value throws ClassCastException.
        out.usageSharing = (Boolean) map.get("usageSharing");
        out.internalTargetedAds = (Boolean) map.get("internalTargetedAds");
        return out;
    }

    public static void logAdvertisementOpportunity(Analytics analytics,
            String gameState, String placement, long attempt,
            boolean actionTaken, String jsonObjectMap) {
        // The JSON string becomes a map, or null when it is null or empty, before forwarding.
        analytics.logAdvertisementOpportunity(gameState, placement,
                attempt, actionTaken, toMap(jsonObjectMap));
    }

    public static void logCurrencySink(Analytics analytics, long amount,
            String currencyType, String gameLocation, String gameResource,
            String purchaseType, String productLevel, String productId,
            long packageAmount, long packageId, long offerId,
            String jsonObjectMap) {
        // Forwards the same argument list that logCurrencySource uses, to the sink method.
        analytics.logCurrencySink(amount, currencyType, gameLocation,
                gameResource, purchaseType, productLevel, productId,
                packageAmount, packageId, offerId, toMap(jsonObjectMap));
    }

    public static void logCurrencySource(Analytics analytics, long amount,
            String currencyType, String gameLocation, String gameResource,
            String purchaseType, String productLevel, String productId,
            long packageAmount, long packageId, long offerId,
            String jsonObjectMap) {
        analytics.logCurrencySource(amount, currencyType, gameLocation,
                gameResource, purchaseType, productLevel, productId,
                packageAmount, packageId, offerId, toMap(jsonObjectMap));
    }

    public static void logEvent(Analytics analytics, String category,
            String action, String name, String label, String sValue,
            String sValue2, String jsonObjectMap) {
        // Each value string that is null or empty becomes a null Long; otherwise it is parsed with
        // Long.parseLong, which throws NumberFormatException on text such as "4.5". For example,
        // "42" becomes 42L.
        analytics.logEvent(category,
                action,
                name,
                label,
                (!TextUtils.isEmpty(sValue)) ? Long.parseLong(sValue) : null,
                (!TextUtils.isEmpty(sValue2)) ? Long.parseLong(sValue2) : null,
                toMap(jsonObjectMap));
    }

    public static void logInAppPurchaseInUsd(Analytics analytics,
            double dollarAmount, String cartItems, String purchaseGuid,
            String currencyCode, String packageId, long gameAmount,
            long gameBalanceBefore, long gameBalanceAfter, String jsonObjectMap) {
        analytics.logInAppPurchaseInUsd(dollarAmount, cartItems, purchaseGuid,
                currencyCode, packageId, gameAmount, gameBalanceBefore,
                gameBalanceAfter, toMap(jsonObjectMap));
    }

    public static void logMissionCompleted(Analytics analytics,
            String missionName, String missionType, String chapterName,
            long levelCurrency, long levelFuel, long levelPower,
            String jsonObjectMap) {
        analytics.logMissionCompleted(missionName, missionType, chapterName,
                levelCurrency, levelFuel, levelPower, toMap(jsonObjectMap));
    }

    public static void logMissionFailed(Analytics analytics,
            String missionName, String missionType, String chapterName,
            String reason, long levelCurrency, long levelFuel, long levelPower,
            String jsonObjectMap) {
        // The only mission call that carries a reason argument; the others match it otherwise.
        analytics.logMissionFailed(missionName, missionType, chapterName,
                reason, levelCurrency, levelFuel, levelPower, toMap(jsonObjectMap));
    }

    public static void logMissionStarted(Analytics analytics,
            String missionName, String missionType, String chapterName,
            long levelCurrency, long levelFuel, long levelPower,
            String jsonObjectMap) {
        analytics.logMissionStarted(missionName, missionType, chapterName,
                levelCurrency, levelFuel, levelPower, toMap(jsonObjectMap));
    }

    public static void logTutorialStepCompleted(Analytics analytics,
            String stepName,
            long duration,
            String nextStepName, long skillLevel, String jsonObjectMap) {
        analytics.logTutorialStepCompleted(stepName, duration, nextStepName,
                skillLevel, toMap(jsonObjectMap));
    }

    public static PerfValues perfGetValues(Analytics analytics) {
        return analytics.perfGetValues();
    }

    public static boolean perfSampleAction(Analytics analytics, String name,
            int sample) {
        // Returns the analytics result unchanged.
        return analytics.perfSampleAction(name, sample);
    }

    public static void perfSampleEnd(Analytics analytics, String name,
            String jsonObjectMap) {
        analytics.perfSampleEnd(name, toMap(jsonObjectMap));
    }

    public static void perfSampleStart(Analytics analytics, String name,
            int sample, String jsonObjectMap) {
        analytics.perfSampleStart(name, sample, toMap(jsonObjectMap));
    }

    public static void setCustomProperties(Analytics analytics,
            String customProperties) {
        // An empty or null string reaches setCustomProperties as a null map, not an empty one.
        analytics.setCustomProperties(toMap(customProperties));
    }

    /**
     * Returns null rather than an empty map for null or empty input. A JSONException is passed to
     * AndroidUtils.propagate and the result is thrown. Because this method declares no exceptions,
     * that thrown value must be unchecked, and it escapes through the calling bridge method.
     */
    private static Map<String, Object> toMap(String jsonObjectMap) {
        Map<String, Object> excessProperties = null;
        if (!TextUtils.isEmpty(jsonObjectMap)) {
            try {
                excessProperties = JsonUtils.parseObject(jsonObjectMap);
            } catch (JSONException e) {
                throw AndroidUtils.propagate(e);
            }
        }
        return excessProperties;
    }
}
