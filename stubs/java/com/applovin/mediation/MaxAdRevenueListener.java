// Stand-in for AppLovin MAX's revenue listener: called once an ad is on screen, with its revenue.
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
