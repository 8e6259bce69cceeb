/*
 * Sets up the AppLovin SDK for MAX mediation and builds the interstitial and rewarded interstitial
 * handlers from config. initialize must run before isNetworkDisabled and the reject helpers,
 * because it fills the static set of disabled adapter classes they read. After checking the SDK
 * key and preparing SDK settings, it registers a privacy callback. Once an appLovin privacy status
 * arrives, that callback applies consent, creates the SDK instance, swaps every
 * MaxInitializingAdvertising handler for one bound to that instance, and starts SDK
 * initialization. The create methods return a DummyAdvertising when max is disabled, otherwise a
 * MaxInitializingAdvertising built from placement mappings and flags. The reject helpers fail a
 * request through the matching listener when the given name is in the disabled set.
 */
package app.mediation;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxSignalCollectionListener;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.applovin.sdk.AppLovinSdkUtils;
import com.facebook.ads.AdSettings;

import csdk.gluads.IAdvertising;
import csdk.gluads.impl.AdvertisingImpl;
import csdk.gluads.impl.DummyAdvertising;

import app.ads.EventBus;
import app.data.CommonUtils;
import app.data.ConfigParser;
import app.data.Consumer;
import app.data.Futures;
import app.data.PrivacyUtils;

import ads.mediation.AdvertisingFactory;
import ads.mediation.NetworkNames;
import ads.mediation.PrivacyStatus;
import ads.mediation.SdkSettingsHolder;

import app.logging.Logger2;
import app.logging.LoggerFactory;
import app.logging.LogUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public class MaxAdapterInitializer {
    private static final Logger2 logger = LoggerFactory.getLogger(MaxAdapterInitializer.class);
    /**
     * Maps config network keys to adapter class names. disabledAdapterClasses stores those class
     * names, not the keys.
     */
    private static Map<String, String> adapterClassNames = new HashMap<>();
    /**
     * Replaced with a new set at the start of each initialize call and filled only there.
     */
    private static Set<String> disabledAdapterClasses;
    /**
     * Assigned only inside the privacy callback, after at least one handler was swapped and before
     * initializeSdk runs.
     */
    private static AppLovinSdk sdk;

    static {
        adapterClassNames.put("facebookAudienceNetwork", "com.applovin.mediation.adapters.FacebookMediationAdapter");
        adapterClassNames.put("fyber", "com.applovin.mediation.adapters.InneractiveMediationAdapter");
        adapterClassNames.put("adMob", "com.applovin.mediation.adapters.GoogleMediationAdapter");
        // gam also gets its own disabled check in initialize, besides the NetworkNames loop.
        adapterClassNames.put("gam", "com.applovin.mediation.adapters.GoogleAdManagerMediationAdapter");
        adapterClassNames.put("ironSource", "com.applovin.mediation.adapters.IronSourceMediationAdapter");
        adapterClassNames.put("mintegral", "com.applovin.mediation.adapters.MintegralMediationAdapter");
        adapterClassNames.put("tapjoy", "com.applovin.mediation.adapters.TapjoyMediationAdapter");
        adapterClassNames.put("unityAds", "com.applovin.mediation.adapters.UnityAdsMediationAdapter");
        adapterClassNames.put("vungle", "com.applovin.mediation.adapters.VungleMediationAdapter");
    }

    /**
     * Expects an adapter class name. disabledAdapterClasses is null until initialize has run, so
     * earlier calls throw NullPointerException.
     */
    public static boolean isNetworkDisabled(String adapterClassName) {
        return disabledAdapterClasses.contains(adapterClassName);
    }

    private static String getAdapterClassName(String network) {
        return adapterClassNames.get(network);
    }

    /**
     * When the network is in disabledAdapterClasses, this reports INITIALIZED_FAILURE and returns
     * true. Otherwise it returns false and leaves the listener untouched. The other reject methods
     * follow the same rule with their own failure callback.
     */
    public static boolean rejectInitIfDisabled(String network, final MaxAdapter.OnCompletionListener onCompletionListener) {
        if (MaxAdapterInitializer.isNetworkDisabled(network)) {
            if (null != onCompletionListener) {
                onCompletionListener.onCompletion(MaxAdapter.InitializationStatus.INITIALIZED_FAILURE, null);
            }
            return true;
        }
        return false;
    }

    public static boolean rejectInterstitialIfDisabled(String network, final MaxInterstitialAdapterListener listener) {
        if (MaxAdapterInitializer.isNetworkDisabled(network)) {
            if (null != listener) {
                // The load failure is passed with a null error object; the other two load
                // rejections do the same.
                listener.onInterstitialAdLoadFailed(null);
            }
            return true;
        }
        return false;
    }

    public static boolean rejectRewardedIfDisabled(String network, final MaxRewardedAdapterListener listener) {
        if (MaxAdapterInitializer.isNetworkDisabled(network)) {
            if (null != listener) {
                listener.onRewardedAdLoadFailed(null);
            }
            return true;
        }
        return false;
    }

    public static boolean rejectRewardedInterstitialIfDisabled(String network, final MaxRewardedInterstitialAdapterListener listener) {
        if (MaxAdapterInitializer.isNetworkDisabled(network)) {
            if (null != listener) {
                listener.onRewardedInterstitialAdLoadFailed(null);
            }
            return true;
        }
        return false;
    }

    public static boolean rejectSignalIfDisabled(String network, final MaxSignalCollectionListener signalCollectionListener) {
        if (MaxAdapterInitializer.isNetworkDisabled(network)) {
            if (null != signalCollectionListener) {
                // Unlike the load rejections, signal collection gets a message: the given name
                // followed by " is disabled".
                signalCollectionListener.onSignalCollectionFailed(network + " is disabled");
            }
            return true;
        }
        return false;
    }

    /**
     * Runs in order: reset the disabled set, mark each network's privacy stage, check the key,
     * build settings, then register the appLovin stage whose callback creates the SDK. It returns
     * disabledFuture when the key is missing and Futures.immediate("max") otherwise, whatever the
     * callback finds. The activity is resolved once and used throughout, including inside the
     * callback.
     */
    public static Future<?> initialize(@NonNull Callable<Activity> activityCallable, @NonNull Map<String, Object> config, @NonNull final SdkSettingsHolder settings, final boolean isDebug, final PrivacyStatus initialStatus, @NonNull AdvertisingImpl advertising) {
        // Resetting on every call means networks disabled by an earlier config do not stay
        // disabled.
        MaxAdapterInitializer.disabledAdapterClasses = new HashSet<>();
        Map<String, Object> disabledConfig = AdvertisingFactory.getDisabledSection(config);
        final Activity activity = CommonUtils.callUnchecked(activityCallable);
        // The per-network stages are given a callback whose apply body is empty.
        Consumer<PrivacyStatus> stageConsumer = new Consumer<PrivacyStatus>() {
            @Override
            public void apply(PrivacyStatus argument) {
            }
        };
        // Every known network is marked added in the privacy flow whether or not it is disabled.
        // Disabling only adds its adapter class to the set.
        for (String network : NetworkNames.networks) {
            if (ConfigParser.getBoolean(disabledConfig, network)) {
                MaxAdapterInitializer.disabledAdapterClasses.add(MaxAdapterInitializer.getAdapterClassName(network));
            }
            PrivacyUtils.setPrivacyStage(activity, network, "added", stageConsumer, advertising);
        }
        // gam is checked here as well, so its adapter is disabled even when gam is not among
        // NetworkNames.networks; a HashSet ignores a repeated add.
        if (ConfigParser.getBoolean(disabledConfig, "gam")) {
            MaxAdapterInitializer.disabledAdapterClasses.add(MaxAdapterInitializer.getAdapterClassName("gam"));
        }
        Map<String, Object> appLovinConfig = ConfigParser.getGluAdsConfig(config);
        final String key = ConfigParser.getString(appLovinConfig, "appLovin.sdkKey");
        // With a missing or empty key, appLovin is marked disabled and the disabled future is
        // returned, so no SDK instance is built and no handler is swapped.
        if (TextUtils.isEmpty(key)) {
            String msg = "AppLovin SDK key is null or empty";
            LogUtils.logEvent(logger, "appLovin", "l", "gluAds", "enabled", false, "v", msg);
            PrivacyUtils.setPrivacyStage(activity, "appLovin", "disabled", null, advertising);
            return AdvertisingFactory.disabledFuture();
        }
        final AppLovinSdkSettings sdkSettings = new AppLovinSdkSettings(activity);
        // Verbose logging follows isDebug. The creative debugger is switched off only outside
        // debug and otherwise left at the SDK default.
        sdkSettings.setVerboseLogging(isDebug);
        if (!isDebug) {
            sdkSettings.setCreativeDebuggerEnabled(false);
        }
        boolean maxTestMode = ConfigParser.getBoolean(ConfigParser.getGluAdsConfig(config), "debug.maxTestMode");
        // Registers the device as a test device only when maxTestMode is on and an advertising id
        // is available.
        if (maxTestMode) {
            String id = CommonUtils.getAdvertisingId(activity);
            if (!TextUtils.isEmpty(id)) {
                sdkSettings.setTestDeviceAdvertisingIds(Arrays.asList(new String[] {id}));
            }
        }
        // The SDK instance is created only inside this callback, so SDK setup depends on the
        // privacy flow delivering an appLovin status.
        PrivacyUtils.setPrivacyStage(activity, "appLovin", "added", new Consumer<PrivacyStatus>() {
            @Override
            public void apply(PrivacyStatus status) {
                // Consent values go into sdkSettings and the privacy settings before getInstance
                // below, so the instance is built with them.
                if (status.gdprApplies) {
                    // Under GDPR, the consent state goes both into extra parameters and into
                    // AppLovinPrivacySettings, e.g. huc becomes "false" when consent was refused.
                    sdkSettings.setExtraParameter("consent_dialog_state", "applies");
                    sdkSettings.setExtraParameter("huc", Boolean.toString(status.hasUserConsent));
                    AppLovinPrivacySettings.setHasUserConsent(status.hasUserConsent, activity);
                }
                if (status.ccpaApplies) {
                    // Do-not-sell is passed to the SDK only when CCPA applies, although it still
                    // drives the data processing options below.
                    sdkSettings.setExtraParameter("dns", Boolean.toString(status.doNotSell));
                    AppLovinPrivacySettings.setDoNotSell(status.doNotSell, activity);
                }
                // Age restriction is applied on every status, regardless of GDPR or CCPA.
                AppLovinPrivacySettings.setIsAgeRestrictedUser(status.ageRestricted, activity);
                // With doNotSell, the LDU option is set with country and state 0; otherwise the
                // options are cleared with an empty array.
                if (status.doNotSell) {
                    AdSettings.setDataProcessingOptions(new String[] {"LDU"}, 0, 0);
                } else {
                    AdSettings.setDataProcessingOptions(new String[0]);
                }
                // A non-null additional consent status for id 89 forces LDU even when doNotSell is
                // false, overriding the cleared options above.
                if (AppLovinSdkUtils.getAdditionalConsentStatus(89, activity) != null) {
                    AdSettings.setDataProcessingOptions(new String[] {"LDU"}, 0, 0);
                }
                AppLovinSdk sdk = AppLovinSdk.getInstance(key, sdkSettings, activity);
                // Without an instance, appLovin is marked disabled and the handlers keep their
                // current values.
                if (sdk == null) {
                    MaxAdapterInitializer.logger.warn("max", "Cannot acces AppLovinSdk instance");
                    PrivacyUtils.setPrivacyStage(activity, "appLovin", "disabled", null, advertising);
                    return;
                }
                // Replace each MAX handler with one bound to the SDK instance; other handlers are left as they are
                Map<String, IAdvertising> handlers = advertising.getComponentHandlers();
                // Stays true when no handler is a MaxInitializingAdvertising, in which case the
                // SDK is never initialized.
                boolean noHandlerReplaced = true;
                Iterator<Map.Entry<String, IAdvertising>> iterator = handlers.entrySet().iterator();
                // The outer loop runs once: the inner loop drains the iterator, and every path
                // after it returns.
                while (true) {
                    while (iterator.hasNext()) {
                        Map.Entry<String, IAdvertising> pair = iterator.next();
                        IAdvertising ad = pair.getValue();
                        if (ad != null) {
                            try {
                                // Handlers of any other type fail this cast and are skipped by the
                                // empty catch, keeping their current value.
                                MaxInitializingAdvertising initAd = (MaxInitializingAdvertising)ad;
                                handlers.put(pair.getKey(), initAd.createAdvertising(sdk));
                                noHandlerReplaced = false;
                            }
                            catch (ClassCastException cce) {}
                        }
                    }
                    if (noHandlerReplaced) {
                        return;
                    }
                    // The mediation provider and the static sdk are set before initializeSdk,
                    // whose completion callback only logs.
                    sdk.setMediationProvider("max");
                    MaxAdapterInitializer.sdk = sdk;
                    MaxAdapterInitializer.logger.info("SDK.VERSION", "appLovin", AppLovinSdk.VERSION, "m", "sdkInitialize begin");
                    sdk.initializeSdk(new AppLovinSdk.SdkInitializationListener() {
                        @Override
                        public void onSdkInitialized(AppLovinSdkConfiguration configuration) {
                            MaxAdapterInitializer.logger.info("SDK.VERSION", "appLovin", AppLovinSdk.VERSION, "m", "onSdkInitialized");
                        }
                    });
                    return;
                }
            }
        }, advertising);
        // This log line and the return value are reached no matter what the privacy callback does.
        LogUtils.logEvent(logger, "appLovin", "l", "gluAds", "enabled", true);
        return Futures.immediate("max");
    }

    /**
     * A true max flag in the disabled section yields a DummyAdvertising. Otherwise the tablet or
     * phone mapping under max.interstitialPlacementMapping is turned into a string map and
     * combined with the frequency map, the flags and debug.all.
     */
    @NonNull
    public static IAdvertising createInterstitial(@NonNull Callable<Activity> activityCallable, @NonNull Map<String, Object> config, boolean isTablet, EventBus eventBus) {
        Map<String, Object> disabledConfig = ConfigParser.getDisabled(config);
        if (ConfigParser.getBoolean(disabledConfig, "max")) {
            LogUtils.logEvent(logger, "max", "l", "gluAds", "enabled", false);
            return new DummyAdvertising();
        }
        Map<String, Object> maxSection = ConfigParser.getGluAdsConfig(config);
        Map<String, Object> placementMapping = ConfigParser.getTabletOrPhoneMap(maxSection, "max.interstitialPlacementMapping", isTablet, null);
        Map<String, String> stringPlacementMapping = CommonUtils.toStringMap(placementMapping);
        Map<String, Object> frequency = ConfigParser.getMap(maxSection, "frequency", null);
        // Read from the disabled section rather than the ads section, defaulting to false;
        // impression data is also taken from the disabled section.
        boolean ignoreFrequencyCapping = ConfigParser.getBoolean(disabledConfig, "isLoadedIgnoreFrequencyCapping", false);
        boolean debug = ConfigParser.getBoolean(maxSection, "debug.all", false);
        boolean impressionDataEnabled = ConfigParser.isImpressionDataEnabled(disabledConfig);
        return new MaxInitializingAdvertising("interstitial", activityCallable, stringPlacementMapping, frequency, impressionDataEnabled, ignoreFrequencyCapping, debug, eventBus);
    }

    /**
     * Builds the same way as createInterstitial, adding the placement-reward separator (default
     * ","), the max.rewards map, and globalFrequencyCapping from the disabled section as the
     * inherit flag.
     */
    @NonNull
    public static IAdvertising createRewardedInterstitial(@NonNull Callable<Activity> activityCallable, @NonNull Map<String, Object> config, boolean isTablet, EventBus eventBus) {
        Map<String, Object> disabledConfig = ConfigParser.getDisabled(config);
        if (ConfigParser.getBoolean(disabledConfig, "max")) {
            LogUtils.logEvent(logger, "max", "l", "gluAds", "enabled", false);
            return new DummyAdvertising();
        }
        Map<String, Object> maxSection = ConfigParser.getGluAdsConfig(config);
        Map<String, Object> placementMapping = ConfigParser.getTabletOrPhoneMap(maxSection, "max.rewardedInterstitialPlacementMapping", isTablet, null);
        Map<String, String> stringPlacementMapping = CommonUtils.toStringMap(placementMapping);
        Map<String, Object> frequency = ConfigParser.getMap(maxSection, "frequency", null);
        String placementRewardSeparator = ConfigParser.getString(maxSection, "max.placementRewardSeparator", ",");
        Map<String, Object> rewards = ConfigParser.getMap(maxSection, "max.rewards");
        boolean ignoreFrequencyCapping = ConfigParser.getBoolean(disabledConfig, "isLoadedIgnoreFrequencyCapping", false);
        boolean inheritFrequencyCapping = ConfigParser.getBoolean(disabledConfig, "globalFrequencyCapping", false);
        boolean debug = ConfigParser.getBoolean(maxSection, "debug.all", false);
        boolean impressionDataEnabled = ConfigParser.isImpressionDataEnabled(disabledConfig);
        return new MaxInitializingAdvertising("rewardedInterstitial", activityCallable, stringPlacementMapping, frequency, placementRewardSeparator, rewards, impressionDataEnabled, ignoreFrequencyCapping, inheritFrequencyCapping, debug, eventBus);
    }
}
