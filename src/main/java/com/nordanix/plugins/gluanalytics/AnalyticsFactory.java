/*
 * Turns a JSON configuration string into a ready Analytics object. createAnalytics parses the text
 * and, if analytics is turned off, returns an inert instance; otherwise buildAnalyticsModule reads
 * the stream, credential, environment and performance settings, fills defaults, validates them and
 * records launch bookkeeping in shared preferences. The backends are wrapped in Analytics and tied
 * to an event bridge through a subscriber. Initialization then runs at once or through a config
 * subscriber given a timeout. Two looper threads are shared by every factory instance: one serves
 * the analytics recorder and backend, the other the pps recorder.
 */
package com.nordanix.plugins.gluanalytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.eventbridge.AnalyticsSubscriber;
import app.eventbridge.ConfigSubscriber;
import app.eventbridge.EventBridge;
import app.support.AndroidUtils;
import app.support.EventRegistrar;
import app.support.JsonLogger;
import app.support.JsonUtils;
import app.support.JsonWriter;
import app.support.LocalEventRegistrar;
import app.support.NoOpEventRegistrar;
import app.support.PairConsumer;
import app.support.ValueReader;
import analytics.AnalyticsConfig;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.json.JSONException;

/**
 * Holds only the application context and a logger; the worker threads are static and outlive any
 * one factory.
 */
public class AnalyticsFactory {
    /**
     * Started once when the class loads and reused by every backend this factory builds; the
     * random suffix keeps thread names distinct. Both the analytics recorder and the backend are
     * handed this looper.
     */
    private static final Looper sdkLooper = AndroidUtils.startLooperThread("analytics-sdk-" + UUID.randomUUID());
    /**
     * A separate looper for the pps recorder, so its work runs on its own thread and queue instead
     * of behind analytics work.
     */
    private static final Looper ppsLooper = AndroidUtils.startLooperThread("analytics-sdk-pps-" + UUID.randomUUID());
    private final JsonLogger log = JsonLogger.forClass(getClass());
    private final Context appContext;

    public AnalyticsFactory(Context ctx) {
        // Checked before dereferencing, so a null context fails with this message rather than a
        // NullPointerException.
        AndroidUtils.checkArgument(ctx != null, "context == null");
        // The application context is kept instead of the one passed in, so an Activity handed to
        // the constructor is not held for the factory's lifetime.
        appContext = ctx.getApplicationContext();
        log.info("SDK.VERSION", "n", "GluAnalytics", "v", "7.1.1-83f8610");
    }

    /**
     * Reads the analytics section of config, fills defaults, fails through checkArgument or
     * IllegalArgumentException on invalid values, and wires the recorders, performance tracker and
     * optional cache service into a new backend. As a side effect it writes the previous version
     * and, on production builds with performance on, the launch sample tick to shared preferences.
     */
    private GluAnalyticsBackend buildAnalyticsModule(Map<String, Object> config, Map<String, Object> extraInfo, EventBridge eventBridge) {
        // Most keys below are looked up in this nested section; the build flags, the disabled
        // flags and the performance settings are read from the full config instead.
        Map<String, Object> analyticsConfig = ValueReader.getMap(config, "csdk.gluAnalytics");

        String applicationName = ValueReader.getString(analyticsConfig, "gluAnalytics.applicationName");
        AndroidUtils.checkArgument(!TextUtils.isEmpty(applicationName), "GluAnalytics applicationName can't be empty.");

        long sessionLimitOrphanEvent = ValueReader.getLong(analyticsConfig, "gluAnalytics.sessionLimitOrphanEvent", 3L);
        // Stays null when the key is absent and is passed to the backend unchanged.
        List<Object> criticalEvents = ValueReader.getList(analyticsConfig, "gluAnalytics.criticalEvents", null);

        // The defaults are non-empty, so a missing key still passes the check below; only an empty
        // configured value fails it. The auth role is not checked and may stay null.
        AwsCognitoConfig cognitoConfig = new AwsCognitoConfig(
            ValueReader.getString(analyticsConfig, "amazonAws.cognito.accountId", "AWS_ACCOUNT_ID"),
            ValueReader.getString(analyticsConfig, "amazonAws.cognito.identityPoolId", "us-east-1:IDENTITY_POOL_ID"),
            ValueReader.getString(analyticsConfig, "amazonAws.cognito.unauthRoleArn", "arn:aws:iam::AWS_ACCOUNT_ID:role/UNAUTH_ROLE"),
            ValueReader.getString(analyticsConfig, "amazonAws.cognito.authRoleArn", null),
            ValueReader.getString(analyticsConfig, "amazonAws.cognito.region", "us-east-1"));

        AndroidUtils.checkArgument(!TextUtils.isEmpty(cognitoConfig.accountId)
            && !TextUtils.isEmpty(cognitoConfig.identityPoolId)
            && !TextUtils.isEmpty(cognitoConfig.unauthRoleArn)
            && !TextUtils.isEmpty(cognitoConfig.region), "Some AWS properties are missing");

        boolean isDevelopment = ValueReader.getBoolean(config, "build.development");
        // Defaults to QA for development builds and PROD otherwise. Only these two values are
        // accepted, and each selects default names for both streams; any other value, such as
        // STAGE, throws.
        String environment = ValueReader.getString(analyticsConfig, "gluAnalytics.environment", isDevelopment ? "QA" : "PROD");
        final String defaultStreamName;
        final String defaultPpsStreamName;
        if (TextUtils.equals(environment, "PROD")) {
            defaultStreamName = "glu_mobile_kinesis_prod";
            defaultPpsStreamName = "revtech_pps_update_prod";
        } else if (TextUtils.equals(environment, "QA")) {
            defaultStreamName = "glu_mobile_kinesis_qa";
            defaultPpsStreamName = "revtech_pps_update_qa";
        } else {
            throw new IllegalArgumentException("unsupported environment: " + environment);
        }

        // Each value below can be overridden in config; the two stream-name defaults come from the
        // environment branch above.
        String geoUrl = ValueReader.getString(analyticsConfig, "endpoint.geoPublish", "https://geo.service.example/geoservice/v2/publishdetailed");
        String kinesisStreamName = ValueReader.getString(analyticsConfig, "amazonAws.kinesis.streamName", defaultStreamName);
        String sharedPreferencesName = ValueReader.getString(analyticsConfig, "gluAnalytics.sharedPreferencesName", "glu-analytics");
        String kinesisDir = ValueReader.getString(analyticsConfig, "amazonAws.kinesis.directory", "glukinesis");
        // Configured in megabytes: the default 5 becomes 5 * 1024 * 1024 = 5242880 bytes.
        long kinesisMaxStorageBytes = ValueReader.getLong(analyticsConfig, "amazonAws.kinesis.maxStorageSizeInMB", 5L) * 1024L * 1024L;
        String sessionIDUrl = ValueReader.getString(analyticsConfig, "endpoint.sessionID", "https://session.service.example");
        String ppsStreamName = ValueReader.getString(analyticsConfig, "playerProfileService.kinesisStreamName", defaultPpsStreamName);
        String ppsApplicationId = ValueReader.getString(analyticsConfig, "playerProfileService.applicationId", null);
        String ppsMarketplace = ValueReader.getString(analyticsConfig, "playerProfileService.marketplace", "GooglePlay");
        String ppsKinesisDir = ValueReader.getString(analyticsConfig, "playerProfileService.kinesisDirectory", "glukinesis-pps");
        String ppsEnvironment = ValueReader.getString(analyticsConfig, "playerProfileService.environment", "PROD");
        // Read from the top-level config with no default.
        String buildTag = ValueReader.getString(config, "build.buildTag");

        URL geoPublishURL;
        try {
            // A malformed geo URL is rethrown as IllegalArgumentException with the parse error as
            // its cause, aborting the build.
            geoPublishURL = new URL(geoUrl);
        } catch (MalformedURLException ex) {
            throw new IllegalArgumentException("Failed to parse geo url", ex);
        }

        // One credentials provider is shared by both recorders.
        AwsCredentialsProvider credentialsHolder = new AwsCredentialsProvider(appContext, cognitoConfig);

        // Each recorder gets its own storage directory; a config that names the same directory for
        // both is rejected here.
        AndroidUtils.checkArgument(!TextUtils.equals(kinesisDir, ppsKinesisDir), "Kinesis directories must be different");
        EventRecorder analyticsRecorder = KinesisEventRecorder.create(appContext, "analytics", sdkLooper, credentialsHolder, kinesisDir);
        EventRecorder ppsRecorder = KinesisEventRecorder.create(appContext, "pps", ppsLooper, credentialsHolder, ppsKinesisDir);
        // The storage cap is applied to the pps recorder only; the analytics recorder keeps
        // whatever limit create gave it.
        ppsRecorder.setMaxStorageBytes(kinesisMaxStorageBytes);
        // The pps recorder is replaced by a no-op sink when its disabled flag is set or no pps
        // application id is configured. The real recorder has already been created either way.
        EventRecorder ppsRecorderOrNull = ValueReader.getBoolean(config, "csdk.gluAnalytics.disabled.playerProfileService", false)
            || TextUtils.isEmpty(ppsApplicationId)
            ? new NoOpSink()
            : ppsRecorder;

        // These flags are inverted: an absent disabled flag means the feature is on.
        boolean sendPenguinMTUForPlayer = !ValueReader.getBoolean(config, "csdk.gluAnalytics.disabled.sendPenguinMTU", false);
        boolean isRevIdEnabled = !ValueReader.getBoolean(config, "csdk.gluAnalytics.disabled.revID", false);

        SharedPreferences sharedPrefs = appContext.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
        // isFirstLaunch stays true while the appinstalled key is unset. updated is true only when
        // a stored version exists and differs from the current one: stored 1.0 with current 1.1
        // gives true, while a first run with nothing stored gives false.
        final boolean isFirstLaunch = !sharedPrefs.getBoolean("appinstalled", false);
        final String previousVersion = sharedPrefs.getString("previousVersion", "");
        final String currentVersion = ValueReader.getString(extraInfo, "applicationVersion");
        final boolean updated = !TextUtils.isEmpty(previousVersion) && !TextUtils.isEmpty(currentVersion) && !currentVersion.equals(previousVersion);

        // The current version is stored right away so the next launch compares against it; apply
        // writes asynchronously.
        sharedPrefs.edit()
            .putString("previousVersion", currentVersion)
            .apply();
        double preInitTime = ValueReader.getDouble(extraInfo, "preInitTime", 0.0);

        boolean disablePerformance = ValueReader.getBoolean(config, "csdk.gluAnalytics.disabled.performance", false);
        // Stays the no-op tracker when performance is disabled, or on a production launch that is
        // not sampled below.
        PerformanceTracker performanceMonitor = new NoOpPerformanceMonitor();
        if (!disablePerformance) {
            // Development builds default to a fraction of 1/30 (about 0.033); production builds
            // default to 1.0.
            double performanceSampleFraction = ValueReader.getDouble(config, "csdk.gluAnalytics.performance.sampleInterval", isDevelopment ? 1 / 30.0 : 1.0);
            double performanceTargetFrameRate = ValueReader.getDouble(config, "csdk.gluAnalytics.performance.targetFrameRate", 30.0);
            long intervalByAppLaunchProdOnly = ValueReader.getLong(config, "csdk.gluAnalytics.performance.intervalByAppLaunchProdOnly", 10L);

            int appLaunchSampleTick;

            // Development builds get a monitor on every launch; production builds sample launches
            // with a counter kept in shared preferences.
            if (isDevelopment) {
                performanceMonitor = new PerformanceMonitor(appContext, performanceSampleFraction, performanceTargetFrameRate, isDevelopment, preInitTime, isFirstLaunch, updated);
            } else {
                // get our prev app launch sample tick. Default to 0 so we create a new sample count
                appLaunchSampleTick = sharedPrefs.getInt("AppLaunchSampleTick", 0);

                boolean shouldResetAppLaunch = false;

                // With the default interval 10: a stored tick of 0 (never saved) samples and saves
                // 1; ticks 1 through 10 are saved as 2 through 11 without sampling; tick 11 is
                // greater than 10, so it samples and saves 1 again. One launch in eleven gets a
                // monitor.
                if ((appLaunchSampleTick == 0) || (appLaunchSampleTick > intervalByAppLaunchProdOnly)) {
                    performanceMonitor = new PerformanceMonitor(appContext, performanceSampleFraction, performanceTargetFrameRate, isDevelopment, preInitTime, isFirstLaunch, updated);
                    shouldResetAppLaunch = true;
                }

                // increment tick for storage
                ++appLaunchSampleTick;

                // The reset overrides the increment, so a sampled launch always stores 1.
                if (shouldResetAppLaunch) {
                    appLaunchSampleTick = 1;
                }

                // store updated sample tick
                SharedPreferences.Editor editor = sharedPrefs.edit();
                // Written on every production launch with performance on, whether or not that
                // launch was sampled.
                editor.putInt("AppLaunchSampleTick", appLaunchSampleTick);
                editor.apply();
            }
        }

        // The disabled flag defaults to true here, so this feature stays off unless config sets
        // the flag to false.
        boolean setUidFromRtConf = !ValueReader.getBoolean(config, "csdk.gluAnalytics.disabled.setUIDFromRTConf", true);
        // Built only when disabled.cacheService in the analytics section is false; otherwise the
        // backend receives null. The timeout defaults to 1500.
        AnalyticsCacheService analyticsCacheService = !ValueReader.getBoolean(analyticsConfig, "disabled.cacheService", true) ? new AnalyticsCacheService(
            appContext.getPackageName(),
            ValueReader.getString(analyticsConfig, "endpoint.cacheService", "https://cache.service.example/api/v1/putData"),
            ValueReader.getLong(analyticsConfig, "cacheService.timeoutInSec", 1500L))
            : null;

        // Like the UID flag above, this is off unless config sets its disabled flag to false.
        boolean enableTomography = !ValueReader.getBoolean(config, "csdk.gluAnalytics.disabled.tomography", true);
        // The backend runs on the same looper as the analytics recorder; the last two arguments
        // are fixed literals, not config values.
        GluAnalytics gluAnalytics = new GluAnalytics(
            appContext,
            sdkLooper,
            applicationName,
            environment,
            buildTag,
            extraInfo,
            geoPublishURL,
            sessionIDUrl,
            sharedPrefs,
            analyticsRecorder,
            kinesisStreamName,
            ppsRecorderOrNull,
            ppsStreamName,
            ppsApplicationId,
            ppsMarketplace,
            ppsEnvironment,
            performanceMonitor,
            sessionLimitOrphanEvent,
            isRevIdEnabled,
            setUidFromRtConf,
            enableTomography,
            sendPenguinMTUForPlayer,
            criticalEvents,
            analyticsCacheService,
            false,
            true);
        // Receives the bridge chosen in createAnalytics, which may be the disconnected one.
        gluAnalytics.enablePinpoint(eventBridge);

        return gluAnalytics;
    }

    /**
     * Returns the revSDKVersion property from the revsdk.properties asset. Any failure, including
     * a missing asset, yields an empty string; a file without that key yields null.
     */
    private static String readRevSdkVersion(Context ctx) {
        try (InputStream in = ctx.getAssets().open("revsdk.properties")) {
            Properties properties = new Properties();
            properties.load(in);
            return properties.getProperty("revSDKVersion");
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * configText must be a JSON object string; malformed JSON is rethrown unchecked through
     * propagate. analyticsInfo may be null, and its entries are merged into the collected device
     * data.
     */
    public Analytics createAnalytics(@androidx.annotation.NonNull final String configText, @Nullable Map<String, Object> analyticsInfo) {
        AndroidUtils.checkArgument(configText != null, "jsonConfig can't be null.");

        Map<String, Object> tmpConfig;
        String tmpJsonConfig;
        try {
            tmpConfig = JsonUtils.parseObject(configText);
            // The parsed map is serialized again, and that copy is what the config subscriber is
            // given as its starting config.
            tmpJsonConfig = JsonWriter.toJson(tmpConfig);
        } catch (JSONException ex) {
            throw AndroidUtils.propagate(ex);
        }

        // Final copies captured by the anonymous config callback below.
        final Map<String, Object> config = tmpConfig;
        final String jsonConfig = tmpJsonConfig;

        // When analytics is turned off, the result has no backends, an all-null info provider, no
        // registrar or context, and callbacks that ignore every call. It still goes through init
        // and internal_firebaseInitialize, here with nulls.
        boolean disabled = ValueReader.getBoolean(config, "csdk.disabled.gluAnalytics");
        if (disabled) {
            Analytics analytics = new Analytics(Collections.<GluAnalyticsBackend>emptyList(), new NullAnalyticsDelegate(), null, null);
            analytics.init(new AnalyticsCallbacks() {
                @Override
                public void logCustomEvent(String name, String category, String label, String value, String data, String extra) {
                }

                @Override
                public void setUserProperty(String name, String value) {
                }

                @Override
                public void setTrackingEnabled(boolean enabled) {
                }

                @Override
                public void clearState() {
                }

                @Override
                public void logRevenueEvent(String name, String currency, String amount, String productId, String receipt, String signature, String extra) {
                }

                @Override
                public void onDestroy() {
                }

                @Override
                public void setPushToken(String token) {
                }
            });
            analytics.internal_firebaseInitialize(null, null);
            return analytics;
        }

        // Runs only on the enabled path, before any backend is built.
        AnalyticsConfig.init();

        final EventBridge eventBridge;
        // Later steps branch on isConnected of whichever bridge is chosen here.
        if (ValueReader.getBoolean(config, "csdk.gluAnalytics.disabled.eventBus", false)) {
            eventBridge = EventBridge.DISCONNECTED;
        } else {
            eventBridge = EventBridge.active;
        }

        // Collected before the backend is built, because buildAnalyticsModule reads
        // applicationVersion from this map.
        Map<String, Object> extraInfo = DeviceInfo.buildAnalyticsData(appContext);
        JsonUtils.putAllIfNotNull(extraInfo, analyticsInfo);

        // The main backend is always first in the list; the shared preferences recorder is
        // appended only when its enabled flag reads true.
        List<GluAnalyticsBackend> delegates = new ArrayList<>();
        GluAnalyticsBackend gluAnalytics = buildAnalyticsModule(config, extraInfo, eventBridge);
        delegates.add(gluAnalytics);

        if (ValueReader.getBoolean(config, "csdk.gluAnalytics.sharedPreferencesAnalytics.enabled")) {
            SharedPreferences sharedPrefs = appContext.getSharedPreferences("glushared", Context.MODE_PRIVATE);
            SharedPreferencesRecorder sessionTracker = new SharedPreferencesRecorder(appContext, sharedPrefs);
            delegates.add(sessionTracker);
        }

        // Info queries go to the main backend if it implements the provider interface, otherwise
        // to the all-null provider.
        AnalyticsInfoProvider analyticsInfoDelegate = gluAnalytics instanceof AnalyticsInfoProvider
            ? ((AnalyticsInfoProvider) gluAnalytics)
            : new NullAnalyticsDelegate();

        // Falls back to the no-op registrar when the local one reports it is not supported.
        EventRegistrar localEventRegistrar = LocalEventRegistrar.isSupported()
            ? LocalEventRegistrar.getInstance(appContext)
            : NoOpEventRegistrar.INSTANCE;

        final Analytics analytics = new Analytics(delegates, analyticsInfoDelegate, localEventRegistrar, appContext);

        // The same token is passed to both the analytics and the config subscriber.
        Object token = EventBridge.token;
        final AnalyticsSubscriber subscriber = AnalyticsSubscriber.create(eventBridge, token, analytics, readRevSdkVersion(appContext));
        // init runs before internal_firebaseInitialize on both branches below, so the subscriber
        // is attached first.
        analytics.init(subscriber);

        final boolean disableConfigUpdate = ValueReader.getBoolean(config, "csdk.gluAnalytics.disabled.configUpdate", false);
        // Converts seconds to milliseconds; the cast truncates, so the default 3.0 gives 3000 and
        // 1.2345 gives 1234.
        long configUpdateTimeoutInMillis = (long) (ValueReader.getDouble(config, "csdk.gluAnalytics.configUpdate.timeoutInSec", 3.0) * 1000.0);

        // Config updates are awaited only on a connected bridge with updates allowed; otherwise
        // the local config is applied immediately.
        if (eventBridge.isConnected() && !disableConfigUpdate) {
            // The subscriber starts from the re-serialized config and the timeout; each config it
            // delivers reinitializes analytics through this callback.
            ConfigSubscriber.create(eventBridge, token, new PairConsumer<String, String>() {
                @Override
                public void apply(String updatedConfig, String source) {
                    // source may be null; it is upper-cased with a fixed locale so the logged
                    // value does not depend on the device language.
                    log.info("CONFIG.RECONFIGURE", "sdk", "GluAnalytics", "source", (source != null ? source.toUpperCase(Locale.US) : null));
                    Map<String, Object> json;
                    try {
                        // A malformed update is rethrown unchecked. A null parse result instead
                        // falls back to the config parsed from configText.
                        json = JsonUtils.parseObject(updatedConfig);
                    } catch (JSONException ex) {
                        throw AndroidUtils.propagate(ex);
                    }
                    if (json != null) {
                        analytics.internal_firebaseInitialize(json, subscriber);
                    } else {
                        analytics.internal_firebaseInitialize(config, subscriber);
                    }
                }
            }, jsonConfig).startTimeout(configUpdateTimeoutInMillis);
        } else {
            // Logged as APP-NO-EB so this path can be told apart from configs delivered over the
            // bridge.
            log.info("CONFIG.RECONFIGURE", "sdk", "GluAnalytics", "source", "APP-NO-EB");
            analytics.internal_firebaseInitialize(config, subscriber);
        }

        return analytics;
    }

    /**
     * All-null provider used when analytics is turned off or the backend does not supply its own
     * info.
     */
    private static class NullAnalyticsDelegate implements AnalyticsInfoProvider {
        @Override
        public String getAnalyticsEnvironment() {
            return null;
        }

        @Override
        public String getAnalyticsApplicationName() {
            return null;
        }

        @Override
        public String getAnalyticsDeviceIdentifier() {
            return null;
        }

        @Override
        public String getSessionIdentifier() {
            return null;
        }

        @Override
        public String getRevenueIdentifier() {
            return null;
        }

        @Override
        public Map<String, Object> getCustomProperties() {
            return null;
        }
    }
}
