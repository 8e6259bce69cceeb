// Stand-in for what AppLovin MAX's full-screen ads share: a load from AppLovinAdServer (through the
// network's mediation adapter), the show, and the listener calls on the main thread.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapters.MediationAdapterBase;

public abstract class MaxFullscreenAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final MaxAdFormat format;
    private volatile MaxAdListener listener;
    private volatile MaxAdRevenueListener revenueListener;
    private Ad loaded;
    private Ad showing;

    MaxFullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        this.revenueListener = listener;
    }

    public synchronized boolean isReady() {
        return loaded != null;
    }

    public void loadAd() {
        main.post(() -> {
            AppLovinAdServer.Fill fill = AppLovinAdServer.fill(adUnitId);
            MaxAdListener l = listener;
            if (fill == null || !loadsThroughAdapter(fill.network)) {
                if (l != null) {
                    l.onAdLoadFailed(adUnitId, new Error(204, "No Fill"));
                }
                return;
            }
            Ad ad = new Ad(fill);
            synchronized (this) {
                loaded = ad;
            }
            if (l != null) {
                l.onAdLoaded(ad);
            }
        });
    }

    /** Whether the network's adapter, if it has one, starts and loads an ad. */
    private boolean loadsThroughAdapter(String network) {
        MediationAdapterBase adapter = AppLovinAdServer.adapter(network);
        if (adapter == null) {
            return true;
        }
        boolean[] loaded = new boolean[1];
        adapter.initialize((status, message) -> loaded[0] = status == MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS);
        if (!loaded[0]) {
            return false;
        }
        loaded[0] = false;
        if (format == MaxAdFormat.INTERSTITIAL) {
            adapter.loadInterstitialAd(new MaxInterstitialAdapterListener() {
                @Override
                public void onInterstitialAdLoaded() {
                    loaded[0] = true;
                }

                @Override
                public void onInterstitialAdLoadFailed(MaxError error) {
                }
            });
        } else {
            adapter.loadRewardedAd(new MaxRewardedAdapterListener() {
                @Override
                public void onRewardedAdLoaded() {
                    loaded[0] = true;
                }

                @Override
                public void onRewardedAdLoadFailed(MaxError error) {
                }
            });
        }
        return loaded[0];
    }

    void show(String placement) {
        Ad ad;
        synchronized (this) {
            ad = loaded;
            loaded = null;
            showing = ad;
        }
        main.post(() -> {
            MaxAdListener l = listener;
            if (ad == null) {
                if (l != null) {
                    l.onAdDisplayFailed(null, new Error(-24, "Ad not ready"));
                }
                return;
            }
            ad.placement = placement;
            AppLovinAdServer.show(this);
            if (l != null) {
                l.onAdDisplayed(ad);
            }
            MaxAdRevenueListener r = revenueListener;
            if (r != null) {
                r.onAdRevenuePaid(ad);
            }
            displayed(ad);
        });
    }

    /** After the ad is on screen and paid. */
    void displayed(MaxAd ad) {
    }

    /** Before the ad leaves the screen. */
    void closing(MaxAd ad, int rewardAmount, String rewardLabel) {
    }

    MaxAdListener listener() {
        return listener;
    }

    void click() {
        main.post(() -> {
            MaxAdListener l = listener;
            Ad ad = showing;
            if (l != null && ad != null) {
                l.onAdClicked(ad);
            }
        });
    }

    void close() {
        main.post(() -> {
            Ad ad;
            synchronized (this) {
                ad = showing;
                showing = null;
            }
            if (ad == null) {
                return;
            }
            closing(ad, ad.fill.rewardAmount, ad.fill.rewardLabel);
            MaxAdListener l = listener;
            if (l != null) {
                l.onAdHidden(ad);
            }
        });
    }

    private final class Ad implements MaxAd {
        final AppLovinAdServer.Fill fill;
        volatile String placement;

        Ad(AppLovinAdServer.Fill fill) {
            this.fill = fill;
        }

        @Override
        public String getAdUnitId() {
            return adUnitId;
        }

        @Override
        public String getPlacement() {
            return placement;
        }

        @Override
        public String getNetworkName() {
            return fill.network;
        }

        @Override
        public double getRevenue() {
            return fill.revenue;
        }

        @Override
        public String getRevenuePrecision() {
            // This stub always reports "exact" precision, whereas the real SDK can also report
            // "publisher_defined", "estimated" or "undefined".
            return "exact";
        }

        @Override
        public String getCreativeId() {
            // This stub always returns null, whereas the real MaxAd gives the creative's ID when
            // the network supplies one.
            return null;
        }

        @Override
        public MaxAdFormat getFormat() {
            return format;
        }
    }

    private static final class Error implements MaxError {
        private final int code;
        private final String message;

        Error(int code, String message) {
            this.code = code;
            this.message = message;
        }

        @Override
        public int getCode() {
            return code;
        }

        @Override
        public String getMessage() {
            return message;
        }

        @Override
        public Object getWaterfall() {
            // This stub returns null, whereas the real MaxError returns the MaxAdWaterfallInfo of
            // the failed load.
            return null;
        }

        @Override
        public String toString() {
            return "MaxError{code=" + code + ", message=" + message + "}";
        }
    }
}
