// Stand-in for AppLovin's ad server and for the user in front of a full-screen ad. The server has
// the ads that the script or test sets up for each ad unit (the network that fills it, its revenue,
// and for a rewarded ad its reward); an ad unit without one fails its load with no fill (204). A
// network other than AppLovin is reached through its mediation adapter (FACEBOOK, ADMOB), and the
// ad unit does not fill when that adapter fails. The ad on screen stays there until the user clicks it or closes it.
package com.applovin.mediation.ads;

import com.applovin.mediation.adapters.FacebookMediationAdapter;
import com.applovin.mediation.adapters.GoogleMediationAdapter;
import com.applovin.mediation.adapters.MediationAdapterBase;

import java.util.HashMap;
import java.util.Map;

public final class AppLovinAdServer {
    static final class Fill {
        final String network;
        final double revenue;
        final String rewardLabel;
        final int rewardAmount;

        Fill(String network, double revenue, String rewardLabel, int rewardAmount) {
            this.network = network;
            this.revenue = revenue;
            this.rewardLabel = rewardLabel;
            this.rewardAmount = rewardAmount;
        }
    }

    private static final Map<String, Fill> fills = new HashMap<>();
    private static MaxFullscreenAd onScreen;

    private AppLovinAdServer() {
    }

    /** The ad unit is filled by this network, at this revenue (USD), with this reward when rewarded. */
    public static synchronized void setAd(String adUnitId, String network, double revenue, String rewardLabel, int rewardAmount) {
        fills.put(adUnitId, new Fill(network, revenue, rewardLabel, rewardAmount));
    }

    static synchronized Fill fill(String adUnitId) {
        return fills.get(adUnitId);
    }

    /** The adapter of a mediated network; null for AppLovin's own ads. */
    static MediationAdapterBase adapter(String network) {
        switch (network) {
            case "FACEBOOK":
                return new FacebookMediationAdapter();
            case "ADMOB":
                return new GoogleMediationAdapter();
            default:
                return null;
        }
    }

    static synchronized void show(MaxFullscreenAd ad) {
        onScreen = ad;
    }

    /** The user taps the ad on screen. */
    public static void click() {
        MaxFullscreenAd ad;
        synchronized (AppLovinAdServer.class) {
            ad = onScreen;
        }
        if (ad != null) {
            ad.click();
        }
    }

    /** The user closes the ad on screen (a rewarded video has played to its end). */
    public static void close() {
        MaxFullscreenAd ad;
        synchronized (AppLovinAdServer.class) {
            ad = onScreen;
            onScreen = null;
        }
        if (ad != null) {
            ad.close();
        }
    }
}
