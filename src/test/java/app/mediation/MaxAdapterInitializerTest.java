/*
 * Tests MAX-backed interstitials and rewarded ads against the fake AppLovinAdServer, where each
 * setAd registers an ad unit with a network, revenue and reward. The first test collects the bus's
 * singularAdRevenueReport events to check per-network revenue, and checks that a network disabled
 * in config gets no fill. The other tests check that a cross-promo mapping is ignored when
 * cross-promo is blocked, and that a number after the placement-reward separator sets the reward.
 * Each test loads, shows, closes the fake ad and compares the ordered run events.
 */
package app.mediation;

import static org.junit.Assert.assertEquals;

import com.applovin.mediation.ads.AppLovinAdServer;

import csdk.glucentralservices.eventbus.EventBus;
import csdk.glucentralservices.eventbus.ServerEventBus;
import csdk.gluads.AdsRun;
import csdk.gluads.IAdvertising;
import csdk.gluads.UnityMarshallingUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class MaxAdapterInitializerTest {
    /**
     * The shared bus, so the revenue listener must be removed in finally.
     */
    private final EventBus bus = ServerEventBus.getShared();

    @Test
    public void mediatedNetworksReportTheirRevenueAndANetworkThatTheConfigDisablesDoesNotFill() throws Exception {
        AppLovinAdServer.setAd("mediated-inter", "ADMOB", 0.011, "", 0);
        // "disabled-inter" fills as FACEBOOK; the config below disables facebookAudienceNetwork,
        // so "shop" (mapped to it) is expected to get MaxError code 204 No Fill.
        AppLovinAdServer.setAd("disabled-inter", "FACEBOOK", 0.02, "", 0);
        AppLovinAdServer.setAd("mediated-rv", "ADMOB", 0.025, "gems", 3);
        List<String> revenue = new CopyOnWriteArrayList<>();
        // Records each revenue report as "placement network revenue", for example "level_end ADMOB
        // 0.011" from the first setAd.
        Object game = bus.subscribe(bus.globalToken(), "@game", List.of("#csdk.gluAds.evt"), (b, token, name, message) -> {
            Map<?, ?> data = (Map<?, ?>) message.get("data");
            Map<?, ?> extra = (Map<?, ?>) data.get("extra");
            if ("singularAdRevenueReport".equals(message.get("action"))) {
                revenue.add(data.get("placement") + " " + extra.get("withNetworkName") + " " + extra.get("ad_revenue"));
            }
        });
        try (AdsRun run = new AdsRun()) {
            IAdvertising ads = run.create("""
                    {"components": {"interstitial": "max", "rewardedInterstitial": "max"}, "appLovin": {"sdkKey": "key-4"},
                     "max": {"interstitialPlacementMapping": {"level_end": "mediated-inter", "shop": "disabled-inter"},
                             "rewardedInterstitialPlacementMapping": {"*": "mediated-rv"}},
                     "disabled": {"privacyFlagsInRTConfig": false, "configUpdate": true, "facebookAudienceNetwork": true}}""", "");
            UnityMarshallingUtil.setUserIdentifier(ads, "player-7", "");
            // Loads one ad at a time with an idle after each, so the loadFinished events arrive in
            // the order shop, level_end, bonus.
            for (String[] ad : new String[][] {{"interstitial", "shop"}, {"interstitial", "level_end"}, {"rewardedInterstitial", "bonus"}}) {
                UnityMarshallingUtil.load(ads, ad[0], ad[1], "");
                run.idle(300);
            }
            // "shop" is left out because its load failed; each show is idled, closed and idled
            // again so its events finish before the next show.
            for (String[] ad : new String[][] {{"interstitial", "level_end"}, {"rewardedInterstitial", "bonus"}}) {
                UnityMarshallingUtil.show(ads, ad[0], ad[1], "");
                run.idle(200);
                AppLovinAdServer.close();
                run.idle(200);
            }
            assertEquals(List.of("shop loadFinished Failed to load ad: MaxError{code=204, message=No Fill}", "level_end loadFinished",
                    "bonus loadFinished", "level_end showStarted", "level_end showFinished", "bonus showStarted", "reward bonus gems 3",
                    "bonus showFinished"), run.events());
            // Only shown ads report revenue, so the list has two entries, each with the network
            // and revenue registered for its unit.
            assertEquals(List.of("level_end ADMOB 0.011", "bonus ADMOB 0.025"), revenue);
        } finally {
            bus.unsubscribe(game);
        }
    }

    @Test
    public void whereTheConfigBlocksCrossPromoAPlacementMappedToOneLoadsItsOwnAd() throws Exception {
        AppLovinAdServer.setAd("own-inter", "APPLOVIN", 0.01, "", 0);
        // A second fill for the cross-promo unit; the test expects level_end's load and show to go
        // through normally although a cross-promo mapping names this unit.
        AppLovinAdServer.setAd("promo-inter", "APPLOVIN", 0.0, "", 0);
        try (AdsRun run = new AdsRun()) {
            IAdvertising ads = run.create("""
                    {"components": {"interstitial": "max"}, "appLovin": {"sdkKey": "key-5"},
                     "max": {"interstitialPlacementMapping": {"*": "own-inter"}},
                     "disabled": {"privacyFlagsInRTConfig": false, "configUpdate": true, "interstitialCrossPromoBlocked": true}}""", "");
            // Turns cross-promo on over the bus and maps interstitial level_end to "promo-inter".
            // The config's interstitialCrossPromoBlocked is set, and the test expects level_end to
            // load its own "*" unit instead.
            bus.publish(bus.globalToken(), Map.of("channel", "#csdk.gluAds", "action", "updateCrossPromo", "data",
                    Map.of("crossPromo", true, "crossPromoPlacementMapping", Map.of("interstitial", Map.of("level_end", "promo-inter")))));
            UnityMarshallingUtil.load(ads, "interstitial", "level_end", "");
            run.idle(300);
            UnityMarshallingUtil.show(ads, "interstitial", "level_end", "");
            run.idle(200);
            AppLovinAdServer.close();
            run.idle(200);
            assertEquals(List.of("level_end loadFinished", "level_end showStarted", "level_end showFinished"), run.events());
        }
    }

    @Test
    public void aShownPlacementGivesTheRewardAfterTheConfiguredSeparatorOnlyWhenItIsANumber() throws Exception {
        AppLovinAdServer.setAd("separator-rv", "APPLOVIN", 0.02, "gems", 3);
        try (AdsRun run = new AdsRun()) {
            IAdvertising ads = run.create("""
                    {"components": {"rewardedInterstitial": "max"}, "appLovin": {"sdkKey": "key-6"},
                     "max": {"rewardedInterstitialPlacementMapping": {"*": "separator-rv"}, "placementRewardSeparator": "|"},
                     "disabled": {"privacyFlagsInRTConfig": false, "configUpdate": true}}""", "");
            UnityMarshallingUtil.setUserIdentifier(ads, "player-7", "");
            // Loads, shows and closes each placement in turn. "bonus|extra" keeps the ad's own
            // reward (gems 3) because "extra" is not a number. "coins|50" is expected to give 50
            // coins, taken from the text on either side of "|".
            run.loadShowAndClose(ads, "rewardedInterstitial", AppLovinAdServer::close, "bonus|extra", "coins|50");
            assertEquals(List.of("bonus|extra loadFinished", "bonus|extra showStarted", "reward bonus|extra gems 3",
                    "bonus|extra showFinished", "coins|50 loadFinished", "coins|50 showStarted", "reward coins|50 coins 50",
                    "coins|50 showFinished"), run.events());
        }
    }
}
