/*
 * Starts the IronSource mediation SDK and builds the interstitial and rewarded ad objects from app
 * config. initialize returns a disabled future when IronSource is turned off, the Lollipop check
 * fails, or the app key is empty. Otherwise it registers each mediated network with PrivacyUtils,
 * giving IronSource a callback that turns the privacy status into SDK metadata and then calls
 * IronSource.init; it returns a completed future before that callback runs. The factory methods
 * return DummyAdvertising when IronSource is disabled. isAdapterEnabled and applyTestDevices read
 * static state that initialize fills.
 */
package ironsource.adapter;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.RequestConfiguration;
import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.utils.IronSourceUtils;

import csdk.gluads.IAdvertising;
import csdk.gluads.impl.AdvertisingImpl;
import csdk.gluads.impl.DummyAdvertising;

import ads.mediation.AdvertisingFactory;
import ads.mediation.NetworkNames;
import ads.mediation.PrivacyStatus;

import app.data.CommonUtils;
import app.data.ConfigParser;
import app.data.Consumer;
import app.data.Futures;
import app.data.PrivacyUtils;

import app.logging.LogUtils;
import app.logging.Logger2;
import app.logging.LoggerFactory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

public class IronSourceAdapter {
    private static final Logger2 log = LoggerFactory.getLogger(IronSourceAdapter.class);

    /**
     * Holds adapter class names taken from adapterClasses, not network names; it is rebuilt on
     * every initialize call and is null before the first.
     */
    private static Set<String> loadedAdapters;
    /**
     * Stays empty unless initialize runs with debug or test ads on; applyTestDevices reads it.
     */
    private static String testDeviceId;

    /**
     * Maps the network names used in config to IronSource adapter class names.
     */
    private static Map<String, String> adapterClasses;

    static {
        testDeviceId = "";

        adapterClasses = new HashMap<>();
        adapterClasses.put("appLovin", "com.ironsource.adapters.applovin.ISAppLovinAdapter");
        adapterClasses.put("facebookAudienceNetwork", "com.ironsource.adapters.facebook.ISFacebookAdapter");
        adapterClasses.put("adMob", "com.ironsource.adapters.admob.ISAdMobAdapter");
        adapterClasses.put("tapjoy", "com.ironsource.adapters.tapjoy.ISTapjoyAdapter");
        adapterClasses.put("unityAds", "com.ironsource.adapters.unityads.ISUnityAdsAdapter");
        adapterClasses.put("vungle", "com.ironsource.adapters.vungle.ISVungleAdapter");
    }

    public static boolean isAdapterEnabled(String name) {
        // Expects an adapter class name. For example,
        // "com.ironsource.adapters.admob.ISAdMobAdapter" is present when "adMob" was not disabled.
        // Throws NullPointerException if initialize has not run.
        return loadedAdapters.contains(name);
    }

    public static @NonNull Future<?> initialize(@NonNull Callable<Activity> activityCallable, @NonNull Map<String, Object> configs, boolean isDebug, PrivacyStatus newPrivacyStatus, final @NonNull AdvertisingImpl advertising, boolean disableAllAdapters) {
        loadedAdapters = new HashSet<>();
        Map<String, Object> disabledConfigs = ConfigParser.getDisabled(configs);
        final Activity activity = CommonUtils.callUnchecked(activityCallable);
        // A true "ironSource" entry in the disabled config section switches IronSource off
        // entirely, and its privacy stage is marked disabled.
        if (ConfigParser.getBoolean(disabledConfigs, "ironSource")) {
            LogUtils.logEvent(log, "ironSource", "l", "gluAds", "enabled", false);
            PrivacyUtils.setPrivacyStage(activity, "ironSource", "disabled", null, advertising);
            return AdvertisingFactory.disabledFuture();
        }

        if (!PrivacyUtils.isLollipopOrLater()) {
            LogUtils.logEvent(log, "ironSource", "l", "gluAds", "enabled", false, "DISABLE", "API", "v", Build.VERSION.SDK_INT);
            // With disableAllAdapters, every network's stage is marked disabled, not just
            // IronSource's.
            if (disableAllAdapters) {
                for (String mediator : NetworkNames.networks) {
                    PrivacyUtils.setPrivacyStage(activity, mediator, "disabled", null, advertising);
                }
            } else {
                PrivacyUtils.setPrivacyStage(activity, "ironSource", "disabled", null, advertising);
            }
            return AdvertisingFactory.disabledFuture();
        }

        // Reached only after both disable checks pass.
        advertising.updatePrivacyStage("ironSource", "started");

        Map<String, Object> gluAdsConfig = ConfigParser.getGluAdsConfig(configs);

        final String appKey = ConfigParser.getString(gluAdsConfig, "ironSource.appKey");
        // A null or empty app key also disables IronSource.
        if (TextUtils.isEmpty(appKey)) {
            LogUtils.logEvent(log, "ironSource", "l", "gluAds", "enabled", false, "v", "IronSource AppKey is null or empty");
            PrivacyUtils.setPrivacyStage(activity, "ironSource", "disabled", null, advertising);
            return AdvertisingFactory.disabledFuture();
        }

        // Like isDebug, this flag turns on the test-suite metadata and the hashed test device id
        // below.
        final boolean enableTestAds = ConfigParser.getBoolean(gluAdsConfig, "ironSource.enableGoogleTestAds", false);

        // This flag is local to this call, so init runs at most once per initialize call even if
        // enableInit is invoked repeatedly.
        final AtomicBoolean initialized = new AtomicBoolean(false);
        Consumer<PrivacyStatus> enableInit = new Consumer<PrivacyStatus>() {
            @Override
            public void apply(PrivacyStatus privacyStatus) {
                if (isDebug) {
                    IntegrationHelper.validateIntegration(activity);
                    IronSource.setAdaptersDebug(true);
                }

                // childDirected drives these flags as "true" or "false". The DT_ keys below are
                // written only when it is true and are never written back to false.
                IronSource.setMetaData("AdMob_TFCD", privacyStatus.childDirected ? "true" : "false");
                IronSource.setMetaData("AdMob_TFUA", privacyStatus.childDirected ? "true" : "false");
                IronSource.setMetaData("AppLovin_AgeRestrictedUser", privacyStatus.childDirected ? "true" : "false");
                if (privacyStatus.childDirected) {
                    IronSource.setMetaData("DT_IsChild", "true");
                    IronSource.setMetaData("DT_COPPA", "true");
                }

                // Consent and do-not-sell are sent only when their "Set" flags show the user chose
                // a value; otherwise nothing is passed for them.
                if (privacyStatus.consentSet) {
                    IronSource.setConsent(privacyStatus.consent);
                }

                if (privacyStatus.doNotSellSet) {
                    IronSource.setMetaData("do_not_sell", Boolean.toString(privacyStatus.doNotSell));
                }

                // The device-id opt-out and child-directed keys both reuse childDirected; for
                // example, childDirected true gives "true" for each.
                String deviceIdOptOut = Boolean.toString(privacyStatus.childDirected);
                IronSource.setMetaData("is_deviceid_optout", deviceIdOptOut);
                IronSource.setMetaData("is_child_directed", deviceIdOptOut);

                // When doNotSell is true, AdSettings gets the LDU option with both location
                // arguments 0; otherwise an empty option array is passed.
                if (privacyStatus.doNotSell) {
                    AdSettings.setDataProcessingOptions(new String[] {"LDU"}, 0, 0);
                } else {
                    AdSettings.setDataProcessingOptions(new String[] {});
                }

                IronSource.setMetaData("META_Mixed_Audience", privacyStatus.childDirected ? "true" : "false");
                IronSource.setMetaData("Mintegral_COPPA", privacyStatus.childDirected ? "true" : "false");
                IronSource.setMetaData("tapjoy_coppa", privacyStatus.childDirected ? "true" : "false");
                IronSource.setMetaData("Tapjoy_optOutAdvertisingID", privacyStatus.childDirected ? "true" : "false");
                IronSource.setMetaData("UnityAds_coppa", privacyStatus.childDirected ? "true" : "false");
                IronSource.setMetaData("Vungle_coppa", privacyStatus.childDirected ? "true" : "false");

                if (isDebug || enableTestAds) {
                    // The hashed id is kept for applyTestDevices, and test-suite metadata is
                    // enabled in the same debug or test-ads cases.
                    testDeviceId = CommonUtils.getHashedAndroidId(activity);
                    IronSource.setMetaData("is_test_suite", "enable");
                }

                // All metadata and consent are set before init is called; if the callback runs
                // again, only the settings are re-applied.
                if (initialized.compareAndSet(false, true)) {
                    IronSource.init(activity, appKey);
                    log.info("SDK.VERSION", "ironSource", IronSourceUtils.getSDKVersion(), "m", "onSdkInitialized");
                }
            }
        };

        // Other networks get a callback that does nothing, so only IronSource's stage triggers SDK
        // setup.
        Consumer<PrivacyStatus> delayInit = new Consumer<PrivacyStatus>() {
            @Override
            public void apply(PrivacyStatus privacyStatus) {
            }
        };

        for (String mediator : NetworkNames.networks) {
            // A network disabled in config still gets its privacy stage added, but it is left out
            // of loadedAdapters.
            if (!ConfigParser.getBoolean(disabledConfigs, mediator)) {
                loadedAdapters.add(getAdapterClass(mediator));
            }
            Consumer<PrivacyStatus> c = delayInit;
            // Only the "ironSource" entry receives enableInit, so SDK start-up waits until that
            // callback runs.
            if (TextUtils.equals(mediator, "ironSource")) {
                c = enableInit;
            }
            PrivacyUtils.setPrivacyStage(activity, mediator, "added", c, advertising);
        }

        log.info("SDK.VERSION", "ironSource", IronSourceUtils.getSDKVersion(), "m", "Initialization delayed");
        LogUtils.logEvent(log, "ironSource", "l", "gluAds", "enabled", true);
        // Completes at once with "ironSource", even though IronSource.init may not have run yet.
        return Futures.immediate("ironSource");
    }

    public static @NonNull IAdvertising createInterstitial(@NonNull Callable<Activity> activityCallable, @NonNull Map<String, Object> configs, boolean isTablet) {
        Map<String, Object> disabledConfigs = ConfigParser.getDisabled(configs);
        if (ConfigParser.getBoolean(disabledConfigs, "ironSource")) {
            LogUtils.logEvent(log, "ironSource", "l", "gluAds", "enabled", false);
            return new DummyAdvertising();
        }

        Map<String, Object> gluAdsConfig = ConfigParser.getGluAdsConfig(configs);
        // The placement mapping comes from the tablet or phone variant of the key, chosen by
        // isTablet.
        Map<String, Object> placementMapping = ConfigParser.getTabletOrPhoneMap(gluAdsConfig, "ironSource.interstitialPlacementMapping", isTablet, null);

        Map<String, Object> capConfig = ConfigParser.getMap(gluAdsConfig, "frequency", null);
        // Read from the disabled config section rather than the ads config, and defaults to false.
        boolean isLoadedIgnoreFrequencyCapping = ConfigParser.getBoolean(disabledConfigs, "isLoadedIgnoreFrequencyCapping", false);
        return new InterstitialAdvertising(activityCallable, CommonUtils.toStringMap(placementMapping), capConfig,
                ConfigParser.isImpressionDataEnabled(disabledConfigs), isLoadedIgnoreFrequencyCapping);
    }

    public static @NonNull IAdvertising createRewarded(@NonNull Callable<Activity> activityCallable, @NonNull Map<String, Object> configs, boolean isTablet) {
        Map<String, Object> disabledConfigs = ConfigParser.getDisabled(configs);
        if (ConfigParser.getBoolean(disabledConfigs, "ironSource")) {
            LogUtils.logEvent(log, "ironSource", "l", "gluAds", "enabled", false);
            return new DummyAdvertising();
        }

        Map<String, Object> gluAdsConfig = ConfigParser.getGluAdsConfig(configs);
        Map<String, Object> placementMapping = ConfigParser.getTabletOrPhoneMap(gluAdsConfig, "ironSource.rewardedInterstitialPlacementMapping", isTablet, null);
        Map<String, Object> capConfig = ConfigParser.getMap(gluAdsConfig, "frequency", null);

        // The separator defaults to "," when the key is absent.
        String separator = ConfigParser.getString(gluAdsConfig, "ironSource.placementRewardSeparator", ",");
        Map<String, Object> defaultRewards = ConfigParser.getMap(gluAdsConfig, "ironSource.rewards");
        boolean isLoadedIgnoreFrequencyCapping = ConfigParser.getBoolean(disabledConfigs, "isLoadedIgnoreFrequencyCapping", false);
        boolean globalFrequencyCapping = ConfigParser.getBoolean(disabledConfigs,"globalFrequencyCapping", false);

        return new RewardedInterstitialAdvertising(activityCallable, CommonUtils.toStringMap(placementMapping),
                capConfig, separator, defaultRewards, ConfigParser.isImpressionDataEnabled(disabledConfigs), isLoadedIgnoreFrequencyCapping, globalFrequencyCapping);
    }

    private static String getAdapterClass(String name) {
        return adapterClasses.get(name);
    }

    public static RequestConfiguration.Builder applyTestDevices(RequestConfiguration.Builder builder) {
        if (!TextUtils.isEmpty(testDeviceId)) {
            // The id is added only when one was computed; the same builder is returned either way,
            // for chaining.
            builder.setTestDeviceIds(Arrays.asList(testDeviceId));
        }

        return builder;
    }

    public static void setUserId(String userId) {
        // Null or empty ids are ignored; a non-empty id is passed to AdQuality and logged.
        if (userId != null && userId.length() > 0) {
            IronSourceAdQuality.getInstance().changeUserId(userId);
            log.info("AdQuality setUserID", "ironSource", userId);
        }
    }
}
