/*
 * Drives the ironSource adapter end to end through AdsRun, with IronSourceAdServer setting which
 * network, revenue and reward each ad format serves. Each test builds the ads from a JSON config
 * and a privacy JSON, loads and shows placements through UnityMarshallingUtil, and idles the run
 * between steps so the callbacks can arrive. It then compares the run's event strings with an
 * expected list. The first test also listens on the shared event bus for revenue reports and reads
 * the IronSource log tag for consent and init calls; the second checks how the placement name
 * picks the reward.
 */
package ironsource.adapter;

import static org.junit.Assert.assertEquals;

import com.ironsource.mediationsdk.IronSourceAdServer;

import csdk.glucentralservices.eventbus.EventBus;
import csdk.glucentralservices.eventbus.ServerEventBus;
import csdk.gluads.AdsRun;
import csdk.gluads.IAdvertising;
import csdk.gluads.UnityMarshallingUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class IronSourceAdapterTest {

    @Test
    public void ironSourceStartsOnceWithThePrivacyMetadataAndServesCappedAndRewardedAdsWithTheirRevenue() throws Exception {
        IronSourceAdServer.setAd("interstitial", "UnityAds", 0.015, "", 0);
        IronSourceAdServer.setAd("rewarded_video", "AppLovin", 0.03, "gems", 0);
        EventBus bus = ServerEventBus.getShared();
        List<String> revenue = new CopyOnWriteArrayList<>();
        // Records placement, network and revenue from each singularAdRevenueReport action on the
        // ads event channel; other actions on the channel are ignored.
        Object game = bus.subscribe(bus.globalToken(), "@game", List.of("#csdk.gluAds.evt"), (b, token, name, message) -> {
            Map<?, ?> extra = (Map<?, ?>) ((Map<?, ?>) message.get("data")).get("extra");
            if ("singularAdRevenueReport".equals(message.get("action"))) {
                revenue.add(extra.get("withAdPlacementName") + " " + extra.get("withNetworkName") + " " + extra.get("ad_revenue"));
            }
        });
        try (AdsRun run = new AdsRun()) {
            // Both formats go to ironSource, level_end interstitials are capped at one, and
            // rewarded ads fall back to 10 coins; the second argument is the starting privacy
            // state.
            IAdvertising ads = run.create("""
                    {"components": {"interstitial": "ironSource", "rewardedInterstitial": "ironSource"},
                     "ironSource": {"appKey": "is-key-1", "rewards": {"defaultReward": {"reward": "coins", "amount": 10}}},
                     "frequency": {"interstitial": {"level_end": {"cap": 1}}},
                     "disabled": {"privacyFlagsInRTConfig": false, "configUpdate": true}}""", "{\"gdprApplies\": true}");
            UnityMarshallingUtil.load(ads, "interstitial", "level_end", "");
            run.idle(300);
            UnityMarshallingUtil.show(ads, "interstitial", "level_end", "");
            run.idle(200);
            IronSourceAdServer.click();
            run.idle(100);
            IronSourceAdServer.close();
            run.idle(200);
            // The show above used up the cap of 1, so this load is expected to finish with the
            // FrequencyCap limit message.
            UnityMarshallingUtil.load(ads, "interstitial", "level_end", "");
            // Consent is withdrawn and the CCPA opt-out is set after init; the expected logs below
            // show these as setConsent false and a do_not_sell meta data call, with no second
            // init.
            UnityMarshallingUtil.setCustomProperties(ads, "{\"gdprApplies\": true, \"hasConsent\": false, \"ccpaApplies\": true, \"ccpaOptOut\": true, \"underAgeUser\": false}");
            UnityMarshallingUtil.load(ads, "rewardedInterstitial", "bonus", "");
            run.idle(300);
            // Only one rewarded load was made, so the second pass is expected to report Not ready
            // and give neither a reward nor a revenue report.
            for (int i = 0; i < 2; i++) {
                UnityMarshallingUtil.show(ads, "rewardedInterstitial", "bonus", "");
                run.idle(200);
                IronSourceAdServer.close();
                run.idle(200);
            }
            assertEquals(List.of("level_end loadFinished", "level_end showStarted", "level_end clicked", "level_end showFinished",
                    "level_end loadFinished FrequencyCap limit.", "bonus loadFinished", "bonus showStarted", "reward bonus coins 10",
                    "bonus showFinished", "bonus showStarted Not ready"), run.events());
            // One revenue report per shown ad, carrying the network and value set at the top; the
            // refused second show adds none.
            assertEquals(List.of("level_end UnityAds 0.015", "bonus AppLovin 0.03"), revenue);
            // Only the consent, init and do_not_sell lines of the IronSource tag are compared;
            // consent is expected before the single init, although two formats use the network.
            assertEquals(List.of("setConsent true", "init is-key-1", "setConsent false", "setMetaData do_not_sell=true"),
                    ShadowLog.getLogsForTag("IronSource").stream().map(log -> log.msg)
                            .filter(msg -> msg.startsWith("init") || msg.startsWith("setConsent") || msg.contains("do_not_sell"))
                            .collect(Collectors.toList()));
        } finally {
            // The bus is shared between tests, so the listener is removed even when an assertion
            // fails.
            bus.unsubscribe(game);
        }
    }

    @Test
    public void aShownPlacementGivesTheRewardAfterTheConfiguredSeparatorOnlyWhenItIsANumber() throws Exception {
        // The served reward here is 4 gems, unlike the amount of 0 in the first test, where the
        // config's default of 10 coins was given.
        IronSourceAdServer.setAd("rewarded_video", "AppLovin", 0.03, "gems", 4);
        try (AdsRun run = new AdsRun()) {
            IAdvertising ads = run.create("""
                    {"components": {"rewardedInterstitial": "ironSource"}, "ironSource": {"appKey": "is-key-2", "placementRewardSeparator": "|"},
                     "disabled": {"privacyFlagsInRTConfig": false, "configUpdate": true}}""", "{\"gdprApplies\": true}");
            // After the separator, shop|main has main, not a number, so it is expected to get the
            // served 4 gems; coins|25 has 25, so it gets 25 coins.
            run.loadShowAndClose(ads, "rewardedInterstitial", IronSourceAdServer::close, "shop|main", "coins|25");
            assertEquals(List.of("shop|main loadFinished", "shop|main showStarted", "reward shop|main gems 4", "shop|main showFinished",
                    "coins|25 loadFinished", "coins|25 showStarted", "reward coins|25 coins 25", "coins|25 showFinished"), run.events());
        }
    }
}
