// Stand-in for AppLovin MAX's listener through which a mediation adapter hands its bidding signal.
package com.applovin.mediation.adapter.listeners;

public interface MaxSignalCollectionListener {
    void onSignalCollectionFailed(String message);
}
