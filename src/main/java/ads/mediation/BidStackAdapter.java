/*
 * Integrates the optional BidStack native library. A static block records whether the library
 * loaded. Both createNativeAdManager and initBidStack refuse to run when it did not load or when
 * the config lacks an apiKey or disables the network. initBidStack registers a privacy consumer
 * that pushes consent flags to the native bridge, then an init handler on AdvertisingImpl that
 * starts the SDK with the apiKey, update rate and sandbox flag. createNativeAdManager builds a
 * BidStackNativeAdManager from tuning values in the config.
 */
package ads.mediation;

import android.app.Activity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.data.CommonUtils;
import app.data.ConfigParser;
import app.data.Consumer;
import app.data.Futures;
import app.data.PrivacyUtils;

import csdk.gluads.GluAdsNativeBridge;
import csdk.gluads.IAdvertising;
import csdk.gluads.impl.AdvertisingImpl;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public class BidStackAdapter {
    // The native BidStack library is optional; availability is recorded in loaded
    static {
        try {
            System.loadLibrary("bidstack-cpp-sdk");
            loaded = true;
        } catch (UnsatisfiedLinkError e) {
            log("Failed loading library bidstack-cpp-sdk");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must keep no initializer: field initializers run in textual order after the static block
     * above, so "= false" would overwrite the true it set.
     */
    static boolean loaded;
    static void log(String msg) {
        logDebug(msg);
    }

    /**
     * An empty apiKey is invalid. A true "bidStack" entry in the disabled section counts as
     * disabled and is also invalid.
     */
    private static boolean hasValidConfig(@NonNull Map<String, Object> awsFlags) {
        final Map<String, Object> config = ConfigParser.getGluAdsConfig(awsFlags);
        // The key is checked first, and the disabled flag is only consulted when a key exists. For
        // example, key "k" with bidStack true in the disabled section gives false.
        if (TextUtils.isEmpty(ConfigParser.getString(config, "bidStack.apiKey"))) {
            return false;
        }
        return !ConfigParser.getBoolean(MediationUtils.getDisabledSection(awsFlags), "bidStack");
    }

    @Nullable
    public static IAdvertising createNativeAdManager(
            @NonNull Callable<Activity> activityProvider, @NonNull Map<String, Object> awsFlags, boolean isClientTest) {
        if (!loaded) {
            log("createNativeAdManager failed: BidStack is not available!");
            // Returns null here, not a dummy.
            return null;
        }

        // Not read, but the lookup throws on a malformed disabled section before the checks below.
        Map disabledConfig = ConfigParser.getDisabled(awsFlags);
        if (!hasValidConfig(awsFlags)) {
            log("createNativeAdManager failed: BidStack is disabled or missing apiKey");
            return null;
        }

        final Map<String, Object> config = ConfigParser.getGluAdsConfig(awsFlags);
        // Placement mapping from the config, converted to a string-to-string map for the manager.
        final Map<String, String> nativeAdsPlacementMapping = CommonUtils.toStringMap(ConfigParser.getTabletOrPhoneMap(config, "bidStack.nativeAdsPlacementMapping", false, null));

        // logArgs defaults to 0 and meshMaxQuads to 10.
        final int logArgs = ConfigParser.getInt(config, "bidStack.logArgs", 0);
        // The config stores "disable" keys, so each is inverted. Both default to false, so
        // processor and logic are enabled unless disabled; disableLogic true gives enableLogic
        // false.
        final boolean enableProcessor = ! ConfigParser.getBoolean(config, "bidStack.disableProcessor", false);
        final boolean enableLogic = ! ConfigParser.getBoolean(config, "bidStack.disableLogic", false);
        final int meshMaxQuads = ConfigParser.getInt(config, "bidStack.meshMaxQuads", 10);

        BidStackNativeAdManager nativeAdManager;
        try {
            // Any constructor failure turns into a null return.
            nativeAdManager = new BidStackNativeAdManager(activityProvider, nativeAdsPlacementMapping, isClientTest, logArgs, meshMaxQuads, enableProcessor, enableLogic);
        } catch (Exception e) {
            nativeAdManager = null;
        }
        return nativeAdManager;
    }

    public static void destroy() {
        log("destroyBidStack");
        // Unlike Anzu, there is no check of loaded or of whether init ran; the native teardown is
        // always called.
        GluAdsNativeBridge.destroyBidStackSDK(GluAdsNativeBridge.getHandle());
    }

    public static Future<?> initBidStack(@NonNull final Callable<Activity> activityProvider,
                                         @NonNull Map<String, Object> awsFlags,
                                         @NonNull SdkSettingsHolder settingsHolder,
                                         boolean isClientTest,
                                         final PrivacyStatus privacyStatus,
                                         @NonNull final AdvertisingImpl advertising) {
        // Resolved before the library check because the disabled paths also need the activity to
        // record their privacy stage.
        final Activity activity = CommonUtils.callUnchecked(activityProvider);

        if (!loaded) {
            log("initBidStack failedL: BidStack is not available!");
            PrivacyUtils.setPrivacyStage(activity, "bidStack", "disabled", null, advertising);
            return MediationUtils.disabledFuture();
        }

        // Not read, but the lookup throws on a malformed disabled section before the checks below.
        final Map<String, Object> disabledConfig = MediationUtils.getDisabledSection(awsFlags);
        final Map<String, Object> config = ConfigParser.getGluAdsConfig(awsFlags);

        // Read before validation; the init handler below captures it.
        final String apiKey = ConfigParser.getString(config, "bidStack.apiKey");

        if (!hasValidConfig(awsFlags)) {
            log("createNativeAdManager failed: BidStack is disabled or missing apiKey");
            PrivacyUtils.setPrivacyStage(activity, "bidStack", "disabled", null, advertising);
            return MediationUtils.disabledFuture();
        }
        // Privacy flags go to the native side through this consumer, separately from SDK start-up,
        // and it is registered before the init handler.
        PrivacyUtils.setPrivacyStage(activity, "bidStack", "added", new Consumer<PrivacyStatus>() {
            @Override
            public void apply(PrivacyStatus privacyStatus) {
                boolean childAgePrivacy = privacyStatus.childAgePrivacy;
                GluAdsNativeBridge.setPrivacyStatesBidStack(
                        GluAdsNativeBridge.getHandle(),
                        privacyStatus.childAgePrivacy,
                        privacyStatus.consentGiven,
                        privacyStatus.gdprApplies,
                        privacyStatus.doNotSell,
                        privacyStatus.limitAdTracking
                );
            }
        }, advertising);

        // Defaults to 5 updates per second when absent.
        final int updatesPerSecond = ConfigParser.getInt(config, "bidStack.updatesPerSecond", 5);

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final boolean enableSandBoxMode = ConfigParser.getBoolean(config, "bidStack.enableSandBoxMode", false);

        // Keyed "bidStack". Its PrivacyStatus argument is not used; the SDK starts with the values
        // captured above.
        advertising.setInitHandler("bidStack", new Consumer<PrivacyStatus>() {
            @Override
            public void apply(PrivacyStatus info) {
                log("initBidStack: initializing BidStack SDK");
                GluAdsNativeBridge.initBidStackSDK(
                        apiKey,
                        GluAdsNativeBridge.getHandle(),
                        updatesPerSecond,
                        enableSandBoxMode);
            }
        });

        // Returns without waiting for the init handler to run.
        return Futures.immediate("bidStack");
    }

    private static void logDebug(String msg) {
        Log.d("GluAds: EABidStack:", msg);
    }
}
