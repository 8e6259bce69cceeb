/*
 * Tests that the Unity-facing ads factory builds ads from a JSON config and reports each load,
 * show, click, close and reward back to Unity. AdsRun starts the game, waits for each ads stack to
 * be built and turns the UnitySendMessage lines into short strings such as "level_end
 * loadFinished" or "reward level_end coins 50". Each test first registers a fake ad with
 * AppLovinAdServer under an ad unit name and then writes a config whose placement mapping points
 * at that unit, so mapped placements fill and the rest do not. Every call through
 * UnityMarshallingUtil is followed by run.idle, so that its asynchronous callbacks have been
 * printed before run.events() reads them.
 */
package csdk.gluads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.applovin.mediation.ads.AppLovinAdServer;
import com.applovin.sdk.AppLovinPrivacySettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Map;

/**
 * Robolectric supplies the Android application that the privacy test reads AppLovin's stored flags
 * from.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGluAdsFactoryTest {

    @Test
    public void theConfigChoosesTheNetworkDisablesTheAdsOrNamesOneUnknown() throws Exception {
        // The empty item and zero amount give this ad no reward of its own; the rewarded test
        // shows that these two arguments become the reward's item and amount.
        AppLovinAdServer.setAd("create-inter", "APPLOVIN", 0.01, "", 0);
        try (AdsRun run = new AdsRun()) {
            // Three stacks are built: one maps every placement ("*") to the registered unit, one
            // is switched off, and one names a network the factory does not know.
            IAdvertising max = run.create("""
                    {"components": {"interstitial": "max"}, "appLovin": {"sdkKey": "key-1"},
                     "max": {"interstitialPlacementMapping": {"*": "create-inter"}},
                     "disabled": {"privacyFlagsInRTConfig": false, "configUpdate": true}}""", "");
            // createFrom is needed here because this disable flag sits under "csdk", beside
            // "gluAds", where create would not put it; the test expects this stack to answer a
            // load with the error "Dummy.".
            IAdvertising off = run.createFrom("{\"csdk\": {\"disabled\": {\"gluAds\": true}, \"gluAds\": {\"disabled\": {\"configUpdate\": true}}}}", "");
            // The only network named for interstitials is "adColony", and the test expects the
            // load to fail with "Unknown advertisementType: interstitial.".
            IAdvertising unknown = run.create("{\"components\": {\"interstitial\": \"adColony\"}, \"disabled\": {\"configUpdate\": true}}", "");
            // Loading the stacks one at a time, with an idle after each, fixes the order of the
            // three events that the assertion compares.
            for (IAdvertising advertising : Arrays.asList(max, off, unknown)) {
                UnityMarshallingUtil.load(advertising, "interstitial", "level_end", "");
                run.idle(300);
            }
            // After the placement and event name, each string carries the error text when Unity
            // got one; a success has nothing after the name.
            assertEquals(Arrays.asList("level_end loadFinished", "level_end loadFinished Dummy.",
                    "level_end loadFinished Unknown advertisementType: interstitial."), run.events());
        }
    }

    @Test
    public void anInterstitialLoadsShowsAndReportsEachStepToUnity() throws Exception {
        // Only "inter-level" gets an ad, so "shop", which is mapped to the unregistered
        // "inter-empty", is expected to fail with a 204 No Fill error.
        AppLovinAdServer.setAd("inter-level", "APPLOVIN", 0.012, "", 0);
        try (AdsRun run = new AdsRun()) {
            IAdvertising ads = run.create("""
                    {"components": {"interstitial": "max"}, "appLovin": {"sdkKey": "key-1"},
                     "max": {"interstitialPlacementMapping": {"level_end": "inter-level", "shop": "inter-empty"}},
                     "disabled": {"privacyFlagsInRTConfig": false, "configUpdate": true}}""", "");
            // Both loads are issued before a single idle; the expected events list the level_end
            // result first.
            UnityMarshallingUtil.load(ads, "interstitial", "level_end", "");
            UnityMarshallingUtil.load(ads, "interstitial", "shop", "");
            run.idle(300);
            // isLoaded answers at once from the stack's state and sends nothing to Unity, so it
            // adds no event.
            assertTrue(UnityMarshallingUtil.isLoaded(ads, "interstitial", "level_end", ""));
            assertFalse(UnityMarshallingUtil.isLoaded(ads, "interstitial", "shop", ""));
            UnityMarshallingUtil.show(ads, "interstitial", "level_end", "");
            run.idle(200);
            // The fake server stands in for the user: the click and the close become the "clicked"
            // and "showFinished" events for the placement being shown.
            AppLovinAdServer.click();
            run.idle(100);
            AppLovinAdServer.close();
            run.idle(200);
            // Discarding drops the loaded ad, so the show right after has nothing to play and is
            // expected to report showStarted with the error "Not ready".
            UnityMarshallingUtil.discard(ads, "interstitial", "level_end", "");
            UnityMarshallingUtil.show(ads, "interstitial", "level_end", "");
            run.idle(200);
            assertEquals(Arrays.asList("level_end loadFinished",
                    "shop loadFinished Failed to load ad: MaxError{code=204, message=No Fill}",
                    "level_end showStarted", "level_end clicked", "level_end showFinished",
                    "level_end showStarted Not ready"), run.events());
        }
    }

    @Test
    public void aRewardedAdGrantsItsRewardToUnity() throws Exception {
        // This ad carries its own reward of 5 "gems", which is what a placement without a
        // configured reward receives.
        AppLovinAdServer.setAd("rv-reward", "APPLOVIN", 0.02, "gems", 5);
        try (AdsRun run = new AdsRun()) {
            // The "rewards" entry gives level_end 50 "coins" in place of the ad's own reward;
            // "bonus" has no entry, so the expected events show it getting "gems 5".
            IAdvertising ads = run.create("""
                    {"components": {"rewardedInterstitial": "max"}, "appLovin": {"sdkKey": "key-1"},
                     "max": {"rewardedInterstitialPlacementMapping": {"*": "rv-reward"},
                             "rewards": {"level_end": {"reward": "coins", "amount": 50}}},
                     "disabled": {"privacyFlagsInRTConfig": false, "configUpdate": true}}""", "");
            UnityMarshallingUtil.setUserIdentifier(ads, "player-7", "");
            // For each placement the helper loads, shows and then calls AppLovinAdServer.close as
            // the user's close, which produces the reward event before showFinished.
            run.loadShowAndClose(ads, "rewardedInterstitial", AppLovinAdServer::close, "level_end", "bonus");
            assertEquals(Arrays.asList("level_end loadFinished", "level_end showStarted", "reward level_end coins 50",
                    "level_end showFinished", "bonus loadFinished", "bonus showStarted", "reward bonus gems 5",
                    "bonus showFinished"), run.events());
            // getReward returns the last reward as JSON with a 36-character id of hex digits and
            // dashes; for level_end it is the configured 50 coins, while for bonus the test
            // expects an empty string.
            assertTrue(UnityMarshallingUtil.getReward(ads, "rewardedInterstitial", "level_end")
                    .matches("\\{\"id\":\"[0-9a-f-]{36}\",\"placement\":\"level_end\",\"adType\":\"rewardedInterstitial\",\"item\":\"coins\",\"amount\":50}"));
            assertEquals("", UnityMarshallingUtil.getReward(ads, "rewardedInterstitial", "bonus"));
        }
    }

    @Test
    public void theNetworksStartOnlyWithThePlayersPrivacyStatus() throws Exception {
        // Unlike the other configs, this one leaves privacyFlagsInRTConfig on, so the networks
        // wait for the player's privacy status before they start.
        AppLovinAdServer.setAd("privacy-inter", "APPLOVIN", 0.01, "", 0);
        Context context = RuntimeEnvironment.getApplication();
        try (AdsRun run = new AdsRun()) {
            IAdvertising ads = run.create("""
                    {"components": {"interstitial": "max"}, "appLovin": {"sdkKey": "key-2"},
                     "max": {"interstitialPlacementMapping": {"*": "privacy-inter"}}, "disabled": {"configUpdate": true}}""", "");
            // No privacy properties have been set yet, so the load is expected to fail with "SDK
            // is initializing.".
            UnityMarshallingUtil.load(ads, "interstitial", "level_end", "");
            run.idle(300);
            // Two flags alone are not yet a full status: the second load is expected to fail in
            // the same way.
            UnityMarshallingUtil.setCustomProperties(ads, "{\"gdprApplies\": true, \"hasConsent\": false}");
            UnityMarshallingUtil.load(ads, "interstitial", "level_end", "");
            run.idle(300);
            // With all five flags the networks start, the third load succeeds, and AppLovin's
            // stored settings follow them: hasConsent false gives no user consent, ccpaOptOut true
            // gives do-not-sell and underAgeUser true gives an age-restricted user.
            UnityMarshallingUtil.setCustomProperties(ads, """
                    {"gdprApplies": true, "hasConsent": false, "ccpaApplies": true, "ccpaOptOut": true, "underAgeUser": true}""");
            UnityMarshallingUtil.load(ads, "interstitial", "level_end", "");
            run.idle(300);
            assertEquals(Arrays.asList("level_end loadFinished SDK is initializing.",
                    "level_end loadFinished SDK is initializing.", "level_end loadFinished"), run.events());
            assertEquals(Boolean.FALSE, AppLovinPrivacySettings.hasUserConsent(context));
            assertEquals(Boolean.TRUE, AppLovinPrivacySettings.isDoNotSell(context));
            assertEquals(Boolean.TRUE, AppLovinPrivacySettings.isAgeRestrictedUser(context));
        }
    }

    @Test
    public void beforeTheAdsAreBuiltThereIsNoRewardYetAndACrossPromoUpdateIsQueued() throws Exception {
        AppLovinAdServer.setAd("early-inter", "APPLOVIN", 0.01, "", 0);
        try (AdsRun run = new AdsRun()) {
            // The factory is called directly instead of through run.create, so the calls below
            // reach the ads before their stack exists; configUpdate is left on, with a 0.5 second
            // timeout.
            IAdvertising ads = new UnityGluAdsFactory().createAdvertising("Ads", """
                    {"csdk": {"gluAds": {"components": {"interstitial": "max"}, "appLovin": {"sdkKey": "key-1"},
                     "max": {"interstitialPlacementMapping": {"*": "early-inter"}}, "configUpdate": {"timeoutInSec": 0.5},
                     "disabled": {"privacyFlagsInRTConfig": false}}}}""", "");
            // Before the stack is built there is no reward to report, and the call returns an
            // empty string without waiting.
            assertEquals("", UnityMarshallingUtil.getReward(ads, "rewardedInterstitial", "level_end"));
            // The cross-promotion update is held until the stack exists and is then applied; the
            // later load is expected to finish without an error.
            ads.internal_updateCrossPromotion("interstitial", Map.of("level_end", "promo-inter"), null);
            // built also registers the ads with the run, so they are destroyed when the run
            // closes, and waits up to about 10 seconds for the queue to hand calls on.
            run.built(ads);
            UnityMarshallingUtil.load(ads, "interstitial", "level_end", "");
            run.idle(300);
            assertEquals(Arrays.asList("level_end loadFinished"), run.events());
        }
    }
}
