/*
 * Builds Google Mobile Ads requests from one RequestInfo. Both build methods start from
 * createBuilder, so every request carries the same request agent and AdMob network extras bundle.
 * The ad-string variant also sets the ad string before building.
 */
package ads;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

import adconfig.RequestInfo;

public class AdRequestFactory {
    private RequestInfo settings;

    public AdRequestFactory(RequestInfo settings) {
        this.settings = settings;
    }

    public AdRequest buildRequest() {
        return createBuilder().build();
    }

    public AdRequest buildRequestWithAdString(String adString) {
        return createBuilder()
                .setAdString(adString)
                .build();
    }

    public AdRequest.Builder createBuilder() {
        return new AdRequest.Builder()
                .setRequestAgent(settings.getRequestAgent())
                .addNetworkExtrasBundle(AdMobAdapter.class, settings.getNetworkExtras());
    }
}
