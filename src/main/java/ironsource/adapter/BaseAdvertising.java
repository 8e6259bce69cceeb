/*
 * Provides the plumbing shared by IronSource ad formats. It resolves the activity once, builds a
 * frequency capper for the subclass's ad type, and installs two hooks: an Application lifecycle
 * callback that forwards pause and resume to IronSource, and an impression-data listener.
 * Subclasses report progress through notifyEvent, which logs and hands a PlacementEvent to the
 * current listener. Before showing, a subclass passes the placement to recordImpression. When
 * IronSource reports an impression for the matching ad unit, ImpressionReporter emits showStarted
 * for that placement and, when enabled, revenue reports. destroy removes both hooks and silences
 * the listener.
 */
package ironsource.adapter;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ironsource.adqualitysdk.sdk.ISAdQualityAdType;
import com.ironsource.adqualitysdk.sdk.ISAdQualityCustomMediationRevenue;
import com.ironsource.adqualitysdk.sdk.ISAdQualityMediationNetwork;
import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;

import csdk.gluads.IAdvertising;
import csdk.gluads.IAdvertisingListener;
import csdk.gluads.impl.NullAdvertisingListener;

import ads.mediation.FrequencyCapper;
import ads.mediation.PlacementEvent;
import ads.mediation.PrivacyStatus;
import ads.mediation.Reward;

import app.data.CommonUtils;
import app.data.JsonConverter;

import app.logging.Logger2;
import app.logging.LoggerFactory;

import app.mediation.StringHolder;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

public abstract class BaseAdvertising implements IAdvertising {
    protected final Logger2 log = LoggerFactory.getLogger(getClass());

    protected final Activity activity;
    private final AtomicReference<IAdvertisingListener> listener;
    private final LifecycleForwarder lifecycleForwarder;
    private final AtomicReference<FrequencyCapper> capping;
    private final Map<String, String> placementMapping;
    /**
     * Holds the placement last passed to recordImpression and filters impression callbacks down to
     * this ad type; destroy sets it to null.
     */
    private ImpressionReporter impressionReporter;

    BaseAdvertising(Callable<Activity> activityCallable, Map<String, String> placementMapping, Map<String, Object> capConfig, boolean enableImpressionData) {
        this.activity = CommonUtils.callUnchecked(activityCallable);
        // Starts with the null-object listener so notifyEvent can always call getListener()
        // without a null check; setAdvertisingListener(null) and destroy put it back.
        this.listener = new AtomicReference<>(NullAdvertisingListener.INSTANCE);
        // This calls the subclass's getAdType before the subclass's field initializers and
        // constructor body have run, so overrides must return a constant rather than read subclass
        // fields.
        this.capping = new AtomicReference<>(new FrequencyCapper(getAdType(), activity.getApplicationContext(), capConfig));
        this.placementMapping = new ConcurrentHashMap<>();
        if (placementMapping != null) {
            synchronized (this.placementMapping) {
                this.placementMapping.putAll(placementMapping);
            }
        }

        // Translates the adapter's ad type into the ad-unit name compared in onImpressionSuccess:
        // "interstitial" stays "interstitial" and "rewardedInterstitial" becomes "rewarded_video".
        String adType = "";
        if (getAdType().equals("interstitial")) {
            adType = "interstitial";
        } else if (getAdType().equals("rewardedInterstitial")) {
            adType = "rewarded_video";
        }

        impressionReporter = new ImpressionReporter(enableImpressionData, adType);
        // The listener goes to the static IronSource API, so each ad-type instance adds its own
        // reporter and onImpressionSuccess drops impressions whose ad unit differs.
        IronSource.addImpressionDataListener(impressionReporter);

        lifecycleForwarder = new LifecycleForwarder();
        // Registered on the Application, so pause and resume of every activity in the app, not
        // only the one resolved here, reach LifecycleForwarder.
        activity.getApplication().registerActivityLifecycleCallbacks(lifecycleForwarder);
    }

    FrequencyCapper getCapping() {
        return capping.get();
    }

    protected IAdvertisingListener getListener() {
        return listener.get();
    }

    protected void notifyEvent(String originPlacement, String type, Throwable cause, Map<String, Object> extra) {
        if (cause != null) {
            log.error(getAdType() + "." + type, "n", originPlacement, "l", "ironSource", "error", cause);
        } else {
            log.info(getAdType() + "." + type, "n", originPlacement, "l", "ironSource", "extra", extra);
        }

        Map<String, Object> data = CommonUtils.newHashMap();
        data.put("mediationNetwork", "ironSource");

        // extra is merged after the network tag, so an extra key "mediationNetwork" would override
        // the value "ironSource".
        if (extra != null) {
            data.putAll(extra);
        }

        getListener().onPlacementEvent(new PlacementEvent(getAdType(), originPlacement, type, cause, data));
    }

    @Override
    public void destroy() {
        // The listener is swapped out first, so events fired during the rest of teardown reach the
        // null listener instead of the caller's.
        listener.set(NullAdvertisingListener.INSTANCE);
        activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleForwarder);
        if (impressionReporter != null) {
            IronSource.removeImpressionDataListener(impressionReporter);
            impressionReporter = null;
        }
    }

    @Override
    public void setCustomProperties(@Nullable Map<String, Object> properties) {
    }

    @Override
    public void setUserIdentifier(@Nullable String userIdentifier, @Nullable Map<String, Object> properties) {
    }

    // Each ad type supplies its own value.
    protected String getAdType() {
        // Raises NullPointerException; because the constructor calls this method, a subclass
        // without an override cannot be constructed.
        throw null;
    }

    @Override
    public void setAdvertisingListener(@Nullable IAdvertisingListener listener) {
        this.listener.set(listener == null ? NullAdvertisingListener.INSTANCE : listener);
    }

    @Override
    public void discard(@NonNull String adType, @NonNull String originPlacement, @Nullable Map<String, Object> options) {
    }

    @Override
    public Reward getReward(@NonNull String adType, @NonNull String originPlacement) {
        return null;
    }

    @Override
    public void onAdvertisementImpression(@NonNull String adType, @NonNull String originPlacement, @Nullable Map<String, Object> options) {
    }

    @Override
    public void onAdvertisementClick(@NonNull String adType, @NonNull String originPlacement, @Nullable Map<String, Object> options) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void internal_onNewSession() {
        getCapping().updateSessionCounts();
    }

    @Override
    public void internal_updateAdsFrequency(@NonNull Map<String, Object> frequencyConfig) {
        getCapping().updateCaps(frequencyConfig);
    }

    @Override
    public void internal_updateCrossPromotion(@NonNull String adType, @NonNull Map<String, Object> config, @Nullable Map<String, Object> options) {
    }

    @Override
    public void internal_updatePrivacyStatus(PrivacyStatus privacyStatus) {
    }

    @Override
    public void internal_updateRewardList(@NonNull Map<String, Object> config) {
    }

    @Override
    public void internal_setGemsData(@Nullable String serializedDataType, @Nullable Map<String, Object> options) {
    }

    void recordImpression(String value) {
        // Must be called before destroy, since destroy clears the reporter this writes to.
        impressionReporter.setValue(value);
    }

    private class LifecycleForwarder implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(@NonNull Activity lifeActivity, @Nullable Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(@NonNull Activity lifeActivity) {
        }

        @Override
        public void onActivityResumed(@NonNull Activity lifeActivity) {
            // Activities whose class name starts with com.ironsource.sdk are skipped, so only
            // activities outside that package drive IronSource.onResume and onPause.
            if (!lifeActivity.getClass().getName().startsWith("com.ironsource.sdk")) {
                IronSource.onResume(lifeActivity);
            }
        }

        @Override
        public void onActivityPaused(@NonNull Activity lifeActivity) {
            if (!lifeActivity.getClass().getName().startsWith("com.ironsource.sdk")) {
                IronSource.onPause(lifeActivity);
            }
        }

        @Override
        public void onActivityStopped(@NonNull Activity lifeActivity) {
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity lifeActivity, @NonNull Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity lifeActivity) {
        }
    }

    private class ImpressionReporter extends StringHolder implements ImpressionDataListener {
        final boolean reportEnabled;
        final String adTypeName;
        final ISAdQualityAdType adQualityType;

        ImpressionReporter(boolean reportEnabled, String adTypeName) {
            this.reportEnabled = reportEnabled;
            this.adTypeName = adTypeName;
            // Any ad type other than "rewardedInterstitial" is reported to AdQuality as
            // INTERSTITIAL.
            this.adQualityType = TextUtils.equals(getAdType(), "rewardedInterstitial") ? ISAdQualityAdType.REWARDED_VIDEO : ISAdQualityAdType.INTERSTITIAL;
        }

        private void logImpression(ImpressionData data) {
            Map<String, Object> extra = CommonUtils.newHashMap();
            // With reporting off, extra stays an empty map, so showStarted still fires but its
            // data holds only the network tag.
            if (reportEnabled) {
                extra = JsonConverter.toMap(data.getAllData());
                Double revenue = data.getRevenue();
                // Renames the revenue key: for example, a revenue of 0.012 ends up under
                // "publisher_revenue" and "revenue" is removed. When getRevenue is null, the
                // converted map is left as it is.
                if (revenue != null) {
                    extra.put("publisher_revenue", revenue);
                    extra.remove("revenue");
                }
                if (!TextUtils.isEmpty(data.getPlacement())) {
                    extra.put("adUnit", data.getPlacement());
                }
            }
            log.info(getAdType() + ".AD_IMPRESSION", "n", getValue(), "l", "ironSource", "extra", extra);
            // This impression callback, not show(), emits the successful showStarted event,
            // labelled with the placement held from recordImpression.
            notifyEvent(getValue(), "showStarted", null, extra);
        }

        private void reportSingularRevenue(ImpressionData data) {
            // Nothing is sent when impression data is disabled; reportAdQualityRevenue applies the
            // same gate.
            if (!reportEnabled) {
                return;
            }
            Map<String, Object> extra = CommonUtils.newHashMap();
            extra.put("ad_platform", "IronSource");
            extra.put("ad_currency", "USD");
            // The currency is fixed at USD, and the revenue is passed through as returned, null
            // included.
            extra.put("ad_revenue", data.getRevenue());

            extra.put("withAdUnitId", data.getInstanceId());
            extra.put("withAdUnitName", data.getInstanceName());
            extra.put("withImpressionId", data.getAuctionId());
            extra.put("withNetworkName", data.getAdNetwork());
            extra.put("withAdPlacementName", data.getPlacement());
            extra.put("withAdType", data.getAdUnit());

            notifyEvent(getValue(), "singularAdRevenueReport", null, extra);
        }

        private void reportAdQualityRevenue(ImpressionData data) {
            if (!reportEnabled) {
                return;
            }

            ISAdQualityCustomMediationRevenue.Builder b = new ISAdQualityCustomMediationRevenue.Builder()
                    .setMediationNetwork(ISAdQualityMediationNetwork.SELF_MEDIATED)
                    .setAdType(adQualityType)
                    .setPlacement(data.getPlacement())
                    .setRevenue(data.getRevenue());
            IronSourceAdQuality.getInstance().sendCustomMediationRevenue(b.build());
        }

        @Override
        public void onImpressionSuccess(ImpressionData data) {
            // Impressions for other ad units are dropped here, for example an interstitial
            // impression reaching the rewarded instance's reporter.
            if (!data.getAdUnit().equals(adTypeName)) {
                return;
            }
            logImpression(data);

            reportSingularRevenue(data);

            reportAdQualityRevenue(data);
        }
    }
}
