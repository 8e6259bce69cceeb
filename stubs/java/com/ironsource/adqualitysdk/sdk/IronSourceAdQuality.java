// Stand-in for ironSource's ad quality SDK: the user id and the revenue that the app reports.
package com.ironsource.adqualitysdk.sdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class IronSourceAdQuality {
    private static final IronSourceAdQuality instance = new IronSourceAdQuality();

    private volatile String userId;
    private final List<ISAdQualityCustomMediationRevenue> revenues = new CopyOnWriteArrayList<>();

    private IronSourceAdQuality() {
    }

    public static IronSourceAdQuality getInstance() {
        return instance;
    }

    public void changeUserId(String userId) {
        this.userId = userId;
    }

    public void sendCustomMediationRevenue(ISAdQualityCustomMediationRevenue revenue) {
        revenues.add(revenue);
    }
}
