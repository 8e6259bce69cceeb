/*
 * Wraps a native ad implementation behind the advertising interface. The constructor gets the
 * current activity, reads its screen size and passes the settings, width, height and each config
 * mapping to the native bridge. setAdvertisingListener installs an inner listener with the bridge,
 * and that listener forwards events to the caller's listener. Placement events are rewritten with
 * the ad type "nativeAd" and a network tag. Most other interface methods are empty or return fixed
 * values, and destroy hands off to the adapter's static destroy.
 */
package ads.mediation;

import android.app.Activity;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.data.CommonUtils;
import csdk.gluads.GluAdsNativeBridge;
import csdk.gluads.IAdvertising;
import csdk.gluads.IAdvertisingListener;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.concurrent.Callable;

public class BidStackNativeAdManager implements IAdvertising {

    /**
     * Wrapper last passed to the bridge; each setAdvertisingListener call replaces it, and it
     * stays null until the first call.
     */
    private BidStackListener listenerWrapper;

    /**
     * The callable supplies the activity used for display metrics; the remaining arguments go
     * unchanged to the bridge's init call.
     */
    BidStackNativeAdManager(Callable<Activity> callable, Map<String, String> rawConfig, boolean debuggable, int cacheTimeSeconds, int expirationTimeSeconds, boolean setData, boolean testMode)
        throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        try {
            // Pass the configuration and mappings to the native BidStack implementation
            DisplayMetrics dm = new DisplayMetrics();
            Activity activity;
            try {
                activity = callable.call();
            } catch (Exception ex) {
                // Failures from the callable are rewrapped so they fit the declared checked
                // exceptions; the outer catch still logs and rethrows them.
                throw new InvocationTargetException(ex);
            }
            // With no activity the metrics keep their zero defaults, so width and height are
            // passed as 0.
            if (activity != null) {
                activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            }
            // Init is called once, before any mapping is inserted, and fetches the bridge handle
            // afresh.
            GluAdsNativeBridge.initNativeAdImplBidStack(GluAdsNativeBridge.getHandle(), debuggable, cacheTimeSeconds, expirationTimeSeconds, setData, testMode, dm.widthPixels, dm.heightPixels);
            // Each config entry becomes one mapping call; an empty map inserts none.
            for (Map.Entry<String, String> e : rawConfig.entrySet()) {
                GluAdsNativeBridge.insertNativeAdMappingBidStack(GluAdsNativeBridge.getHandle(), e.getKey(), e.getValue());
            }
        } catch (Exception e) {
            // Any failure is logged and then rethrown unchanged, so the caller still sees the
            // original exception type.
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public boolean isLoaded(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> params) {
        // Reports loaded for every ad type and placement, whatever the arguments.
        return true;
    }

    @Override
    public void show(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> params) {
    }

    @Override
    public void destroy() {
        // Delegates to the adapter's static destroy; the listener wrapper field is left as it is.
        BidStackAdapter.destroy();
    }

    @Override
    public void discard(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> params) {
    }

    @Override
    public void load(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> params) {
    }

    @Override
    public void setUserIdentifier(@Nullable String userId, @Nullable Map<String, Object> params) {
    }

    @Override
    public void setCustomProperties(@Nullable Map<String, Object> customProperties) {
    }

    @Override
    public void setAdvertisingListener(@Nullable IAdvertisingListener listener) {
        // A null listener still installs a wrapper; that wrapper then drops every event.
        listenerWrapper = new BidStackListener(listener);
        GluAdsNativeBridge.setListener(GluAdsNativeBridge.getHandle(), listenerWrapper);
    }

    @Override
    public Reward getReward(@NonNull String adType, @NonNull String placement) {
        // No reward is ever returned by this manager.
        return null;
    }

    @Override
    public void internal_updatePrivacyStatus(PrivacyStatus privacyStatus) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onAdvertisementClick(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> params) {
    }

    @Override
    public void onAdvertisementImpression(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> params) {
    }

    @Override
    public void internal_onNewSession() {
    }

    @Override
    public void internal_updateAdsFrequency(@NonNull Map<String, Object> settings) {
    }

    @Override
    public void internal_setGemsData(@Nullable String gems, @Nullable Map<String, Object> props) {
    }

    @Override
    public void internal_updateCrossPromotion(@NonNull String placement, @NonNull Map<String, Object> placementData, @Nullable Map<String, Object> customProperties) {
    }

    @Override
    public void internal_updateRewardList(@NonNull Map<String, Object> rewardList) {
    }

    /**
     * Forwards bridge callbacks to the delegate, skipping them when the delegate is null and
     * re-tagging placement events.
     */
    private class BidStackListener implements IAdvertisingListener {

        private IAdvertisingListener delegate;

        BidStackListener(IAdvertisingListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onCustomActionReceived(@NonNull NoOpAdEventListener customAction) {
            if (delegate == null) {
                return;
            }
            delegate.onCustomActionReceived(customAction);
        }

        @Override
        public void onPlacementEvent(@NonNull PlacementEvent event) {
            if (delegate == null) {
                return;
            }
            // Copy the event data and tag it with the bidStack mediation network
            Map<String, Object> data = CommonUtils.newHashMap();
            // Keys from extra are applied after data, so extra wins on a clash: data {a:1} with
            // extra {a:2} gives a=2.
            if (event.data != null) {
                data.putAll(event.data);
            }
            if (event.extra != null) {
                data.putAll(event.extra);
            }
            // Put last, so it overrides any mediationNetwork value from data or extra.
            data.put("mediationNetwork", "bidStack");

            // The ad type is always replaced with "nativeAd". Placement, name and error pass
            // through as received; the tagged copy goes as the event's extra.
            PlacementEvent wrapped = new PlacementEvent("nativeAd", event.placement, event.name, event.error, data);
            delegate.onPlacementEvent(wrapped);
        }

        @Override
        public void onRewardReceived(@NonNull Reward reward) {
            if (delegate == null) {
                return;
            }
            delegate.onRewardReceived(reward);
        }
    }
}
