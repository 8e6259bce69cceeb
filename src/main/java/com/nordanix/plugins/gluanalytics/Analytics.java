/*
 * Answers identifier queries from the single info provider and passes the other calls on to the
 * modules. init and destroy bracket the broadcast subscription: init registers a receiver under
 * this instance's random key after every module's init, and destroy unregisters that key after
 * every module's destroy, then tears down AnalyticsConfig. Calls with one answer take it from the
 * modules in order: getGeoLocation takes the first non-null location, and the perf reads use
 * module zero only.
 */
package com.nordanix.plugins.gluanalytics;

import android.content.Context;

import analytics.AnalyticsConfig;

import app.support.EventRegistrar;
import app.support.EventSubscriber;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The analytics SDK as the game and the other modules see it. Each backend call goes to every
 * module, in list order (GluAnalytics first); the game's events are built by AnalyticsEvents;
 * identifiers come from the info provider; Firebase calls go to a FirebaseTracker; from init on,
 * the local LOG_EVENT and TRACK_REVENUE broadcasts are logged too. Made with no modules, no
 * registrar and no context, it is the SDK that does nothing (analytics disabled).
 */
public class Analytics implements GluAnalyticsBackend, AnalyticsInfoProvider {
    /**
     * Every loop iterates this directly, so it must not be null; an empty list turns each fan-out
     * into a no-op and the perf reads into their defaults.
     */
    private final List<GluAnalyticsBackend> modules;
    private final AnalyticsInfoProvider info;
    /**
     * May be null, in which case init and destroy skip the broadcast subscription entirely.
     */
    private final EventRegistrar registrar;
    /**
     * Null when no context was given; every Firebase method checks for that and then does nothing.
     */
    private final FirebaseTracker firebase;
    /**
     * A random key fixed for this object's lifetime; destroy unregisters by the same key that init
     * registered with.
     */
    private final UUID broadcastKey = UUID.randomUUID();
    /**
     * Held here because the registrar keeps its subscribers weakly.
     */
    private EventSubscriber broadcastReceiver;

    public Analytics(List<GluAnalyticsBackend> modules, AnalyticsInfoProvider info, EventRegistrar registrar,
                     Context context) {
        this.modules = modules;
        this.info = info;
        this.registrar = registrar;
        // Only the Firebase tracker is built here; modules get no call and no receiver is
        // registered until init runs.
        this.firebase = context != null ? new FirebaseTracker(context) : null;
    }

    @Override
    public void init(AnalyticsCallbacks callbacks) {
        // Modules are initialised before the receiver registers, so broadcasts routed through this
        // instance reach modules that have already had init.
        for (GluAnalyticsBackend module : modules) {
            module.init(callbacks);
        }
        if (registrar != null) {
            // The receiver is given this SDK object; a second init registers again under the same
            // key and replaces the held subscriber.
            broadcastReceiver = AnalyticsBroadcastReceiver.register(registrar, broadcastKey, this);
        }
    }

    @Override
    public void destroy() {
        // Teardown runs in this order: modules first, then the subscription, then AnalyticsConfig.
        for (GluAnalyticsBackend module : modules) {
            module.destroy();
        }
        if (registrar != null) {
            registrar.unregister(broadcastKey);
            // Clearing the field drops the only reference this class keeps to the subscriber.
            broadcastReceiver = null;
        }
        // A static call, not tied to these modules, that runs on every destroy, including in the
        // SDK that does nothing.
        AnalyticsConfig.destroy();
    }

    @Override
    public void onPause() {
        // Lifecycle calls go to the modules only; the Firebase tracker and the receiver get no
        // pause or resume.
        for (GluAnalyticsBackend module : modules) {
            module.onPause();
        }
    }

    @Override
    public void onResume() {
        for (GluAnalyticsBackend module : modules) {
            module.onResume();
        }
    }

    // Game events, built as AnalyticsEvents builds them.

    public void logAdvertisementOpportunity(String placement, String rewardItem, long rewardAmount, boolean missed,
                                            Map<String, ?> extra) {
        // Each game-event helper hands the whole SDK object, not one module, to the
        // AnalyticsEvents builder, and adds nothing of its own.
        AnalyticsEvents.logAdOpportunity(this, placement, rewardItem, rewardAmount, missed, extra);
    }

    public void logCurrencySink(long amount, String currency, String item, String itemCategory, String mid, String mt,
                                String tier, long hardcoreTime, long softcoreTime, long timeInGame, Map<String, ?> extra) {
        // Currency sink and source map to the builder's economy events; every argument passes
        // through in the same order.
        AnalyticsEvents.logEconomySink(this, amount, currency, item, itemCategory, mid, mt, tier, hardcoreTime,
                softcoreTime, timeInGame, extra);
    }

    public void logCurrencySource(long amount, String currency, String source, String sourceType, String mid,
                                  String mt, String tier, long hardcoreTime, long softcoreTime, long timeInGame,
                                  Map<String, ?> extra) {
        AnalyticsEvents.logEconomySource(this, amount, currency, source, sourceType, mid, mt, tier, hardcoreTime,
                softcoreTime, timeInGame, extra);
    }

    public void logInAppPurchaseInUsd(double price, String sku, String mid, String mt, String tier, long hardcoreTime,
                                      long softcoreTime, long timeInGame, Map<String, ?> extra) {
        AnalyticsEvents.logIapSuccess(this, price, sku, mid, mt, tier, hardcoreTime, softcoreTime, timeInGame, extra);
    }

    public void logMissionStarted(String mid, String mt, String tier, long hardcoreTime, long softcoreTime,
                                  long timeInGame, Map<String, ?> extra) {
        AnalyticsEvents.logMissionStarted(this, mid, mt, tier, hardcoreTime, softcoreTime, timeInGame, extra);
    }

    public void logMissionCompleted(String mid, String mt, String tier, long hardcoreTime, long softcoreTime,
                                    long timeInGame, Map<String, ?> extra) {
        AnalyticsEvents.logMissionCompleted(this, mid, mt, tier, hardcoreTime, softcoreTime, timeInGame, extra);
    }

    public void logMissionFailed(String label, String mid, String mt, String tier, long hardcoreTime,
                                 long softcoreTime, long timeInGame, Map<String, ?> extra) {
        // Failure is the one mission event with a label, passed to the builder ahead of the
        // mission fields.
        AnalyticsEvents.logMissionFailed(this, label, mid, mt, tier, hardcoreTime, softcoreTime, timeInGame, extra);
    }

    public void logTutorialStepCompleted(String tutorialId, long stepNumber, String step, long timeInGame,
                                         Map<String, ?> extra) {
        // stepNumber and step are both forwarded; this method does not check that they agree.
        AnalyticsEvents.logTutorialStep(this, tutorialId, stepNumber, step, timeInGame, extra);
    }

    // Firebase. The SDK that does nothing has no tracker.

    public void internal_firebaseInitialize(Map<String, Object> config, AnalyticsCallbacks callbacks) {
        if (firebase != null) {
            // Without a tracker the config is ignored and the callbacks get nothing from here.
            firebase.initialize(config, callbacks);
        }
    }

    public void internal_firebaseAllowPersonalizedAds(boolean allow) {
        if (firebase != null) {
            firebase.setAllowPersonalizedAds(allow);
        }
    }

    /**
     * An under-age user is opted out of Firebase Analytics.
     */
    public void internal_firebaseUpdateUnderAgeUserStatus(boolean underAge) {
        if (firebase != null) {
            // The flag is forwarded as given, so a false value is sent too rather than skipped.
            firebase.setOptedOut(underAge);
        }
    }

    public void internal_logFirebaseEvent(String name, Map<String, Object> data) {
        if (firebase != null) {
            firebase.logEvent(name, data);
        }
    }

    // Identifiers and settings.

    @Override
    public String getAnalyticsApplicationName() {
        // Identifier and property queries ask only the info provider, never the modules, so info
        // must not be null for any of them.
        return info.getAnalyticsApplicationName();
    }

    @Override
    public String getAnalyticsDeviceIdentifier() {
        return info.getAnalyticsDeviceIdentifier();
    }

    @Override
    public String getRevenueIdentifier() {
        return info.getRevenueIdentifier();
    }

    @Override
    public String getAnalyticsEnvironment() {
        return info.getAnalyticsEnvironment();
    }

    @Override
    public String getSessionIdentifier() {
        return info.getSessionIdentifier();
    }

    @Override
    public Map<String, Object> getCustomProperties() {
        return info.getCustomProperties();
    }

    @Override
    public ClientGeoInfo getGeoLocation() {
        // Example: with modules returning null and then X, X is returned and later modules are not
        // asked; if none answers, the result is null.
        for (GluAnalyticsBackend module : modules) {
            ClientGeoInfo location = module.getGeoLocation();
            if (location != null) {
                return location;
            }
        }
        return null;
    }

    @Override
    public void userAgedUp() {
        for (GluAnalyticsBackend module : modules) {
            // Age and EA marketing changes go to the modules only; unlike the revenue id, they are
            // not passed to the Firebase tracker.
            module.userAgedUp();
        }
    }

    @Override
    public void setEATargetedMarketing(boolean canProvide) {
        for (GluAnalyticsBackend module : modules) {
            module.setEATargetedMarketing(canProvide);
        }
    }

    @Override
    public void shortcircuitEATargetedMarketingOff() {
        for (GluAnalyticsBackend module : modules) {
            module.shortcircuitEATargetedMarketingOff();
        }
    }

    @Override
    public void setCustomProperties(Map<String, Object> customProperties) {
        for (GluAnalyticsBackend module : modules) {
            module.setCustomProperties(customProperties);
        }
    }

    @Override
    public void setUserIdentifier(String userId) {
        for (GluAnalyticsBackend module : modules) {
            module.setUserIdentifier(userId);
        }
    }

    /**
     * Firebase gets the revenue id as its user id too.
     */
    @Override
    public void internal_setRevID(String revId, String initialPlatform, boolean synced) {
        for (GluAnalyticsBackend module : modules) {
            // Modules get the revenue id first; initialPlatform and synced reach the modules only,
            // and Firebase takes just the id.
            module.internal_setRevID(revId, initialPlatform, synced);
        }
        if (firebase != null) {
            firebase.setRevId(revId);
        }
    }

    // Performance: readings come from the first module.

    @Override
    public PerfValues perfGetValues() {
        // An empty list yields a new PerfValues rather than null; otherwise the other modules'
        // values are never read.
        return modules.isEmpty() ? new PerfValues() : modules.get(0).perfGetValues();
    }

    @Override
    public boolean perfSampleAction(String placement, int action) {
        // The && short-circuits: with no modules the result is false without a call, and otherwise
        // module zero alone decides whether to sample.
        return !modules.isEmpty() && modules.get(0).perfSampleAction(placement, action);
    }

    @Override
    public void perfSampleEnd(String placement, Map<String, ?> customParams) {
        // Sample start and end still go to every module, though only module zero is read back.
        for (GluAnalyticsBackend module : modules) {
            module.perfSampleEnd(placement, customParams);
        }
    }

    @Override
    public void perfSampleStart(String placement, int flags, Map<String, ?> customParams) {
        for (GluAnalyticsBackend module : modules) {
            module.perfSampleStart(placement, flags, customParams);
        }
    }

    // Records.

    @Override
    public void internal_pinpointAttribute(String name, String category, String userId,
                                           Map<String, Object> additionalEventProps) {
        for (GluAnalyticsBackend module : modules) {
            module.internal_pinpointAttribute(name, category, userId, additionalEventProps);
        }
    }

    @Override
    public void internal_perfEvent(String placement, String perfType, String flags, String ignored, String sdkName,
                                   Map<String, Object> params) {
        for (GluAnalyticsBackend module : modules) {
            // The argument named ignored is forwarded unchanged like the rest.
            module.internal_perfEvent(placement, perfType, flags, ignored, sdkName, params);
        }
    }

    @Override
    public void internal_trackRevenueInUsd(double revenueUsd, String currencyCode, String orderId, String itemName,
                                           Map<String, ?> additionalEventProps) {
        for (GluAnalyticsBackend module : modules) {
            // Revenue reaches the modules only; this class sends none of it to the Firebase
            // tracker.
            module.internal_trackRevenueInUsd(revenueUsd, currencyCode, orderId, itemName, additionalEventProps);
        }
    }

    @Override
    public void internal_updatePSValue(String userId, boolean dps, String field, String mapKey, String type,
                                       String value, String aggregation, String requestId) {
        for (GluAnalyticsBackend module : modules) {
            module.internal_updatePSValue(userId, dps, field, mapKey, type, value, aggregation, requestId);
        }
    }

    @Override
    public void internal_logCpuEvent(Map<String, ?> data) {
        for (GluAnalyticsBackend module : modules) {
            module.internal_logCpuEvent(data);
        }
    }

    @Override
    public void internal_logEvent(String eventType, String group, String item, String sub, Long value,
                                  Long coordinate, Map<String, ?> additionalEventProps) {
        for (GluAnalyticsBackend module : modules) {
            // internal_logEvent and logEvent are separate calls here; each reaches only the
            // same-named method of the modules, with null Long values passed as they are.
            module.internal_logEvent(eventType, group, item, sub, value, coordinate, additionalEventProps);
        }
    }

    @Override
    public void logEvent(String category, String action, String name, String label, Long value, Long value2,
                         Map<String, ?> additionalEventProps) {
        for (GluAnalyticsBackend module : modules) {
            module.logEvent(category, action, name, label, value, value2, additionalEventProps);
        }
    }

    @Override
    public void internal_logEvent_adImpression(String placement, String group, String item, String adType,
                                               BigDecimal value, Long coordinate, Map<String, ?> additionalEventProps) {
        for (GluAnalyticsBackend module : modules) {
            // The value stays a BigDecimal all the way to the modules, so nothing is rounded
            // through a double here.
            module.internal_logEvent_adImpression(placement, group, item, adType, value, coordinate,
                    additionalEventProps);
        }
    }
}
