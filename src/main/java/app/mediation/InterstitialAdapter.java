/*
 * Manages MAX interstitial ads keyed by ad unit id, with each placement mapped to a unit through
 * getAdUnitId. load either opens the mediation debugger, reports a missing mapping, or reaches
 * onTargetAppChecked, passing first through a cross-promo target app check when the unit needs
 * one. onTargetAppChecked creates and registers the ad on first use, reports success at once if
 * the ad is already ready, and otherwise queues the placement on the unit's event buffer and calls
 * loadAd. show repeats the isLoaded check, stores the placement as the buffer's current value,
 * attaches a revenue listener and shows the ad. The inner listener turns SDK callbacks into
 * loadFinished, showFinished and clicked events through that buffer.
 */
package app.mediation;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;

import app.data.CommonUtils;
import app.data.ConfigParser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InterstitialAdapter extends MaxAdvertising {
    /**
     * Keyed by ad unit id, not by placement, so placements mapped to one unit share a single
     * MaxInterstitialAd and a single listener.
     */
    private final Map<String, MaxInterstitialAd> interstitialAds = new ConcurrentHashMap<>();
    /**
     * When true, isLoaded answers from ad readiness alone and skips the frequency capper.
     */
    private boolean ignoreFrequencyCapping;
    private boolean revenueEnabled;

    InterstitialAdapter(@NonNull AppLovinSdk sdk, MaxAdvertising parent, boolean revenueEnabled, boolean ignoreFrequencyCapping) {
        super(sdk, parent);
        this.revenueEnabled = revenueEnabled;
        this.ignoreFrequencyCapping = ignoreFrequencyCapping;
    }

    protected MaxInterstitialAd getAd(String key) {
        // A null key comes from an unmapped placement; it returns null here because
        // ConcurrentHashMap.get throws on a null key.
        return key == null ? null : this.interstitialAds.get(key);
    }

    protected void putAd(String key, MaxInterstitialAd ad) {
        // Each ad gets a fresh listener, which also becomes the event buffer for the key before
        // the ad is stored, so load callbacks have a buffer to report through.
        InterstitialAdListener listener = new InterstitialAdListener();
        ad.setListener(listener);
        this.setEventBuffer(listener, key);
        synchronized (this.interstitialAds) {
            this.interstitialAds.put(key, ad);
        }
    }

    @Override
    protected void onTargetAppChecked(String placement, @NonNull Map<String, Object> loadEvent) {
        String unitId = this.getAdUnitId(placement);
        MaxInterstitialAd ad = this.getAd(unitId);
        // The first request for a unit builds the ad against the current activity. An existing
        // ready ad short-circuits with a successful loadFinished and no new request. An existing
        // ad that is not ready is loaded again.
        if (ad == null) {
            ad = new MaxInterstitialAd(unitId, this.getSdk(), this.getActivity());
            this.putAd(unitId, ad);
        } else if (ad.isReady()) {
            this.reportEvent(placement, "loadFinished", null, loadEvent);
            return;
        }
        // The unit is recorded as cross-promo, which show logging and onAdClicked check later.
        if (this.hasCrossPromoValue(unitId)) {
            this.addCrossPromoAdUnit(unitId);
        }

        // Queues the placement on the unit's buffer; the listener's load callbacks report through
        // the buffer and then clear this queue.
        EventBuffer buffer = this.getEventBuffer(unitId);
        if (buffer != null) {
            buffer.addPlacement(placement);
        }
        AppLovinSdkSettings sdkSettings = this.getSdk().getSettings();
        // A test_mode_network value in the load event wins over one derived from the placement.
        // When neither applies, the SDK settings keep any value set by an earlier load.
        String testModeNetwork = ConfigParser.getString(loadEvent, "test_mode_network");
        if (testModeNetwork != null) {
            sdkSettings.setExtraParameter("test_mode_network", testModeNetwork);
        } else if (this.isKnownNetwork(placement)) {
            sdkSettings.setExtraParameter("test_mode_network", this.toNetworkConstant(placement));
        }
        ad.loadAd();
    }

    @Override
    public boolean isLoaded(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> logMap) {
        String unitId = this.getAdUnitId(placement);
        MaxInterstitialAd ad = this.getAd(unitId);
        // An unmapped placement gives a null unit and so false; frequency capping is checked per
        // placement unless ignoreFrequencyCapping is set.
        return ad != null && ad.isReady() && (this.ignoreFrequencyCapping || !this.isFrequencyCapped(placement));
    }

    @Override
    public void load(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> loadEvent) {
        // The reserved placement max_debugger opens the SDK mediation debugger instead of loading
        // and reports no event.
        if (TextUtils.equals(placement, "max_debugger")) {
            this.getSdk().showMediationDebugger();
        } else {
            String unitId = this.getAdUnitId(placement);
            // A null or empty unit id means the placement has no mapping, which is reported as a
            // failed load.
            if (TextUtils.isEmpty(unitId)) {
                this.reportEvent(placement, "loadFinished", new IllegalArgumentException("No mapping for " + placement + "."), loadEvent);
            } else {
                // Cross-promo units go through requestTargetAppCheck with the configured campaign name.
                if (this.hasCrossPromoValue(unitId)) {
                    Map<String, Object> promoData = ConfigParser.getMap(this.getCrossPromoData(), unitId);
                    String campaign = ConfigParser.getString(promoData, "campaign_name");
                    this.requestTargetAppCheck(placement, campaign, loadEvent);
                } else {
                    this.onTargetAppChecked(placement, loadEvent);
                }
            }
        }
    }

    @Override
    public void show(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> displayEvent) {
        if (TextUtils.equals(placement, "max_debugger")) {
            this.getSdk().showMediationDebugger();
        } else {
            // Uses the same readiness and capping test as isLoaded, so a capped placement ends
            // here with a Not ready showStarted event.
            if (this.isLoaded(adType, placement, displayEvent)) {
                String unitId = this.getAdUnitId(placement);
                MaxInterstitialAd ad = this.getAd(unitId);
                log.info("INTERSTITIAL.SHOW", "v", placement, "l", "max");
                // The listener reads this value with getValue to tag click, display-failure and
                // hidden events with the placement.
                EventBuffer listener = this.getEventBuffer(unitId);
                if (listener != null) {
                    listener.setValue(placement);
                }
                if (this.isCrossPromoAdUnit(unitId)) {
                    log.info("INTERSTITIAL.SHOW", "placement", placement, "adUnitID", unitId, "l", "max");
                }
                // A new revenue listener is attached on every show, so revenue is tied to this
                // placement and display event.
                ad.setRevenueListener(this.createRevenueListener(placement, displayEvent, this.revenueEnabled));
                ad.showAd(placement);
            } else {
                this.reportEvent(placement, "showStarted", new IllegalStateException("Not ready"), displayEvent);
            }
        }
    }

    @Override
    protected String getAdType() {
        return "interstitial";
    }

    /**
     * One instance serves each ad unit; extending EventBuffer keeps the defaults, the current
     * value and the queued placements beside the SDK callbacks.
     */
    protected class InterstitialAdListener extends EventBuffer implements MaxAdListener {
        protected InterstitialAdListener() {
            super();
        }

        @Override
        public void onAdClicked(MaxAd maxAd) {
            Map<String, Object> info = CommonUtils.newHashMap();
            // Click info starts from the buffer defaults. Cross-promo units add isCrossPromo = 1
            // and that unit's promo entries, and putAll lets those entries overwrite defaults with
            // the same key.
            info.putAll(this.defaults);
            if (InterstitialAdapter.this.isCrossPromoAdUnit(maxAd.getAdUnitId())) {
                info.put("isCrossPromo", 1);
                Map<String, Object> promoData = ConfigParser.getMap(InterstitialAdapter.this.getCrossPromoData(), maxAd.getAdUnitId());
                if (promoData != null) {
                    info.putAll(promoData);
                }
            }
            this.forward(this.getValue(), "clicked", null, info);
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            // The SDK error code, message and waterfall go into the exception text, so the
            // showFinished failure carries them.
            IllegalStateException ex = new IllegalStateException("Failed to show ad: " + String.format("{code:%s, msg:%s, waterfall:%s}", error.getCode(), error.getMessage(), error.getWaterfall()));
            this.reportWithDefaults(this.getValue(), "showFinished", ex);
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            InterstitialAdapter.this.getCrossPromoMap().remove(ad.getPlacement());
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            // A show counts against the cap only when the ad is hidden; a failed display never
            // reaches onAdShown.
            InterstitialAdapter.this.getFrequencyCapper().onAdShown(InterstitialAdapter.this.isCrossPromoAdUnit(ad.getAdUnitId()), this.getValue());
            this.reportWithDefaults(this.getValue(), "showFinished", null);
        }

        @Override
        public void onAdLoadFailed(String adId, MaxError error) {
            // Load results go through reportError, and the queue is cleared afterwards so the next
            // load for this unit starts empty; onAdLoaded passes a null error for success.
            this.reportError("loadFinished", new IllegalStateException("Failed to load ad: " + error.toString()));
            this.clearPlacements();
        }

        @Override
        public void onAdLoaded(MaxAd maxAd) {
            this.reportError("loadFinished",  null);
            this.clearPlacements();
        }
    }
}
