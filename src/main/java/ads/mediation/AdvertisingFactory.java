/*
 * Builds the advertising manager from a JSON config. create returns a QueuingAdvertising at once,
 * and buildInto fills it later on a background thread, either after the event bus delivers a
 * config or straight from the given one. createAdvertising picks a mediation path from the first
 * ad slot that names a supported network, starts the matching SDKs, creates one handler per slot
 * and registers them on an AdvertisingImpl. A shared SdkSettingsHolder carries Tapjoy's
 * FlagNotifier from SDK setup to the offer wall, and LoadFutures records each SDK's start result.
 * The finished manager is wrapped in a SuppressionRulesProxy and handed to the queue; a
 * RuntimeException during the build destroys the queue instead.
 */
package ads.mediation;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tapjoy.TJConnectListener;
import com.tapjoy.TJPrivacyPolicy;
import com.tapjoy.Tapjoy;

import csdk.gluads.GluAdsNativeBridge;
import csdk.gluads.IAdvertising;
import csdk.gluads.impl.AdvertisingImpl;
import csdk.gluads.impl.AdvertisingProxy;
import csdk.gluads.impl.DisabledException;
import csdk.gluads.impl.DummyAdvertising;
import csdk.gluads.impl.IllegalConfigurationException;
import csdk.gluads.impl.QueuingAdvertising;
import csdk.gluads.impl.SuppressionRulesProxy;

import app.ads.ConfigReceiver;
import app.ads.EventBus;
import app.ads.GluAdsBridge;
import app.data.CommonUtils;
import app.data.ConfigParser;
import app.data.Consumer;
import app.data.Futures;
import app.data.JsonConverter;
import app.data.PairCallback;
import app.data.PrivacyUtils;
import app.data.ScreenUtils;
import app.logging.LogUtils;
import app.logging.Logger2;
import app.logging.LoggerFactory;
import app.mediation.MaxAdapterInitializer;
import app.offerwall.FlagNotifier;
import app.offerwall.TapjoyAdvertising;
import broadcast.LocalRegistrar;
import broadcast.NoOpRegistrar;
import broadcast.Registrar;
import ironsource.adapter.IronSourceAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import org.json.JSONException;

public class AdvertisingFactory {
    final Logger2 logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Fixed order in which createAdvertising scans the ad slots; the first slot naming a supported
     * network decides which SDKs start, so reordering this list changes the mediation path.
     */
    private static List<String> componentTypes() {
        List<String> l = new ArrayList();
        l.add("rewardedInterstitial");
        l.add("interstitial");
        l.add("offerWall");
        l.add("banner");
        return l;
    }

    @Nullable
    private static Map<String, Object> getComponents(@NonNull Map<String, Object> c) {
        return ConfigParser.getComponents(c);
    }

    @Nullable
    public static Map<String, Object> getDisabled(@NonNull Map<String, Object> c) {
        return ConfigParser.getDisabled(c);
    }

    /**
     * The section in which a true value under a network's name disables it: the disabled map.
     */
    @Nullable
    public static Map<String, Object> getDisabledSection(@NonNull Map<String, Object> c) {
        return getDisabled(c);
    }

    @Nullable
    private static Map<String, Object> getGluAdsConfig(@NonNull Map<String, Object> c) {
        return ConfigParser.getGluAdsConfig(c);
    }

    @Nullable
    private IAdvertising createInterstitial(@NonNull Callable<Activity> activityGetter, @NonNull Map<String, Object> config, @NonNull LoadFutures futures, @NonNull ToggleState toggleState, boolean isTablet, @Nullable SdkSettingsHolder settingsHolder) {
        Map component = getComponents(config);
        String type = ConfigParser.getString(component, "interstitial");
        if (TextUtils.isEmpty(type)) {
            LogUtils.logInfo(this.logger, "interstitial", "enabled", false);
            return null;
        } else if (TextUtils.equals(type, "ironSource")) {
            // Checks both disabled.ironSource and disabled.ironSourceInterstitial.
            if (isDisabled(config, "ironSource", "interstitial")) {
                throw new IllegalConfigurationException("IronSource is disabled.");
            } else {
                return IronSourceAdapter.createInterstitial(activityGetter, config, isTablet);
            }
        } else if (!TextUtils.equals(type, "max") && !TextUtils.equals(type, "appLovin") && !TextUtils.equals(type, "moPub")) {
            LogUtils.logInfo(this.logger, "interstitial", "l", "gluAds", "i", "unsupportedType", "v", type);
            return null;
        } else if (isDisabled(config, "max", "interstitial")) {
            throw new IllegalConfigurationException("max is disabled.");
        } else {
            EventBus eventBus = resolveEventBus(config);
            // No event bus is handed over when it is disconnected or cross-promo is blocked.
            if (eventBus != EventBus.DISCONNECTED) {
                Map disabled = getDisabled(config);
                // Defaults to false, so a missing flag keeps the event bus handed to the MAX
                // adapter.
                boolean isCrossPromoDisabled = ConfigParser.getBoolean(disabled, "interstitialCrossPromoBlocked", false);
                if (isCrossPromoDisabled) {
                    eventBus = null;
                }
            } else {
                eventBus = null;
            }
            return MaxAdapterInitializer.createInterstitial(activityGetter, config, isTablet, eventBus);
        }
    }

    @Nullable
    private IAdvertising createOfferWall(@NonNull Callable<Activity> activityGetter, @NonNull Map<String, Object> config, @Nullable Map<String, Object> extraParams, @NonNull LoadFutures futures, @NonNull ToggleState toggleState, boolean isTablet, LoadingIndicator indicator, @Nullable SdkSettingsHolder holder) {
        Map component = getComponents(config);
        String type = ConfigParser.getString(component, "offerWall");
        if (!TextUtils.isEmpty(type) && !isDisabled(config, "tapjoy", "offerWall")) {
            if (!TextUtils.equals(type, "tapjoy") && !TextUtils.equals(type, "moPub") && !TextUtils.equals(type, "fyber")) {
                LogUtils.logWarning(this.logger, "offerWall", "l", "gluAds", "e", "unsupportedType", "v", type);
                throw new IllegalConfigurationException("Unsupported offerWall type: " + type + ".");
            } else {
                LogUtils.logInfo(this.logger, "offerWall", "l", "gluAds", "v", type);
                return this.createTapjoyOfferWall(activityGetter, config, extraParams, indicator, isTablet, holder);
            }
        } else {
            LogUtils.logInfo(this.logger, "offerWall", "enabled", false);
            return null;
        }
    }

    private static List<AdvertisingProxy> createProxies(@NonNull Callable<Activity> activityGetter, @NonNull Map<String, Object> config, @NonNull Long startTimeMs) {
        // A single SuppressionRulesProxy that gets startTimeMs; chainProxies wraps the manager
        // with this list.
        return Arrays.asList(new AdvertisingProxy[]{new SuppressionRulesProxy(activityGetter, config, startTimeMs)});
    }

    @Nullable
    private IAdvertising createRewardedInterstitial(@NonNull Callable<Activity> activityGetter, @NonNull Map<String, Object> config, @Nullable Map<String, Object> extraParams, @NonNull LoadFutures futures, @NonNull ToggleState toggleState, boolean isTablet, @NonNull SdkSettingsHolder settingsHolder) {
        Map component = getComponents(config);
        String type = ConfigParser.getString(component, "rewardedInterstitial");
        if (TextUtils.isEmpty(type)) {
            LogUtils.logInfo(this.logger, "rewardedInterstitial", "enabled", false);
            return null;
        } else if (TextUtils.equals(type, "ironSource")) {
            if (isDisabled(config, "ironSource", "rewardedInterstitial")) {
                throw new IllegalConfigurationException("IronSource is disabled.");
            } else {
                return IronSourceAdapter.createRewarded(activityGetter, config, isTablet);
            }
        } else if (!TextUtils.equals(type, "max") && !TextUtils.equals(type, "appLovin") && !TextUtils.equals(type, "moPub")) {
            LogUtils.logInfo(this.logger, "rewardedInterstitial", "l", "gluAds", "i", "unsupportedType", "v", type);
            return null;
        } else if (isDisabled(config, "max", "rewardedInterstitial")) {
            throw new IllegalConfigurationException("MAX is disabled.");
        } else if (isDisabled(config, "appLovin", "rewardedInterstitial")) {
            throw new IllegalConfigurationException("appLovin is disabled.");
        } else {
            EventBus eventBus = resolveEventBus(config);
            // No event bus is handed over when it is disconnected or cross-promo is blocked.
            if (eventBus != EventBus.DISCONNECTED) {
                // Uses its own flag, so rewarded and interstitial cross-promo can be blocked
                // separately.
                boolean isCrossPromoDisabled = ConfigParser.getBoolean(getDisabled(config), "rewardedInterstitialCrossPromoBlocked", false);
                if (isCrossPromoDisabled) {
                    eventBus = null;
                }
            } else {
                eventBus = null;
            }
            return MaxAdapterInitializer.createRewardedInterstitial(activityGetter, config, isTablet, eventBus);
        }
    }

    @NonNull
    private Future<?> initTapjoy(@NonNull Callable<Activity> activityGetter, @NonNull Map<String, Object> config, @Nullable Map<String, Object> extraParams, @NonNull SdkSettingsHolder settingsHolder, boolean isLoggingEnabled, PrivacyStatus privacyStatus, @NonNull AdvertisingImpl manager) {
        this.logger.event("SDK.VERSION", "tapjoy", Tapjoy.getVersion());
        Map disabled = getDisabled(config);
        Map gluAds = getGluAdsConfig(config);
        String sdkKey = ConfigParser.getString(gluAds, "tapjoy.sdkKey");
        final Activity activity = CommonUtils.callUnchecked(activityGetter);
        settingsHolder.settings = new FlagNotifier();
        if (ConfigParser.getBoolean(disabled, "tapjoy")) {
            LogUtils.logState(this.logger, "tapjoy", "l", "gluAds", "enabled", false);
            PrivacyUtils.setPrivacyStage(activity, "tapjoy", "disabled", null, manager);
            return disabledFuture();
        } else if (!PrivacyUtils.isLollipopOrLater()) {
            LogUtils.logState(this.logger, "tapjoy", "l", "gluAds", "enabled", false, "DISABLE", "API", "v", Build.VERSION.SDK_INT);
            PrivacyUtils.setPrivacyStage(activity, "tapjoy", "disabled", null, manager);
            return disabledFuture();
        } else {
            // The stage moves to "started" before the privacy consumer is registered under
            // "added".
            manager.updatePrivacyStage("tapjoy", "started");
            // Turns the privacy status into Tapjoy policy calls. GDPR consent is sent as "1" or
            // "0". The US Privacy string is "1YY-" for a CCPA opt-out, "1YN-" for CCPA without
            // opt-out, and "1---" when CCPA does not apply. Under-age users are flagged below
            // consent age and opted out of the advertising ID.
            PrivacyUtils.setPrivacyStage(activity, "tapjoy", "added", new Consumer<PrivacyStatus>() {
                @Override
                public void apply(PrivacyStatus status) {
                    TJPrivacyPolicy privacyPolicy = Tapjoy.getPrivacyPolicy();
                    if (status.gdprApplies) {
                        AdvertisingFactory.this.logger.event("GDPR.APPLIES", "tapjoy", "No getter provided by the SDK.");
                        AdvertisingFactory.this.logger.event("ADS.CONSENT", "tapjoy", "No getter provided by the SDK.");
                        privacyPolicy.setUserConsent(status.hasConsent ? "1" : "0");
                    }

                    if (status.ccpaApplies) {
                        privacyPolicy.setUSPrivacy(status.ccpaOptOut ? "1YY-" : "1YN-");
                        if (isLoggingEnabled) {
                            AdvertisingFactory.this.logger.event("CCPA", "l", "tapjoy", "optOut", "No getter provided by the SDK.");
                        }
                    } else {
                        privacyPolicy.setUSPrivacy("1---");
                    }

                    privacyPolicy.setBelowConsentAge(status.underAgeUser);
                    Tapjoy.optOutAdvertisingID(activity, status.underAgeUser);
                }
            }, manager);
            final Futures.SettableFuture settable = Futures.settable();
            // With no SDK key the future succeeds at once and Tapjoy.connect is not called; the
            // offer wall can still be created because it does not wait on this future.
            if (TextUtils.isEmpty(sdkKey)) {
                settable.trySet("tapjoy");
            } else {
                final Hashtable tapjoyOptions = new Hashtable();
                tapjoyOptions.put("TJC_OPTION_ENABLE_LOGGING", isLoggingEnabled);
                // Connects on the main thread. The flag is set enabled just before connecting, and
                // both callbacks reset it to disabled and clear its listener, so the flag is true
                // only while the connect attempt is pending.
                CommonUtils.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        settingsHolder.settings.setEnabled(true);
                        Tapjoy.connect(activity, sdkKey, tapjoyOptions, new TJConnectListener() {
                            @Override
                            public void onConnectFailure() {
                                Exception e = new Exception("Tapjoy SDK is not initialized.");
                                LogUtils.logError(AdvertisingFactory.this.logger, "tapjoy", "l", "gluAds", "e", e);
                                // Fails the returned future, so anything waiting on the Tapjoy
                                // load sees this exception.
                                settable.trySetException(e);
                                AdvertisingFactory.this.logger.event("TAPJOY.CONNECT", "l", "tapjoy", "m", false);
                                settingsHolder.settings.setEnabled(false);
                                settingsHolder.settings.setListener(null);
                            }

                            @Override
                            public void onConnectSuccess() {
                                LogUtils.logState(AdvertisingFactory.this.logger, "tapjoy", "l", "gluAds", "enabled", true);
                                // The future completes before the session starts; the remaining
                                // setup runs afterwards on the main thread.
                                settable.trySet("tapjoy");
                                Tapjoy.setDebugEnabled(isLoggingEnabled);
                                Tapjoy.setActivity(activity);
                                Tapjoy.startSession();
                                AdvertisingFactory.this.logger.event("TAPJOY.CONNECT", "l", "tapjoy", "m", false);
                                settingsHolder.settings.setEnabled(false);
                                settingsHolder.settings.setListener(null);
                            }
                        });
                    }
                });
            }

            return settable;
        }
    }

    @Nullable
    private IAdvertising createTapjoyOfferWall(@NonNull Callable<Activity> activityGetter, @NonNull Map<String, Object> config, @Nullable Map<String, Object> extraParams, @Nullable LoadingIndicator indicator, boolean isTablet, @Nullable SdkSettingsHolder holder) {
        if (!PrivacyUtils.isLollipopOrLater()) {
            return new DummyAdvertising();
        } else {
            Map gluAds = getGluAdsConfig(config);
            Map placementMapping = ConfigParser.getTabletOrPhoneMap(gluAds, "tapjoy.offerWallPlacementMapping", isTablet, null);
            if (CommonUtils.isEmptyMap(placementMapping)) {
                throw new IllegalConfigurationException("Tapjoy does not have offer wall placement mapping.");
            } else {
                Map map = CommonUtils.toStringMap(placementMapping);
                // The "*" entry becomes the fallback placement: {"*": "p0", "store": "p1"} leaves
                // {"store": "p1"} with fallback "p0"; with no "*" entry the fallback is null.
                String fallback = (String) map.remove("*");
                TapjoyAdvertising manager = new TapjoyAdvertising(activityGetter, map, fallback, indicator);
                // Registers on the FlagNotifier that initTapjoy or the ironSource path stored in
                // the holder, so the holder and its settings must be set before this runs.
                holder.settings.setListener(manager);
                return manager;
            }
        }
    }

    @NonNull
    public static Future<?> disabledFuture() {
        return Futures.failed(new DisabledException());
    }

    private IAdvertising createAdvertising(@NonNull Callable<Activity> activityGetter, @NonNull Map<String, Object> config, @Nullable Map<String, Object> extraParams, long startTimeMs) {
        // Global disable or a pre-Lollipop device returns a bare DummyAdvertising with no proxies.
        // Otherwise the method sets up shared state (tablet flag, debug toggle, settings holder,
        // broadcast registrar, privacy status, loading indicator). It then starts the SDKs for the
        // chosen path, collects the slot handlers, wires the bridge into the manager and wraps the
        // result in proxies.
        if (ConfigParser.getBoolean(config, "csdk.disabled.gluAds")) {
            LogUtils.logState(this.logger, "gluAds", "enabled", false);
            return new DummyAdvertising();
        } else if (!PrivacyUtils.isLollipopOrLater()) {
            LogUtils.logState(this.logger, "gluAds", "DISABLE", "API", "v", Build.VERSION.SDK_INT);
            return new DummyAdvertising();
        } else {
            Context appContext = CommonUtils.callUnchecked(activityGetter).getApplicationContext();
            boolean isTablet = ScreenUtils.isTablet(appContext);
            final LoadFutures futures = new LoadFutures();
            ToggleState toggleState = new ToggleState();
            // debug.all drives the toggle that is passed to each SDK initializer and native ad
            // manager below.
            toggleState.enabled = ConfigParser.getBoolean(getGluAdsConfig(config), "debug.all");
            if (ConfigParser.getBoolean(getGluAdsConfig(config), "disabled.callTracking", false)) {
                GluAdsNativeBridge.disableCallTracking();
            }

            final SdkSettingsHolder settingsHolder = new SdkSettingsHolder();
            // Uses a no-op registrar when local broadcasts are not available.
            Registrar broadcastRegistrar = LocalRegistrar.isAvailable() ? LocalRegistrar.getInstance(CommonUtils.callUnchecked(activityGetter).getApplicationContext()) : NoOpRegistrar.INSTANCE;
            AdvertisingImpl manager = new AdvertisingImpl(broadcastRegistrar, appContext);
            PrivacyStatus status = null;
            // Privacy flags are read from extraParams only when disabled.privacyFlagsInRTConfig is
            // explicitly false, since its default is true; otherwise status stays null for every
            // initializer. Missing extras mean no GDPR, consent given, no CCPA, no opt-out and not
            // under age.
            if (!ConfigParser.getBoolean(getGluAdsConfig(config), "disabled.privacyFlagsInRTConfig", true)) {
                boolean gdpr = ConfigParser.getBoolean(extraParams, "gdprApplies", false);
                boolean hasConsent = ConfigParser.getBoolean(extraParams, "hasConsent", true);
                boolean ccpa = ConfigParser.getBoolean(extraParams, "ccpaApplies", false);
                boolean hasOptOut = ConfigParser.getBoolean(extraParams, "ccpaOptOut", false);
                boolean below = ConfigParser.getBoolean(extraParams, "underAgeUser", false);
                status = new PrivacyStatus(gdpr, hasConsent, ccpa, hasOptOut, below);
            }

            final LoadingIndicator indicator = new LoadingIndicator();
            boolean createIndicator = !ConfigParser.getBoolean(getGluAdsConfig(config), "disabled.offerWallLoadingIndicator", false);
            if (createIndicator) {
                // createAdvertising runs off the main thread, but the dialog has to be built on
                // it, so attach goes into a FutureTask posted there. FutureTask keeps the rethrown
                // error inside the task, so a failed attach is reported only through the log.
                FutureTask attachTask = new FutureTask(new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        try {
                            indicator.attach(activityGetter);
                            return null;
                        } catch (Throwable e) {
                            LogUtils.logError(AdvertisingFactory.this.logger, "offerWall", "l", "gluAds", "e", e);
                            throw e;
                        }
                    }
                });
                CommonUtils.postToMainThread(attachTask);
            }

            // The banner path gets the indicator only when the indicator was created and
            // disabled.inAppMessageAdLoadingIndicator is not set.
            final boolean showBannerLoadingIndicator = createIndicator && !ConfigParser.getBoolean(getGluAdsConfig(config), "disabled.inAppMessageAdLoadingIndicator", false);
            Map componentsConfig = getComponents(config);
            boolean anyWaterfallHasIronSource = false;
            boolean anyWaterfallHasAppLovin = false;

            Iterator<String> componentTypes = componentTypes().iterator();

            // The first component naming a known network decides the mediation setup.
            String componentType;
            while (componentTypes.hasNext()) {
                // Example: rewardedInterstitial "max" with interstitial "ironSource" stops at the
                // first slot and sets the MAX flag, so only MAX and Tapjoy start. Slots holding
                // "tapjoy", an unknown value or nothing are skipped.
                componentType = componentTypes.next();
                String value = ConfigParser.getString(componentsConfig, componentType);
                if (!TextUtils.equals(value, "ironSource")) {
                    if (!TextUtils.equals(value, "appLovin") && !TextUtils.equals(value, "max") && !TextUtils.equals(value, "moPub")) {
                        continue;
                    }

                    anyWaterfallHasAppLovin = true;
                    break;
                }

                anyWaterfallHasIronSource = true;
                break;
            }

            Map handlers = CommonUtils.newHashMap();
            if (anyWaterfallHasIronSource) {
                // ironSource path. Tapjoy is not started: its future is disabledFuture and its
                // privacy stage is "disabled". A fresh FlagNotifier is still stored so that a
                // Tapjoy-typed offer wall can register on it.
                futures.ironSourceLoad = IronSourceAdapter.initialize(activityGetter, config, toggleState.enabled, status, manager, true);
                futures.tapjoyLoad = disabledFuture();
                settingsHolder.settings = new FlagNotifier();
                PrivacyUtils.setPrivacyStage(CommonUtils.callUnchecked(activityGetter), "tapjoy", "disabled", null, manager);
                IAdvertising interstitial = this.createInterstitial(activityGetter, config, futures, toggleState, isTablet, settingsHolder);
                IAdvertising reward = this.createRewardedInterstitial(activityGetter, config, extraParams, futures, toggleState, isTablet, settingsHolder);
                IAdvertising offerWall = this.createOfferWall(activityGetter, config, extraParams, futures, toggleState, isTablet, indicator, settingsHolder);
                putHandler(handlers, "interstitial", interstitial);
                putHandler(handlers, "rewardedInterstitial", reward);
                putHandler(handlers, "offerWall", offerWall);
            } else if (anyWaterfallHasAppLovin) {
                // MAX path: MAX and Tapjoy both start, and initTapjoy stores the FlagNotifier
                // before createOfferWall needs it.
                futures.maxLoad = MaxAdapterInitializer.initialize(activityGetter, config, settingsHolder, toggleState.enabled, status, manager);
                futures.tapjoyLoad = this.initTapjoy(activityGetter, config, extraParams, settingsHolder, toggleState.enabled, status, manager);
                IAdvertising interstitial = this.createInterstitial(activityGetter, config, futures, toggleState, isTablet, settingsHolder);
                IAdvertising reward = this.createRewardedInterstitial(activityGetter, config, extraParams, futures, toggleState, isTablet, settingsHolder);
                IAdvertising offerWall = this.createOfferWall(activityGetter, config, extraParams, futures, toggleState, isTablet, indicator, settingsHolder);
                putHandler(handlers, "interstitial", interstitial);
                putHandler(handlers, "rewardedInterstitial", reward);
                putHandler(handlers, "offerWall", offerWall);
            } else {
                // No slot names an ads network, so only a "tapjoy" offer wall is set up. Each name
                // in NetworkNames.networks is first marked "disabled" with a do-nothing privacy
                // consumer, and then Tapjoy starts; any other offer wall value adds no handler
                // here.
                String key = ConfigParser.getString(componentsConfig, "offerWall");
                final Consumer<PrivacyStatus> emptyConsumer;
                String[] privacyStageNames;
                int index;
                int count;
                String privacyStageName;
                if (TextUtils.equals(key, "tapjoy")) {
                    emptyConsumer = new Consumer<PrivacyStatus>() {
                        @Override
                        public void apply(PrivacyStatus status) {
                        }
                    };
                    privacyStageNames = NetworkNames.networks;
                    count = privacyStageNames.length;

                    for (index = 0; index < count; ++index) {
                        privacyStageName = privacyStageNames[index];
                        PrivacyUtils.setPrivacyStage(appContext, privacyStageName, "disabled", emptyConsumer, manager);
                    }

                    futures.tapjoyLoad = this.initTapjoy(activityGetter, config, extraParams, settingsHolder, toggleState.enabled, status, manager);
                    IAdvertising offerwall = this.createOfferWall(activityGetter, config, extraParams, futures, toggleState, isTablet, indicator, settingsHolder);
                    putHandler(handlers, "offerWall", offerwall);
                }
            }

            Map disabledConfig = getDisabled(config);
            // The nativeAd slot picks Anzu or BidStack. At most one of the two string checks can
            // match, and each one also needs its disabled flag unset.
            if (!ConfigParser.getBoolean(disabledConfig, "anzu") && TextUtils.equals(ConfigParser.getString(getComponents(config), "nativeAd"), "anzu")) {
                AnzuAdapter.initAnzu(activityGetter, config, settingsHolder, toggleState.enabled, status, manager);
                IAdvertising nativeAd = AnzuAdapter.createNativeAdManager(activityGetter, config, toggleState.enabled);
                putHandler(handlers, "nativeAd", nativeAd);
            }

            if (!ConfigParser.getBoolean(disabledConfig, "bidStack") && TextUtils.equals(ConfigParser.getString(getComponents(config), "nativeAd"), "bidStack")) {
                BidStackAdapter.initBidStack(activityGetter, config, settingsHolder, toggleState.enabled, status, manager);
                IAdvertising nativeAd = BidStackAdapter.createNativeAdManager(activityGetter, config, toggleState.enabled);
                putHandler(handlers, "nativeAd", nativeAd);
            }

            // Handlers are keyed by slot name; putHandler dropped null handlers, so a missing key
            // means that slot has no handler.
            manager.setComponentHandlers(handlers);
            LogUtils.logState(this.logger, "gluAds", "handlers", handlers.keySet());
            String rewardNetwork = ConfigParser.getString(getComponents(config), "rewardedInterstitial");
            // Reward settings are read under the rewarded network's name: rewardedInterstitial
            // "max" reads max.rewards from the getGluAdsConfig map, and a missing section becomes
            // an empty map.
            Map rewardConfig = ConfigParser.getMap(getGluAdsConfig(config), rewardNetwork + ".rewards", Collections.EMPTY_MAP);
            Map rules = ConfigParser.getMap(getGluAdsConfig(config), "frequency", Collections.EMPTY_MAP);
            // Uses the same event bus choice as the slots, so csdk.gluAds.disabled.eventBus also
            // disconnects the bridge.
            final GluAdsBridge bridge = GluAdsBridge.create(resolveEventBus(config), EventBus.globalToken, manager);
            if (!ConfigParser.getBoolean(config, "csdk.gluAds.disabled.autoFetchRulesTagOnShow", false)) {
                bridge.enableCrossPromo();
            }

            if (!ConfigParser.getBoolean(config, "csdk.gluAds.disabled.xpv2ImpressionMapping", false)) {
                bridge.enableImpressionMapping();
            }

            // AdvertisingImpl receives an init action, a dispose action and the bridge. The init
            // action starts the bridge, passing the indicator only when showBannerLoadingIndicator
            // is true, then sends the reward and frequency rules as JSON.
            manager.initialize(new Runnable() {
                @Override
                public void run() {
                    bridge.initialize("7.4.1-77a7a4d", showBannerLoadingIndicator ? indicator : null);
                    bridge.requestRewardConfig(JsonConverter.toJson(rewardConfig));
                    bridge.requestFrequencyRules(JsonConverter.toJson(rules), null);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    bridge.dispose();
                }
            }, bridge);
            // Same condition that built status above, so a status is pushed only when one exists.
            boolean updatePrivacyStatus = !ConfigParser.getBoolean(getGluAdsConfig(config), "disabled.privacyFlagsInRTConfig", true);
            if (updatePrivacyStatus) {
                manager.internal_updatePrivacyStatus(status);
            }

            String userIdentifier = ConfigParser.getString(extraParams, "userIdentifier");
            // The default is true, so the user id from extraParams is applied only when this flag
            // is explicitly false and the id is present.
            boolean updateUserId = !ConfigParser.getBoolean(config, "csdk.gluAds.disabled.setUIDFromRTConf", true);
            if (updateUserId && userIdentifier != null) {
                manager.setUserIdentifier(userIdentifier, null);
            }

            // Only this full path gets the proxy chain, with the manager innermost.
            return chainProxies(manager, createProxies(activityGetter, config, startTimeMs));
        }
    }

    final void buildInto(@NonNull final QueuingAdvertising advertising, @NonNull final Callable<Activity> activityGetter, @NonNull Map<String, Object> config, @Nullable Map<String, Object> extraParams, long startTimeMs) {
        // Hands the built manager to the queue. If building throws a RuntimeException, the queue
        // is destroyed first and the exception is rethrown on the calling thread, which is the
        // thread started by create or a ConfigThread.
        try {
            advertising.delegateTo(this.createAdvertising(activityGetter, config, extraParams, startTimeMs));
        } catch (RuntimeException exception) {
            advertising.destroy();
            throw CommonUtils.propagate(exception);
        }
    }

    private static EventBus resolveEventBus(Map<String, Object> config) {
        // A true csdk.gluAds.disabled.eventBus gives EventBus.DISCONNECTED, and create then builds
        // from the app's config without asking for an update.
        return ConfigParser.getBoolean(config, "csdk.gluAds.disabled.eventBus", false) ? EventBus.DISCONNECTED : EventBus.defaultBus;
    }

    private static boolean isDisabled(@NonNull Map<String, Object> config, @NonNull String network, @NonNull String suffix) {
        // Capitalizes the suffix's first letter with Locale.US and appends it: ("max",
        // "interstitial") checks disabled.max and disabled.maxInterstitial. A null or empty suffix
        // checks only the network key.
        String value = network + (suffix != null && suffix.length() > 0 ? suffix.substring(0, 1).toUpperCase(Locale.US) + suffix.substring(1) : "");
        Map disabled = getDisabled(config);
        return ConfigParser.getBoolean(disabled, network) || ConfigParser.getBoolean(disabled, value);
    }

    private static void putHandler(Map<String, IAdvertising> handlers, String key, IAdvertising object) {
        // Skips null, so a disabled or unsupported slot leaves no key rather than a null value.
        if (object != null) {
            handlers.put(key, object);
        }
    }

    private static IAdvertising chainProxies(IAdvertising source, List<AdvertisingProxy> proxies) {
        IAdvertising lastFollowing = source;

        // Wrapped from the last proxy to the first, so the first proxy ends up outermost.
        for (int index = proxies.size() - 1; index >= 0; index--) {
            AdvertisingProxy proxy = proxies.get(index);
            // Each proxy forwards to what was built so far: with proxies [A, B], B wraps the
            // manager, A wraps B, and A is returned.
            proxy.init(lastFollowing);
            lastFollowing = proxy;
        }

        return lastFollowing;
    }

    @NonNull
    public IAdvertising create(@NonNull final Callable<Activity> activityGetter, @NonNull String jsonConfig, @Nullable Map<String, Object> extraParams) {
        LogUtils.logVersion(this.logger, "gluAds", "7.4.1-77a7a4d");
        CommonUtils.checkArgument(activityGetter != null, "activityGetter can't be null.");
        CommonUtils.checkArgument(jsonConfig != null, "jsonConfig can't be null.");
        final long startTimeMs = System.currentTimeMillis();
        final Map extras = CommonUtils.copyMap(extraParams);
        final QueuingAdvertising queuing = new QueuingAdvertising();
        final ConfigListener listener = new ConfigListener(this, queuing, activityGetter, extras, startTimeMs);

        Map config;
        String json;
        try {
            config = JsonConverter.parseJsonMap(jsonConfig);
            json = JsonConverter.toJson(config);
        } catch (JSONException exception) {
            throw CommonUtils.propagate(exception);
        }

        boolean disableConfigUpdate = ConfigParser.getBoolean(config, "csdk.gluAds.disabled.configUpdate", false);
        // Converts seconds to milliseconds and truncates: the default 5.0 gives 5000, and 2.5
        // gives 2500.
        long configUpdateTimeoutMs = (long) (ConfigParser.getDouble(config, "csdk.gluAds.configUpdate.timeoutInSec", 5.0D) * 1000.0D);
        EventBus eventBus = resolveEventBus(config);
        // With a connected bus and updates allowed, the listener builds when the receiver answers;
        // otherwise a new thread builds from the app's config right away.
        if (eventBus.isConnected() && !disableConfigUpdate) {
            ConfigReceiver receiver = ConfigReceiver.create(eventBus, EventBus.globalToken, listener, json);
            receiver.requestConfig(configUpdateTimeoutMs);
        } else {
            logger.event("CONFIG.RECONFIGURE", "sdk", "gluAds", "source", "APP-NO-EB");
            (new Thread() {
                @Override
                public void run() {
                    AdvertisingFactory.this.buildInto(queuing, activityGetter, config, extras, startTimeMs);
                }
            }).start();
        }

        return queuing;
    }

    /**
     * Receives a config and its source from ConfigReceiver and builds into the shared queue on a
     * new ConfigThread. It uses the factory, getter, extras and start time captured in create, and
     * each call starts its own build.
     */
    static class ConfigListener implements PairCallback<String, String> {
        final AdvertisingFactory factory;
        final QueuingAdvertising advertising;
        final Callable activityGetter;
        final Map extras;
        final long startTime;

        ConfigListener(AdvertisingFactory factory, QueuingAdvertising advertising, Callable activityGetter, Map extras, long startTime) {
            this.factory = factory;
            this.advertising = advertising;
            this.activityGetter = activityGetter;
            this.extras = extras;
            this.startTime = startTime;
        }

        @Override
        public void apply(String config, String source) {
            // A null source is logged as null instead of being upper-cased.
            this.factory.logger.event("CONFIG.RECONFIGURE", "sdk", "gluAds", "source", source != null ? source.toUpperCase(Locale.US) : null);
            ConfigThread thread = new ConfigThread(this, config);
            thread.start();
        }

        /**
         * Parses the received JSON off the caller's thread and passes the result to buildInto.
         * Invalid JSON is rethrown on this thread before the queue is touched.
         */
        static class ConfigThread extends Thread {
            final ConfigListener listener;
            final String json;

            ConfigThread(ConfigListener listener, String json) {
                this.listener = listener;
                this.json = json;
            }

            @Override
            public void run() {
                Map config;
                try {
                    config = JsonConverter.parseJsonMap(this.json);
                } catch (JSONException exception) {
                    throw CommonUtils.propagate(exception);
                }

                this.listener.factory.buildInto(this.listener.advertising, this.listener.activityGetter, config, this.listener.extras, this.listener.startTime);
            }
        }
    }
}
