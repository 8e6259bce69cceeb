// Stand-in for the base of AppLovin MAX's mediation adapters, through which MAX reaches the networks
// that it mediates, as the game ships them: before an adapter starts or loads an ad, it asks the
// game's MaxAdapterInitializer whether the game has disabled its network, and fails if so.
package com.applovin.mediation.adapters;

import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;

import app.mediation.MaxAdapterInitializer;

public abstract class MediationAdapterBase implements MaxAdapter {
    public void initialize(OnCompletionListener listener) {
        if (!MaxAdapterInitializer.rejectInitIfDisabled(getClass().getName(), listener)) {
            listener.onCompletion(InitializationStatus.INITIALIZED_SUCCESS, null);
        }
    }

    public void loadInterstitialAd(MaxInterstitialAdapterListener listener) {
        if (!MaxAdapterInitializer.rejectInterstitialIfDisabled(getClass().getName(), listener)) {
            listener.onInterstitialAdLoaded();
        }
    }

    public void loadRewardedAd(MaxRewardedAdapterListener listener) {
        if (!MaxAdapterInitializer.rejectRewardedIfDisabled(getClass().getName(), listener)) {
            listener.onRewardedAdLoaded();
        }
    }
}
