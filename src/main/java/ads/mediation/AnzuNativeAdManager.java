/*
 * Implements IAdvertising for native ads by forwarding lifecycle, load, show and discard calls to
 * the native bridge, each with the bridge handle. The constructor reflectively calls
 * initNativeAdImpl with the handle, test flag and URL scheme, and rethrows any failure so
 * AnzuAdapter can give up on the manager. setAdvertisingListener installs a wrapper that re-tags
 * bridge events as native-ad events from the anzu network before passing them on. isLoaded always
 * answers true, getReward returns null, and the remaining hooks do nothing. Logging happens only
 * in client-test mode.
 */
package ads.mediation;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.data.CommonUtils;
import app.data.JsonConverter;

import csdk.gluads.GluAdsNativeBridge;
import csdk.gluads.IAdvertising;
import csdk.gluads.IAdvertisingListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.Callable;

@SuppressWarnings("unused")
public class AnzuNativeAdManager implements IAdvertising {
    /**
     * Package-visible and not final; the constructor resolves the bridge class by this name.
     */
    static String className = "csdk.gluads.GluAdsNativeBridge";
    private final Activity activity;
    /**
     * Holds the wrapper handed to the bridge; each setAdvertisingListener call replaces it.
     */
    private ListenerWrapper listener;
    private boolean isClientTest;

    AnzuNativeAdManager(Callable<Activity> activityProvider, boolean isClientTest, String urlScheme) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        this.activity = CommonUtils.callUnchecked(activityProvider);
        this.isClientTest = isClientTest;
        log("constructor");
        // Any exception is printed and rethrown. Precise rethrow lets catching Exception still
        // satisfy the four declared checked types.
        try {
            Class<?> clazz = Class.forName(className);
            Method m = clazz.getMethod("initNativeAdImpl", long.class, boolean.class, String.class);
            m.invoke(null, GluAdsNativeBridge.getHandle(), isClientTest, urlScheme);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public boolean isLoaded(@NonNull String platfrom, @NonNull String placement, @Nullable Map<String, Object> params) {
        // Readiness is not tracked here; every platform and placement reports loaded.
        return true;
    }

    @Override
    public void onPause() {
        log("onPause");
        GluAdsNativeBridge.pauseAnzu(GluAdsNativeBridge.getHandle());
    }

    @Override
    public void onResume() {
        log("onResume");
        GluAdsNativeBridge.resumeAnzu(GluAdsNativeBridge.getHandle());
    }

    @Override
    public void destroy() {
        log("destroy");
        AnzuAdapter.destroy();
    }

    @Override
    public void load(@NonNull String platfrom, @NonNull String placement, @Nullable Map<String, Object> params) {
        log("load: " + placement + " " + (params == null ? "" : JsonConverter.toJson(params)));
        // params is converted even when null, whereas the log line above substitutes an empty
        // string.
        GluAdsNativeBridge.loadNativeAd(GluAdsNativeBridge.getHandle(), placement, JsonConverter.toJson(params));
    }

    @Override
    public void discard(@NonNull String platfrom, @NonNull String placement, @Nullable Map<String, Object> params) {
        log("discard");
        // Only the placement reaches the bridge; params is ignored.
        GluAdsNativeBridge.discardNativeAd(GluAdsNativeBridge.getHandle(), placement);
    }

    @Override
    public void show(@NonNull String platfrom, @NonNull String placement, @Nullable Map<String, Object> params) {
        // Unlike load, the log here uses the map's toString rather than JSON.
        log("show:  " + placement + " " + (params == null ? "" : params.toString()));
        GluAdsNativeBridge.showNativeAd(GluAdsNativeBridge.getHandle(), placement, JsonConverter.toJson(params));
    }

    @Override
    public void setAdvertisingListener(@Nullable IAdvertisingListener listener) {
        log("setAdvertisingListener");
        // A null listener is still wrapped, so the bridge always receives a non-null wrapper,
        // which then drops every event.
        this.listener = new ListenerWrapper(listener);
        GluAdsNativeBridge.setListener(GluAdsNativeBridge.getHandle(), this.listener);
    }

    /**
     * This and the following hooks are empty: impressions, clicks, cross-promotion, sessions,
     * frequency, reward lists, gems, privacy updates, custom properties and user identifiers are
     * not forwarded.
     */
    @Override
    public void onAdvertisementImpression(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> properties) {
    }

    @Override
    public void onAdvertisementClick(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> properties) {

    }

    @Override
    public void internal_updateCrossPromotion(@NonNull String cpId, @NonNull Map<String, Object> campaignInfo, @Nullable Map<String, Object> customProperties) {

    }

    @Override
    public void internal_onNewSession() {

    }

    @Override
    public void internal_updateAdsFrequency(@NonNull Map<String, Object> configData) {

    }

    @Override
    public void internal_updateRewardList(@NonNull Map<String, Object> rewardList) {

    }

    @Override
    public void internal_setGemsData(@Nullable String gemsData, @Nullable Map<String, Object> customData) {

    }

    @Override
    public void internal_updatePrivacyStatus(PrivacyStatus privacy) {

    }

    @Override
    public void setCustomProperties(@Nullable Map<String, Object> properties) {

    }

    @Override
    public void setUserIdentifier(@Nullable String userId, @Nullable Map<String, Object> properties) {

    }

    @Override
    public Reward getReward(@NonNull String platformId, @NonNull String placementId) {
        // No rewards are tracked for this network.
        return null;
    }

    private void log(String msg) {
        // Tied to the test flag fixed at construction.
        if (isClientTest) {
            Log.d("[GluAds][Anzu][EAAnzuNativeAdManager] ", msg);
        }
    }

    /**
     * Adapts bridge callbacks for the outside listener. With a null delegate, all three callbacks
     * return silently.
     */
    private class ListenerWrapper implements IAdvertisingListener {
        private IAdvertisingListener delegate;

        ListenerWrapper(IAdvertisingListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onPlacementEvent(@NonNull PlacementEvent placementEvent) {
            if (delegate == null) {
                return;
            }
            // A new map is built so the event's own extra map is not modified. mediationNetwork is
            // put last and overwrites any same key: extra {mediationNetwork:"x", k:1} becomes
            // {mediationNetwork:"anzu", k:1}.
            Map<String, Object> details = CommonUtils.newHashMap();

            Map<String, Object> custom = placementEvent.extra;

            if (custom != null) {
                details.putAll(custom);
            }
            details.put("mediationNetwork", "anzu");

            // Re-issue the event as a native ad event tagged with the Anzu network
            placementEvent = new PlacementEvent(
                    "nativeAd", placementEvent.placement, placementEvent.name, placementEvent.error, details, placementEvent.data);
            delegate.onPlacementEvent(placementEvent);
        }

        @Override
        public void onRewardReceived(@NonNull Reward performanceSampler) {
            if (delegate != null) {
                delegate.onRewardReceived(performanceSampler);
            }
        }

        @Override
        public void onCustomActionReceived(@NonNull NoOpAdEventListener noop) {
            if (delegate != null) {
                delegate.onCustomActionReceived(noop);
            }
        }
    }


}
