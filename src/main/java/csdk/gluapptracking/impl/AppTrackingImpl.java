/*
 * Fans each tracking call out to a map of backends, so callers deal with one object and every
 * backend gets the same calls. The constructor copies the backend map. init must run before
 * destroy, because init hands the callback to each backend and creates the activity tracker that
 * destroy releases. The tracker turns application and activity lifecycle triggers into
 * onResume/onPause and onActivityResume/onActivityPause; the activity pair fires only for the
 * activity passed in. setCustomProperties also builds a PrivacyStatus from seven keys and passes
 * it to the privacy handlers rather than to the backends.
 */
package csdk.gluapptracking.impl;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import csdk.gluapptracking.IGluAppTracking;

import java.util.List;
import java.util.Map;

import app.tracking.DeepLinkListener;
import app.tracking.PrivacyStatus;

import app.util4.ActivityTracker;
import app.util4.BiCallback;
import app.util4.CommonUtils;
import app.util4.NestedMaps;
import app.util4.ValueCallback2;

import events.AppTrackingCallback;

public class AppTrackingImpl implements IGluAppTracking {
    /**
     * When true, setCustomProperties forwards the map to the backends and never builds a
     * PrivacyStatus.
     */
    private final boolean mDisableCustomPrivacyFlags;
    /**
     * Filled by copying the caller's entries, so later changes to the caller's map do not change
     * which backends are called.
     */
    private final Map<String, IGluAppTracking> mHandlers = CommonUtils.newHashMap();
    /**
     * Kept as the caller's own list rather than a copy; it receives every PrivacyStatus update,
     * and null entries are skipped.
     */
    private final List<ValueCallback2<PrivacyStatus>> mPrivacyStatusUpdateHandlers;
    /**
     * Only this activity's pause and resume events are forwarded; destroy sets it to null.
     */
    private Activity mActivity;
    private AppTrackingCallback mCallback;
    /**
     * Created in init and released in destroy, so destroy needs init to have run first.
     */
    private ActivityTracker mActivityLifeCycleCallbacks;

    public AppTrackingImpl(
            Activity activity,
            Map<String, IGluAppTracking> handlers,
            @NonNull List<ValueCallback2<PrivacyStatus>> privacyStatusHandlers,
            boolean disableCustomPrivacyFlags
    ) {
        mHandlers.putAll(handlers);
        mPrivacyStatusUpdateHandlers = privacyStatusHandlers;
        mActivity = activity;
        mDisableCustomPrivacyFlags = disableCustomPrivacyFlags;
    }

    @Override
    public void destroy() {
        // Backends are destroyed and dropped first, then the callback is told, then the tracker is
        // released. After this the map is empty, so every fan-out method becomes a no-op.
        for(IGluAppTracking handler: mHandlers.values()) {
            handler.destroy();
        }
        mHandlers.clear();
        if (mCallback != null) {
            mCallback.onDestroy();
        }
        mActivityLifeCycleCallbacks.release();
        mActivityLifeCycleCallbacks = null;
        mActivity = null;
    }

    public void init(
            AppTrackingCallback callback
    ) {
        // Every backend must also implement IGluAppTrackingInternal, or the cast throws
        // ClassCastException before mCallback is stored.
        for (IGluAppTracking handler: mHandlers.values()) {
            IGluAppTrackingInternal handlerInternal = (IGluAppTrackingInternal) handler;
            handlerInternal.init(callback);
        }
        mCallback = callback;
        // Application-level triggers reach every backend. Activity-level triggers are filtered
        // against mActivity, and unknown trigger strings are ignored.
        mActivityLifeCycleCallbacks = new ActivityTracker(mActivity, new BiCallback<String, Activity>() {
            @Override
            public void apply(String trigger, Activity activity) {
                if ("onApplicationResumed".equals(trigger)) {
                    onResume();
                } else if ("onApplicationPaused".equals(trigger)) {
                    onPause();
                } else if ("onActivityResumed".equals(trigger)) {
                    // Drops events from other activities, and any that arrive after destroy has
                    // cleared mActivity.
                    if (null == mActivity || !mActivity.equals(activity))
                        return;
                    onActivityResume();
                } else if ("onActivityPaused".equals(trigger)) {
                    if (null == mActivity || !mActivity.equals(activity))
                        return;
                    onActivityPause();
                }
            }
        });
    }

    @Override
    public void internal_SetRevID(String revID) {
        // Like most methods here, this forwards unchanged to each backend and catches nothing, so
        // an exception from one backend stops the backends after it.
        for (IGluAppTracking handler: mHandlers.values()) {
            handler.internal_SetRevID(revID);
        }
    }

    @Override
    public void internal_SetUserID(String userID) {
        for (IGluAppTracking handler: mHandlers.values()) {
            handler.internal_SetUserID(userID);
        }
    }

    @Override
    public void internal_logAdRevenueInUSD(double revenue) {
        for (IGluAppTracking handler: mHandlers.values()) {
            handler.internal_logAdRevenueInUSD(revenue);
        }
    }

    @Override
    public void internal_trackRevenue(String productId, String currency, double priceLocal, double priceInUSD, Map<String, Object> properties) {
        for (IGluAppTracking handler: mHandlers.values()) {
            handler.internal_trackRevenue(productId, currency, priceLocal, priceInUSD, properties);
        }
    }

    @Override
    public void internal_updatePrivacyStatus(PrivacyStatus status) {
        // Goes to the privacy handler list, not to the backends in mHandlers.
        for(ValueCallback2<PrivacyStatus> handler: mPrivacyStatusUpdateHandlers) {
            if (null != handler) {
                handler.apply(status);
            }
        }
    }

    @Override
    public void logEvent(String name) {
        for(IGluAppTracking handler: mHandlers.values()) {
            handler.logEvent(name);
        }
    }

    @Override
    public void onActivityPause() {
        for(IGluAppTracking handler: mHandlers.values()) {
            handler.onActivityPause();
        }
    }

    @Override
    public void onActivityResume() {
        for(IGluAppTracking handler: mHandlers.values()) {
            handler.onActivityResume();
        }
    }

    @Override
    public void onPause() {
        for(IGluAppTracking handler: mHandlers.values()) {
            handler.onPause();
        }
    }

    @Override
    public void onResume() {
        for(IGluAppTracking handler: mHandlers.values()) {
            handler.onResume();
        }
    }

    @Override
    public void setAppTrackingListener(
            DeepLinkListener listener
    ) {
        for(IGluAppTracking handler: mHandlers.values()) {
            handler.setAppTrackingListener(
                    listener
            );
        }
    }

    @Override
    public void setCustomProperties(Map<String, Object> properties) {
        // Handlers always receive the full map first, even when privacy flags are disabled or
        // incomplete. Unity's empty properties arrive as null and carry no privacy flags.
        for(IGluAppTracking handler: mHandlers.values()) {
            handler.setCustomProperties(properties);
        }
        if (mDisableCustomPrivacyFlags || properties == null){
            return;
        }

        // The privacy status is only updated when every privacy key is present.
        final String[] privacyKeys = {
                "gdprApplies",
                "hasConsent",
                "ccpaApplies",
                "ccpaOptOut",
                "underAgeUser",
                "teen",
                "eaTargetedMarketing"
        };
        // One absent key aborts the update; for example, six keys present out of seven means no
        // PrivacyStatus is sent.
        boolean privacyPropsMissing = false;
        for (String key: privacyKeys) {
            if (!properties.containsKey(key)) {
                privacyPropsMissing = true;
                break;
            }
        }
        if (privacyPropsMissing) {
            return;
        }
        // Only the presence of each key was checked above, not its type or nullness. What a null
        // or non-boolean value yields depends on NestedMaps.getBoolean, which is given false as
        // the default.
        Boolean gdprApplies = NestedMaps.getBoolean(properties, "gdprApplies", false);
        Boolean hasConsent = NestedMaps.getBoolean(properties, "hasConsent", false);
        Boolean ccpaApplies = NestedMaps.getBoolean(properties, "ccpaApplies", false);
        Boolean ccpaOptOut = NestedMaps.getBoolean(properties, "ccpaOptOut", false);
        Boolean underAgeUser = NestedMaps.getBoolean(properties, "underAgeUser", false);
        Boolean teen = NestedMaps.getBoolean(properties, "teen", false);
        Boolean eaTargetedMarketing = NestedMaps.getBoolean(properties, "eaTargetedMarketing", false);

        // All seven arguments are Booleans, so a swapped pair would still compile; the order must
        // match the PrivacyStatus constructor's parameters.
        PrivacyStatus newPrivacyStatus = new PrivacyStatus(
                gdprApplies,
                hasConsent,
                ccpaApplies,
                ccpaOptOut,
                underAgeUser,
                teen,
                eaTargetedMarketing
        );
        internal_updatePrivacyStatus(newPrivacyStatus);
    }

    @Override
    public void setGlobalProperty(String key, String value, boolean overwrite) {
        // TextUtils.isEmpty is true for both null and "", so such keys reach no backend. A null or
        // empty value is still forwarded.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        for(IGluAppTracking handler: mHandlers.values()) {
            handler.setGlobalProperty(key, value, overwrite);
        }
    }

    @Override
    public void setPushToken(String token) {
        for(IGluAppTracking handler: mHandlers.values()) {
            handler.setPushToken(token);
        }
    }

    @Override
    public void trackRevenue(String productId, double amount, Map<String, Object> properties) {
        for(IGluAppTracking handler: mHandlers.values()) {
            handler.trackRevenue(productId, amount, properties);
        }
    }

    @Override
    public void trackRevenueInUsd(String productId, double amountInUsd, Map<String, Object> properties) {
        for(IGluAppTracking handler: mHandlers.values()) {
            handler.trackRevenueInUsd(productId, amountInUsd, properties);
        }
    }

    @Override
    public void logEvent(String name, Map<String, Object> properties) {
        for(IGluAppTracking handler: mHandlers.values()) {
            handler.logEvent(name, properties);
        }
    }

    @Override
    public void trackRevenue(String productId, String currency, Map<String, Object> properties) {
        for(IGluAppTracking handler: mHandlers.values()) {
            handler.trackRevenue(productId, currency, properties);
        }
    }
}
