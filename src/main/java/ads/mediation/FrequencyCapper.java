/*
 * Tracks how often ads of one type are shown and decides whether more may be shown. Counts and
 * caps are kept in a SharedPreferences file whose name depends on the type. The counters cover
 * per-placement impressions, per-placement cross-promotion impressions with a spacing rule, and
 * impressions of the type as a whole; an in-memory per-placement count drives the spacing rule.
 * Callers report shows through onAdShown, ask isCapReached, canShow and shouldRefreshAdType,
 * advance sessions with updateSessionCounts and push new caps through updateCaps. Ad-type counting
 * and checks stay off until startSession is called. Most map reads and writes lock on the
 * preferences object.
 */
package ads.mediation;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import app.data.CommonUtils;
import app.data.ConfigParser;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FrequencyCapper {

    /**
     * placementKey is used as an ad type: it picks the preferences file, the key under which
     * placement caps are found, and the entry of the "type" caps this instance follows.
     */
    public FrequencyCapper(String placementKey, Context context, Map<String, Object> caps) {
        this.placementKey = placementKey;

        // For example "interstitial" opens "gluFrequencyINT", "rewardedInterstitial" opens
        // "gluFrequencyRV", and any other type opens "gluFrequency".
        final String FREQUENCY_PREFS_NAME = keyForType(placementKey, "gluFrequency");
        prefs = context.getSharedPreferences(FREQUENCY_PREFS_NAME, Context.MODE_PRIVATE);
        frequencyCounts = CommonUtils.loadMap(prefs, FREQUENCY_COUNT_KEY);
        frequencyCaps = CommonUtils.loadMap(prefs, FREQUENCY_CAP_KEY);
        sessionCounts = CommonUtils.loadMap(prefs, FREQUENCY_SESSION_KEY);

        // Fall back to the supplied caps when none are stored yet
        if (caps != null && frequencyCaps.size() == 0) {
            frequencyCaps = ConfigParser.getMap(caps, placementKey, Collections.emptyMap());
        }

        crossPromoCounts = CommonUtils.loadMap(prefs, CROSSPROMO_FREQUENCY_COUNT_KEY);
        crossPromoCaps = CommonUtils.loadMap(prefs, CROSSPROMO_FREQUENCY_CAP_KEY);
        crossPromoSessionCounts = CommonUtils.loadMap(prefs, CROSSPROMO_FREQUENCY_SESSION_KEY);

        // Impression counts used for spacing are kept in memory only
        impressionCounts = new ConcurrentHashMap<>();

        adTypeCounts = CommonUtils.loadMap(prefs, AD_TYPE_FREQUENCY_COUNT_KEY);
        adTypeCaps = CommonUtils.loadMap(prefs, AD_TYPE_FREQUENCY_CAP_KEY);

        // Fall back to the supplied ad type caps when none are stored yet
        if (caps != null && adTypeCaps.size() == 0) {
            adTypeCaps = ConfigParser.getMap(caps, "type", Collections.emptyMap());
        }

        // Ad-type tracking stays off until startSession; a lastRefreshTime of 0 lets the first due
        // refresh through.
        this.awaitingSession = true;
        this.lastRefreshTime = 0;
    }

    /**
     * Returns 0 when the key is null, when the container is not a map, or when the value is
     * missing or not a number. Numbers are truncated, so 2.9 reads as 2. Callers rely on 0 meaning
     * "no cap" or "no count".
     */
    private static long readLong(Object map, String key) {
        long ret = 0;
        if (key != null && map != null && (map instanceof Map)) {
            Object value = ((Map) map).get(key);
            if (value != null && (value instanceof Number)) {
                ret = ((Number) value).longValue();
            }
        }
        return ret;
    }

    /**
     * Maps the two interstitial types to short suffixes; every other type returns the key
     * unchanged.
     */
    private static String keyForType(@NonNull String type, @NonNull String key) {
        if (type.equals("interstitial")) {
            return key + "INT";
        } else if (type.equals("rewardedInterstitial")) {
            return key + "RV";
        }
        return key;
    }

    /**
     * The persisted count rises only while a positive cap exists and is not yet reached. A cap of
     * 3 stops the count at 3, and a placement with no cap is never counted on disk. The in-memory
     * count below always rises.
     */
    private void recordImpression(boolean crossPromotion, @NonNull String placementKey) {
        // Increase the impression count for this adtype
        synchronized (prefs) {

            // Increase the total impression count for the placement
            final long frequencyCount = readLong(frequencyCounts, placementKey);
            final long frequencyCap = readLong(frequencyCaps.get(placementKey), "cap");
            if (frequencyCap != 0 && frequencyCount < frequencyCap) {
                frequencyCounts.put(placementKey, frequencyCount + 1L);
                CommonUtils.saveMap(prefs, FREQUENCY_COUNT_KEY, frequencyCounts);
            }

            // Cross-promotion shows also count toward the placement's total above, not only toward
            // this counter.
            if (crossPromotion) {
                // Increase the cross promotion count for the placement
                final long crossPromoCount = readLong(crossPromoCounts, placementKey);
                final long crossPromoCap = readLong(crossPromoCaps.get(placementKey), "cap");
                if (crossPromoCap != 0 && crossPromoCount < crossPromoCap) {
                    crossPromoCounts.put(placementKey, crossPromoCount + 1L);
                    CommonUtils.saveMap(prefs, CROSSPROMO_FREQUENCY_COUNT_KEY, crossPromoCounts);
                }
            }
        }

        // update the current session impression count
        // No need to synchronize since ConcurrentHashMap is used.
        impressionCounts.put(placementKey, readLong(impressionCounts, placementKey) + 1L);
    }

    /**
     * Uses the instance's type key, counting against the entry of the "type" caps that matches it,
     * with the same cap-and-saturate rule as recordImpression.
     */
    private void recordAdTypeImpression() {
        // Retrieve the current impression count for the ad type and increase it by 1
        synchronized (prefs) {
            long count = readLong(adTypeCounts, placementKey);
            long cap = readLong(adTypeCaps.get(placementKey), "cap");

            if (cap != 0 && count < cap) {
                adTypeCounts.put(placementKey, count + 1L);

                // save the updated map.
                CommonUtils.saveMap(prefs, AD_TYPE_FREQUENCY_COUNT_KEY, adTypeCounts);
            }
        }
    }

    /**
     * After a due refresh, returns false until the clock passes lastRefreshTime. With
     * resetTimeStamp 1000 and a minimum gap of 60, a call at 1500 returns true and sets 1560; a
     * call at 1530 returns false, and one at 1561 returns true again. A missing or non-positive
     * resetTimeStamp never refreshes.
     */
    private boolean isAdTypeRefreshDue() {
        long resetTimeStamp = readLong(adTypeCaps.get(placementKey), "resetTimeStamp");
        if (resetTimeStamp <= 0) {
            return false;
        }

        long current = currentTimeSeconds();
        if (current > resetTimeStamp && lastRefreshTime < current) {
            // Passes 60 as the default for the minimum gap when reading it from the caps.
            lastRefreshTime = (current + ConfigParser.getLong(adTypeCaps.get(placementKey), "minTimeToNextRefreshInSeconds", 60L));
            return true;
        }
        return false;
    }

    /**
     * A cap of 0 or less means uncapped; otherwise capped once the count reaches the cap, e.g.
     * count 5 with cap 5.
     */
    private boolean isCapped(@NonNull String placementKey) {
        synchronized (prefs) {
            long count = readLong(frequencyCounts, placementKey);
            long cap = readLong(frequencyCaps.get(placementKey), "cap");
            return cap > 0 && count >= cap;
        }
    }

    private boolean isAdTypeCapped() {
        synchronized (prefs) {
            long count = readLong(adTypeCounts, placementKey);
            long cap = readLong(adTypeCaps.get(placementKey), "cap");
            return cap > 0 && count >= cap;
        }
    }

    public void startSession() {
        awaitingSession = false;
    }

    /**
     * Whole seconds since the epoch, comparable with the stored reset timestamps.
     */
    long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000L;
    }

    /**
     * Before startSession only the placement counters move; the ad-type count is left untouched.
     */
    public void onAdShown(boolean crossPromotion, @NonNull String placementKey) {
        if (!awaitingSession) {
            recordAdTypeImpression();
        }
        recordImpression(crossPromotion, placementKey);
    }

    /**
     * Checks the instance's type entry, not the argument, and is always false before startSession.
     */
    public boolean shouldRefreshAdType(@NonNull String placementKey) {
        return !awaitingSession && isAdTypeRefreshDue();
    }

    /**
     * Checks the capping status
     */
    public boolean isCapReached(@NonNull String placementKey) {
        // Either the type-wide cap (after startSession) or the placement's own cap blocks further
        // shows.
        return (!awaitingSession && isAdTypeCapped()) || isCapped(placementKey);
    }

    /**
     * Cleanup and update counts for the next session
     */
    public void updateSessionCounts() {
        synchronized (prefs) {
            // Update session counts

            // Total Impression Capping
            boolean shouldSave = false;

            // Only placements with a positive "session" value take part. The counter goes 1, 2, …
            // up to the session cap. On the next call it is removed and the placement's impression
            // count is cleared. With session 3 the clear happens on calls 4, 8, 12.
            if (frequencyCaps.size() > 0) {
                for (Map.Entry<String, Object> frequencyCap : frequencyCaps.entrySet()) {
                    long sessionCapForAdType = readLong(frequencyCap.getValue(), "session");
                    String placementKey = frequencyCap.getKey();

                    if (sessionCapForAdType > 0) {
                        shouldSave = true;
                        // First check if a session already exists, if not create a new one
                        if (sessionCounts.containsKey(placementKey)) {
                            long sessionCount = readLong(sessionCounts, placementKey);
                            if (sessionCount < sessionCapForAdType) {
                                sessionCounts.put(placementKey, sessionCount + 1L);
                            } else {
                                // update the respective session counts
                                sessionCounts.remove(placementKey);

                                // Session limit reached: reset the stored impression count
                                if (frequencyCounts.containsKey(placementKey)) {
                                    frequencyCounts.remove(placementKey);
                                    // save frequency cap keys
                                    CommonUtils.saveMap(prefs, FREQUENCY_COUNT_KEY, frequencyCounts);
                                }
                            }
                        } else {
                            // A placement seen for the first time starts at 1 instead of being
                            // compared.
                            sessionCounts.put(placementKey, 1L);
                        }
                    }
                }

                if (shouldSave) {
                    CommonUtils.saveMap(prefs, FREQUENCY_SESSION_KEY, sessionCounts);
                }
            }

            if (crossPromoCaps.size() > 0) {
                // Reset so the cross-promotion map is saved only if one of its own entries has a
                // session cap.
                shouldSave = false;
                for (Map.Entry<String, Object> frequencyCap : crossPromoCaps.entrySet()) {
                    long sessionCapForAdType = readLong(frequencyCap.getValue(), "session");
                    String placementKey = frequencyCap.getKey();

                    if (sessionCapForAdType > 0) {
                        shouldSave = true;
                        // First check if a session already exists, if not create a new one
                        if (crossPromoSessionCounts.containsKey(placementKey)) {
                            long sessionCount = readLong(crossPromoSessionCounts, placementKey);
                            if (sessionCount < sessionCapForAdType) {
                                crossPromoSessionCounts.put(placementKey, sessionCount + 1L);
                            } else {
                                // update the respective session counts
                                crossPromoSessionCounts.remove(placementKey);

                                // Session limit reached: reset the stored cross promotion count
                                if (crossPromoCounts.containsKey(placementKey)) {
                                    crossPromoCounts.remove(placementKey);
                                    // save frequency cap keys
                                    CommonUtils.saveMap(prefs, CROSSPROMO_FREQUENCY_COUNT_KEY, crossPromoCounts);
                                }
                            }
                        } else {
                            crossPromoSessionCounts.put(placementKey, 1L);
                        }
                    }
                }

                if (shouldSave) {
                    CommonUtils.saveMap(prefs, CROSSPROMO_FREQUENCY_SESSION_KEY, crossPromoSessionCounts);
                }
            }
        }
    }

    /**
     * Checks whether the cross promotion for the placement may be shown
     */
    public boolean canShow(@NonNull String placementKey) {
        synchronized (prefs) {
            // First check spacing
            long impressionCount = readLong(impressionCounts, placementKey);
            long spacing = readLong(crossPromoCaps.get(placementKey), "spacing");

            if (spacing != 0) {
                // With spacing 2 the check passes only for counts 2, 5, 8…, so every third slot
                // allows a cross promotion; spacing 0 skips the check.
                if (impressionCount % (spacing + 1L) != spacing) {
                    return false;
                }
            }

            // Then check cap
            long crossPromoCount = readLong(crossPromoCounts, placementKey);
            long crossPromoCap = readLong(crossPromoCaps.get(placementKey), "cap");

            // A cross-promotion cap of 0 or missing means no limit.
            return crossPromoCap == 0 || crossPromoCount < crossPromoCap;
        }
    }

    /**
     * Applies updated caps
     */
    public void updateCaps(@NonNull Map<String, Object> capDict) {
        synchronized (prefs) {
            // The new caps for this type replace the stored placement caps as a whole. A missing
            // or empty section leaves both cap maps unchanged.
            Map<String, Object> caps = ConfigParser.getMap(capDict, placementKey, Collections.emptyMap());
            if (caps.size() != 0) {
                // Copy the caps into a new map
                Map<String, Object> tempFrequencyCaps = CommonUtils.newHashMap();
                tempFrequencyCaps.putAll(caps);
                for (Map.Entry<String, Object> entry : tempFrequencyCaps.entrySet()) {
                    String key = entry.getKey();

                    boolean sessionCapOrTimestampChanged = false;
                    long sessionCap = readLong(entry.getValue(), "session");
                    // Placements with a session cap are reset by updateSessionCounts; only those
                    // without one reset when their timestamp differs. For example, a stored
                    // timestamp of 100 and a new one of 200 clear the count.
                    if (sessionCap <= 0) {
                        // Reset the count if the timestamp changes
                        long updatedTimeStamp = readLong(entry.getValue(), "timestamp");
                        long previousTimeStamp = readLong(frequencyCaps.get(key), "timestamp");
                        if (updatedTimeStamp != previousTimeStamp) {
                            sessionCapOrTimestampChanged = true;
                            if (frequencyCounts.containsKey(key)) {
                                frequencyCounts.remove(key);
                                CommonUtils.saveMap(prefs, FREQUENCY_COUNT_KEY, frequencyCounts);
                            }
                        }
                    }

                    // Cross promotion
                    Map<String, Object> crossPromoDict = (Map<String, Object>) CommonUtils.getValue((Map<String, Object>) entry.getValue(), "crossPromo");
                    if (crossPromoDict != null) {
                        boolean crossPromoSessionCapUpdated = false;
                        long crossPromoSessionCap = readLong(crossPromoDict, "session");
                        // The cross-promotion count is cleared if the parent's count was just
                        // reset, or if it has no session cap and its own timestamp changed.
                        if (crossPromoSessionCap <= 0 || sessionCapOrTimestampChanged) {
                            long updatedTimeStamp = readLong(crossPromoDict, "timestamp");
                            long previousTimeStamp = readLong(crossPromoCaps.get(key), "timestamp");
                            if (updatedTimeStamp != previousTimeStamp || sessionCapOrTimestampChanged) {
                                crossPromoSessionCapUpdated = true;
                            }
                        }

                        if (crossPromoSessionCapUpdated) {
                            if (crossPromoCounts.containsKey(key)) {
                                crossPromoCounts.remove(key);
                                CommonUtils.saveMap(prefs, CROSSPROMO_FREQUENCY_COUNT_KEY, crossPromoCounts);
                            }
                        }

                        // Merged per placement, so cross-promotion caps for placements missing
                        // from this update are kept.
                        this.crossPromoCaps.put(key, crossPromoDict);
                    }
                }
                frequencyCaps = tempFrequencyCaps;
                // save frequency cap
                CommonUtils.saveMap(prefs, FREQUENCY_CAP_KEY, frequencyCaps);
                CommonUtils.saveMap(prefs, CROSSPROMO_FREQUENCY_CAP_KEY, crossPromoCaps);
            }

            // Ad type frequency capping
            caps = ConfigParser.getMap(capDict, "type", Collections.emptyMap());
            if (caps.size() != 0) {
                Map<String, Object> tempAdTypeCaps = CommonUtils.newHashMap();
                tempAdTypeCaps.putAll(caps);
                for (Map.Entry<String, Object> entry : tempAdTypeCaps.entrySet()) {
                    String key = entry.getKey();

                    if (key.equals(this.placementKey)) {

                        // Reset the count when there is no session cap and the reset time stamp changed
                        long adTypeSessionCap = readLong(entry.getValue(), "session");
                        if (adTypeSessionCap <= 0) {
                            long updatedTimeStamp = readLong(entry.getValue(), "resetTimeStamp");
                            long existingTimeStamp = readLong(adTypeCaps.get(key), "resetTimeStamp");

                            // A changed reset timestamp clears the type count only when no session
                            // cap is set and a count exists.
                            if ((updatedTimeStamp != existingTimeStamp) && adTypeCounts.containsKey(key)) {
                                adTypeCounts.remove(key);
                                // We should save the updated Ad type frequency counter
                                CommonUtils.saveMap(prefs, AD_TYPE_FREQUENCY_COUNT_KEY, adTypeCounts);
                            }
                        }
                    }
                }

                adTypeCaps = caps;
                CommonUtils.saveMap(prefs, AD_TYPE_FREQUENCY_CAP_KEY, caps);
            }
        }
    }

    /**
     * Also used as the lock for every counter and cap update in this class.
     */
    private final SharedPreferences prefs;
    private static final String FREQUENCY_COUNT_KEY = "frequencyCountKey";
    private static final String FREQUENCY_CAP_KEY = "frequencyCapKey";
    private static final String FREQUENCY_SESSION_KEY = "frequencySessionKey";

    private static final String CROSSPROMO_FREQUENCY_COUNT_KEY = "crossPromoFrequencyCountKey";
    private static final String CROSSPROMO_FREQUENCY_CAP_KEY = "crossPromoFrequencyCapKey";
    private static final String CROSSPROMO_FREQUENCY_SESSION_KEY = "crossPromoFrequencySessionKey";

    private static final String AD_TYPE_FREQUENCY_COUNT_KEY = "adTypeFrequencyCountKey";
    private static final String AD_TYPE_FREQUENCY_CAP_KEY = "adTypeFrequencyCapKey";

    private final String placementKey;
    private Map<String, Object> frequencyCounts;
    private Map<String, Object> frequencyCaps;
    private Map<String, Object> sessionCounts;
    private Map<String, Object> crossPromoCounts;
    private Map<String, Object> crossPromoCaps;
    private Map<String, Object> crossPromoSessionCounts;
    /**
     * Per-placement show counts for this instance's lifetime only; they are lost when the object
     * goes.
     */
    private Map<String, Object> impressionCounts;
    private Map<String, Object> adTypeCounts;
    private Map<String, Object> adTypeCaps;
    /**
     * True until startSession; while true, ad-type counting, ad-type capping and refreshes are
     * skipped.
     */
    private boolean awaitingSession;
    /**
     * Earliest epoch second at which the next ad-type refresh may be reported; 0 until the first
     * one.
     */
    private long lastRefreshTime;
}
