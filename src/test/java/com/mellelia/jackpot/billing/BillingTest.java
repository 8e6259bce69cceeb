/*
 * Tests the billing bridge that reports to Unity through a BillingListener, against a fake store
 * seeded with CATALOG: two in-app gem packs and two subscriptions with base plans and offers.
 * Before each test the host activity is launched, stored purchases are cleared and setup must
 * succeed; after it, paid mode is turned off and the bridge disposed. Requests go into
 * UnityBridge, and results come back later as text lines queued by Heard, which a test takes in
 * order with next or json while the main looper runs. buy queries the full inventory before each
 * paid purchase and returns the new purchase token.
 */
package com.mellelia.jackpot.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.TestPlayStore;
import com.unity3d.host.UnityHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Robolectric supplies the main looper, the log and the shadows these tests drive; JUnit builds a
 * new instance, and so a new Heard, for every test method.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * Keys are unquoted and strings single-quoted. vip has three offers on two base plans: monthly
     * twice (plain, and a trial whose first phase is free) and yearly once with two phases;
     * vip_gold has one monthly plan.
     */
    private static final String CATALOG = "["
            + "{productId:'gems_100',type:'inapp',title:'100 Gems',description:'A pouch',price:'$0.99',"
            + "priceAmountMicros:990000,priceCurrencyCode:'USD'},"
            + "{productId:'gems_550',type:'inapp',title:'550 Gems',description:'A chest',price:'$4.99',"
            + "priceAmountMicros:4990000,priceCurrencyCode:'USD'},"
            + "{productId:'vip',type:'subs',title:'VIP',description:'Bonus coins',offers:["
            + "{basePlanId:'monthly',phases:[{price:'$2.99',priceAmountMicros:2990000,priceCurrencyCode:'USD'}]},"
            + "{basePlanId:'monthly',offerId:'trial',phases:[{price:'Free',priceAmountMicros:0,priceCurrencyCode:'USD'},"
            + "{price:'$2.99',priceAmountMicros:2990000,priceCurrencyCode:'USD'}]},"
            + "{basePlanId:'yearly',offerId:'launch',phases:[{price:'$19.99',priceAmountMicros:19990000,priceCurrencyCode:'USD'},"
            + "{price:'$29.99',priceAmountMicros:29990000,priceCurrencyCode:'USD'}]}]},"
            + "{productId:'vip_gold',type:'subs',title:'VIP Gold',description:'Bonus gems',offers:["
            + "{basePlanId:'monthly',phases:[{price:'$5.99',priceAmountMicros:5990000,priceCurrencyCode:'USD'}]}]}]";

    /** What Unity's listener heard, one "method(args)" line a call. */
    static class Heard implements BillingListener {
        /**
         * Callbacks may come from other threads; a blocking queue hands them to the test thread in
         * arrival order.
         */
        final BlockingQueue<String> calls = new LinkedBlockingQueue<>();

        /** The next call, running the main looper while the store and the service's threads work. */
        String next() throws InterruptedException {
            // Five seconds in all: each pass idles the main looper so posted callbacks run, then
            // waits 10 ms for work on other threads.
            long end = System.currentTimeMillis() + 5000;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                String call = calls.poll(10, TimeUnit.MILLISECONDS);
                if (call != null) {
                    return call;
                }
            }
            // A missing callback fails the test instead of letting it hang.
            throw new AssertionError("no callback");
        }

        /** The JSON of the next call, which must be the one named. */
        JSONObject json(String method) throws Exception {
            String call = next();
            // The whole call line is the failure message, so an unexpected callback such as a
            // failure shows its code and text.
            assertTrue(call, call.startsWith(method + "("));
            // Strips "method(" and the closing parenthesis, so "consumeSucceeded({...})" leaves
            // "{...}"; this only parses calls with a single JSON argument.
            return new JSONObject(call.substring(method.length() + 1, call.length() - 1));
        }

        /**
         * Arguments pass through String.valueOf, so a null message prints "null";
         * add("purchaseFailed", 1, "x") queues "purchaseFailed(1, x)", the exact text the tests
         * compare.
         */
        private void add(String method, Object... args) {
            List<String> text = new ArrayList<>();
            for (Object arg : args) {
                text.add(String.valueOf(arg));
            }
            calls.add(method + "(" + String.join(", ", text) + ")");
        }

        /**
         * Each callback queues its name and arguments; the two purchaseSucceeded forms differ only
         * by the argument list in the line.
         */
        @Override public void setupSucceeded() { add("setupSucceeded"); }
        @Override public void setupFailed(int errorCode, String message) { add("setupFailed", errorCode, message); }
        @Override public void queryInventorySucceeded(String json) { add("queryInventorySucceeded", json); }
        @Override public void queryInventoryFailed(int errorCode, String message) { add("queryInventoryFailed", errorCode, message); }
        @Override public void purchaseSucceeded() { add("purchaseSucceeded"); }
        @Override public void purchaseSucceeded(String json) { add("purchaseSucceeded", json); }
        @Override public void purchaseFailed(int errorCode, String message) { add("purchaseFailed", errorCode, message); }
        @Override public void acknowledgeSucceeded(String json) { add("acknowledgeSucceeded", json); }
        @Override public void acknowledgeFailed(int errorCode, String message) { add("acknowledgeFailed", errorCode, message); }
        @Override public void consumeSucceeded(String json) { add("consumeSucceeded", json); }
        @Override public void consumeFailed(int errorCode, String message) { add("consumeFailed", errorCode, message); }
        @Override public void queryPurchasesSucceeded(String json) { add("queryPurchasesSucceeded", json); }
        @Override public void queryPurchasesFailed(int errorCode, String message) { add("queryPurchasesFailed", errorCode, message); }
    }

    private final Heard heard = new Heard();

    @Before
    public void setUp() throws Exception {
        // The host activity comes up first, and purchases from an earlier test are cleared so
        // ownership checks start empty.
        UnityHost.launch(UnityHost.launchIntent());
        TestPlayStore.clearPurchases();
        // Reloads the catalog for each test.
        PlayStore.setProducts(CATALOG);
        // Every test begins set up, and asserting setup as the first line keeps each later next
        // call matched to its own request.
        UnityBridge.startSetup(heard);
        assertEquals("setupSucceeded()", heard.next());
    }

    @After
    public void tearDown() {
        // Paid mode is static store state; left on, the next test's unpaid purchase, which must be
        // cancelled, would complete.
        TestPlayStore.setPaid(false);
        UnityBridge.dispose();
    }

    /** Buys a product of the inventory as a paying user and gives its purchase token. */
    private String buy(String productId, String basePlanId) throws Exception {
        // In paid mode the store completes purchases; unpaid, it cancels them with code 1.
        TestPlayStore.setPaid(true);
        // Details for all four catalog products are fetched, whichever one is bought.
        UnityBridge.queryInventory(new String[] {"gems_100", "gems_550"}, new String[] {"vip", "vip_gold"});
        heard.json("queryInventorySucceeded");
        // Product, account id, profile id, base plan (null for in-app products) and a last null.
        UnityBridge.purchase(productId, "account-7", "profile-7", basePlanId, null);
        return heard.json("purchaseSucceeded").getString("purchaseToken");
    }

    @Test
    public void setupLogsWhenAskedAndDisposeEndsTheService() throws Exception {
        // Logging under tag BillingService is switched on first so that dispose writes its line.
        UnityBridge.enableLogging(true);
        UnityBridge.dispose();
        assertTrue(ShadowLog.getLogsForTag("BillingService").stream()
                .anyMatch(log -> log.msg.equals("Disposing the BillingClient.")));
        // Once disposed, the service is not reconnected: requests fail with code 100.
        UnityBridge.queryInventory(new String[] {"gems_100"}, null);
        assertEquals("queryInventoryFailed(100, BillingService Unavailable.)", heard.next());
        // Logging is set through a static call, so it is switched back off for the tests that
        // follow.
        UnityBridge.enableLogging(false);
    }

    @Test
    public void inventoryListsKnownProductsOncePerBasePlan() throws Exception {
        // gems_unknown is not in CATALOG and is left out rather than failing the whole query.
        UnityBridge.queryInventory(new String[] {"gems_100", "gems_550", "gems_unknown"}, new String[] {"vip"});
        // vip_gold is not asked for, so vip gives two entries: monthly at 2990000 from its plain
        // offer and yearly at 19990000, the lower of its phases 19990000 and 29990000.
        JSONArray products = heard.json("queryInventorySucceeded").getJSONArray("Products");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = products.getJSONObject(i);
            // In-app entries have no basePlanId; optString gives "", hence the two spaces in
            // "gems_100  990000".
            names.add(product.getString("productId") + " " + product.optString("basePlanId")
                    + " " + product.getLong("priceAmountMicros"));
        }
        // Sorting makes the check independent of the order the store answers in.
        names.sort(null);
        // A plan's first offer stands for it; a plan with phases shows its lowest price.
        assertEquals("[gems_100  990000, gems_550  4990000, vip monthly 2990000, vip yearly 19990000]",
                names.toString());

        // An empty in-app list with no subscriptions fails with code 100 instead of succeeding
        // with nothing.
        UnityBridge.queryInventory(new String[0], null);
        assertEquals("queryInventoryFailed(100, ProductIds is not Exist.)", heard.next());
    }

    @Test
    public void purchaseIsCancelledUnpaidAndReplacesASubscriptionWhenPaid() throws Exception {
        UnityBridge.queryInventory(new String[] {"gems_100"}, new String[] {"vip", "vip_gold"});
        heard.json("queryInventorySucceeded");
        // Paid mode is off here, so the store cancels with code 1.
        UnityBridge.purchase("gems_100", "account-7", "profile-7", null, null);
        assertEquals("purchaseFailed(1, Failed to onPurchasesUpdated message: User canceled.)", heard.next());
        // A product with no fetched details fails with code 100.
        UnityBridge.purchase("gems_unknown", "account-7", "profile-7", null, null);
        assertEquals("purchaseFailed(100, Did not get the ProductDetail.)", heard.next());

        buy("vip", "monthly");
        // The last argument names the owned subscription that vip_gold replaces.
        UnityBridge.purchaseWithTimeProration("vip_gold", "account-7", "profile-7", "monthly", null, "vip");
        JSONObject gold = heard.json("purchaseSucceeded");
        assertEquals("vip_gold", gold.getString("productId"));
        assertEquals("subs", gold.getString("itemType"));
        assertEquals("account-7", gold.getString("accountId"));
        // A new purchase starts unacknowledged.
        assertFalse(gold.getBoolean("acknowledged"));
        UnityBridge.queryPurchases("subs");
        JSONArray owned = heard.json("queryPurchasesSucceeded").getJSONArray("Purchases");
        // Only the gold purchase is owned after the swap, so the replaced vip purchase is gone.
        assertEquals(1, owned.length());
        assertEquals(gold.getString("purchaseToken"), owned.getJSONObject(0).getString("purchaseToken"));
    }

    @Test
    public void acknowledgeAndConsumeTakeTheTokenWithOrWithoutProductId() throws Exception {
        String vip = buy("vip", "monthly");
        UnityBridge.acknowledge(vip, "payload");
        // Without a productId the success JSON is an empty object.
        assertEquals("acknowledgeSucceeded({})", heard.next());
        // Acknowledged once, the purchase is found so without another call to the store.
        UnityBridge.acknowledge(vip, "vip", "payload");
        assertEquals("acknowledgeSucceeded({\"productId\":\"vip\"})", heard.next());

        // In-app products take a null base plan.
        String gems = buy("gems_100", null);
        UnityBridge.consume(gems, "gems_100", "payload");
        JSONObject consumed = heard.json("consumeSucceeded");
        assertEquals("gems_100", consumed.getString("productId"));
        // consume reports the token as purchase_token, unlike purchaseToken in purchase results.
        assertEquals(gems, consumed.getString("purchase_token"));
        // Consuming freed gems_100, so it can be bought again; this time consume is given only the
        // token.
        String again = buy("gems_100", null);
        UnityBridge.consume(again, "payload");
        assertEquals(again, heard.json("consumeSucceeded").getString("purchase_token"));

        // A consumed token is no longer owned: code 8.
        UnityBridge.consume(again, "gems_100", null);
        assertEquals("consumeFailed(8, Failed to consume message: Item is not owned by the user.)", heard.next());
        // An unknown token fails the same way as a consumed one.
        UnityBridge.acknowledge("unknown-token", "gems_100", null);
        assertEquals("acknowledgeFailed(8, Failed to acknowledge message: Item is not owned by the user.)",
                heard.next());
    }

    @Test
    public void queryPurchasesGivesOwnedPurchasesWithTheirProducts() throws Exception {
        buy("gems_100", null);
        buy("vip", "monthly");
        // With no type, both in-app and subscription purchases come back.
        UnityBridge.queryPurchases();
        JSONObject all = heard.json("queryPurchasesSucceeded");
        assertEquals(2, all.getJSONArray("Purchases").length());
        // The in-app purchase, bought first, is listed first.
        assertEquals("gems_100", all.getJSONArray("Purchases").getJSONObject(0).getString("productId"));
        assertEquals("inapp", all.getJSONArray("Purchases").getJSONObject(0).getString("itemType"));
        // The subscription brings one product entry per base plan.
        assertEquals(3, all.getJSONArray("Products").length());
        UnityBridge.queryPurchases("inapp");
        assertEquals(1, heard.json("queryPurchasesSucceeded").getJSONArray("Purchases").length());

        TestPlayStore.setPaid(false);
        // Null ids are accepted; unpaid, the store will cancel this purchase, but it is still
        // pending when the check below runs.
        UnityBridge.purchase("gems_550", null, null, null, null);
        // True while a purchase is pending: it fails at once with 102, the store's own cancel
        // still follows, and a second call finds nothing pending.
        assertTrue(UnityBridge.ensureFinishPausedPurchase());
        assertEquals("purchaseFailed(102, Purchase canceled by app pausing.)", heard.next());
        assertEquals("purchaseFailed(1, Failed to onPurchasesUpdated message: User canceled.)", heard.next());
        assertFalse(UnityBridge.ensureFinishPausedPurchase());

        // After dispose, queryPurchases fails with code 100 like the other requests.
        UnityBridge.dispose();
        UnityBridge.queryPurchases();
        assertEquals("queryPurchasesFailed(100, BillingService Unavailable.)", heard.next());
    }
}
