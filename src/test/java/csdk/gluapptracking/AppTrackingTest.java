/*
 * Tests the Unity-facing app-tracking factory, whose tracker forwards events, properties, revenue,
 * deep links and privacy changes to Singular and, over the shared event bus, to Firebase and other
 * modules. The test's Singular prints each call to standard output, which startGame captures along
 * with UnitySendMessage lines; the same setup subscribes to the bus as the other modules,
 * recording every message as "action data" and answering each configRequested with a config whose
 * "key-1" is replaced by "key-remote". Because the tracker is built on its own thread, until polls
 * a condition while running the main looper, and built waits for the queued tracker to hand on to
 * the real one. stop destroys the tracker, removes the subscription and restores System.out, since
 * the bus and the stream are shared with later tests.
 */
package csdk.gluapptracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import app.net.LocalHttps;

import com.singular.sdk.Singular;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.host.UnityHost;

import csdk.gluapptracking.impl.DummyAppTracking;
import csdk.gluapptracking.unity.UnityGluAppTrackingFactory;
import csdk.gluapptracking.unity.UnityMarshallingUtil;
import csdk.glucentralservices.eventbus.EventBus;
import csdk.glucentralservices.eventbus.ServerEventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AppTrackingTest {
    /**
     * The Singular object is left without its closing brace, so a caller can add more fields
     * before closing it, as the events test adds an eventExclusionList.
     */
    private static final String SINGULAR = "\"singular\":{\"apiKey\":\"key-1\",\"apiSecret\":\"secret-1\",\"notificationService\":\"fcm\"";

    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    /**
     * Written from the bus listener and read by the test's polling, hence a list that tolerates
     * both at once.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private final EventBus bus = ServerEventBus.getShared();
    private PrintStream stdout;
    private Object listener;
    private IGluAppTracking tracking;
    private UnityHost.Host host;

    @Before
    public void startGame() throws Exception {
        // Singular keeps trackingStopped and globalProperties in static fields; resetting them
        // keeps one test's stop or properties from showing up in the next.
        ReflectionHelpers.setStaticField(Singular.class, "trackingStopped", false);
        ReflectionHelpers.<Map<?, ?>>getStaticField(Singular.class, "globalProperties").clear();
        // Host wraps the launched game so tests can send it to the background, bring it back and
        // deliver intents.
        host = new UnityHost.Host(UnityHost.launch(UnityHost.launchIntent()));
        stdout = System.out;
        System.setOut(new PrintStream(printed, true));
        // The other modules' side of the bus.
        listener = bus.subscribe(bus.globalToken(), "@test", Arrays.asList("#csdk.gluAnalytics", "#sdk.evt",
                "#csdk.gluAppTracking.evt"), (b, token, name, message) -> {
                    // Each message is recorded as its action and data, for example
                    // "logFirebaseEvent {eventName=shop_open}".
                    heard.add(message.get("action") + " " + message.get("data"));
                    if ("configRequested".equals(message.get("action"))) {
                        Map<String, Object> data = new HashMap<>();
                        // The reconfigure reply carries the requested config with "key-1" swapped
                        // for "key-remote", which is how the first test can tell that Singular
                        // started from the bus's answer.
                        data.put("jsonConfig", ((String) ((Map<?, ?>) message.get("data")).get("jsonConfig")).replace("key-1", "key-remote"));
                        data.put("source", "remote");
                        b.publish(token, message("#csdk.gluAppTracking", "reconfigure", data));
                    }
                });
    }

    @After
    public void stop() {
        // Null when a test failed before create returned.
        if (tracking != null) {
            tracking.destroy();
        }
        bus.unsubscribe(listener);
        System.setOut(stdout);
    }

    /**
     * Map.of gives an immutable message and rejects null values, so data must not be null.
     */
    private static Map<String, Object> message(String channel, String action, Map<String, Object> data) {
        return Map.of("channel", channel, "action", action, "data", data);
    }

    /**
     * Wraps the given JSON fields in {"csdk":{"gluAppTracking":{…}}}; runtime is passed on as is
     * and may be null.
     */
    private IGluAppTracking create(String gluAppTracking, String runtime) throws Exception {
        return new UnityGluAppTrackingFactory().createAppTracking("AppTrackingReceiver",
                "{\"csdk\":{\"gluAppTracking\":{" + gluAppTracking + "}}}", runtime);
    }

    /**
     * Up to 500 rounds of running the main looper and sleeping 10 ms, about 5 seconds, after which
     * the final assertTrue fails the test if the condition still does not hold.
     */
    private static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Waits until the queue hands on to the built tracker, so that later calls go straight to it. */
    private static Object built(IGluAppTracking tracking) throws InterruptedException {
        // mAppTracking is private, so it is read through ReflectionHelpers.
        until(() -> ReflectionHelpers.getField(tracking, "mAppTracking") != null);
        return ReflectionHelpers.getField(tracking, "mAppTracking");
    }

    private List<String> lines() {
        // split drops trailing empty strings, so the final newline adds no empty line.
        return Arrays.asList(printed.toString().split("\n"));
    }

    private void untilPrinted(String line) throws InterruptedException {
        until(() -> lines().contains(line));
    }

    @Test
    public void createdFromTheConfigThatTheBusAnswersOrDisabled() throws Exception {
        // configUpdate is left on here, so the tracker asks the bus for its config and starts
        // Singular with the listener's "key-remote"; the runtime userIdentifier becomes
        // customUserId.
        tracking = create(SINGULAR + "}", "{\"userIdentifier\":\"player-42\"}");

        until(() -> heard.contains("properties {trackWebStoreRevenue=false, trackIapRevenue=false, trackOfferWallRevenue=false}"));
        assertEquals("Singular init key-remote customUserId=player-42 facebookAppId=null globalProperties={}", lines().get(0));
        assertTrue(heard.toString(), heard.contains("initialized {name=GluAppTracking, version=4.4.1-49a1cb4}"));

        // Disabling gluAppTracking under "csdk" is expected to build a DummyAppTracking.
        IGluAppTracking disabled = new UnityGluAppTrackingFactory().createAppTracking("AppTrackingReceiver",
                "{\"csdk\":{\"disabled\":{\"gluAppTracking\":true}}}", "");
        assertTrue(built(disabled) instanceof DummyAppTracking);
    }

    @Test
    public void eventsAndPropertiesReachSingularAndFirebaseInOrder() throws Exception {
        // configUpdate is off, so the local "key-1" is used; Singular skips tutorial_step and
        // Firebase skips session_attribution.
        tracking = create("\"disabled\":{\"configUpdate\":true}," + SINGULAR + ",\"eventExclusionList\":[\"tutorial_step\"]},"
                + "\"firebase\":{\"eventExclusionList\":[\"session_attribution\"]}", null);
        // Called before the tracker is built: queued, then replayed in order.
        UnityMarshallingUtil.logEvent(tracking, "level_up", "{\"level\":3}");
        // Excluded from Singular only: the test expects it among the Firebase events but not among
        // the printed lines.
        UnityMarshallingUtil.logEvent(tracking, "tutorial_step", "{\"step\":1}");
        // With false as the last argument an existing value is kept, so the "summer" call is
        // expected to print nothing and "spring" stays.
        UnityMarshallingUtil.setGlobalProperty(tracking, "cohort", "spring", false);
        UnityMarshallingUtil.setGlobalProperty(tracking, "cohort", "summer", false);
        // An empty property name is expected to be ignored.
        UnityMarshallingUtil.setGlobalProperty(tracking, "", "nameless", true);
        // Empty custom properties are expected to print nothing.
        UnityMarshallingUtil.setCustomProperties(tracking, "");
        UnityMarshallingUtil.logEvent(tracking, "shop_open", "");

        // shop_open is the last call, so once it has reached both Firebase and Singular every
        // earlier call has been replayed too.
        until(() -> heard.contains("logFirebaseEvent {eventName=shop_open}"));
        untilPrinted("Singular event shop_open");
        // The runtime argument was null, so customUserId is empty.
        assertEquals(Arrays.asList(
                "Singular init key-1 customUserId= facebookAppId=null globalProperties={}",
                "Singular event level_up {\"level\":3}",
                "Singular setGlobalProperty cohort spring",
                "Singular event shop_open"), lines());
        // Each Firebase event is its parsed parameters plus eventName; only the last three bus
        // messages are compared, since config and property messages come before them.
        assertEquals(Arrays.asList(
                "logFirebaseEvent {level=3, eventName=level_up}",
                "logFirebaseEvent {eventName=tutorial_step, step=1}",
                "logFirebaseEvent {eventName=shop_open}"), heard.subList(heard.size() - 3, heard.size()));
    }

    @Test
    public void iapRevenueIsReportedOnceItsReceiptIsValidAndAdRevenueArrivesOnTheBus() throws Exception {
        List<String> requests = new CopyOnWriteArrayList<>();
        // A local HTTPS validation server that records each request body and answers 200 only when
        // the body contains "order-1", otherwise 400.
        HttpServer server = LocalHttps.start(exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
            requests.add(body);
            byte[] answer = "{}".getBytes("UTF-8");
            exchange.sendResponseHeaders(body.contains("order-1") ? 200 : 400, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        try {
            // The validation endpoint points at the local server's port, with a SANDBOX receipt
            // environment.
            tracking = create("\"disabled\":{\"configUpdate\":true,\"trackAdRevenue\":false,\"trackIapRevenue\":false}," + SINGULAR
                    + ",\"iapValidation\":{\"receiptEnvironment\":\"SANDBOX\",\"endpoint\":\"https://127.0.0.1:"
                    + server.getAddress().getPort() + "/validate\"}}", "{\"userIdentifier\":\"player-42\"}");
            // This ID is expected in the validation request as "userId".
            tracking.internal_SetUserID("player-42");
            // Of these three purchases, the first has a valid receipt, the second's receipt is
            // rejected with 400, and the third has no receipt; the test expects two requests and
            // only the first purchase reported.
            UnityMarshallingUtil.trackRevenue(tracking, "gems_100", "EUR", "{\"receipt\":\"order-1\",\"signature\":\"sig-1\",\"amt\":4.99}");
            UnityMarshallingUtil.trackRevenue(tracking, "gems_500", "EUR", "{\"receipt\":\"forged\",\"amt\":19.99}");
            UnityMarshallingUtil.trackRevenue(tracking, "gems_100", "EUR", "{\"amt\":4.99}");
            until(() -> requests.size() == 2);
            // The reported arguments keep "amt" and add "iap_pack" with the product ID, while the
            // receipt and signature are left out.
            untilPrinted("Singular revenue EUR 4.99 {\"amt\":4.99,\"iap_pack\":\"gems_100\"}");
            assertTrue(requests.get(0), requests.get(0).contains("\"environment\":\"SANDBOX\""));
            assertTrue(requests.get(0), requests.get(0).contains("\"userId\":\"player-42\""));

            // The report's "extra" map, with "withAdUnitId" expected to come out as "ad_unit_id".
            Map<String, Object> extra = new HashMap<>();
            extra.put("ad_platform", "AppLovin");
            extra.put("ad_currency", "USD");
            extra.put("ad_revenue", 0.0125);
            extra.put("withAdUnitId", "unit-7");
            Map<String, Object> report = new HashMap<>();
            report.put("extra", extra);
            bus.publish(bus.globalToken(), message("#csdk.gluAppTracking.singular.evt", "singularAdRevenueReport", report));
            // The same map is sent again with zero revenue, and then an empty report; the count
            // below expects neither to produce a line.
            extra.put("ad_revenue", 0.0);
            bus.publish(bus.globalToken(), message("#csdk.gluAppTracking.singular.evt", "singularAdRevenueReport", report));
            bus.publish(bus.globalToken(), message("#csdk.gluAppTracking.singular.evt", "singularAdRevenueReport", new HashMap<>()));
            untilPrinted("Singular adRevenue {\"ad_platform\":\"AppLovin\",\"ad_currency\":\"USD\",\"ad_revenue\":0.0125,\"ad_unit_id\":\"unit-7\"}");
            // One in-app purchase line and one ad revenue line, two in all.
            assertEquals(2, lines().stream().filter(line -> line.startsWith("Singular revenue") || line.startsWith("Singular adRevenue")).count());
        } finally {
            // Stopped in finally so that a failed wait does not leave the port open.
            server.stop(0);
        }
    }

    @Test
    public void aTrackingLinkThatOpensTheGameReachesUnity() throws Exception {
        tracking = create("\"disabled\":{\"configUpdate\":true}," + SINGULAR + "}", null);
        built(tracking);

        // The game goes to the background and is reopened by a view intent carrying a tracking
        // link, whose _dl and _p query parameters are expected to reach Unity as deepLink and
        // passThrough.
        host.background();
        host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://eden.sng.link/Bx7k/q1?_dl=jackpot%3A%2F%2Fshop&_p=promo-7")));
        host.front();
        untilPrinted("UnitySendMessage AppTrackingReceiver.AndroidAppTrackingOnDeepLinkEvent "
                + "{\"deepLink\":\"jackpot:\\/\\/shop\",\"passThrough\":\"promo-7\",\"isDeferred\":false}");
        // The link is taken once: coming back to the game later sends nothing more.
        host.background();
        // Running the main looper lets any queued callback print before the count is taken.
        host.front();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, lines().stream().filter(line -> line.startsWith("UnitySendMessage")).count());
    }

    /**
     * Builds all seven flags that a status change needs; ccpaApplies takes ccpaOptOut's value,
     * teen is always false and eaTargetedMarketing always true.
     */
    private static String privacy(boolean gdprApplies, boolean hasConsent, boolean ccpaOptOut, boolean underAgeUser) {
        return "{\"gdprApplies\":" + gdprApplies + ",\"hasConsent\":" + hasConsent + ",\"ccpaApplies\":" + ccpaOptOut
                + ",\"ccpaOptOut\":" + ccpaOptOut + ",\"underAgeUser\":" + underAgeUser + ",\"teen\":false,\"eaTargetedMarketing\":true}";
    }

    @Test
    public void thePrivacyStatusStopsOrLimitsSingular() throws Exception {
        tracking = create("\"disabled\":{\"configUpdate\":true}," + SINGULAR + "}", null);
        built(tracking);
        // Clears the init line so that only the privacy output is compared.
        printed.reset();

        // An under-age user is expected to stop all tracking, so the level 4 event never reaches
        // Singular.
        UnityMarshallingUtil.setCustomProperties(tracking, privacy(false, false, false, true));
        UnityMarshallingUtil.logEvent(tracking, "level_up", "{\"level\":4}");
        // GDPR applies with consent: tracking resumes, data sharing is not limited, the player is
        // opted in and the level 5 event is sent.
        UnityMarshallingUtil.setCustomProperties(tracking, privacy(true, true, false, false));
        UnityMarshallingUtil.logEvent(tracking, "level_up", "{\"level\":5}");
        // A CCPA opt-out is expected to limit data sharing.
        UnityMarshallingUtil.setCustomProperties(tracking, privacy(false, false, true, false));
        // Without all seven flags the status stays.
        UnityMarshallingUtil.setCustomProperties(tracking, "{\"underAgeUser\":true}");
        // A consent update from the bus carrying only gdprApplies and eaTargetedMarketing is
        // expected to print another "limitDataSharing true".
        Map<String, Object> consent = new HashMap<>();
        consent.put("gdprApplies", true);
        consent.put("eaTargetedMarketing", true);
        bus.publish(bus.globalToken(), message("#csdk.gluAppTracking", "updateGDPRConsentStatus", consent));

        assertEquals(Arrays.asList(
                "Singular stopAllTracking",
                "Singular resumeAllTracking",
                "Singular limitDataSharing false",
                "Singular trackingOptIn",
                "Singular event level_up {\"level\":5}",
                "Singular limitDataSharing true",
                "Singular limitDataSharing true"), lines());
    }
}
