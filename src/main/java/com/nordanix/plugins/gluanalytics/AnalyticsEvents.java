/*
 * Builds the property maps for typed game events (ads, cross-promotion, economy, purchases,
 * missions and tutorial steps) and forwards each one to the analytics backend's generic event
 * call. Each public method that builds a map copies the caller's extra entries first and then adds
 * its own keys. It passes a fixed category and event name in the string slots and any amount in
 * the first numeric slot. Optional numbers use sentinels: Long.MIN_VALUE for the hard and soft
 * currency times and the step number, and any negative value for time in game. Purchases are also
 * reported as revenue in USD.
 */
package com.nordanix.plugins.gluanalytics;

import app.support.AndroidUtils;
import app.support.JsonUtils;
import app.support.MoneyConverter;

import java.util.Locale;
import java.util.Map;

public class AnalyticsEvents {

    private static void putMidMtTier(Map<String, Object> properties, String missionId, String missionType, String missionTier) {
        JsonUtils.putNonEmpty(properties, "mid", missionId);
        JsonUtils.putNonEmpty(properties, "mt", missionType);
        JsonUtils.putNonEmpty(properties, "tier", missionTier);
    }

    private static void putTimeInGame(Map<String, Object> properties, long timeInGame) {
        // A negative time in game, such as -1, leaves the tig key out; zero is still sent.
        JsonUtils.putIf(properties, timeInGame >= 0, "tig", timeInGame);
    }

    /**
     * Currency "hc" gives HC_SINK, "sc" gives SC_SINK, and any other value, null included, gives
     * TC_SINK. getSourceLabel follows the same three-way split.
     */
    private static String getSinkLabel(String currency) {
        if (isHardcore(currency)) {
            return "HC_SINK";
        } else if (isSoftcore(currency)) {
            return "SC_SINK";
        } else {
            return "TC_SINK";
        }
    }

    private static String getSourceLabel(String currency) {
        if (isHardcore(currency)) {
            return "HC_SOURCE";
        } else if (isSoftcore(currency)) {
            return "SC_SOURCE";
        } else {
            return "TC_SOURCE";
        }
    }

    private static boolean isHardcore(String currency) {
        return "hc".equals(currency);
    }

    private static boolean isSoftcore(String currency) {
        return "sc".equals(currency);
    }

    /**
     * True for every currency other than "hc" and "sc", null included. The economy methods use it
     * to add the cur key only in that case, since the label already names those two currencies.
     */
    private static boolean isTwoCurrencyNeutral(String currency) {
        return !isHardcore(currency) && !isSoftcore(currency);
    }

    /**
     * Ad methods pass the placement as the event tag, AD as the category, the event name second
     * and the ad type third, with no numeric values.
     */
    public static void logAdClicked(GluAnalyticsBackend analytics, String placement, String network, String adType, Map<String, ?> extra) {
        Map<String, Object> properties = JsonUtils.newMap();
        // Extra entries go in first, so the placement keys written after them replace any extra
        // values with the same names.
        JsonUtils.putAllIfNotNull(properties, extra);
        putPlacementInfo(properties, placement, network, adType);
        analytics.internal_logEvent(placement, "AD", "AD_CLICKED", adType, null, null, properties);
    }

    public static void logAdDismissed(GluAnalyticsBackend analytics, String placement, String network, String adType, Map<String, ?> extra) {
        Map<String, Object> properties = JsonUtils.newMap();
        JsonUtils.putAllIfNotNull(properties, extra);
        putPlacementInfo(properties, placement, network, adType);
        analytics.internal_logEvent(placement, "AD", "AD_DISMISSED", adType, null, null, properties);
    }

    public static void logAdRequest(GluAnalyticsBackend analytics, String placement, String network, boolean filled, String adType, String errorCode, Map<String, ?> extra) {
        Map<String, Object> properties = JsonUtils.newMap();
        JsonUtils.putAllIfNotNull(properties, extra);
        putPlacementInfo(properties, placement, network, adType);
        // The fill state is sent as the string "1" or "0", not as a boolean.
        properties.put("filled", filled ? "1" : "0");
        JsonUtils.putNonEmpty(properties, "errorCode", errorCode);
        analytics.internal_logEvent(placement, "AD", "AD_REQUEST", adType, null, null, properties);
    }

    public static void logAdOpportunity(GluAnalyticsBackend analytics, String placement, String rewardItem, long rewardAmount, boolean missed, Map<String, ?> extra) {
        Map<String, Object> properties = JsonUtils.newMap();
        JsonUtils.putAllIfNotNull(properties, extra);
        // The network and ad type are fixed here instead of taken from the caller. The same ad
        // type goes into the event's third string slot.
        putPlacementInfo(properties, placement, "moPub", "rewardedInterstitial");
        JsonUtils.putNonEmpty(properties, "reward_item", rewardItem);
        JsonUtils.putNonNull(properties, "reward_amount", rewardAmount);
        properties.put("missed", missed ? "1" : "0");
        analytics.internal_logEvent(placement, "AD", "AD_OPPORTUNITY", "rewardedInterstitial", null, null, properties);
    }

    public static void logAdShowAttempt(GluAnalyticsBackend analytics, String placement, String network, String adType, Map<String, ?> extra) {
        Map<String, Object> properties = JsonUtils.newMap();
        JsonUtils.putAllIfNotNull(properties, extra);
        putPlacementInfo(properties, placement, network, adType);
        analytics.internal_logEvent(placement, "AD", "AD_SHOW_ATTEMPT", adType, null, null, properties);
    }

    public static void logAdImpression(GluAnalyticsBackend analytics, String placement, String network, String adType, Double revenue, Map<String, ?> extra) {
        Map<String, Object> properties = JsonUtils.newMap();
        JsonUtils.putAllIfNotNull(properties, extra);
        putPlacementInfo(properties, placement, network, adType);
        // Revenue, when given, is converted with MoneyConverter.toCentsDecimal and goes in the
        // first numeric slot of the backend's separate ad-impression call. Null revenue passes
        // null.
        analytics.internal_logEvent_adImpression(placement, "AD", "AD_IMPRESSION", adType, revenue != null ? MoneyConverter.toCentsDecimal(revenue.doubleValue()) : null, null, properties);
    }

    public static void logCrossPromoBlocked(GluAnalyticsBackend analytics, String frequencyEventId, String adType, Map<String, Object> extra) {
        // Writes the ad type into the caller's own map rather than a copy, so that map still holds
        // the entry after the call.
        JsonUtils.putNonEmpty(extra, "adType", adType);
        analytics.internal_logEvent(frequencyEventId, "SDK", "CROSS_PROMO", "BLOCKED", null, null, extra);
    }

    public static void logCrossPromoClicked(GluAnalyticsBackend analytics, String placementId, Map<String, ?> extra) {
        analytics.internal_logEvent(placementId, "SDK", "CROSS_PROMO", "CLICKED", null, null, extra);
    }

    public static void logCrossPromoImpression(GluAnalyticsBackend analytics, String placementId, Map<String, ?> extra) {
        analytics.internal_logEvent(placementId, "SDK", "CROSS_PROMO", "IMPRESSION", null, null, extra);
    }

    public static void logEconomySink(GluAnalyticsBackend analytics, long amount, String currency, String item, String itemCategory, String mid, String mt, String tier, long hardcoreTime, long softcoreTime, long timeInGame, Map<String, ?> extra) {
        Map<String, Object> properties = JsonUtils.newMap();
        JsonUtils.putAllIfNotNull(properties, extra);

        JsonUtils.putNonEmpty(properties, "item", item);
        JsonUtils.putNonEmpty(properties, "item_category", itemCategory);
        JsonUtils.putIf(properties, isTwoCurrencyNeutral(currency), "cur", currency);
        putMidMtTier(properties, mid, mt, tier);
        putHardcoreSoftcore(properties, hardcoreTime, softcoreTime);
        putTimeInGame(properties, timeInGame);

        // Category ECO with a currency-based label; the amount fills the first numeric slot and no
        // tag is passed. For an amount of 50 in "gems", this logs TC_SINK with value 50 and
        // cur=gems.
        analytics.internal_logEvent(null, "ECO", getSinkLabel(currency), null, amount, null, properties);
    }

    public static void logEconomySource(GluAnalyticsBackend analytics, long amount, String currency, String source, String sourceType, String mid, String mt, String tier, long hardcoreTime, long softcoreTime, long timeInGame, Map<String, ?> extra) {
        Map<String, Object> properties = JsonUtils.newMap();
        JsonUtils.putAllIfNotNull(properties, extra);

        JsonUtils.putNonEmpty(properties, "source", source);
        JsonUtils.putNonEmpty(properties, "source_type", sourceType);
        JsonUtils.putIf(properties, isTwoCurrencyNeutral(currency), "cur", currency);
        putMidMtTier(properties, mid, mt, tier);
        putHardcoreSoftcore(properties, hardcoreTime, softcoreTime);
        putTimeInGame(properties, timeInGame);

        analytics.internal_logEvent(null, "ECO", getSourceLabel(currency), null, amount, null, properties);
    }

    public static void logPurchaseFlow(GluAnalyticsBackend analytics, String state, Map<String, ?> extra) {
        // The caller's state string becomes the event name, under the fixed PURCHASE_FLOW tag and
        // IAP category. extra is passed through unchanged.
        analytics.internal_logEvent("PURCHASE_FLOW", "IAP", state, null, null, null, extra);
    }

    public static void logIapPurchase(GluAnalyticsBackend analytics, long priceCents, String sku, String mid, String mt, String tier, long hardcoreTime, long softcoreTime, long timeInGame, Map<String, ?> extra) {
        // Converts cents to dollars so the shared path below handles both entry points. That path
        // converts back to cents for the event value.
        double price = MoneyConverter.centsToDollars(priceCents);
        logIapSuccess(analytics, price, sku, mid, mt, tier, hardcoreTime, softcoreTime, timeInGame, extra);
    }

    public static void logIapSuccess(GluAnalyticsBackend analytics, double price, String sku, String mid, String mt, String tier, long hardcoreTime, long softcoreTime, long timeInGame, Map<String, ?> extra) {
        Map<String, Object> properties = JsonUtils.newMap();
        JsonUtils.putAllIfNotNull(properties, extra);

        JsonUtils.putNonEmpty(properties, "iap_pack", sku);
        putMidMtTier(properties, mid, mt, tier);
        putHardcoreSoftcore(properties, hardcoreTime, softcoreTime);
        putTimeInGame(properties, timeInGame);
        // The event value is the price converted back to cents, while the revenue call below takes
        // the dollar amount.
        analytics.internal_logEvent(null, "IAP", "IAP_SUCCESS", null, MoneyConverter.dollarsToCents(price), null, properties);

        Map<String, Object> traits = JsonUtils.newMap();
        // iap_pack is set even for a null sku. The keys that follow are copied from extra only
        // when non-null.
        traits.put("iap_pack", sku);
        if (extra != null) {
            JsonUtils.putNonNull(traits, "amt", extra.get("amt"));
            JsonUtils.putNonNull(traits, "catalog_amt", extra.get("catalog_amt"));
            JsonUtils.putNonNull(traits, "ft", extra.get("ft"));
            JsonUtils.putNonNull(traits, "testPurchase", extra.get("testPurchase"));
        }
        // A second backend call records the purchase as USD revenue, so each success produces both
        // an event and a revenue entry.
        analytics.internal_trackRevenueInUsd(price, null, null, null, traits);
    }

    public static void logMissionCompleted(GluAnalyticsBackend analytics, String mid, String mt, String tier, long hardcoreTime, long softcoreTime, long timeInGame, Map<String, ?> extra) {
        logMissionEvent(analytics, "MISSION_COMPLETED", null, mid, mt, tier, hardcoreTime, softcoreTime, timeInGame, extra);
    }

    public static void logMissionFailed(GluAnalyticsBackend analytics, String label, String mid, String mt, String tier, long hardcoreTime, long softcoreTime, long timeInGame, Map<String, ?> extra) {
        logMissionEvent(analytics, "MISSION_FAILED", label, mid, mt, tier, hardcoreTime, softcoreTime, timeInGame, extra);
    }

    /**
     * Shared by the three mission methods, which differ only in the event name and, for failures,
     * the label. An empty label is sent as null.
     */
    private static void logMissionEvent(GluAnalyticsBackend analytics, String event, String label, String mid, String mt, String tier, long hardcoreTime, long softcoreTime, long timeInGame, Map<String, ?> extra) {
        Map<String, Object> properties = JsonUtils.newMap();
        JsonUtils.putAllIfNotNull(properties, extra);

        putMidMtTier(properties, mid, mt, tier);
        putHardcoreSoftcore(properties, hardcoreTime, softcoreTime);
        putTimeInGame(properties, timeInGame);

        analytics.internal_logEvent(null, "PROG", event, AndroidUtils.nullIfEmpty(label), null, null, properties);
    }

    public static void logMissionStarted(GluAnalyticsBackend analytics, String mid, String mt, String tier, long hardcoreTime, long softcoreTime, long timeInGame, Map<String, ?> extra) {
        logMissionEvent(analytics, "MISSION_STARTED", null, mid, mt, tier, hardcoreTime, softcoreTime, timeInGame, extra);
    }

    public static void logTutorialStep(GluAnalyticsBackend analytics, String tutorialId, long stepNumber, String step, long timeInGame, Map<String, ?> extra) {
        Map<String, Object> properties = JsonUtils.newMap();
        JsonUtils.putAllIfNotNull(properties, extra);

        // Builds tid from a zero-padded step number and the tutorial id, so step 7 of "intro"
        // gives "007_intro". The English locale keeps the digits ASCII.
        properties.put("tid", String.format(Locale.ENGLISH, "%03d_%s", stepNumber, tutorialId));
        putTimeInGame(properties, timeInGame);

        // The step number goes in the second numeric slot, with Long.MIN_VALUE sent as null. An
        // empty tutorial id becomes a null tag.
        analytics.internal_logEvent(AndroidUtils.nullIfEmpty(tutorialId), "PROG", "TUTORIAL_STEP_COMPLETED", null, null, stepNumber != Long.MIN_VALUE ? stepNumber : null, properties);
    }

    private static void putPlacementInfo(Map<String, Object> properties, String placement, String network, String adType) {
        JsonUtils.putNonEmpty(properties, "game_placement", placement);
        JsonUtils.putNonEmpty(properties, "network", network);
        JsonUtils.putNonEmpty(properties, "ad_type", adType);
    }

    private static void putHardcoreSoftcore(Map<String, Object> properties, long hardcoreTime, long softcoreTime) {
        // Long.MIN_VALUE marks a time as not given and leaves the hc or sc key out. Any other
        // value, zero or negative, is written.
        JsonUtils.putIf(properties, hardcoreTime != Long.MIN_VALUE, "hc", hardcoreTime);
        JsonUtils.putIf(properties, softcoreTime != Long.MIN_VALUE, "sc", softcoreTime);
    }
}
