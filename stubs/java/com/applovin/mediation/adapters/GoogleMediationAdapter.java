// Stand-in for AppLovin MAX's mediation adapter of Google AdMob.
package com.applovin.mediation.adapters;

public class GoogleMediationAdapter extends MediationAdapterBase {
}
