// Stand-in for the ironSource mediation SDK's entry point: initialization with the app key, privacy
// metadata and consent, the listeners of interstitial and rewarded ads and of impression data, and
// the loads and shows. It serves no ads: loads answer after init that no ad is available.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class IronSource {
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static final Map<String, String> metaData = new ConcurrentHashMap<>();
    private static final List<ImpressionDataListener> impressionListeners = new CopyOnWriteArrayList<>();
    private static volatile String appKey;
    private static volatile Boolean consent;
    private static volatile InterstitialListener interstitialListener;
    private static volatile RewardedVideoListener rewardedVideoListener;

    private IronSource() {
    }

    public static void init(Activity activity, String key) {
        appKey = key;
    }

    public static void setMetaData(String key, String value) {
        metaData.put(key, value);
    }

    public static void setConsent(boolean value) {
        consent = value;
    }

    public static void setAdaptersDebug(boolean enabled) {
    }

    public static void launchTestSuite(Context context) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void addImpressionDataListener(ImpressionDataListener listener) {
        impressionListeners.add(listener);
    }

    public static void removeImpressionDataListener(ImpressionDataListener listener) {
        impressionListeners.remove(listener);
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static boolean isInterstitialReady() {
        return false;
    }

    public static boolean isRewardedVideoAvailable() {
        return false;
    }

    public static boolean isInterstitialPlacementCapped(String placement) {
        return false;
    }

    public static boolean isRewardedVideoPlacementCapped(String placement) {
        return false;
    }

    public static void loadInterstitial() {
        main.post(() -> {
            InterstitialListener l = interstitialListener;
            if (l != null) {
                l.onInterstitialAdLoadFailed(noFill());
            }
        });
    }

    public static void loadRewardedVideo() {
        main.post(() -> {
            RewardedVideoListener l = rewardedVideoListener;
            if (l != null) {
                l.onRewardedVideoAdLoadFailed(noFill());
            }
        });
    }

    public static void showInterstitial(String placement) {
        main.post(() -> {
            InterstitialListener l = interstitialListener;
            if (l != null) {
                l.onInterstitialAdShowFailed(noFill());
            }
        });
    }

    public static void showRewardedVideo(String placement) {
        main.post(() -> {
            RewardedVideoListener l = rewardedVideoListener;
            if (l != null) {
                l.onRewardedVideoAdShowFailed(noFill());
            }
        });
    }

    private static IronSourceError noFill() {
        return appKey == null ? new IronSourceError(508, "init not called") : new IronSourceError(509, "No ads to show");
    }
}
