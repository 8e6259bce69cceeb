/*
 * Robolectric tests that create the analytics SDK from JSON config the way Unity does and drive it
 * through UnityAnalyticsUtil, the event bus, local broadcasts and activity lifecycle. Records
 * leave the SDK as Kinesis requests to a local HTTP server, named by the kinesis.endpoint system
 * property. The server decodes them into the shared records list, tagged with their stream. A
 * local HTTPS server answers the geo and session lookups. Bus events on the analytics and error
 * channels are kept in published. Tests run the main looper until an awaited record or event shows
 * up, and stop pauses and destroys the SDK before the servers go down.
 */
package com.nordanix.plugins.gluanalytics.unity;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.eventbridge.EventBridge;
import app.net.LocalHttps;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.nordanix.plugins.gluanalytics.Analytics;
import com.nordanix.plugins.gluanalytics.CustomProperties;
import com.nordanix.plugins.gluanalytics.PerfValues;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsServer;
import com.unity3d.host.UnityHost;

import csdk.glucentralservices.kvstore.StringStore;
import csdk.glucentralservices.util.AndroidPlatform;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * Unity creates the analytics SDK and calls it; the records come out at a Kinesis endpoint on this
 * machine, and the geo and session services answer from it too.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityAnalyticsTest {
    /**
     * Filled on the server's threads while tests filter it on the main thread, hence a
     * copy-on-write list; each entry is a decoded record plus a stream key.
     */
    private final List<JSONObject> records = new CopyOnWriteArrayList<>();
    /**
     * Each bus event as its action and its data in key order, or null; tests match these strings
     * exactly.
     */
    private final List<String> published = new CopyOnWriteArrayList<>();
    private ActivityController<Activity> launcher;
    private HttpServer kinesis;
    private HttpsServer services;
    private Analytics analytics;
    /**
     * Handle from subscribe, used both to publish as this subscriber and to unsubscribe in stop.
     */
    private Object subscription;

    @Before
    public void startGame() throws Exception {
        // The launched activity gives the tests a context, a package manager, shared preferences
        // and a lifecycle to drive.
        launcher = UnityHost.launch(UnityHost.launchIntent());
        // Frames as the clock goes, as UnityHost runs the game (the frame rate counter asks for each next one).
        ShadowChoreographer.setPaused(true);
        // Makes the shadow package manager report the Play services package as installed.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(launcher.get().getPackageManager()).installPackage(playServices);
        // Port 0 takes any free port; the real port is read back for the endpoint property.
        kinesis = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        kinesis.createContext("/", exchange -> {
            try {
                // A request is JSON with StreamName and a Records array whose Data fields hold
                // base64 of each record's JSON. Each record is decoded and given its stream, so
                // tests can check which stream a record went to.
                JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
                JSONArray list = request.getJSONArray("Records");
                for (int i = 0; i < list.length(); i++) {
                    byte[] data = Base64.getDecoder().decode(list.getJSONObject(i).getString("Data"));
                    records.add(new JSONObject(new String(data, UTF_8)).put("stream", request.getString("StreamName")));
                }
            } catch (JSONException e) {
                // A body that is not that JSON ends the handler here, so the exchange never gets
                // its 200.
                throw new IOException(e);
            }
            // -1 means the answer has no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        kinesis.start();
        System.setProperty("kinesis.endpoint", "http://127.0.0.1:" + kinesis.getAddress().getPort());
        services = LocalHttps.start(exchange -> {
            // Paths starting with /geo get the geo reply. Every other path gets the session reply,
            // with status code 2000 and sessionId SESSION-1, which the session test waits for.
            byte[] reply = (exchange.getRequestURI().getPath().startsWith("/geo")
                    ? "{\"ipaddress\":\"203.0.113.7\",\"isocode\":\"DE\"}"
                    : "{\"status\":{\"code\":2000},\"data\":{\"sessionId\":\"SESSION-1\"}}").getBytes(UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        // Event data is copied into a TreeMap so keys print in sorted order, e.g. config
        // {appName=jackpot, env=QA}.
        subscription = EventBridge.active.subscribe(EventBridge.token, "@test", Arrays.asList("#csdk.gluAnalytics.evt", "#eb.error"),
                (bus, owner, id, event) -> published.add(event.action + " " + (event.data == null ? null : new TreeMap<>(event.data))));
    }

    @After
    public void stop() throws Exception {
        // Null when a test has already destroyed the SDK itself.
        if (analytics != null) {
            analytics.onPause();
            analytics.destroy();
            // Lets the work queued by pause and destroy run before the servers stop.
            UnityHost.idle(300);
        }
        EventBridge.active.unsubscribe(subscription);
        kinesis.stop(0);
        services.stop(0);
        // Cleared so the next test's endpoint, on a new port, is the only one set.
        System.clearProperty("kinesis.endpoint");
    }

    /** The config that the game gives: the module's section, with its services on this machine. */
    private JSONObject config() throws JSONException {
        // The session service is the bare base URL; geo lookups go to its /geo path.
        String base = "https://127.0.0.1:" + services.getAddress().getPort();
        return new JSONObject().put("csdk", new JSONObject().put("gluAnalytics", new JSONObject()
                .put("gluAnalytics", new JSONObject().put("applicationName", "jackpot").put("environment", "QA"))
                .put("endpoint", new JSONObject().put("geoPublish", base + "/geo").put("sessionID", base))
                .put("playerProfileService", new JSONObject().put("applicationId", "jackpot-pps"))));
    }

    private JSONObject module(JSONObject config) throws JSONException {
        return config.getJSONObject("csdk").getJSONObject("gluAnalytics");
    }

    /** Unity's calls: the factory, then createAnalytics; the session has started once its records are out. */
    private Analytics start(JSONObject config) throws Exception {
        // The second argument's applicationVersion comes back as v_maj 1.0.7 in the session
        // record.
        analytics = new UnityAnalyticsFactory().createAnalytics(config.toString(), "{\"applicationVersion\":\"1.0.7\"}");
        // Waits for the first SESSION_START in records; the session test clears records before
        // starting again so this sees the new one.
        awaitRecord("n", "SESSION_START");
        return analytics;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        UnityHost.idleUntil(done, 15_000);
    }

    private List<JSONObject> all(String key, String value) {
        return records.stream().filter(r -> value.equals(r.optString(key))).collect(Collectors.toList());
    }

    private JSONObject awaitRecord(String key, String value) throws InterruptedException {
        // Filters the whole list again on each check, then returns the earliest match, not the
        // newest.
        await(() -> !all(key, value).isEmpty());
        return all(key, value).get(0);
    }

    private void awaitPublished(String event) throws InterruptedException {
        await(() -> published.contains(event));
    }

    /** The record's fields that tell it apart: n st1 st2 st3 v l, then its json_data (keys in order). */
    private static String fields(JSONObject record) {
        // Missing fields print as empty strings, so expected lines hold runs of spaces; in " ECO
        // HC_SINK  50  {…}", n, st3 and l are empty.
        return String.join(" ", record.optString("n"), record.optString("st1"), record.optString("st2"),
                record.optString("st3"), record.optString("v"), record.optString("l")) + " " + sorted(record.optJSONObject("json_data"));
    }

    private static Map<String, Object> sorted(JSONObject object) {
        // Sorted keys make json_data compare equal whatever order the JSON held them in.
        Map<String, Object> map = new TreeMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, object.opt(key));
        }
        return map;
    }

    @Test
    public void unityCreatesTheSdkFromItsConfig() throws Exception {
        JSONObject config = config();
        // The player profile recorder may keep nothing on disk.
        module(config).put("amazonAws", new JSONObject().put("kinesis", new JSONObject().put("maxStorageSizeInMB", 0)));
        start(config);

        JSONObject session = awaitRecord("n", "SESSION_START");
        // Environment QA leads to the stream name with a _qa suffix.
        assertEquals("glu_mobile_kinesis_qa", session.getString("stream"));
        assertEquals("jackpot QA 1.0.7", session.getString("game_name") + " " + session.getString("env") + " " + session.getString("v_maj"));
        // The record's s field carries the same value the SDK reports as its device identifier.
        assertEquals(analytics.getAnalyticsDeviceIdentifier(), session.getString("s"));
        assertEquals("QA", analytics.getAnalyticsEnvironment());
        // Gives the profile recorder time to send; with no storage allowed, nothing reaches its
        // stream.
        UnityHost.idle(300);
        assertEquals(0, all("stream", "revtech_pps_update_qa").size());

        // A config that disables the module still yields an object, but its calls do nothing:
        // logging does not throw, the device id is null and sample actions return false.
        Analytics off = new UnityAnalyticsFactory().createAnalytics("{\"csdk\":{\"disabled\":{\"gluAnalytics\":true}}}", null);
        UnityAnalyticsUtil.logEvent(off, "UI", "click", "shop", null, "1", null, null);
        assertNull(off.getAnalyticsDeviceIdentifier());
        assertFalse(UnityAnalyticsUtil.perfSampleAction(off, "APP_PERFORMANCE", 0));

        // A module section without the required settings is refused outright.
        assertThrows(IllegalArgumentException.class, () -> new UnityAnalyticsFactory().createAnalytics("{\"csdk\":{\"gluAnalytics\":{}}}", ""));
    }

    @Test
    public void gameEventsBecomeRecordsOfTheAnalyticsStream() throws Exception {
        start(config());
        // The arguments land in n, st1, st2, st3, v and l; the empty one leaves l blank, and the
        // JSON string becomes json_data.
        UnityAnalyticsUtil.logEvent(analytics, "UI", "click", "shop", "banner", "12", "", "{\"screen\":\"home\"}");
        // Currency hc with amount 50 becomes an HC_SINK record with v 50; the three counts 5, 6, 7
        // appear as hc, sc and tig.
        UnityAnalyticsUtil.logCurrencySink(analytics, 50, "hc", "booster", "shop", "MISSION_1", "story", "gold", 5, 6, 7, null);
        UnityAnalyticsUtil.logCurrencySource(analytics, 20, "tickets", "chest", "reward", "MISSION_1", "story", "gold",
                Long.MIN_VALUE, Long.MIN_VALUE, -1, "");
        // 4.99 dollars reaches the record as v 499, and the extra JSON's ft=1 is merged into
        // json_data.
        UnityAnalyticsUtil.logInAppPurchaseInUsd(analytics, 4.99, "gem_pack", "MISSION_1", "story", "gold", 5, 6, 7, "{\"ft\":1}");
        UnityAnalyticsUtil.logMissionStarted(analytics, "MISSION_2", "story", "silver", 1, 2, 3, null);
        UnityAnalyticsUtil.logMissionCompleted(analytics, "MISSION_2", "story", "silver", 1, 2, 3, null);
        UnityAnalyticsUtil.logMissionFailed(analytics, "OUT_OF_MOVES", "MISSION_3", "story", "bronze", 1, 2, 3, null);
        // Step 7 of intro yields l 7 and tid 007_intro, with 30 as tig.
        UnityAnalyticsUtil.logTutorialStepCompleted(analytics, "intro", 7, null, 30, null);
        UnityAnalyticsUtil.logAdvertisementOpportunity(analytics, "level_end", "coins", 100, true, null);
        // Other parts of the app log through a local broadcast.
        LocalBroadcastManager.getInstance(launcher.get()).sendBroadcast(new Intent("com.nordanix.intent.action.LOG_EVENT")
                .putExtra("n", "SHARE").putExtra("st1", "social").putExtra("v", 2L));
        // Lets the broadcast be delivered before onPause ends the session.
        UnityHost.idle(100);
        analytics.onPause();
        awaitRecord("n", "SESSION_STOP");

        assertEquals("UI click shop banner 12  {screen=home}", fields(awaitRecord("i", "SDK_CUSTOM")));
        assertEquals(" ECO HC_SINK  50  {hc=5, item=booster, item_category=shop, mid=MISSION_1, mt=story, sc=6, tier=gold, tig=7}",
                fields(awaitRecord("st2", "HC_SINK")));
        assertEquals(" ECO TC_SOURCE  20  {cur=tickets, mid=MISSION_1, mt=story, source=chest, source_type=reward, tier=gold}",
                fields(awaitRecord("st2", "TC_SOURCE")));
        assertEquals(" IAP IAP_SUCCESS  499  {ft=1, hc=5, iap_pack=gem_pack, mid=MISSION_1, mt=story, sc=6, tier=gold, tig=7}",
                fields(awaitRecord("st2", "IAP_SUCCESS")));
        // A first-time purchase ("ft") carries no amount in its revenue records (analytics and player profile streams).
        await(() -> all("event_type", "mtu").size() == 2);
        assertEquals(Arrays.asList(false, false), all("event_type", "mtu").stream().map(r -> r.has("v")).collect(Collectors.toList()));
        assertEquals(" PROG MISSION_STARTED    {hc=1, mid=MISSION_2, mt=story, sc=2, tier=silver, tig=3}",
                fields(awaitRecord("st2", "MISSION_STARTED")));
        assertEquals(" PROG MISSION_COMPLETED    {hc=1, mid=MISSION_2, mt=story, sc=2, tier=silver, tig=3}",
                fields(awaitRecord("st2", "MISSION_COMPLETED")));
        assertEquals(" PROG MISSION_FAILED OUT_OF_MOVES   {hc=1, mid=MISSION_3, mt=story, sc=2, tier=bronze, tig=3}",
                fields(awaitRecord("st2", "MISSION_FAILED")));
        assertEquals("intro PROG TUTORIAL_STEP_COMPLETED   7 {tid=007_intro, tig=30}",
                fields(awaitRecord("st2", "TUTORIAL_STEP_COMPLETED")));
        assertEquals("level_end AD AD_OPPORTUNITY rewardedInterstitial   {ad_type=rewardedInterstitial, game_placement=level_end, missed=1, network=moPub, reward_amount=100, reward_item=coins}",
                fields(awaitRecord("st2", "AD_OPPORTUNITY")));
        assertEquals("SDK_STANDARD 2", awaitRecord("n", "SHARE").getString("i") + " " + awaitRecord("n", "SHARE").getString("v"));
    }

    @Test
    public void privacySettingsAreKeptAndUsageSharingOffDropsAllButCriticalEvents() throws Exception {
        JSONObject config = config();
        // Names PURCHASE as an event that is sent even with usage sharing off.
        module(config).getJSONObject("gluAnalytics").put("criticalEvents", new JSONArray().put("PURCHASE"));
        start(config);
        CustomProperties properties = UnityAnalyticsUtil.getCustomProperties(analytics);
        // A fresh install starts with both settings on.
        assertEquals("true true", properties.usageSharing + " " + properties.internalTargetedAds);

        UnityAnalyticsUtil.setCustomProperties(analytics, "{\"usageSharing\":false,\"internalTargetedAds\":false}");
        // An empty string changes nothing; both settings stay off.
        UnityAnalyticsUtil.setCustomProperties(analytics, "");
        properties = UnityAnalyticsUtil.getCustomProperties(analytics);
        assertEquals("false false", properties.usageSharing + " " + properties.internalTargetedAds);
        // With usage sharing off, the UI event is dropped and only the critical PURCHASE is sent
        // as SDK_CUSTOM.
        UnityAnalyticsUtil.logEvent(analytics, "UI", "click", null, null, null, null, null);
        UnityAnalyticsUtil.logEvent(analytics, "PURCHASE", "store", null, null, null, null, null);
        // Partial JSON changes only the key it names, here turning targeted ads back on; the bus
        // event confirms the change took effect.
        UnityAnalyticsUtil.setCustomProperties(analytics, "{\"internalTargetedAds\":true}");
        awaitPublished("internalTargetedAdsOn {}");
        analytics.onPause();
        awaitRecord("n", "SESSION_STOP");

        // Each privacy change is recorded in order, and these records are still sent while usage
        // sharing is off.
        assertEquals(Arrays.asList("USAGE_SHARING_DISABLED", "INTERNAL_TARGETED_ADS_DISABLED", "INTERNAL_TARGETED_ADS_ENABLED"),
                all("st1", "PRIVACY").stream().map(r -> r.optString("st2")).collect(Collectors.toList()));
        assertEquals(Arrays.asList("PURCHASE"), all("i", "SDK_CUSTOM").stream().map(r -> r.optString("n")).collect(Collectors.toList()));
        assertEquals(Arrays.asList("DPS false", "DPS true"), all("n", "internalTargetedAds").stream()
                .map(r -> r.optString("st1") + " " + r.optString("v")).collect(Collectors.toList()));
        // The usage sharing choice is also written to the app's shared preferences.
        assertFalse(launcher.get().getSharedPreferences("glu-analytics", 0).getBoolean("usageSharing", true));
    }

    @Test
    public void performanceSamplesAreTimedAndSent() throws Exception {
        start(config());
        // Starts LEVEL_LOAD with flags 7 and extra data; the record later shows the flags as st2 7
        // and the level in json_data.
        UnityAnalyticsUtil.perfSampleStart(analytics, "LEVEL_LOAD", 7, "{\"level\":\"3\"}");
        // Runs 1.5 s of frames so time, memory and frame rate have values.
        UnityHost.idle(1500);
        assertTrue(UnityAnalyticsUtil.perfSampleAction(analytics, "LEVEL_LOAD", 0));
        // A second action 0 in a row is refused; action 1 is then accepted, and a name never
        // started returns false.
        assertFalse(UnityAnalyticsUtil.perfSampleAction(analytics, "LEVEL_LOAD", 0));
        assertTrue(UnityAnalyticsUtil.perfSampleAction(analytics, "LEVEL_LOAD", 1));
        assertFalse(UnityAnalyticsUtil.perfSampleAction(analytics, "NO_SUCH_SAMPLE", 0));
        UnityAnalyticsUtil.perfSampleEnd(analytics, "LEVEL_LOAD", null);

        JSONObject sample = awaitRecord("n", "LEVEL_LOAD");
        assertEquals("perf PERFORMANCE 7", sample.getString("event_type") + " " + sample.getString("st1") + " " + sample.getString("st2"));
        JSONObject data = sample.getJSONObject("json_data");
        assertEquals("3", data.getString("level"));
        // The target frame rate is recorded as 30.0.
        assertEquals(30.0, data.getDouble("target_fps"), 0);
        assertTrue(data.toString(), data.getDouble("time_ms") > 0 && data.getDouble("avg_mem") > 0 && data.getDouble("min_fps") > 0);

        PerfValues values = UnityAnalyticsUtil.perfGetValues(analytics);
        assertTrue(values.elapsedMs > 0 && values.currentMemory > 0 && values.maxFps > 0);
        // The app-wide sample, started again with the time flag only, still tells its running time.
        UnityAnalyticsUtil.perfSampleEnd(analytics, "APP_PERFORMANCE", null);
        UnityAnalyticsUtil.perfSampleStart(analytics, "APP_PERFORMANCE", 1, null);
        UnityHost.idle(100);
        values = UnityAnalyticsUtil.perfGetValues(analytics);
        // Frame rate and memory read -1.0 when the sample was started without their flags, while
        // elapsed time still counts.
        assertEquals("-1.0 -1.0", values.currentFps + " " + values.currentMemory);
        assertTrue(String.valueOf(values.elapsedMs), values.elapsedMs >= 0);
    }

    @Test
    public void aSampleEndedWhilePausedLeavesThePauseOutOfItsTime() throws Exception {
        start(config());
        UnityAnalyticsUtil.perfSampleStart(analytics, "SHOP_OPEN", 1, null);
        // Action 0 right after the start, then a full idle second before the end, yet time_ms
        // stays under 500, so the time after action 0 is not counted.
        assertTrue(UnityAnalyticsUtil.perfSampleAction(analytics, "SHOP_OPEN", 0));
        UnityHost.idle(1000);
        UnityAnalyticsUtil.perfSampleEnd(analytics, "SHOP_OPEN", null);

        double timeMs = awaitRecord("n", "SHOP_OPEN").getJSONObject("json_data").getDouble("time_ms");
        assertTrue(String.valueOf(timeMs), timeMs < 500);
    }

    @Test
    public void afterDestroyNoMoreHeartbeatsAreSent() throws Exception {
        start(config());
        // Waits for at least one pgr heartbeat so the count is taken while heartbeats run.
        await(() -> !all("event_type", "pgr").isEmpty());
        int heartbeats = all("event_type", "pgr").size();
        analytics.destroy();
        // Null so stop does not pause or destroy the SDK a second time.
        analytics = null;
        UnityHost.idle(300);
        // The clock passes the heartbeat period (30 s).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        UnityHost.idle(1000);
        // The count is unchanged after the clock passed the period, so destroy stopped the
        // heartbeats.
        assertEquals(heartbeats, all("event_type", "pgr").size());
    }

    @Test
    public void otherModulesDriveAnalyticsOverTheBus() throws Exception {
        start(config());
        publish("getConfig", null);
        // getConfig is answered on the bus with the app name and environment.
        awaitPublished("config {appName=jackpot, env=QA}");
        publish("setUserID", Map.of("id", "player-7"));
        // setUserID is answered with userIDChanged, carrying the new user id and the current
        // revenue id.
        awaitPublished("userIDChanged {revID=" + analytics.getRevenueIdentifier() + ", userID=player-7}");
        publish("setRevID", Map.of("revID", "REV-9", "initialPlatform", "ios"));
        // setRevID replies with nothing on the bus, so the test polls the getter instead.
        await(() -> "REV-9".equals(analytics.getRevenueIdentifier()));
        publish("getRevenueID", null);
        awaitPublished("revenueID {id=REV-9}");
        // A mission with a failure becomes MISSION_FAILED with TIME_UP; counts not given come out
        // as sc 0 and tig 0.
        publish("logMissionFinished", Map.of("missionID", "MISSION_4", "failure", "TIME_UP", "hc", 3));
        // The nested event map becomes json_data, and the record carries the user id set earlier.
        publish("logInAppPurchaseEvent", Map.of("name", "PURCHASE_STARTED", "event", Map.of("sku", "gem_pack")));
        // An action the SDK does not handle brings an error event that names action=fly.
        publish("fly", null);
        analytics.onPause();

        assertEquals(" PROG MISSION_FAILED TIME_UP   {hc=3, mid=MISSION_4, sc=0, tig=0}",
                fields(awaitRecord("st2", "MISSION_FAILED")));
        assertEquals("PURCHASE_FLOW IAP PURCHASE_STARTED    {sku=gem_pack}", fields(awaitRecord("st2", "PURCHASE_STARTED")));
        assertEquals("player-7", awaitRecord("st2", "PURCHASE_STARTED").getString("uid"));
        assertTrue(published.toString(), published.stream().anyMatch(e -> e.startsWith("error ") && e.contains("action=fly")));
        // The identifiers are shared with the other modules through the central services' store.
        assertEquals("jackpot REV-9", StringStore.get("AnalyticsAppName") + " " + StringStore.get("RevID"));
    }

    private void publish(String action, Map<String, Object> data) {
        // Null data stays null; other data is wrapped in a new HashMap.
        EventBridge.active.publish(subscription, new EventBridge.EventMessage("#csdk.gluAnalytics", action, null,
                data == null ? null : new HashMap<>(data)));
    }

    @Test
    public void sessionsFollowTheGameToTheBackgroundAndBack() throws Exception {
        AndroidPlatform platform = new AndroidPlatform(launcher.get());
        // Registers for application events, so stopping and restarting the activity ends and
        // starts sessions.
        platform.registerApplicationEvent();
        start(config());
        // The device identifier is the advertising id in upper case, and the revenue id starts
        // with it followed by an underscore.
        String deviceId = AdvertisingIdClient.getAdvertisingIdInfo(launcher.get()).getId().toUpperCase();
        assertEquals(deviceId, analytics.getAnalyticsDeviceIdentifier());
        assertTrue(analytics.getRevenueIdentifier(), analytics.getRevenueIdentifier().startsWith(deviceId + "_"));
        await(() -> "SESSION-1".equals(analytics.getSessionIdentifier()));
        awaitPublished("sessionID {id=SESSION-1}");

        launcher.pause().stop();
        // Sending the activity to the background sends SESSION_STOP, carrying the session id from
        // the session service.
        assertEquals("SESSION-1", awaitRecord("n", "SESSION_STOP").getString("sess_id"));
        launcher.restart().resume();
        await(() -> all("n", "SESSION_START").size() == 2);
        // Coming back starts a second session but no second APP_START.
        assertEquals(1, all("n", "APP_START").size());

        // The next launch keeps the device's ids.
        String revenueId = analytics.getRevenueIdentifier();
        analytics.onPause();
        analytics.destroy();
        // Cleared so start waits for the new session's records, not the old one's.
        records.clear();
        start(config());
        // A new SDK on the same device reports the same device and revenue ids.
        assertEquals(deviceId + " " + revenueId, analytics.getAnalyticsDeviceIdentifier() + " " + analytics.getRevenueIdentifier());
        platform.destroy();
    }
}
