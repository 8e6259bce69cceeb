/*
 * Tests the ads' message-bus interface from the game's side. The test class subscribes as "@game"
 * to the ads' event channels and records each published action. It sends commands as maps on
 * "#csdk.gluAds" and can answer a configRequested with a server config. The tests cover a server
 * config that overrides the app's config, a config wait that times out, and an interstitial load
 * that leaves a pending rewarded show alone. The bus is a shared singleton, so each subscription
 * is removed in a finally block to keep it from hearing later tests.
 */
package app.ads;

import static org.junit.Assert.assertEquals;

import com.applovin.mediation.ads.AppLovinAdServer;

import csdk.glucentralservices.eventbus.EventBus;
import csdk.glucentralservices.eventbus.ServerEventBus;
import csdk.gluads.AdsRun;
import csdk.gluads.IAdvertising;
import csdk.gluads.UnityGluAdsFactory;
import csdk.gluads.UnityMarshallingUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class GluAdsBridgeTest {
    /**
     * ServerEventBus.getShared() returns one bus for the whole JVM, not one per test instance.
     */
    private final EventBus bus = ServerEventBus.getShared();
    /**
     * A CopyOnWriteArrayList is thread-safe, so the bus listener can append while the test thread
     * reads or prints the list.
     */
    private final List<String> published = new CopyOnWriteArrayList<>();

    /**
     * Wraps a command in the channel/action/data shape that the ads expect on "#csdk.gluAds", and
     * publishes it under the global token.
     */
    private void send(String action, Map<String, Object> data) {
        Map<String, Object> message = new HashMap<>();
        message.put("channel", "#csdk.gluAds");
        message.put("action", action);
        message.put("data", data);
        bus.publish(bus.globalToken(), message);
    }

    /** The game's side of the bus: records what the ads publish; answers a config request with this config. */
    private Object listen(String serverConfig) {
        // Listens on both "#csdk.gluAds.evt" and "#sdk.evt". The returned subscription object is
        // what unsubscribe later takes.
        return bus.subscribe(bus.globalToken(), "@game", Arrays.asList("#csdk.gluAds.evt", "#sdk.evt"), (b, token, name, message) -> {
            published.add((String) message.get("action"));
            // A null serverConfig leaves configRequested unanswered, which the timeout test relies
            // on.
            if ("configRequested".equals(message.get("action")) && serverConfig != null) {
                // The reply nests the ads config under csdk.gluAds and marks its source as
                // "server".
                send("reconfigure", Map.of("jsonConfig", serverConfig, "source", "server"));
            }
        });
    }

    @Test
    public void theServersConfigIsAppliedAndTheBusCommandsActOnTheAds() throws Exception {
        // Registers fake ad unit "bus-rv" as an APPLOVIN fill with revenue 0.02 and a reward of 5
        // gems. Those values reappear as "reward level_end gems 5" below.
        AppLovinAdServer.setAd("bus-rv", "APPLOVIN", 0.02, "gems", 5);
        // Subscribes before the run is created, so the configRequested published at creation
        // already has a listener to answer it.
        Object game = listen("""
                {"csdk": {"gluAds": {"components": {"rewardedInterstitial": "max"}, "appLovin": {"sdkKey": "key-3"},
                 "max": {"rewardedInterstitialPlacementMapping": {"*": "bus-rv"}}}}}""");
        try (AdsRun run = new AdsRun()) {
            // The app's own config names only interstitial; rewarded interstitials work here only
            // because the server's reconfigure adds them.
            run.create("{\"components\": {\"interstitial\": \"max\"}}", "");
            send("updateGDPRConsentStatus", Map.of("gdprApplies", true, "hasConsent", true));
            // No user ID is set yet, so this first show-when-ready is expected to fail its load
            // with "UserId is empty." and publish advertisementFailedToLoad.
            send("rewardedInterstitialShowWhenReady", Map.of("placement", "level_end"));
            run.idle(200);
            // The user ID travels as a JSON string under "id", not as a nested map.
            send("setUserID", Map.of("id", "{\"userId\": \"p7\", \"sessionId\": \"s1\"}"));
            // Caps rewardedInterstitial on level_end at 2. Traced through the loop: show, preload,
            // show (second shown ad), then the fourth command, a preload, is refused with
            // "FrequencyCap limit.".
            send("updateFrequency", Map.of("frequency", Map.of("rewardedInterstitial", Map.of("level_end", Map.of("cap", 2)))));
            for (String command : new String[] {"rewardedInterstitialShowWhenReady", "rewardedInterstitialPreLoad",
                    "rewardedInterstitialShowWhenReady", "rewardedInterstitialPreLoad"}) {
                send(command, Map.of("placement", "level_end"));
                run.idle(300);
                // Closes whatever fake ad is on screen, so a running show reaches showFinished and
                // the next command starts from a closed ad.
                AppLovinAdServer.close();
                run.idle(200);
            }
            String shown = "level_end showStarted, reward level_end gems 5, level_end showFinished";
            assertEquals("[level_end loadFinished UserId is empty., level_end loadFinished, " + shown + ", level_end loadFinished, "
                    + shown + ", level_end loadFinished FrequencyCap limit.]", run.events().toString());
            // Bus actions expected for each shown and closed rewarded ad, in order; this sequence
            // appears twice in the published list.
            String dismissed = "advertisementShowAttempt, advertisementShown, singularAdRevenueReport, rewardReceived, "
                    + "rulesConfigRequested, advertisementDismissed";
            // Before the first failure the order shows config, initialization, reward-config and
            // rules-config requests. The final advertisementFailedToLoad is the capped preload.
            assertEquals("[configRequested, initialized, rewardConfigRequested, rulesConfigRequested, advertisementFailedToLoad, "
                    + "advertisementShowAttempt, advertisementLoaded, advertisementShown, singularAdRevenueReport, rewardReceived, "
                    + "rulesConfigRequested, advertisementDismissed, advertisementLoaded, " + dismissed
                    + ", advertisementFailedToLoad]", published.toString());
        } finally {
            // Runs even when an assertion fails, because the shared bus would otherwise keep
            // calling this listener in later tests.
            bus.unsubscribe(game);
        }
    }

    @Test
    public void withoutAnAnswerTheAppsConfigIsUsedWhenTheWaitEnds() throws Exception {
        AppLovinAdServer.setAd("timeout-inter", "APPLOVIN", 0.01, "", 0);
        // With null the listener never answers, so the ads must fall back once
        // configUpdate.timeoutInSec (0.5) runs out.
        Object game = listen(null);
        try (AdsRun run = new AdsRun()) {
            // Built with the factory rather than run.create, with the config nested under
            // csdk.gluAds and configUpdate left enabled, so creation waits on the bus for a server
            // config.
            IAdvertising ads = new UnityGluAdsFactory().createAdvertising("Ads", """
                    {"csdk": {"gluAds": {"components": {"interstitial": "max"}, "appLovin": {"sdkKey": "key-1"},
                     "max": {"interstitialPlacementMapping": {"*": "timeout-inter"}}, "configUpdate": {"timeoutInSec": 0.5},
                     "disabled": {"privacyFlagsInRTConfig": false}}}}""", "");
            UnityMarshallingUtil.load(ads, "interstitial", "level_end", "");
            run.idle(300);
            // After 300 of idling, only the config request has gone out and no load result exists
            // yet: the load is held while the config is pending.
            assertEquals(Arrays.asList("configRequested"), published);
            assertEquals(Arrays.asList(), run.events());
            // Only after run.built(ads) and more idling does the held load finish, using the app's
            // own config.
            run.built(ads);
            run.idle(300);
            assertEquals(Arrays.asList("level_end loadFinished"), run.events());
        } finally {
            bus.unsubscribe(game);
        }
    }

    @Test
    public void anInterstitialsLoadOfTheSamePlacementDoesNotEndAPendingRewardedShow() throws Exception {
        AppLovinAdServer.setAd("bus-rv", "APPLOVIN", 0.02, "gems", 5);
        try (AdsRun run = new AdsRun()) {
            // The interstitial mapping covers only "shop", while the rewarded mapping has a "*"
            // entry. So level_end resolves for rewarded ads but not for interstitials.
            IAdvertising ads = run.create("""
                    {"components": {"interstitial": "max", "rewardedInterstitial": "max"}, "appLovin": {"sdkKey": "key-6"},
                     "max": {"interstitialPlacementMapping": {"shop": "x"}, "rewardedInterstitialPlacementMapping": {"*": "bus-rv"}},
                     "disabled": {"privacyFlagsInRTConfig": false, "configUpdate": true}}""", "");
            UnityMarshallingUtil.setUserIdentifier(ads, "player-7", "");
            // Expected to fail at once with "No mapping for level_end." That failure must not end
            // the rewarded show-when-ready sent next for the same placement.
            UnityMarshallingUtil.load(ads, "interstitial", "level_end", "");
            send("rewardedInterstitialShowWhenReady", Map.of("placement", "level_end"));
            run.idle(300);
            // The pending rewarded show has loaded and started by now; closing it yields the
            // reward and showFinished.
            AppLovinAdServer.close();
            run.idle(200);
            assertEquals(Arrays.asList("level_end loadFinished No mapping for level_end.", "level_end loadFinished",
                    "level_end showStarted", "reward level_end gems 5", "level_end showFinished"), run.events());
        }
    }
}
