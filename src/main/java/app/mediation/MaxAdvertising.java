/*
 * Shared base for AppLovin MAX ad types. It maps game placements to MAX ad unit ids, keeps
 * cross-promotion settings, and turns ad lifecycle and revenue callbacks into PlacementEvents for
 * the current IAdvertisingListener. resolveAdUnitId picks a cross-promo unit when one is mapped
 * and allowed, otherwise the placement's own unit, otherwise the "*" default. Reports go through
 * reportEvent, which can turn a successful loadFinished into a frequency-cap error, and then
 * through trackEvent, which logs, tags the options with network "max" and notifies the listener.
 * The copy constructors share every map and reference with the source, so both objects see the
 * same units, caps, listener and cross-promo state.
 */
package app.mediation;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.sdk.AppLovinSdk;

import csdk.gluads.IAdvertising;
import csdk.gluads.IAdvertisingListener;
import csdk.gluads.impl.NullAdvertisingListener;

import app.ads.CrossPromoClient;
import app.data.CommonUtils;
import app.data.ConfigParser;

import ads.mediation.FrequencyCapper;
import ads.mediation.PlacementEvent;
import ads.mediation.PrivacyStatus;
import ads.mediation.Reward;

import logging.Logger2;
import logging.LoggerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

public abstract class MaxAdvertising extends CrossPromoClient implements IAdvertising
{
    /**
     * Lowercase names accepted by isKnownNetwork; names are lowercased with Locale.US before the
     * lookup, so "AdMob" matches "admob".
     */
    final Set<String> knownNetworks = new HashSet<String>(Arrays.asList("admob", "applovin", "fyber", "facebook", "fan", "googleadmanager", "gam", "ironsource", "mintegral", "tapjoy", "unity", "vungle"));

    protected final Logger2 log = LoggerFactory.getLogger(getClass());
    protected boolean testMode = false;

    private final Activity activity;
    private final Map<String, String> adUnitIds;
    /**
     * Fallback unit taken from the "*" entry; stays null when that entry is absent or empty, in
     * which case resolveAdUnitId can return null.
     */
    private final AtomicReference<String> defaultAdUnitId;

    /**
     * Keyed by placement; a later setEventBuffer for the same placement replaces the earlier
     * buffer.
     */
    private final Map<String, EventBuffer> eventBuffers;

    /**
     * Never holds null, because setAdvertisingListener swaps null for
     * NullAdvertisingListener.INSTANCE, so trackEvent calls the listener without a check.
     */
    private final AtomicReference<IAdvertisingListener> advertisingListener;
    private final AtomicReference<FrequencyCapper> frequencyCapper;

    private AppLovinSdk sdk;

    private Map<String, Object> crossPromoData;
    /**
     * Placement to cross-promo ad unit id, replaced as a whole by internal_updateCrossPromotion.
     */
    private final Map<String, String> crossPromoMap;
    /**
     * Ad unit ids currently treated as cross-promo: added by addCrossPromoAdUnit, removed when a
     * paid impression for one did not come from APPLOVIN_DIRECTSOLD.
     */
    private Set<String> crossPromoAdUnits;

    /**
     * The activity is resolved at once through the callable, so it must be available at
     * construction. limits seed a FrequencyCapper keyed by name. The "*" entry is removed from the
     * caller's adUnitIds map itself before copying, so that map must be mutable and loses the
     * entry; a null map leaves no units and no default.
     */
    public MaxAdvertising(String name, Callable<Activity> callable, Map<String, String> adUnitIds, Map<String, Object> limits, boolean testMode)
    {
        super(name);

        this.activity = CommonUtils.callUnchecked(callable);
        this.advertisingListener = new AtomicReference<IAdvertisingListener>(NullAdvertisingListener.INSTANCE);
        this.frequencyCapper = new AtomicReference<FrequencyCapper>(new FrequencyCapper(name, activity.getApplicationContext(), limits));

        this.adUnitIds = new ConcurrentHashMap<String, String>();
        this.eventBuffers = new ConcurrentHashMap<String, EventBuffer>();

        this.defaultAdUnitId = new AtomicReference<String>();
        this.testMode = testMode;

        if (adUnitIds != null)
        {
            // The "*" entry is the fallback ad unit for placements without their own
            String rawDefaultAdUnitId = adUnitIds.remove("*");

            // An empty or missing "*" value leaves defaultAdUnitId null.
            if (!TextUtils.isEmpty(rawDefaultAdUnitId))
            {
                this.defaultAdUnitId.set(rawDefaultAdUnitId);
            }

            synchronized (this.adUnitIds)
            {
                this.adUnitIds.putAll(adUnitIds);
            }
        }

        this.crossPromoData = new ConcurrentHashMap<String, Object>();
        this.crossPromoMap = Collections.synchronizedMap(CommonUtils.<String, String>newHashMap());
        this.crossPromoAdUnits = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    }

    @Override
    public void destroy()
    {

    }

    protected void setEventBuffer(MaxAdvertising.EventBuffer eventBuffer, String placement)
    {
        synchronized (eventBuffers)
        {
            eventBuffers.put(placement, eventBuffer);
        }
    }

    /**
     * Searches the map's values, which are ad unit ids, not its placement keys.
     */
    protected Boolean hasCrossPromoValue(String placement)
    {
        return crossPromoMap.values().contains(placement);
    }

    @Override
    public void internal_onNewSession()
    {
        // The capper is shared with every object made by the copy constructors, so they all see
        // the new session counts.
        getFrequencyCapper().updateSessionCounts();
    }

    @Override
    public void internal_updateAdsFrequency(@NonNull Map<String, Object> limits) {
        getFrequencyCapper().updateCaps(limits);
    }

    @Override
    public void internal_setGemsData(@Nullable String gems, @Nullable Map<String, Object> bonusesMap)
    {
    }

    @Override
    public void onPause()
    {

    }

    @Override
    public void onResume()
    {

    }

    @Override
    public void internal_updateRewardList(@NonNull Map<String, Object> rewardList)
    {

    }

    @Override
    public Reward getReward(@NonNull String adType, @NonNull String placement)
    {
        return null;
    }

    @Override
    public void setUserIdentifier(@Nullable String identifier, @Nullable Map<String, Object> options)
    {

    }

    @Override
    public void setCustomProperties(@Nullable Map<String, Object> properties)
    {

    }

    @Override
    public void discard(@NonNull String adType, @NonNull final String placement, @Nullable final Map<String, Object> options)
    {

    }

    @Override
    public void onAdvertisementImpression(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> options)
    {
    }

    @Override
    public void onAdvertisementClick(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> options)
    {
    }

    @Override
    public void internal_updatePrivacyStatus(PrivacyStatus status)
    {

    }

    /**
     * Both maps are cleared before refilling, so a placement missing from the new main map loses
     * its cross-promo unit, and a null crossPromoData leaves the extra data empty. clientId is not
     * read.
     */
    @Override
    public void internal_updateCrossPromotion(@NonNull String clientId, @NonNull Map<String, Object> main, @Nullable Map<String, Object> crossPromoData)
    {
        synchronized (crossPromoMap)
        {
            crossPromoMap.clear();
            crossPromoMap.putAll(CommonUtils.toStringMap(main));
        }

        synchronized (this.crossPromoData)
        {
            this.crossPromoData.clear();

            if (crossPromoData != null)
            {
                this.crossPromoData.putAll(crossPromoData);
            }
        }
    }

    FrequencyCapper getFrequencyCapper()
    {
        return frequencyCapper.get();
    }

    Activity getActivity()
    {
        return activity;
    }

    String getAdUnitId(String placement)
    {
        return resolveAdUnitId(placement, true);
    }

    /**
     * Cross-promo wins only when the placement is mapped, allowCrossPromo is false or the
     * placement is not blocked, the capper's canShow accepts it, and the mapped id is non-empty.
     * Example: with main {end: X} and adUnitIds {end: Y}, a blocked "end" gives X when
     * allowCrossPromo is false and Y when it is true.
     */
    String resolveAdUnitId(String placement, boolean allowCrossPromo)
    {
        if (getCrossPromoMap().containsKey(placement) && (!allowCrossPromo || !isBlocked(placement)))
        {
            String adUnitId = getCrossPromoMap().get(placement);

            if (getFrequencyCapper().canShow(placement) && !TextUtils.isEmpty(adUnitId))
            {
                return adUnitId;
            }
        }

        // A placement with no unit of its own and no default yields null.
        String adUnitId = adUnitIds.get(placement);

        if (TextUtils.isEmpty(adUnitId))
        {
            adUnitId = defaultAdUnitId.get();
        }

        return adUnitId;
    }

    @NonNull
    protected Map<String, String> getCrossPromoMap()
    {
        return crossPromoMap;
    }

    @NonNull
    protected Map<String, Object> getCrossPromoData()
    {
        return crossPromoData;
    }

    protected MaxAdvertising.EventBuffer getEventBuffer(String placement)
    {
        synchronized (eventBuffers)
        {
            return eventBuffers.get(placement);
        }
    }

    @NonNull
    AppLovinSdk getSdk()
    {
        return sdk;
    }

    /**
     * Aliases collapse to one constant, so "fan" and "facebook" both give FACEBOOK_NETWORK.
     * Anything unmatched, "applovin" included, falls to APPLOVIN_NETWORK. A null name throws
     * NullPointerException at toLowerCase.
     */
    String toNetworkConstant(String networkName)
    {
        networkName = networkName.toLowerCase(Locale.US);

        String name;

        switch (networkName)
        {
            case "admob":
                name = "ADMOB_NETWORK";
                break;

            case "fyber":
                name = "FYBER_NETWORK";
                break;

            case "fan":
            case "facebook":
                name = "FACEBOOK_NETWORK";
                break;

            case "unity":
                name = "UNITY_NETWORK";
                break;

            case "ironsource":
                name = "IRONSOURCE_NETWORK";
                break;

            case "vungle":
                name = "VUNGLE_NETWORK";
                break;

            case "tapjoy":
                name = "TAPJOY_NETWORK";
                break;

            case "mintegral":
                name = "MINTEGRAL_BIDDING";
                break;

            case "gam":
            case "googleadmanager":
                name = "GOOGLE_AD_MANAGER_NETWORK";
                break;

            default:
                name = "APPLOVIN_NETWORK";
        }

        return name;
    }


    /**
     * Errors are logged at error level, and other events at info level with their options. A null
     * options map is replaced by a new one, but a non-null map gets network=max written into it in
     * place, so callers must pass mutable maps.
     */
    void trackEvent(String placement, String eventType, Throwable error, Map<String, Object> options)
    {
        if (error != null)
        {
            log.logError(getAdType() + "." + eventType, "n", placement, "l", "max", "error", error);
        }
        else
        {
            log.logInfo(getAdType() + "." + eventType, "n", placement, "l", "max", "extra", options);
        }

        if (options == null)
        {
            options = CommonUtils.newHashMap();
        }

        options.put("network", "max");

        getAdvertisingListener().onPlacementEvent(new PlacementEvent(getAdType(), placement, eventType, error, options));
    }

    @Override
    public void setAdvertisingListener(@Nullable IAdvertisingListener listener)
    {
        advertisingListener.set((listener != null) ? listener : NullAdvertisingListener.INSTANCE);
    }

    /**
     * Each paid-revenue callback emits showStarted and then, only when reportRevenue is set,
     * singularAdRevenueReport, both through reportEvent with the same placement.
     */
    MaxAdRevenueListener createRevenueListener(final String placement, @Nullable final Map<String, Object> options, final boolean reportRevenue)
    {
        return new MaxAdRevenueListener()
        {
            @Override
            public void onAdRevenuePaid(MaxAd maxAd)
            {
                reportShowStarted(placement, options, maxAd);
                reportSingularRevenue(placement, maxAd);
            }

            private void reportShowStarted(String placement, @Nullable Map<String, Object> options, MaxAd maxAd)
            {
                // A copy, so neither the revenue fields nor trackEvent's network tag end up in the
                // caller's options.
                Map<String, Object> params = CommonUtils.newHashMap();

                if (options != null)
                {
                    params.putAll(options);
                }

                if (reportRevenue)
                {
                    params.put("servedByAdNetwork", maxAd.getNetworkName());
                    params.put("publisher_revenue", maxAd.getRevenue());
                    params.put("precision", maxAd.getRevenuePrecision());
                    params.put("max_show_placement", maxAd.getPlacement());

                    if (!TextUtils.isEmpty(maxAd.getCreativeId()))
                    {
                        params.put("creativeId", maxAd.getCreativeId());
                    }

                    if (!TextUtils.isEmpty(maxAd.getAdUnitId()))
                    {
                        params.put("adUnit", maxAd.getAdUnitId());
                    }

                    // This check runs only when reportRevenue is set. A unit counts as cross-promo
                    // only if the paid ad came from APPLOVIN_DIRECTSOLD; any other network removes
                    // the unit from crossPromoAdUnits for all later impressions.
                    if (isCrossPromoAdUnit(maxAd.getAdUnitId()))
                    {
                        if (!TextUtils.equals(maxAd.getNetworkName(), "APPLOVIN_DIRECTSOLD"))
                        {
                            log.logInfo("Failed to load a cross promo, marking as regular ad", maxAd.getAdUnitId(), placement, "l", "max");
                            crossPromoAdUnits.remove(maxAd.getAdUnitId());
                        }
                        else
                        {
                            params.put("isCrossPromo", 1);
                            // Fields stored under this ad unit id in the cross-promo data are
                            // merged last and can overwrite keys set above.
                            Map<String, Object> adUnitData = ConfigParser.getMap(getCrossPromoData(), maxAd.getAdUnitId());

                            if (adUnitData != null) {
                                params.putAll(adUnitData);
                            }
                        }
                    }
                }

                // Sent even when reportRevenue is false, then carrying only the caller's options.
                reportEvent(placement, "showStarted", null, params);
            }

            private void reportSingularRevenue(String placement, MaxAd maxAd)
            {
                if (!reportRevenue)
                {
                    return;
                }

                Map<String, Object> params = CommonUtils.newHashMap();

                params.put("ad_platform", "AppLovin");
                params.put("ad_currency", "USD");
                params.put("ad_revenue", maxAd.getRevenue());
                params.put("withAdUnitId", maxAd.getAdUnitId());
                params.put("withNetworkName", maxAd.getNetworkName());
                params.put("withAdType", maxAd.getFormat().getLabel());

                reportEvent(placement, "singularAdRevenueReport", null, params);
            }
        };
    }

    protected boolean isFrequencyCapped(@NonNull String placement)
    {
        return getFrequencyCapper().isCapReached(placement);
    }

    protected boolean isCrossPromoAdUnit(String adUnitId)
    {
        return crossPromoAdUnits.contains(adUnitId);
    }

    boolean isKnownNetwork(String networkName)
    {
        return (knownNetworks.contains(networkName.toLowerCase(Locale.US)));
    }

    /**
     * A successful loadFinished for a placement whose cap is reached becomes a "FrequencyCap
     * limit." error, so listeners see a failed load. When the capper also asks for a refresh,
     * frequencyRefreshRequired is added to the options.
     */
    protected void reportEvent(String placement, String eventType, Throwable error, Map<String, Object> options)
    {
        if ((error == null) && (eventType == "loadFinished") && isFrequencyCapped(placement))
        {
            error = new IllegalArgumentException("FrequencyCap limit.");

            if (getFrequencyCapper().shouldRefreshAdType(placement))
            {
                Map<String, Object> refreshOptions = CommonUtils.newHashMap();

                if (options != null)
                {
                    refreshOptions.putAll(options);
                }

                options = refreshOptions;

                // The flag goes into a copy, so the caller's options map is left without it.
                options.put("frequencyRefreshRequired", new Boolean(true));
            }
        }

        trackEvent(placement, eventType, error, options);
    }

    protected void addCrossPromoAdUnit(String adUnitId)
    {
        crossPromoAdUnits.add(adUnitId);
    }

    protected IAdvertisingListener getAdvertisingListener()
    {
        return advertisingListener.get();
    }

    /**
     * Throws NullPointerException unless overridden. trackEvent and the copy constructor both call
     * it, and MaxInitializingAdvertising overrides it.
     */
    protected String getAdType()
    {
        throw null;
    }

    /**
     * Shares the source's maps and atomic references instead of copying them, so listener changes,
     * cap updates, ad units and cross-promo updates made through either object reach both. The
     * name passed up is the source's ad type. testMode keeps false, and sdk stays null.
     */
    public MaxAdvertising(MaxAdvertising source)
    {
        super(source.getAdType());

        this.activity = source.activity;
        this.advertisingListener = source.advertisingListener;
        this.frequencyCapper = source.frequencyCapper;
        this.adUnitIds = source.adUnitIds;
        this.eventBuffers = source.eventBuffers;
        this.defaultAdUnitId = source.defaultAdUnitId;

        this.crossPromoData = source.crossPromoData;
        this.crossPromoMap = source.crossPromoMap;
        this.crossPromoAdUnits = source.crossPromoAdUnits;
    }

    MaxAdvertising(@NonNull AppLovinSdk sdk, MaxAdvertising source)
    {
        this(source);
        this.sdk = sdk;
    }

    /**
     * Fans one SDK callback out to every placement registered on it. placements keeps insertion
     * order and holds no duplicates.
     */
    protected class EventBuffer extends StringHolder
    {
        /**
         * Passed as-is by reportWithDefaults, so trackEvent writes its network tag into this
         * shared map on first use.
         */
        final Map<String, Object> defaults = CommonUtils.newHashMap();
        private final List<String> placements;

        EventBuffer()
        {
            defaults.put("mediationNetwork", "max");
            placements = new ArrayList<String>();
        }

        public void addPlacement(String placement)
        {
            synchronized (placements)
            {
                if (!placements.contains(placement))
                {
                    placements.add(placement);
                }
            }
        }

        public void clearPlacements()
        {
            synchronized (placements)
            {
                placements.clear();
            }
        }

        protected void reportError(String action, Throwable error)
        {
            dispatchEvent(action, error, null);
        }

        /**
         * The placements lock is held while forwarding, so listener code runs under it. The same
         * params map goes to every placement; a null params gives each placement its own new map
         * in trackEvent.
         */
        protected void dispatchEvent(String action, Throwable error, Map<String, Object> params)
        {
            synchronized (placements)
            {
                for (String placement : placements)
                {
                    forward(placement, action, error, params);
                }
            }
        }

        protected void reportWithDefaults(String placement, String action, Throwable error)
        {
            forward(placement, action, error, defaults);
        }

        /**
         * Goes through the outer reportEvent, so each buffered loadFinished is frequency-cap
         * checked for its own placement.
         */
        protected void forward(String placement, String eventType, Throwable error, Map<String, Object> options)
        {
            reportEvent(placement, eventType, error, options);
        }
    }

}
