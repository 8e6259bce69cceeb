// Stand-in for the ironSource mediation SDK's entry point: initialization with the app key, privacy
// metadata and consent (each written to the log under the tag "IronSource", as the SDK logs them),
// the listeners of interstitial and rewarded ads and of impression data, and the loads and shows.
// Ads come from IronSourceAdServer once the SDK is initialized; a shown ad reports its impression
// (network and the revenue that the server holds) to the impression data listeners. Listener calls
// come on the main thread.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds one ready ad per ad unit and the ad on screen, all under the class lock. Loads and shows
 * post to the main thread and run even with no listener set, so a load still readies the ad. A
 * show takes the ready ad, so showing again without a new load fails with 509, and a load before
 * init fails with 508.
 */
public final class IronSource {
    private static final String TAG = "IronSource";
    private static final String INTERSTITIAL = "interstitial";
    private static final String REWARDED = "rewarded_video";
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static final List<ImpressionDataListener> impressionListeners = new CopyOnWriteArrayList<>();
    private static volatile String appKey;
    private static volatile InterstitialListener interstitialListener;
    private static volatile RewardedVideoListener rewardedVideoListener;
    private static IronSourceAdServer.Fill readyInterstitial;
    private static IronSourceAdServer.Fill readyRewarded;
    private static IronSourceAdServer.Fill onScreen;
    private static String onScreenUnit;

    private IronSource() {
    }

    public static void init(Activity activity, String key) {
        Log.i(TAG, "init " + key);
        appKey = key;
    }

    public static void setMetaData(String key, String value) {
        Log.i(TAG, "setMetaData " + key + "=" + value);
    }

    public static void setConsent(boolean value) {
        Log.i(TAG, "setConsent " + value);
    }

    /**
     * Ignores the flag here; the SDK turns on its adapters' debug logging.
     */
    public static void setAdaptersDebug(boolean enabled) {
    }

    /**
     * Only logs here, where the SDK opens its test suite screen.
     */
    public static void launchTestSuite(Context context) {
        Log.i(TAG, "test suite");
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

    public static synchronized boolean isInterstitialReady() {
        return readyInterstitial != null;
    }

    public static synchronized boolean isRewardedVideoAvailable() {
        return readyRewarded != null;
    }

    /** Caps set on ironSource's dashboard; there are none here. */
    public static boolean isInterstitialPlacementCapped(String placement) {
        return false;
    }

    public static boolean isRewardedVideoPlacementCapped(String placement) {
        return false;
    }

    public static void loadInterstitial() {
        main.post(() -> {
            InterstitialListener l = interstitialListener;
            IronSourceError error = load(INTERSTITIAL);
            if (l == null) {
                return;
            }
            if (error != null) {
                l.onInterstitialAdLoadFailed(error);
            } else {
                l.onInterstitialAdReady();
            }
        });
    }

    public static void loadRewardedVideo() {
        main.post(() -> {
            RewardedVideoListener l = rewardedVideoListener;
            IronSourceError error = load(REWARDED);
            if (l == null) {
                return;
            }
            if (error != null) {
                l.onRewardedVideoAdLoadFailed(error);
            } else {
                l.onRewardedVideoAdReady();
            }
        });
    }

    public static void showInterstitial(String placement) {
        main.post(() -> {
            InterstitialListener l = interstitialListener;
            IronSourceAdServer.Fill fill = show(INTERSTITIAL);
            if (l == null) {
                return;
            }
            if (fill == null) {
                l.onInterstitialAdShowFailed(new IronSourceError(509, "No ads to show"));
                return;
            }
            l.onInterstitialAdOpened();
            impression(INTERSTITIAL, placement, fill);
            l.onInterstitialAdShowSucceeded();
        });
    }

    public static void showRewardedVideo(String placement) {
        main.post(() -> {
            RewardedVideoListener l = rewardedVideoListener;
            IronSourceAdServer.Fill fill = show(REWARDED);
            if (l == null) {
                return;
            }
            if (fill == null) {
                l.onRewardedVideoAdShowFailed(new IronSourceError(509, "No ads to show"));
                return;
            }
            l.onRewardedVideoAdOpened();
            impression(REWARDED, placement, fill);
        });
    }

    /** Null when the ad unit has an ad ready, else why not. */
    private static synchronized IronSourceError load(String adUnit) {
        if (appKey == null) {
            return new IronSourceError(508, "init not called");
        }
        IronSourceAdServer.Fill fill = IronSourceAdServer.fill(adUnit);
        if (adUnit.equals(INTERSTITIAL)) {
            readyInterstitial = fill;
        } else {
            readyRewarded = fill;
        }
        return fill == null ? new IronSourceError(509, "No ads to show") : null;
    }

    /** The ready ad of the unit goes on screen; null when none is ready. */
    private static synchronized IronSourceAdServer.Fill show(String adUnit) {
        IronSourceAdServer.Fill fill = adUnit.equals(INTERSTITIAL) ? readyInterstitial : readyRewarded;
        if (adUnit.equals(INTERSTITIAL)) {
            readyInterstitial = null;
        } else {
            readyRewarded = null;
        }
        if (fill != null) {
            onScreen = fill;
            onScreenUnit = adUnit;
        }
        return fill;
    }

    private static void impression(String adUnit, String placement, IronSourceAdServer.Fill fill) {
        JSONObject data = new JSONObject();
        try {
            data.put("adUnit", adUnit).put("placement", placement).put("adNetwork", fill.network)
                    .put("revenue", fill.revenue).put("auctionId", UUID.randomUUID().toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        for (ImpressionDataListener listener : impressionListeners) {
            // Each listener gets its own ImpressionData, but all wrap the same JSONObject.
            listener.onImpressionSuccess(new ImpressionData(data));
        }
    }

    static void click() {
        main.post(() -> userAction(false));
    }

    static void close() {
        main.post(() -> userAction(true));
    }

    /** The user clicks the ad on screen, or closes it (a rewarded video has played to its end). */
    private static void userAction(boolean close) {
        String adUnit;
        IronSourceAdServer.Fill fill;
        synchronized (IronSource.class) {
            adUnit = onScreenUnit;
            fill = onScreen;
            if (close) {
                onScreen = null;
                onScreenUnit = null;
            }
        }
        InterstitialListener interstitial = interstitialListener;
        RewardedVideoListener rewarded = rewardedVideoListener;
        // With nothing on screen adUnit is null, so a click or close does nothing.
        if (INTERSTITIAL.equals(adUnit) && interstitial != null) {
            if (close) {
                interstitial.onInterstitialAdClosed();
            } else {
                interstitial.onInterstitialAdClicked();
            }
        } else if (REWARDED.equals(adUnit) && rewarded != null) {
            Placement shown = new Placement(fill.rewardName, fill.rewardAmount);
            if (close) {
                rewarded.onRewardedVideoAdRewarded(shown);
                rewarded.onRewardedVideoAdClosed();
            } else {
                rewarded.onRewardedVideoAdClicked(shown);
            }
        }
    }
}
