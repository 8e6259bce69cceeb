// Stand-in for ironSource's ad server and for the user in front of a full-screen ad. The server has
// the ad that the script or test sets up for each ad unit ("interstitial", "rewarded_video"): the
// network that fills it, its revenue (USD) and for a rewarded ad its reward; an ad unit without one
// fails its load with no ads to show (509). The ad on screen stays there until the user clicks it or
// closes it.
package com.ironsource.mediationsdk;

import java.util.HashMap;
import java.util.Map;

public final class IronSourceAdServer {
    static final class Fill {
        final String network;
        final double revenue;
        final String rewardName;
        final int rewardAmount;

        Fill(String network, double revenue, String rewardName, int rewardAmount) {
            this.network = network;
            this.revenue = revenue;
            this.rewardName = rewardName;
            this.rewardAmount = rewardAmount;
        }
    }

    private static final Map<String, Fill> fills = new HashMap<>();

    private IronSourceAdServer() {
    }

    /** The ad unit is filled by this network, at this revenue, with this reward when rewarded. */
    public static synchronized void setAd(String adUnit, String network, double revenue, String rewardName, int rewardAmount) {
        fills.put(adUnit, new Fill(network, revenue, rewardName, rewardAmount));
    }

    static synchronized Fill fill(String adUnit) {
        return fills.get(adUnit);
    }

    /** The user taps the ad on screen. */
    public static void click() {
        IronSource.click();
    }

    /** The user closes the ad on screen (a rewarded video has played to its end). */
    public static void close() {
        IronSource.close();
    }
}
