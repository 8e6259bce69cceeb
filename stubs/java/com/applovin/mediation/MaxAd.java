// Stand-in for AppLovin MAX's served ad: its ad unit, the network that filled it, its revenue and format.
package com.applovin.mediation;

public interface MaxAd {
    String getAdUnitId();

    String getPlacement();

    String getNetworkName();

    double getRevenue();

    String getRevenuePrecision();

    String getCreativeId();

    MaxAdFormat getFormat();
}
