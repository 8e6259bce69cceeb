// Stand-in for AppLovin MAX's listener through which a mediation adapter reports its interstitial ads.
package com.applovin.mediation.adapter.listeners;

import com.applovin.mediation.MaxError;

public interface MaxInterstitialAdapterListener {
    void onInterstitialAdLoaded();

    void onInterstitialAdLoadFailed(MaxError error);
}
