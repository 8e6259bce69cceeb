/*
 * Extends AdvertisingProxy to gate load and show of interstitial and banner ads through a
 * JavaScript rules script. Every other ad type passes straight to the superclass, and so does
 * every call when the config disables suppression rules. For a gated call it first checks
 * isLoaded, then builds a JSON snapshot of timing and custom data. It then posts a
 * CanLoadCheckTask or CanShowCheckTask to the main thread, whose callbacks forward the call to the
 * next advertising or report it as suppressed. The tasks read the rules JSON, script text,
 * evaluator and debug flag from this object, and CanShowCheckCallback updates its last-shown
 * timestamp.
 */
package csdk.gluads.impl;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import csdk.gluads.IAdvertising;
import csdk.gluads.IAdvertisingListener;

import ads.mediation.PlacementEvent;

import app.data.CommonUtils;
import app.data.ConfigParser;
import app.data.JsonConverter;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import evaluator.JsEvaluator;

import logging.LogUtils;
import logging.Logger;
import logging.LoggerFactory;

public class SuppressionRulesProxy extends AdvertisingProxy {
    /**
     * Only these types are evaluated; the rules never see any other ad type.
     */
    private static final List<String> SUPPORTED_AD_TYPES = Arrays.asList("interstitial", "banner");

    final Logger mLog = LoggerFactory.getLogger(this.getClass());
    final boolean mDebug;

    JsEvaluator mJsEvaluator;
    /**
     * Written by CanShowCheckCallback when a non-banner show is allowed. Zero means no such show
     * yet in this process.
     */
    AtomicLong mLastAdShownTimestamp;
    final String mSuppressionRules;
    String mSuppressionRulesEvaluatorJsScript;

    private final long mInitializationTimestamp;
    private final Long mInstallTimestamp;
    private final boolean mSuppressionRulesDisabled;
    /**
     * Holds custom properties merged from every setCustomProperties call. Entries are added or
     * overwritten, never removed.
     */
    private ConcurrentHashMap<String, Object> mCustomData;
    private final Object lock = new Object();

    public SuppressionRulesProxy(Callable<Activity> mainActivityProvider, Map<String, Object> consentParams, long initializationTimestamp) {
        // The main activity serves as the Context for the package lookup, the asset read and the
        // evaluator.
        final Context context = CommonUtils.callUnchecked(mainActivityProvider);

        mSuppressionRules = getSuppressionRulesFromConfig(consentParams);
        mDebug = ConfigParser.getBoolean(consentParams, "csdk.gluAds.debug.all");
        mLastAdShownTimestamp = new AtomicLong(0);
        mInitializationTimestamp = initializationTimestamp;
        mInstallTimestamp = getFirstInstallTime(context);
        mCustomData = new ConcurrentHashMap<>();

        Map<String, Object> options = ConfigParser.getMap(consentParams, "csdk.gluAds.disabled");
        mSuppressionRulesDisabled = ConfigParser.getBoolean(options, "suppressionRules");
        if (!mSuppressionRulesDisabled) {
            mSuppressionRulesEvaluatorJsScript = getSuppressionRulesJsScriptAsString(context);
            // The evaluator is built on the main thread, and mJsEvaluator stays null until this
            // runnable has run. The check tasks and the release in destroy are posted to the main
            // thread as well.
            CommonUtils.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    mJsEvaluator = new JsEvaluator(context);
                }
            });
        }
    }

    private String buildSuppressionRulesParameters() {
        Map<String, Object> suppressionRulesParams = CommonUtils.newHashMap();
        suppressionRulesParams.put("appInstallTimeInMs", mInstallTimestamp);
        suppressionRulesParams.put("currentLaunchTimeInMs", mInitializationTimestamp);
        suppressionRulesParams.put("currentTimeInMs", System.currentTimeMillis());
        // Despite the key, the value is the time a non-banner show was last allowed, as set by
        // CanShowCheckCallback.
        suppressionRulesParams.put("lastAdDismissedTimeInMs", mLastAdShownTimestamp.get());
        // Custom data is added last, so a custom property named like a built-in key, for example
        // currentTimeInMs, replaces the built-in value in the JSON.
        suppressionRulesParams.putAll(mCustomData);

        return JsonConverter.toJson(suppressionRulesParams);
    }

    private Long getFirstInstallTime(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private String getSuppressionRulesFromConfig(@NonNull Map<String, Object> consentParams) {
        if (mSuppressionRulesDisabled) {
            LogUtils.logConfig(mLog, "suppressionRules", "l", "gluAds", "enabled", false);
            return null;
        }

        Map<String, Object> rules = ConfigParser.getMap(consentParams, "csdk.gluAds.suppressionRules");
        // With no rules map in the config, the rules become the JSON text of an empty object.
        return rules != null ? JsonConverter.toJson(rules) : "{}";
    }

    private static String getSuppressionRulesJsScriptAsString(Context context) {
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open("js/SuppressionRulesEvaluator.js");

            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            return new String(buffer);
        } catch (IOException e) {
            // A missing or unreadable asset leaves an empty script rather than failing
            // construction.
            return "";
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                // ignored
            }
        }
    }

    @Override
    public void destroy() {
        if (!mSuppressionRulesDisabled) {
            CommonUtils.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    mJsEvaluator.release();
                }
            });
        }
        // The next delegate is destroyed at once on this thread, not after the posted release.
        super.next().destroy();
    }

    @Override
    public void load(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> params) {
        if (mSuppressionRulesDisabled || !SUPPORTED_AD_TYPES.contains(adType)) {
            super.load(adType, placement, params);
            return;
        }

        // An ad that is already loaded is reported as loadFinished straight away, with no rule
        // evaluation and no new load.
        if (isLoaded(adType, placement, params)) {
            PlacementEvent placementEvent = new PlacementEvent(adType, placement, "loadFinished", null, params);
            super.listener().onPlacementEvent(placementEvent);
            return;
        }

        // The parameters, next delegate and listener are captured now. The later check therefore
        // uses this moment's times and targets even if they change before it runs.
        String parameters = buildSuppressionRulesParameters();
        IAdvertising advertising = super.next();
        IAdvertisingListener listener = super.listener();

        CommonUtils.postToMainThread(new CanLoadCheckTask(this, advertising, adType, placement, params, listener, parameters));
    }

    @Override
    public void setCustomProperties(@Nullable Map<String, Object> customProperties) {
        // Null is ignored and isn't forwarded to the superclass either.
        if (customProperties == null) {
            return;
        }

        synchronized (lock) {
            mCustomData.putAll(customProperties);
        }

        super.setCustomProperties(customProperties);
    }

    @Override
    public void show(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> params) {
        if (mSuppressionRulesDisabled || !SUPPORTED_AD_TYPES.contains(adType)) {
            super.show(adType, placement, params);
            return;
        }

        // Only a loaded ad is evaluated. Otherwise the show fails at once with a showStarted event
        // carrying the error.
        if (!isLoaded(adType, placement, params)) {
            IllegalStateException e = new IllegalStateException("Not ready");
            super.listener().onPlacementEvent(new PlacementEvent(adType, placement, "showStarted", e, params));
            return;
        }

        String parameters = buildSuppressionRulesParameters();
        IAdvertising advertising = super.next();
        IAdvertisingListener listener = super.listener();

        // The callback sends an allowed show straight to the captured next advertising, not
        // through super.show.
        CommonUtils.postToMainThread(new CanShowCheckTask(this, adType, advertising, placement, params, listener, parameters));
    }
}
