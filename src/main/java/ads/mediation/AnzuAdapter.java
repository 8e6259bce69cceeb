/*
 * Connects the Anzu ad SDK to mediation. initAnzu checks the config, records a privacy stage and
 * registers a callback that hands the application context to the SDK by reflection and then starts
 * the native SDK with the privacy flags. createNativeAdManager builds an AnzuNativeAdManager, and
 * destroy tears the native SDK down. The static fields are shared across calls: the callback sets
 * them, and destroy reads initialized, so teardown depends on that callback having run first.
 */
package ads.mediation;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import app.data.CommonUtils;
import app.data.ConfigParser;
import app.data.Consumer;
import app.data.Futures;
import app.data.PrivacyUtils;

import csdk.gluads.GluAdsNativeBridge;
import csdk.gluads.IAdvertising;
import csdk.gluads.impl.AdvertisingImpl;
import csdk.gluads.impl.DummyAdvertising;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

@SuppressWarnings("unused")
public class AnzuAdapter {

    /**
     * Set only inside the privacy callback, after the context hand-off succeeded or was skipped,
     * and before the native init call. If initAnzuSDK then throws, the flag stays true.
     */
    private static boolean initialized;
    /**
     * Holds the context last passed to SetContext. The reference comparison skips the reflective
     * call when the same application context arrives again, for example on a second initAnzu.
     */
    private static Context appContext;

    public static Future<?> initAnzu(@NonNull final Callable<Activity> activityProvider,
                                     @NonNull Map<String, Object> awsFlags,
                                     @NonNull SdkSettingsHolder settingsHolder,
                                     boolean isClientTest,
                                     final PrivacyStatus privacyStatus,
                                     @NonNull AdvertisingImpl advertising) {

        final Map<String, Object> disabledConfig = MediationUtils.getDisabledSection(awsFlags);
        final Map<String, Object> config = ConfigParser.getGluAdsConfig(awsFlags);
        final String appKey = ConfigParser.getString(config, "anzu.appKey");
        final Activity activity = CommonUtils.callUnchecked(activityProvider);

        // A true "anzu" entry in the disabled section counts as disabled, and so does an empty
        // app key. Either one records the "disabled" privacy stage and returns the disabled future.
        if (ConfigParser.getBoolean(disabledConfig, "anzu") || TextUtils.isEmpty(appKey)) {
            log("createAnzu failed: disabled or app key is missing");
            PrivacyUtils.setPrivacyStage(activity, "anzu", "disabled", null, advertising);
            return MediationUtils.disabledFuture();
        }

        // The consumer gets its own PrivacyStatus argument, which shadows the method parameter, so
        // that argument's flags are the ones passed to initAnzuSDK.
        PrivacyUtils.setPrivacyStage(activity, "anzu", "added", new Consumer<PrivacyStatus>() {
            @Override
            public void apply(PrivacyStatus privacyStatus) {
                try {
                    final Context context = activity.getApplicationContext();
                    // The Anzu SDK is optional and is handed the application context via reflection
                    if (appContext != context) {
                        Class<?> clazz = Class.forName("com.anzu.sdk.Anzu");
                        Method m = clazz.getMethod("SetContext", Context.class);
                        m.invoke(null, context);
                        appContext = context;
                    }
                    initialized = true;
                    String appId = activity.getApplicationContext().getPackageName();
                    log("createAnzu: initializing Anzu SDK with appId: " + appId);
                    GluAdsNativeBridge.initAnzuSDK(
                            appId,
                            appKey,
                            isClientTest,
                            privacyStatus.childAgePrivacy,
                            privacyStatus.consentGiven,
                            privacyStatus.gdprApplies,
                            privacyStatus.doNotSell,
                            privacyStatus.limitAdTracking);
                } catch (ClassNotFoundException | NoSuchMethodException e) {
                    // A missing SDK class or method ends the callback before initialized is set,
                    // so destroy later only logs.
                    logSdkMissing();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, advertising);

        // Returns without waiting on the callback, so this future says nothing about whether the
        // native SDK has started.
        return Futures.immediate("anzu");
    }

    public static IAdvertising createNativeAdManager(@NonNull Callable<Activity> activityProvider,
                                                     @NonNull Map<String, Object> awsFlags,
                                                     boolean isClientTest) {
        // This reads the same disabled section as initAnzu. When disabled it returns a dummy
        // rather than null.
        Map disabledConfig = ConfigParser.getDisabled(awsFlags);
        if (ConfigParser.getBoolean(disabledConfig, "anzu")) {
            log("createNativeAdManager failed: Anzu is disabled");
            return new DummyAdvertising();
        }

        // Unlike initAnzu, this method does not require an app key.
        final Map<String, Object> config = ConfigParser.getGluAdsConfig(awsFlags);
        final String urlScheme = ConfigParser.getString(config, "anzu.urlScheme", "anzu.electronicarts");
        // A true value from the caller wins. Otherwise "debug.anzu" decides, defaulting to false;
        // for example, caller false and debug.anzu true give a manager that logs.
        if (!isClientTest) {
            isClientTest = ConfigParser.getBoolean(config, "debug.anzu", false);
        }

        AnzuNativeAdManager nativeAdManager;
        // The constructor rethrows reflective failures, and they are swallowed here, so the caller
        // receives null.
        try {
            nativeAdManager = new AnzuNativeAdManager(activityProvider, isClientTest, urlScheme);
        } catch (Exception e) {
            nativeAdManager = null;
        }
        return nativeAdManager;
    }

    /**
     * AnzuNativeAdManager.destroy also routes here, so either path reaches the same guarded
     * teardown.
     */
    public static void destroy() {
        log("destroy");
        if (initialized) {
            GluAdsNativeBridge.destroyAnzuSDK();
        } else {
            logSdkMissing();
        }
    }

    private static void log(String msg) {
        Log.d("GluAds: EAAnzu: ", msg);
    }

    private static void logSdkMissing() {
        log("Can't find com.anzu.sdk.Anzu");
    }
}
