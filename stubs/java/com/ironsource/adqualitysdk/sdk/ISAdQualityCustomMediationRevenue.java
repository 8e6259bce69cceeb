// Stand-in for ironSource ad quality's revenue report of one impression.
package com.ironsource.adqualitysdk.sdk;

/**
 * Builder collects one impression's report; build copies the fields, so unset ones stay null or
 * 0.0.
 */
public class ISAdQualityCustomMediationRevenue {
    public final ISAdQualityMediationNetwork mediationNetwork;
    public final ISAdQualityAdType adType;
    public final String placement;
    public final double revenue;

    private ISAdQualityCustomMediationRevenue(Builder b) {
        mediationNetwork = b.mediationNetwork;
        adType = b.adType;
        placement = b.placement;
        revenue = b.revenue;
    }

    public static class Builder {
        private ISAdQualityMediationNetwork mediationNetwork;
        private ISAdQualityAdType adType;
        private String placement;
        private double revenue;

        public Builder setMediationNetwork(ISAdQualityMediationNetwork network) {
            this.mediationNetwork = network;
            return this;
        }

        public Builder setAdType(ISAdQualityAdType adType) {
            this.adType = adType;
            return this;
        }

        public Builder setPlacement(String placement) {
            this.placement = placement;
            return this;
        }

        public Builder setRevenue(double revenue) {
            this.revenue = revenue;
            return this;
        }

        public ISAdQualityCustomMediationRevenue build() {
            return new ISAdQualityCustomMediationRevenue(this);
        }
    }
}
