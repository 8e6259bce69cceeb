// Stand-in for AppLovin MAX's listener through which a mediation adapter reports its rewarded ads.
package com.applovin.mediation.adapter.listeners;

import com.applovin.mediation.MaxError;

public interface MaxRewardedAdapterListener {
    void onRewardedAdLoaded();

    void onRewardedAdLoadFailed(MaxError error);
}
