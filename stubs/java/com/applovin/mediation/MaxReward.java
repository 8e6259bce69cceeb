// Stand-in for AppLovin MAX's reward of a rewarded ad: the label and amount set for its ad unit.
package com.applovin.mediation;

public interface MaxReward {
    String getLabel();

    int getAmount();
}
