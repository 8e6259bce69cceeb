// Stand-in for AppLovin MAX's rewarded ad: one per ad unit. The video starts when the ad is on
// screen; when the user closes it, the video has completed and the user gets the ad unit's reward.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd extends MaxFullscreenAd {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    private MaxRewardedAd(String adUnitId) {
        super(adUnitId, MaxAdFormat.REWARDED);
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, AppLovinSdk sdk, Activity activity) {
        return instances.computeIfAbsent(adUnitId, MaxRewardedAd::new);
    }

    /** customData goes with the reward to the server's callback; there is none here. */
    public void showAd(String placement, String customData) {
        show(placement);
    }

    @Override
    void displayed(MaxAd ad) {
        MaxAdListener l = listener();
        if (l instanceof MaxRewardedAdListener) {
            ((MaxRewardedAdListener) l).onRewardedVideoStarted(ad);
        }
    }

    @Override
    void closing(MaxAd ad, int rewardAmount, String rewardLabel) {
        MaxAdListener l = listener();
        if (l instanceof MaxRewardedAdListener) {
            ((MaxRewardedAdListener) l).onRewardedVideoCompleted(ad);
            ((MaxRewardedAdListener) l).onUserRewarded(ad, new MaxReward() {
                @Override
                public String getLabel() {
                    return rewardLabel;
                }

                @Override
                public int getAmount() {
                    return rewardAmount;
                }
            });
        }
    }
}
