/*
 * Tests that the "suppressionRules" section of the ads config stops interstitial loads and shows
 * that break its rules. Each test builds a stack in which every placement maps to one fake
 * AppLovin ad unit, and then moves the clock that the rules see by setting the custom property
 * currentTimeInMs. A suppressed load is expected to reach Unity as "loadStarted Load suppressed"
 * and a suppressed show as "showStarted Show suppressed".
 */
package csdk.gluads.impl;

import static org.junit.Assert.assertEquals;

import com.applovin.mediation.ads.AppLovinAdServer;

import csdk.gluads.AdsRun;
import csdk.gluads.IAdvertising;
import csdk.gluads.UnityMarshallingUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SuppressionRulesProxyTest {

    /**
     * Registers a fake ad under adUnit first, so a load that the rules let through fills; rules is
     * inserted into the config JSON as raw text and must be a JSON object.
     */
    private static IAdvertising interstitials(AdsRun run, String adUnit, String rules) throws Exception {
        AppLovinAdServer.setAd(adUnit, "APPLOVIN", 0.01, "", 0);
        return run.create("{\"components\": {\"interstitial\": \"max\"}, \"appLovin\": {\"sdkKey\": \"key-1\"},"
                + " \"max\": {\"interstitialPlacementMapping\": {\"*\": \"" + adUnit + "\"}}, \"suppressionRules\": " + rules + ","
                + " \"disabled\": {\"privacyFlagsInRTConfig\": false, \"configUpdate\": true}}", "");
    }

    /** The rules see the time this far from now: a custom property overrides the clock's. */
    private static void at(IAdvertising ads, Duration later) {
        // The value is the current wall clock plus the offset: Duration.ofHours(1) adds 3,600,000
        // ms to System.currentTimeMillis().
        UnityMarshallingUtil.setCustomProperties(ads, "{\"currentTimeInMs\": " + (System.currentTimeMillis() + later.toMillis()) + "}");
    }

    /**
     * Shows level_end and has the fake server close it, with idles that let the showStarted and
     * showFinished events through.
     */
    private static void showAndClose(AdsRun run, IAdvertising ads) throws Exception {
        UnityMarshallingUtil.show(ads, "interstitial", "level_end", "");
        run.idle(200);
        AppLovinAdServer.close();
        run.idle(200);
    }

    @Test
    public void aRuleThatForbidsALoadOrAShowStopsIt() throws Exception {
        try (AdsRun run = new AdsRun()) {
            // Loads need the property vip to be false, and shows need at least 3600 seconds since
            // launch.
            IAdvertising ads = interstitials(run, "rules-inter", """
                    {"interstitial": {"load": {"properties": {"vip": false}}, "show": {"minSecondsSinceLaunch": 3600}}}""");
            // With vip true the load is blocked and reported as loadStarted with "Load
            // suppressed".
            UnityMarshallingUtil.setCustomProperties(ads, "{\"vip\": true}");
            UnityMarshallingUtil.load(ads, "interstitial", "level_end", "");
            run.idle(200);
            UnityMarshallingUtil.setCustomProperties(ads, "{\"vip\": false}");
            UnityMarshallingUtil.load(ads, "interstitial", "level_end", "");
            run.idle(200);
            // Only milliseconds have passed since launch, far under 3600 seconds, so this show is
            // expected to be suppressed.
            UnityMarshallingUtil.show(ads, "interstitial", "level_end", "");
            run.idle(200);
            // An hour on from now is at least 3600 seconds after launch, so the next show goes
            // through.
            at(ads, Duration.ofHours(1));
            showAndClose(run, ads);
            assertEquals(Arrays.asList("level_end loadStarted Load suppressed", "level_end loadFinished",
                    "level_end showStarted Show suppressed", "level_end showStarted", "level_end showFinished"), run.events());
        }
    }

    @Test
    public void theTimeSinceTheLastAdCountsFromTheLastShow() throws Exception {
        try (AdsRun run = new AdsRun()) {
            // Shows need 120 seconds since the last ad.
            IAdvertising ads = interstitials(run, "spacing-inter", "{\"interstitial\": {\"show\": {\"minSecondsSinceLastAd\": 120}}}");
            // At 0 s the ad shows; at 60 s the load still finishes but the show is suppressed; at
            // 121 s it shows again, which only holds if the 60 s attempt did not restart the
            // count, because 121 − 60 = 61 would be under 120.
            for (Duration later : new Duration[] {Duration.ZERO, Duration.ofSeconds(60), Duration.ofSeconds(121)}) {
                at(ads, later);
                UnityMarshallingUtil.load(ads, "interstitial", "level_end", "");
                run.idle(200);
                showAndClose(run, ads);
            }
            assertEquals(Arrays.asList("level_end loadFinished", "level_end showStarted", "level_end showFinished",
                    "level_end loadFinished", "level_end showStarted Show suppressed",
                    "level_end loadFinished", "level_end showStarted", "level_end showFinished"), run.events());
        }
    }
}
