/*
 * These tests check frequency capping in the ads module under Robolectric, with AppLovinAdServer
 * serving ads. start builds a config in which one ad type is served through max with its caps, and
 * watch runs one load, show and close cycle. The first test checks that a cap is still in force
 * after a restart and that it lifts once new session IDs arrive on the bus. The second test checks
 * that the isLoadedIgnoreFrequencyCapping flag makes a capped ad report as loaded.
 */
package ads.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.applovin.mediation.ads.AppLovinAdServer;

import csdk.glucentralservices.eventbus.EventBus;
import csdk.glucentralservices.eventbus.ServerEventBus;
import csdk.gluads.AdsRun;
import csdk.gluads.IAdvertising;
import csdk.gluads.UnityMarshallingUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FrequencyCapperTest {

    /**
     * Every placement ("*") maps to adUnit. The disabled argument is spliced into the "disabled"
     * object, so it must be empty or begin with a comma.
     */
    private static IAdvertising start(AdsRun run, String adType, String adUnit, String caps, String disabled) throws Exception {
        String mapping = adType + "PlacementMapping";
        return run.create("{\"components\": {\"" + adType + "\": \"max\"}, \"appLovin\": {\"sdkKey\": \"key-1\"},"
                + " \"max\": {\"" + mapping + "\": {\"*\": \"" + adUnit + "\"}}, \"frequency\": {\"" + adType + "\": " + caps + "},"
                + " \"disabled\": {\"privacyFlagsInRTConfig\": false, \"configUpdate\": true" + disabled + "}}", "");
    }

    /**
     * The idle calls let the asynchronous load and show callbacks arrive, and close ends the show
     * so that showFinished is recorded.
     */
    private static void watch(AdsRun run, IAdvertising ads, String adType) throws Exception {
        UnityMarshallingUtil.load(ads, adType, "level_end", "");
        run.idle(300);
        UnityMarshallingUtil.show(ads, adType, "level_end", "");
        run.idle(200);
        AppLovinAdServer.close();
        run.idle(200);
    }

    @Test
    public void aPlacementsCapHoldsOverARestartUntilItsSessionsHavePassed() throws Exception {
        AppLovinAdServer.setAd("caps-inter", "APPLOVIN", 0.01, "", 0);
        EventBus bus = ServerEventBus.getShared();
        try (AdsRun run = new AdsRun()) {
            String caps = "{\"level_end\": {\"cap\": 2, \"session\": 1}}";
            IAdvertising ads = start(run, "interstitial", "caps-inter", caps, "");
            // Three cycles against a cap of 2: the first two show, and the third is capped.
            for (int i = 0; i < 3; i++) {
                watch(run, ads, "interstitial");
            }
            ads.destroy();
            // The same config again after destroy, so the fourth cycle tests whether the cap
            // lasted through the restart.
            ads = start(run, "interstitial", "caps-inter", caps, "");
            watch(run, ads, "interstitial");
            for (String session : new String[] {"s2", "s3"}) {
                // Two new session IDs, published as the module's sessionID action.
                bus.publish(bus.globalToken(), Map.of("channel", "#csdk.gluAds", "action", "sessionID", "data", Map.of("id", session)));
            }
            watch(run, ads, "interstitial");
            String shown = "level_end loadFinished, level_end showStarted, level_end showFinished";
            String capped = "level_end loadFinished FrequencyCap limit., level_end showStarted Not ready";
            // Five cycles in all: the third and fourth end with "FrequencyCap limit." on load and
            // "Not ready" on show, and the fifth shows again.
            assertEquals("[" + shown + ", " + shown + ", " + capped + ", " + capped + ", " + shown + "]", run.events().toString());
        }
    }

    @Test
    public void aCappedRewardedAdCountsAsLoadedWhenTheConfigIgnoresCaps() throws Exception {
        AppLovinAdServer.setAd("caps-rv", "APPLOVIN", 0.01, "coins", 1);
        try (AdsRun run = new AdsRun()) {
            IAdvertising ads = start(run, "rewardedInterstitial", "caps-rv", "{\"level_end\": {\"cap\": 1}}",
                    ", \"isLoadedIgnoreFrequencyCapping\": true");
            UnityMarshallingUtil.setUserIdentifier(ads, "player-7", "");
            watch(run, ads, "rewardedInterstitial");
            UnityMarshallingUtil.load(ads, "rewardedInterstitial", "level_end", "");
            run.idle(300);
            // The one show has used up the cap of 1, yet isLoaded reports true because of the
            // flag.
            assertTrue(UnityMarshallingUtil.isLoaded(ads, "rewardedInterstitial", "level_end", ""));
        }
    }
}
