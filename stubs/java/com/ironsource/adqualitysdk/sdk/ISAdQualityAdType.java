// Stand-in for ironSource ad quality's ad types.
package com.ironsource.adqualitysdk.sdk;

public enum ISAdQualityAdType {
    INTERSTITIAL,
    REWARDED_VIDEO
}
