// Stand-in for ironSource's ad quality SDK: the user id and the revenue that the app reports, which
// nothing here reads.
package com.ironsource.adqualitysdk.sdk;

public final class IronSourceAdQuality {
    private static final IronSourceAdQuality instance = new IronSourceAdQuality();

    private IronSourceAdQuality() {
    }

    public static IronSourceAdQuality getInstance() {
        return instance;
    }

    public void changeUserId(String userId) {
    }

    public void sendCustomMediationRevenue(ISAdQualityCustomMediationRevenue revenue) {
    }
}
