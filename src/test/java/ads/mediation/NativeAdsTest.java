/*
 * Robolectric tests of native-ad placements, driven two ways: through UnityMarshallingUtil calls
 * on an IAdvertising, and through GluAdsNativeBridge's static calls keyed by a handle. Each test
 * builds the ads from a JSON config inside an AdsRun and issues load, show and discard calls. It
 * then idles the run and compares the ordered event strings that run.events() returns.
 */
package ads.mediation;

import static org.junit.Assert.assertEquals;

import csdk.gluads.AdsRun;
import csdk.gluads.GluAdsNativeBridge;
import csdk.gluads.IAdvertising;
import csdk.gluads.UnityMarshallingUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeAdsTest {

    @Test
    public void anzusNativeAdsLoadShowAndGoOnceItsSdkHasStartedWithThePlayersPrivacy() throws Exception {
        try (AdsRun run = new AdsRun()) {
            IAdvertising ads = run.create("""
                    {"components": {"interstitial": "max", "nativeAd": "anzu"}, "appLovin": {"sdkKey": "key-1"},
                     "anzu": {"appKey": "anzu-key"}, "disabled": {"configUpdate": true}}""", "");
            // This load comes before any privacy properties are set, and the expected first event
            // is "Anzu SDK is not initialized." The same placement's load after
            // setCustomProperties is expected to finish cleanly.
            UnityMarshallingUtil.load(ads, "nativeAd", "billboard", "{}");
            UnityMarshallingUtil.setCustomProperties(ads, "{\"gdprApplies\": true, \"hasConsent\": true, \"ccpaApplies\": false, \"underAgeUser\": false}");
            UnityMarshallingUtil.load(ads, "nativeAd", "billboard", "{\"size\": \"large\"}");
            UnityMarshallingUtil.show(ads, "nativeAd", "billboard", "{}");
            // "poster" was never loaded, so its show is expected to start with "Not ready" and to
            // get no showFinished.
            UnityMarshallingUtil.show(ads, "nativeAd", "poster", "{}");
            UnityMarshallingUtil.discard(ads, "nativeAd", "billboard", "");
            // Lets the run process queued callbacks before the events are read. Without it, the
            // list can lack the late entries.
            run.idle(100);
            assertEquals(List.of("billboard loadFinished Anzu SDK is not initialized.", "billboard loadFinished", "billboard showStarted",
                    "poster showStarted Not ready", "billboard showFinished"), run.events());
        }
    }

    @Test
    public void theEngineDrivesBidStacksNativeAdsOfTheMappedPlacementsEvenWithCallTrackingOff() throws Exception {
        try (AdsRun run = new AdsRun()) {
            // The "disabled" block turns callTracking off, yet the expected events below still
            // include every load and show result.
            run.create("""
                    {"components": {"interstitial": "max", "nativeAd": "bidStack"}, "appLovin": {"sdkKey": "key-1"},
                     "bidStack": {"apiKey": "bs-key", "nativeAdsPlacementMapping": {"stadium": "ad-stadium", "billboard": "ad-billboard"}},
                     "disabled": {"privacyFlagsInRTConfig": false, "configUpdate": true, "callTracking": true}}""", "");
            // The bridge calls that follow take this handle rather than an IAdvertising, so it
            // must be read after run.create.
            long handle = GluAdsNativeBridge.getHandle();
            GluAdsNativeBridge.loadNativeAd(handle, "stadium", "{}");
            // "lobby" has no key in nativeAdsPlacementMapping (only stadium and billboard), so its
            // load is expected to finish with "No mapping for lobby.".
            GluAdsNativeBridge.loadNativeAd(handle, "lobby", "{}");
            GluAdsNativeBridge.showNativeAd(handle, "stadium", "{}");
            GluAdsNativeBridge.discardNativeAd(handle, "stadium");
            run.idle(100);
            assertEquals(List.of("stadium loadFinished", "lobby loadFinished No mapping for lobby.", "stadium showStarted",
                    "stadium showFinished"), run.events());
        }
    }
}
