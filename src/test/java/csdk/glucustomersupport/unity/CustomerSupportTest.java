/*
 * Exercises the customer support module as Unity drives it. UnityCustomerSupportFactory builds a
 * module from a game object name, a user id and a JSON config, and UnityMarshallingUtil's static
 * calls then drive it. Results are observed in three ways: the extras of each started activity's
 * intent (screen, user, language, config JSON), the UnitySendMessage lines printed to standard
 * output, and bus messages caught by watch subscriptions. SupportDesk is seeded with replies for
 * each user id, and those replies feed the unread counts. Teardown restores standard output,
 * destroys every module made through create and removes every subscription, because the bus is
 * shared.
 */
package csdk.glucustomersupport.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.unity3d.host.UnityHost;

import csdk.glucentralservices.eventbus.EventBus;
import csdk.glucentralservices.eventbus.ServerEventBus;
import csdk.glucentralservices.kvstore.StringStore;
import csdk.glucustomersupport.IGluCustomerSupport;

import o4.SupportActivity;
import o4.SupportDesk;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import sdk.SdkStatus;

/** Customer support as Unity drives it: the factory, then UnityMarshallingUtil's calls. */
@RunWith(RobolectricTestRunner.class)
public class CustomerSupportTest {
    /**
     * The Helpshift section is left unclosed so callers can append entries before closing it.
     */
    private static final String HELPSHIFT = "\"helpshift\":{\"appID\":\"jackpot_app\",\"domainName\":\"jackpot.helpshift.com\"";
    private final PrintStream out = System.out;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final EventBus bus = ServerEventBus.getShared();
    /**
     * Filled by watch handlers, which may run on other threads, hence a copy-on-write list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final List<Object> subscriptions = new ArrayList<>();
    private final List<IGluCustomerSupport> modules = new ArrayList<>();
    private Application app;

    @Before
    public void startGame() throws Exception {
        app = RuntimeEnvironment.getApplication();
        UnityHost.launch(UnityHost.launchIntent());
        System.setOut(new PrintStream(printed, true));
    }

    @After
    public void stop() {
        System.setOut(out);
        for (IGluCustomerSupport module : modules) {
            module.destroy();
        }
        for (Object subscription : subscriptions) {
            bus.unsubscribe(subscription);
        }
    }

    private IGluCustomerSupport create(String userId, String json) {
        // "Support" is the game object name, which is why every printed line starts
        // "UnitySendMessage Support.".
        IGluCustomerSupport module = new UnityCustomerSupportFactory().createCustomerSupport("Support", userId, json);
        modules.add(module);
        return module;
    }

    /** A config that Helpshift installs from at once, with these entries added to its section. */
    private IGluCustomerSupport createInstalled(String userId, String helpshiftEntries) {
        // The four closing braces close the helpshift, gluCustomerSupport and csdk objects and
        // then the root.
        return create(userId, "{\"csdk\":{\"gluCustomerSupport\":{\"disabled\":{\"configUpdate\":true},"
                + HELPSHIFT + helpshiftEntries + "}}}}");
    }

    private void watch(String... channels) {
        // Each line records channel, action and data only, without the subscriber name.
        subscriptions.add(bus.subscribe(bus.globalToken(), "@test", Arrays.asList(channels),
                (b, token, name, message) -> events.add(message.get("channel") + " " + message.get("action") + " " + message.get("data"))));
    }

    private void send(String action, Map<String, Object> data) {
        Map<String, Object> message = new HashMap<>();
        message.put("channel", "#csdk.gluCustomerSupport");
        message.put("action", action);
        message.put("data", data);
        // Sent with the global token, so these messages reach the module as if from the server
        // side.
        bus.publish(bus.globalToken(), message);
    }

    private Intent nextScreen() {
        // Returns null when no activity was started since the last call.
        return shadowOf(app).getNextStartedActivity();
    }

    private String unity() {
        // The buffer is cleared after each read, so each check sees only the output since the
        // previous one.
        String text = printed.toString();
        printed.reset();
        return text;
    }

    private static String count(int count) {
        return "UnitySendMessage Support.AndroidCustomerSupportOnQueryNotificationCount {\"count\":" + count + "}\n";
    }

    @Test
    public void helpshiftIsBuiltFromTheConfigThatTheBusAnswersOrAfterTheTimeoutFromTheApps() throws Exception {
        watch("#sdk.evt");
        // The responder answers each module request with a "reconfigure" carrying a new config. It
        // is removed right after create, so the module must publish its request during create for
        // the "old" config to be replaced.
        Object server = bus.subscribe(bus.globalToken(), "@server", Arrays.asList("#csdk.gluCustomerSupport.evt"), (b, token, name, message) -> {
            Map<String, Object> reply = new HashMap<>();
            reply.put("jsonConfig", "{\"csdk\":{\"gluCustomerSupport\":{" + HELPSHIFT + ",\"defaultShowType\":\"faq\"}}}}");
            reply.put("source", "server");
            send("reconfigure", reply);
        });
        IGluCustomerSupport answered = create("", "{\"csdk\":{\"gluCustomerSupport\":{\"helpshift\":{\"appID\":\"old\",\"domainName\":\"old.example.com\"}}}}");
        bus.unsubscribe(server);

        UnityMarshallingUtil.showDefault(answered, "{}");
        // The answered config's "faq" default opens the "faqs" screen.
        assertEquals("faqs", nextScreen().getStringExtra("screen"));
        assertEquals("jackpot_app", app.getSharedPreferences("hs_shared", 0).getString("hs_appID", null));
        assertEquals(Arrays.asList("#sdk.evt initialized {name=GluCustomerSupport, version=3.1.1-3bf60c7}"), events);

        // Nobody answers: calls wait in the queue until the app's own config builds Helpshift.
        IGluCustomerSupport late = create("late-user", "{\"csdk\":{\"gluCustomerSupport\":{\"configUpdate\":{\"timeoutInSec\":0.3},"
                + HELPSHIFT + ",\"defaultShowType\":\"chat\"}}}}");
        UnityMarshallingUtil.showDefault(late, "{}");
        // Nothing opens yet because the call is still queued.
        assertNull(nextScreen());
        UnityHost.idle(400);
        Intent screen = nextScreen();
        assertEquals("conversation", screen.getStringExtra("screen"));
        assertEquals("late-user", screen.getStringExtra("user"));
    }

    @Test
    public void aDisabledModuleIsTheDummyAndAnEmptyConfigInstallsNothing() throws Exception {
        // With the module disabled, calls produce no screen and no output, and SdkStatus reports
        // disabled.
        IGluCustomerSupport off = create("p0", "{\"csdk\":{\"disabled\":{\"gluCustomerSupport\":true},"
                + "\"gluCustomerSupport\":{\"disabled\":{\"configUpdate\":true}," + HELPSHIFT + "}}}}");
        UnityMarshallingUtil.showFAQs(off, "{}");
        UnityMarshallingUtil.queryNotificationCount(off);
        UnityHost.idle(50);
        assertNull(nextScreen());
        assertEquals("", unity());
        assertTrue(SdkStatus.isDisabled());

        watch("#sdk.evt");
        // An empty config still initializes the module after idling, but stores no Helpshift app
        // ID.
        create("", "");
        UnityHost.idle(5100);
        assertFalse(SdkStatus.isDisabled());
        assertEquals(Arrays.asList("#sdk.evt initialized {name=GluCustomerSupport, version=3.1.1-3bf60c7}"), events);
        assertNull(app.getSharedPreferences("hs_shared", 0).getString("hs_appID", null));
    }

    @Test
    public void loginAndLogoutSwitchTheConversationWhoseUnreadCountUnityGets() throws Exception {
        // login-a has two replies and login-b has one, giving the expected counts 1 (created as
        // login-b) then 2.
        SupportDesk.reply("login-a", "Refunded");
        SupportDesk.reply("login-a", "Anything else?");
        SupportDesk.reply("login-b", "Hi");
        IGluCustomerSupport module = createInstalled("login-b", "");
        UnityMarshallingUtil.queryNotificationCount(module);
        UnityHost.idle(50);
        // The user id is trimmed, so " login-a " switches to login-a's conversation.
        UnityMarshallingUtil.login(module, "{\"GCC_LOGIN_INFO_USERID\":\" login-a \",\"GCC_LOGIN_INFO_NAME\":\"Ann\"}");
        UnityMarshallingUtil.queryNotificationCount(module);
        UnityHost.idle(50);
        UnityMarshallingUtil.logout(module);
        UnityMarshallingUtil.showConversation(module, "{}");
        UnityHost.idle(50);
        assertEquals(count(1) + count(2), unity());
        // After logout the conversation opens with no user.
        assertNull(nextScreen().getStringExtra("user"));

        // A user id of blanks logs nobody in; none at all is refused.
        UnityMarshallingUtil.login(module, "{\"GCC_LOGIN_INFO_USERID\":\"   \"}");
        UnityMarshallingUtil.showConversation(module, "{}");
        assertNull(nextScreen().getStringExtra("user"));
        // A login without a user id key throws IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> UnityMarshallingUtil.login(module, "{\"GCC_LOGIN_INFO_NAME\":\"Bob\"}"));
        char[] longId = new char[800];
        Arrays.fill(longId, 'x');
        UnityMarshallingUtil.login(module, "{\"GCC_LOGIN_INFO_USERID\":\"" + new String(longId) + "\"}");
        UnityMarshallingUtil.showConversation(module, "{}");
        // The 800-character id is cut to 750.
        assertEquals(750, nextScreen().getStringExtra("user").length());
    }

    @Test
    public void afterLogoutTheNextTicketCarriesNoneOfThePreviousPlayer() throws Exception {
        IGluCustomerSupport module = createInstalled("", "");
        UnityMarshallingUtil.login(module, "{\"GCC_LOGIN_INFO_USERID\":\"p-1\",\"GCC_LOGIN_INFO_NAME\":\"Ann\"}");
        UnityMarshallingUtil.setMetadata(module, "{\"ltv\":75.0}", "", "{}");
        UnityMarshallingUtil.logout(module);
        UnityMarshallingUtil.showConversation(module, "{}");
        String config = nextScreen().getStringExtra("config");
        // After logout the config holds neither the previous player's id nor their name.
        assertFalse(config, config.contains("p-1") || config.contains("Ann"));
    }

    @Test
    public void anLtvBeyondTheLongRangeGivesTheTopTier() throws Exception {
        IGluCustomerSupport module = createInstalled("whale-1", "");
        // This ltv exceeds the long maximum of 9223372036854775807, yet still maps to tier8.
        UnityMarshallingUtil.setMetadata(module, "{\"ltv\":12345678901234567890}", "[]", "{}");
        UnityMarshallingUtil.showFAQs(module, "{}");
        assertEquals("[\"google\",\"tier8\"]", sorted(new JSONObject(nextScreen().getStringExtra("config")).getJSONArray("tags")));
    }

    @Test
    public void screensCarryMetadataTagsTierLanguageAndPrivacy() throws Exception {
        StringStore.set("AnalyticsID", "a-42");
        IGluCustomerSupport module = createInstalled("meta-1", ",\"options\":{\"language\":\"fr\"}");
        // The tags come back lowercased and joined by the tier2 tag that ltv 75 gives.
        UnityMarshallingUtil.setMetadata(module, "{\"ltv\":75.0,\"level\":\"12\"}", "[\"VIP\",\"Amazon\"]",
                "{\"server\":\"dropdown:eu:1\",\"note\":\"no type\"}");
        // The unknown option is ignored, and fullPrivacy stays absent because no call has passed
        // it yet.
        UnityMarshallingUtil.showFAQs(module, "{\"unknownOption\":1}");
        Intent faqs = nextScreen();
        assertEquals("faqs", faqs.getStringExtra("screen"));
        assertEquals("fr", faqs.getStringExtra("language"));
        JSONObject config = new JSONObject(faqs.getStringExtra("config"));
        JSONObject metadata = config.getJSONObject("customMetadata");
        assertEquals("a-42", metadata.getString("analytics_id"));
        assertEquals("meta-1", metadata.getString("player_id"));
        assertEquals("12", metadata.getString("level"));
        assertEquals("false", metadata.getString("gdpr_applies"));
        assertEquals("[\"amazon\",\"tier2\",\"vip\"]", sorted(config.getJSONArray("tags")));
        assertEquals("{\"type\":\"dropdown\",\"value\":\"eu:1\"}", config.getJSONObject("customIssueFields").getJSONObject("server").toString());
        // A singleline customer_id field holding the player id is added on top of the given
        // fields.
        assertEquals("{\"type\":\"singleline\",\"value\":\"meta-1\"}", config.getJSONObject("customIssueFields").getJSONObject("customer_id").toString());
        assertFalse(config.getJSONObject("customIssueFields").has("note"));
        assertFalse(config.has("fullPrivacy"));

        // The set language code overrides the "fr" option for later screens.
        UnityMarshallingUtil.setLanguageCode(module, "de");
        UnityMarshallingUtil.showFAQSection(module, "billing", "{\"fullPrivacy\":true}");
        Intent section = nextScreen();
        assertEquals("faqSection billing de true", section.getStringExtra("screen") + " " + section.getStringExtra("id") + " "
                + section.getStringExtra("language") + " " + new JSONObject(section.getStringExtra("config")).getBoolean("fullPrivacy"));

        // Without tags the metadata's hs-tags are used; the store tag is the installer's.
        UnityMarshallingUtil.setMetadata(module, "{\"ltv\":0.0,\"hs-tags\":[\"whale\"]}", "", "{}");
        StringStore.set("LocationISOCode", "ru");
        UnityMarshallingUtil.showSingleFAQ(module, "faq-7", "{}");
        Intent single = nextScreen();
        assertEquals("singleFaq faq-7", single.getStringExtra("screen") + " " + single.getStringExtra("id"));
        config = new JSONObject(single.getStringExtra("config"));
        assertEquals("[\"google\",\"tier0\",\"whale\"]", sorted(config.getJSONArray("tags")));
        assertFalse(config.getJSONObject("customMetadata").has("hs-tags"));
        // fullPrivacy is still true although this call passed "{}", so the option persists from
        // the section call above.
        assertTrue(config.getBoolean("fullPrivacy"));
    }

    /**
     * Copies the array into a list and sorts it in natural order, so tag checks ignore element
     * order.
     */
    private static String sorted(JSONArray array) throws Exception {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            items.add(array.getString(i));
        }
        items.sort(null);
        return new JSONArray(items).toString();
    }

    @Test
    public void sessionsAndTheCountFetchedAtEachReturnToTheGameReachUnity() throws Exception {
        // Lifecycle tracking is manual and no count is fetched from a server, so the count changes
        // only when the game returns to the front.
        IGluCustomerSupport module = createInstalled("count-1", ",\"fetchNotificationCountFromServer\":false,\"enableManualLifecycleTracking\":true");
        SupportDesk.reply("count-1", "Solved");
        SupportDesk.reply("count-1", "Rate us");
        UnityMarshallingUtil.queryNotificationCount(module);
        UnityHost.idle(50);
        // A second launch, wrapped in Host, sends the game to the background and back, which
        // refreshes the count from 0 to 2.
        UnityHost.Host host = new UnityHost.Host(UnityHost.launch(UnityHost.launchIntent()));
        host.background();
        host.front();
        UnityMarshallingUtil.queryNotificationCount(module);
        UnityHost.idle(50);
        assertEquals(count(0) + count(2), unity());

        UnityMarshallingUtil.showConversation(module, "{}");
        Intent screen = nextScreen();
        assertEquals(Arrays.asList("Solved", "Rate us"), screen.getStringArrayListExtra("replies"));
        // Running the support activity through its full lifecycle prints the session start and end
        // lines and resets the count to 0.
        ActivityController<SupportActivity> conversation = Robolectric.buildActivity(SupportActivity.class, screen).setup();
        conversation.pause().stop().destroy();
        UnityMarshallingUtil.queryNotificationCount(module);
        UnityHost.idle(50);
        assertEquals("UnitySendMessage Support.AndroidCustomerSupportOnHelpshiftSessionStarted {}\n"
                + "UnitySendMessage Support.AndroidCustomerSupportOnHelpshiftSessionEnded {}\n" + count(0), unity());
    }

    @Test
    public void theBusHandsOnPushTokenAndConsentAndGetsCareEventsUntilDestroyed() throws Exception {
        watch("#csdk.gluCentralServices.evt", "#sdk.evt", "#eb.error");
        IGluCustomerSupport module = createInstalled("bus-1", "");
        // The push token is held back until a consent update says the user is not under age, and
        // only then reaches the desk.
        send("setPushToken", new HashMap<>(Map.of("val", "token-1")));
        assertNull(SupportDesk.deviceToken("bus-1"));
        send("updateGDPRConsentStatus", new HashMap<>(Map.of("gdprApplies", true, "underAgeUser", true)));
        assertNull(SupportDesk.deviceToken("bus-1"));
        send("updateGDPRConsentStatus", new HashMap<>(Map.of("gdprApplies", true, "underAgeUser", false)));
        assertEquals("token-1", SupportDesk.deviceToken("bus-1"));
        send("resetEverything", null);

        UnityMarshallingUtil.setMetadata(module, "{\"ltv\":600.0}", "", "{}");
        UnityMarshallingUtil.showConversation(module, "{}");
        Intent screen = nextScreen();
        // After the consent update, the metadata reports gdpr_applies as "true".
        assertEquals("true", new JSONObject(screen.getStringExtra("config")).getJSONObject("customMetadata").getString("gdpr_applies"));
        Robolectric.buildActivity(SupportActivity.class, screen).setup().pause().stop().destroy();
        // The module is destroyed here and dropped from the list so the teardown does not destroy
        // it again.
        module.destroy();
        modules.remove(module);
        send("setPushToken", new HashMap<>(Map.of("val", "token-2")));
        send("updateGDPRConsentStatus", new HashMap<>(Map.of("underAgeUser", false)));

        // After destroy, bus messages no longer reach the module, so the desk keeps token-1.
        assertEquals("token-1", SupportDesk.deviceToken("bus-1"));
        assertEquals(5, events.size());
        assertEquals("#sdk.evt initialized {name=GluCustomerSupport, version=3.1.1-3bf60c7}", events.get(0));
        // The second event is an error whose data names an UnsupportedOperationException, recorded
        // before the session events.
        assertTrue(events.get(1), events.get(1).startsWith("#eb.error error {")
                && events.get(1).contains("type=java.lang.UnsupportedOperationException"));
        // The session start and end each produce a logCareEvent, with tier 4 for an ltv of 600.
        assertEquals("#csdk.gluCentralServices.evt logCareEvent {st2=C_SESSION_STARTED, data={tier=4}}", events.get(2));
        assertEquals("#csdk.gluCentralServices.evt logCareEvent {st2=C_SESSION_ENDED, data={tier=4}}", events.get(3));
        assertEquals("#sdk.evt destroyed {name=GluCustomerSupport}", events.get(4));
    }
}
