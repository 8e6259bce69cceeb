// Stand-in for AppLovin MAX's listener through which a mediation adapter reports its rewarded interstitial ads.
package com.applovin.mediation.adapter.listeners;

import com.applovin.mediation.MaxError;

public interface MaxRewardedInterstitialAdapterListener {
    void onRewardedInterstitialAdLoadFailed(MaxError error);
}
