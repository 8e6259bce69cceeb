// Stand-in for AppLovin MAX's mediation adapter of Meta Audience Network.
package com.applovin.mediation.adapters;

public class FacebookMediationAdapter extends MediationAdapterBase {
}
