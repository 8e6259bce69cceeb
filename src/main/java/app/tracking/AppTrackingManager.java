/*
 * Builds the app-tracking stack from a JSON configuration. configure parses the JSON and returns a
 * QueuingAppTracking at once. That queue is filled later, either on a plain background thread or
 * through a ConfigUpdates subscription on the event bus. applyTracking calls createTracking, which
 * builds a Singular backend and a Firebase backend. It wraps them in AppTrackingImpl together with
 * the privacy listeners the Singular path registered, and initialises it with an event-bus
 * callback. A RuntimeException while building destroys the queue and is rethrown.
 */
package app.tracking;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.singular.sdk.Singular;

import csdk.gluapptracking.IGluAppTracking;
import csdk.gluapptracking.impl.AppTrackingImpl;
import csdk.gluapptracking.impl.DummyAppTracking;
import csdk.gluapptracking.impl.GluFirebase;
import csdk.gluapptracking.impl.GluSingular;
import csdk.gluapptracking.impl.QueuingAppTracking;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import app.util4.CommonUtils;
import app.util4.JsonHelper;
import app.util4.NestedMaps;
import app.util4.ValueCallback2;
import logging.EventLogHelper;
import logging.EventLogger;
import logging.EventLoggerFactory;
import events.AppTrackingCallback;
import events.ConfigUpdates;
import events.EventBus;
import events.EventBusCallbacks;

public class AppTrackingManager {
    /**
     * Package-visible so ConfigCallback can log through the same logger.
     */
    final EventLogger log = EventLoggerFactory.forClass(getClass());

    private final Activity activity;

    public AppTrackingManager(Activity activity) {
        // A null activity fails here, before anything else is built.
        CommonUtils.checkArgument(activity != null, "activity == null");
        this.activity = activity;
        EventLogHelper.logVersion(log, "GluAppTracking", "4.4.1-49a1cb4");
    }

    private static Map<String, Object> getDisabledSection(final Map<String, Object> config) {
        final Map<String, Object> gat = getGluAppTrackingSection(config);
        return NestedMaps.getMap(gat, "disabled");
    }

    private static Map<String, Object> getGluAppTrackingSection(final Map<String, Object> config) {
        return NestedMaps.getMap(config, "csdk.gluAppTracking");
    }

    /**
     * Reads only the Firebase exclusion list and checks no disabled flag, so a Firebase backend is
     * always built.
     */
    private IGluAppTracking createFirebaseTracking(final Map<String, Object> config) {
        final List list = NestedMaps.getList(config, "csdk.gluAppTracking.firebase.eventExclusionList");
        return new GluFirebase(list);
    }

    /**
     * Returns a DummyAppTracking when the disabled section turns Singular off or the API level is
     * below 14. Otherwise it requires apiKey, apiSecret and notificationService, builds
     * GluSingular and adds a privacy listener. If the event bus is enabled, it also hooks
     * ad-revenue and IAP handling. A missing required value throws IllegalArgumentException, which
     * applyTracking answers by destroying the queue.
     */
    private IGluAppTracking createSingularTracking(
            final Activity activity,
            final Map<String, Object> config,
            final boolean debug,
            final PrivacyStatus privacyStatus,
            final @NonNull List<ValueCallback2<PrivacyStatus>> privacyListeners,
            final EventBus eventBus,
            @Nullable final Map<String, Object> runtimeConfig
    ) {
        final Map disabledSection = getDisabledSection(config);
        final int apiLevel = Build.VERSION.SDK_INT;
        final boolean compatible = apiLevel >= 14;
        final boolean sendRevID = NestedMaps.getBoolean(config, "csdk.gluAppTracking.singular.sendRevID", false);
        final String key = NestedMaps.getString(config, "csdk.gluAppTracking.singular.apiKey");
        final String secret = NestedMaps.getString(config, "csdk.gluAppTracking.singular.apiSecret");
        final String notificationService = NestedMaps.getString(config, "csdk.gluAppTracking.singular.notificationService");
        final List eventExclusionList = NestedMaps.getList(config, "csdk.gluAppTracking.singular.eventExclusionList");
        // These disabled flags default to true, so the feature is off unless config sets the flag
        // to false. An absent key gives true, negated to false, while
        // disabled.trackAdRevenue=false gives true. The same pattern holds for the zero-revenue,
        // IAP, web-store, offer-wall and USD flags below.
        final boolean trackAdRevenue = !Boolean.TRUE.equals(NestedMaps.getBoolean(config, "csdk.gluAppTracking.disabled.trackAdRevenue", true));
        final boolean trackZeroRevenue = !Boolean.TRUE.equals(NestedMaps.getBoolean(config, "csdk.gluAppTracking.disabled.trackZeroRevenue", true));
        // Unlike the revenue flags these default to false, so sending the user ID and taking it
        // from runtime config are on unless explicitly disabled.
        final boolean sendUserID = !Boolean.TRUE.equals(NestedMaps.getBoolean(config, "csdk.gluAppTracking.disabled.sendUserID", false));
        final boolean setUIDFromRTConf = !Boolean.TRUE.equals(NestedMaps.getBoolean(config, "csdk.gluAppTracking.disabled.setUIDFromRTConf", false));
        final String receiptEnvironment = NestedMaps.getString(config, "csdk.gluAppTracking.singular.iapValidation.receiptEnvironment", "PROD");
        final String endpoint = NestedMaps.getString(config, "csdk.gluAppTracking.singular.iapValidation.endpoint", "https://live.prod.gvs.example/gvs");
        final boolean trackIapRevenue = !Boolean.TRUE.equals(NestedMaps.getBoolean(config, "csdk.gluAppTracking.disabled.trackIapRevenue", true));
        final boolean trackWebstoreRevenue = !Boolean.TRUE.equals(NestedMaps.getBoolean(config, "csdk.gluAppTracking.disabled.trackWebStoreRevenue", true));
        final boolean trackOfferWallRevenue = !Boolean.TRUE.equals(NestedMaps.getBoolean(config, "csdk.gluAppTracking.disabled.trackOfferWallRevenue", true));
        final boolean reportRevenueInUSD = !Boolean.TRUE.equals(NestedMaps.getBoolean(config, "csdk.gluAppTracking.disabled.reportRevenueInUSD", true));
        final boolean limitDataSharing = Boolean.TRUE.equals(NestedMaps.getBoolean(config, "csdk.gluAppTracking.disabled.useLimitedDataSharing", false));
        final boolean shouldPassFBAppIdWithLDS = NestedMaps.getBoolean(config, "csdk.gluAppTracking.disabled.shouldPassFBAppId", true);
        String userIdentifier = "";
        // An empty or missing userIdentifier only logs a warning, and Singular then gets an empty
        // ID.
        if (setUIDFromRTConf) {
            userIdentifier = NestedMaps.getString(runtimeConfig, "userIdentifier", "");
            if (TextUtils.isEmpty(userIdentifier)) {
                log.warning("SINGULAR.INIT", null, null, "Missing 'userIdentifier' in runtime config. Singular will be initialized with empty userID", Boolean.TRUE);
            }
        }
        // The device ID goes without a user ID only when user IDs are not sent. For example,
        // sendUserID=false with sendRevID=true gives true, while sendUserID=true gives false
        // whatever sendRevID is.
        final boolean sendDeviceIDWithoutUserID = sendUserID ? false : sendRevID;
        // Defaults to true, so a status whose targeted-marketing flag is unset is handled like an
        // opt-out unless this disabled flag is set to true.
        final boolean stopTrackingIfEaTargetedMarketingIsntSet = !Boolean.TRUE.equals(NestedMaps.getBoolean(config, "csdk.gluAppTracking.disabled.eaTargetedMarketingStopsTracking", false));
        // Disabling is checked before compatibility, and both come before credentials are
        // validated, so a disabled Singular needs no keys.
        if (Boolean.TRUE.equals(NestedMaps.getBoolean(disabledSection, "singular"))) {
            EventLogHelper.logConfig(log, "singular", "l", "gluAppTracking", "enabled", Boolean.FALSE);
            return new DummyAppTracking();
        } else if (!compatible) {
            EventLogHelper.logConfig(log, "singular", "l", "gluAppTracking", "enabled", Boolean.FALSE, "DISABLE", "API", "v", apiLevel);
            return new DummyAppTracking();
        } else {
            if (TextUtils.isEmpty(key)) {
                throw new IllegalArgumentException("Singular API key is null or empty.");
            } else if (TextUtils.isEmpty(secret)) {
                throw new IllegalArgumentException("Singular API secret is null or empty.");
            } else if (TextUtils.isEmpty(notificationService)) {
                throw new IllegalArgumentException("Notification service is null or empty.");
            } else {
                GluSingular tracking = new GluSingular(
                        activity,
                        key,
                        secret,
                        debug,
                        sendDeviceIDWithoutUserID,
                        notificationService,
                        eventExclusionList,
                        trackAdRevenue,
                        trackZeroRevenue,
                        sendUserID,
                        userIdentifier,
                        receiptEnvironment,
                        endpoint,
                        trackIapRevenue,
                        trackWebstoreRevenue,
                        trackOfferWallRevenue,
                        reportRevenueInUSD,
                        limitDataSharing,
                        shouldPassFBAppIdWithLDS
                );
                EventLogHelper.logConfig(log, "singular", "l", "gluAppTracking", "enabled", Boolean.TRUE);

                // Applies the current privacy flags to Singular whenever they change
                privacyListeners.add(new ValueCallback2<PrivacyStatus>() {
                    @Override
                    public void apply(PrivacyStatus privacyStatus) {
                        // Restrictive case: child, opted out, or targeted marketing unset while
                        // that check is on. With limited data sharing configured, stopped tracking
                        // is resumed and only data sharing is limited; otherwise all tracking
                        // stops.
                        if (privacyStatus.isChild || privacyStatus.isOptedOut || (stopTrackingIfEaTargetedMarketingIsntSet && !privacyStatus.eaTargetedMarketing)) {
                            if (limitDataSharing) {
                                if (Singular.isAllTrackingStopped()) {
                                    Singular.resumeAllTracking();
                                }

                                Singular.limitDataSharing(true);
                            } else {
                                Singular.stopAllTracking();
                            }
                        } else {
                            // Permissive case: stopped tracking is resumed, and the limit is
                            // cleared only when limited data sharing is configured.
                            if (Singular.isAllTrackingStopped()) {
                                Singular.resumeAllTracking();
                            }

                            if (limitDataSharing) {
                                Singular.limitDataSharing(false);
                            }
                        }

                        // GDPR and then CCPA are applied after the general case and override its
                        // limit flag, so the last one applied wins. For example, gdprApplies with
                        // consent sets the limit to false, then ccpaApplies with
                        // ccpaLimitDataSharing true sets it back to true.
                        if (privacyStatus.gdprApplies) {
                            Singular.limitDataSharing(!privacyStatus.hasConsent);
                            if (privacyStatus.hasConsent) {
                                Singular.trackingOptIn();
                            }
                        }

                        // Logs the limit state read back from Singular after GDPR handling.
                        if (debug) {
                            log.fine("SINGULAR.PRIVACY.GDPR", null, null, "gdprApplies", privacyStatus.gdprApplies);
                            log.fine("SINGULAR.PRIVACY.GDPR", null, null, "limitDataSharing", Singular.getLimitDataSharing());
                        }

                        if (privacyStatus.ccpaApplies) {
                            Singular.limitDataSharing(privacyStatus.ccpaLimitDataSharing);
                        }

                        if (debug) {
                            log.fine("SINGULAR.PRIVACY.CCPA", null, null, "ccpaApplies", privacyStatus.ccpaApplies);
                            log.fine("SINGULAR.PRIVACY.CCPA", null, null, "limitDataSharing", Singular.getLimitDataSharing());
                        }
                    }
                });

                // Revenue handlers are attached only when the feature flag is on and the event bus
                // is enabled; with a disabled bus nothing is subscribed.
                if (trackAdRevenue) {
                    if (eventBus.isEnabled()) {
                        tracking.handleAdRevenueEvents(eventBus);
                    }
                }

                if (trackIapRevenue) {
                    if (eventBus.isEnabled()) {
                        tracking.handleIAPEvents(eventBus);
                    }
                }

                return tracking;
            }
        }
    }

    /**
     * The top-level disabled flag short-circuits to a DummyAppTracking without reading any backend
     * settings or creating an event-bus callback.
     */
    private IGluAppTracking createTracking(final @NonNull Map<String, Object> config, @Nullable final Map<String, Object> runtimeConfig) {
        if (Boolean.TRUE.equals(NestedMaps.getBoolean(config, "csdk.disabled.gluAppTracking"))) {
            EventLogHelper.logConfig(log, "gluAppTracking", "enabled", Boolean.FALSE);
            return new DummyAppTracking();
        }

        final boolean devel = NestedMaps.getBoolean(config, "build.development");
        // debug.all falls back to build.development when absent.
        final boolean debug = NestedMaps.getBoolean(getGluAppTrackingSection(config), "debug.all", devel);
        final boolean customPrivacyFlags = NestedMaps.getBoolean(getGluAppTrackingSection(config), "disabled.customPrivacyFlags", false);

        final boolean gdprApplies = NestedMaps.getBoolean(getGluAppTrackingSection(config), "debug.gdprApplies", false);
        final boolean hasConsent = NestedMaps.getBoolean(getGluAppTrackingSection(config), "debug.hasConsent", false);
        final List<ValueCallback2<PrivacyStatus>> privacyListeners = new ArrayList<ValueCallback2<PrivacyStatus>>();
        // Only the GDPR and consent flags come from debug config; the remaining five fields start
        // as false.
        final PrivacyStatus privacyStatus = new PrivacyStatus(
                gdprApplies,
                hasConsent,
                false,
                false,
                false,
                false,
                false
        );
        // The same bus serves the Singular revenue handlers and the callback passed to init.
        final EventBus eventBus = resolveEventBus(config);

        // The Singular call fills privacyListeners, so it must run before AppTrackingImpl is
        // constructed with that list.
        final IGluAppTracking singularTracking = createSingularTracking(activity, config, debug, privacyStatus, privacyListeners, eventBus, runtimeConfig);
        final IGluAppTracking firebaseTracking = createFirebaseTracking(config);

        final Map<String, IGluAppTracking> tracking = CommonUtils.newHashMap();
        // putTracking skips null values, so the map holds only backends that exist.
        putTracking(tracking, "singular", singularTracking);
        putTracking(tracking, "firebase", firebaseTracking);

        AppTrackingImpl impl = new AppTrackingImpl(activity, tracking, privacyListeners, customPrivacyFlags);
        // The callback is built from the finished impl and then handed back to it through init, so
        // init has to come last.
        AppTrackingCallback cb = EventBusCallbacks.create(eventBus, EventBus.SHARED, impl);
        impl.init(cb);
        return impl;
    }

    /**
     * Runs on a background thread started by configure or by ConfigLoadThread. Only
     * RuntimeException is caught: the queue is destroyed and the exception is rethrown through
     * CommonUtils.propagate.
     */
    final void applyTracking(@NonNull final QueuingAppTracking appTracking, @NonNull final Map<String, Object> config, @Nullable final Map<String, Object> runtimeConfig) {
        try {
            final IGluAppTracking impl = createTracking(config, runtimeConfig);
            appTracking.delegateTo(impl);
        } catch (RuntimeException ex) {
            appTracking.destroy();
            throw CommonUtils.propagate(ex);
        }
    }

    /**
     * An absent key defaults to false, so the bus is enabled unless explicitly disabled.
     */
    private static EventBus resolveEventBus(final Map<String, Object> config) {
        final boolean eventBusIsDisabled = NestedMaps.getBoolean(config, "csdk.gluAppTracking.disabled.eventBus", false);
        return (eventBusIsDisabled ? EventBus.DISABLED : EventBus.ENABLED);
    }

    private static void putTracking(Map<String, IGluAppTracking> tracking, String key, IGluAppTracking value) {
        if (value != null) {
            tracking.put(key, value);
        }
    }

    /**
     * Returns the QueuingAppTracking immediately, and callers use it while the real backends are
     * attached later on another thread. Malformed JSON fails here, synchronously, before any
     * thread starts.
     */
    public IGluAppTracking configure(final String json, @Nullable final Map<String, Object> runtimeConfig) {
        final QueuingAppTracking tracked = new QueuingAppTracking();
        final ConfigCallback callback = new ConfigCallback(this, tracked);

        final Map<String, Object> map;
        final String encoded;

        try {
            map = JsonHelper.parseMap(json);
            // ConfigUpdates gets a string rebuilt from the parsed map rather than the raw input.
            encoded = JsonHelper.toJson((Map) map);
        } catch (JSONException ex) {
            throw CommonUtils.propagate(ex);
        }

        final boolean disabled = NestedMaps.getBoolean(map, "csdk.gluAppTracking.disabled.configUpdate", false);
        // Seconds become milliseconds for start: the 5.0 default gives 5000 ms, and the long cast
        // drops any fraction of a millisecond.
        final double timeoutInSec = NestedMaps.getDouble(map, "csdk.gluAppTracking.configUpdate.timeoutInSec", 5.0);

        final EventBus eventBus = resolveEventBus(map);
        // Without an enabled bus, or with config updates disabled, the given config is applied
        // directly on a new thread. Otherwise ConfigUpdates is subscribed with the encoded config
        // and the callback.
        if (!eventBus.isEnabled() || disabled) {
            log.fine("CONFIG.RECONFIGURE", "sdk", "gluAppTracking", "source", "APP-NO-EB");

            new Thread() {
                @Override
                public void run() {
                    applyTracking(tracked, map, runtimeConfig);
                }
            }.start();
        } else {
            ConfigUpdates.subscribe(eventBus, EventBus.SHARED, callback, encoded, runtimeConfig).start((long) (1000.0 * timeoutInSec));
        }

        return tracked;
    }
}
