/*
 * Tests the HMS billing bridge against a fake IAP store seeded with three products, with Unity's
 * side stood in for by a listener that turns each callback into one text line on a queue. Sign-in
 * and payment go through proxy activities the bridge asks to start; the tests start them by hand
 * from Robolectric's record of started activities, as the system would. next idles the host until
 * a line arrives or the wait ends. Some failures, for an unknown product or a spent token, arrive
 * as setupFailed rather than through the operation's own callback.
 */
package com.mellelia.jackpot.billing.hms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hms.iap.Store;
import com.huawei.hms.iap.TestStore;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.unity3d.host.UnityHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class HmsBillingTest {
    /**
     * Filled by callbacks from any thread and read in order by next.
     */
    private final BlockingQueue<String> calls = new LinkedBlockingQueue<>();

    /** Unity's side: each callback as one line "name code message" or "name json". */
    private final BillingListener listener = new BillingListener() {
        public void setupSucceeded() { calls.add("setupSucceeded"); }
        public void setupFailed(int code, String message) { calls.add("setupFailed " + code + " " + message); }
        public void queryInventorySucceeded(String json) { calls.add("queryInventorySucceeded " + json); }
        public void queryInventoryFailed(int code, String message) { calls.add("queryInventoryFailed " + code + " " + message); }
        public void queryPurchasesSucceeded(String json) { calls.add("queryPurchasesSucceeded " + json); }
        public void queryPurchasesFailed(int code, String message) { calls.add("queryPurchasesFailed " + code + " " + message); }
        public void purchaseSucceeded(String json) { calls.add("purchaseSucceeded " + json); }
        public void purchaseFailed(int code, String message) { calls.add("purchaseFailed " + code + " " + message); }
        public void consumeSucceeded(String json) { calls.add("consumeSucceeded " + json); }
        public void consumeFailed(int code, String message) { calls.add("consumeFailed " + code + " " + message); }
    };

    @Before
    public void startGame() throws Exception {
        // Each test assumes it starts signed out, unpaid and owning nothing; prices are in micros,
        // so 990000 is 0.99.
        TestStore.reset();
        Store.addProduct("gems_100", "100 Gems", "A pouch of gems", 990000, "USD");
        Store.addProduct("gems_550", "550 Gems", "A chest of gems", 4990000, "USD");
        Store.addProduct("starter", "Starter Pack", "Gems and coins", 2990000, "USD");
        // The catalog is seeded before the host activity launches.
        UnityHost.launch(UnityHost.launchIntent());
    }

    /** The next callback, waiting while the main looper runs; null when none comes within ms. */
    private String next(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        // Returns as soon as a line is queued; each pass lets the host run pending work before the
        // queue is checked again.
        while (calls.isEmpty() && System.currentTimeMillis() < end) {
            UnityHost.idle(20);
        }
        // poll gives null when the wait ended empty, which lets a test assert that no further
        // callback came.
        return calls.poll();
    }

    /** Starts the activity that the game last asked for, as the system would. */
    private Activity startNext() throws Exception {
        // Takes one recorded started intent off Robolectric's list, or null when none remains.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return UnityHost.launch(next).get();
    }

    @Test
    public void setupSignsInThroughTheProxyWhenTheAccountIsSignedOut() throws Exception {
        UnityBridge.startSetup(listener);
        // Lets setup ask for the sign-in proxy before the test starts it.
        UnityHost.idle(50);
        Activity proxy = startNext();
        assertTrue(proxy instanceof SignInProxyActivity);
        // The store refuses sign-in, so setup fails with ORDER_HWID_NOT_LOGIN and the proxy
        // finishes itself.
        assertEquals("setupFailed " + OrderStatusCode.ORDER_HWID_NOT_LOGIN + " SignIn Error", next(2000));
        assertTrue(proxy.isFinishing());

        // From here on the store accepts sign-in through the proxy.
        TestStore.acceptSignIn();
        UnityBridge.startSetup(listener);
        UnityHost.idle(50);
        assertTrue(startNext() instanceof SignInProxyActivity);
        assertEquals("setupSucceeded", next(2000));
        // Signed in now: setup succeeds without a proxy.
        UnityBridge.startSetup(listener);
        assertEquals("setupSucceeded", next(2000));
        // No activity was started for the third setup.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void inventoryMergesTheBatchesAndDoesNotTimeOutAfterward() throws Exception {
        UnityBridge.startSetup(listener);
        // Holds a duplicate and an unknown id; the result has one entry per known distinct id,
        // three in all.
        UnityBridge.queryInventory(new String[] {"gems_100", "no_such_item", "starter", "gems_550", "gems_100"});
        String answer = next(2000);
        assertTrue(answer, answer.startsWith("queryInventorySucceeded "));
        // substring(24) skips "queryInventorySucceeded" (23 characters) and the space after it.
        JSONArray products = new JSONObject(answer.substring(24)).getJSONArray("Products");
        assertEquals(3, products.length());
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = products.getJSONObject(i);
            if (product.getString("productId").equals("gems_550")) {
                assertEquals(4990000, product.getLong("priceAmountMicros"));
                assertEquals("550 Gems", product.getString("title"));
            }
        }

        // The answer arrives before the 300 ms timeout; waiting 800 ms, well past it, shows that
        // the timeout adds no second callback.
        BillingService.INSTANCE.queryInventoryWithTimeout(new String[] {"starter"}, 300);
        assertTrue(next(2000).startsWith("queryInventorySucceeded "));
        assertNull(next(800));
    }

    @Test
    public void ownedPurchasesAreListed() throws Exception {
        UnityBridge.startSetup(listener);
        UnityBridge.queryPurchases();
        // Owning nothing gives success with an empty array, not a failure.
        assertEquals("queryPurchasesSucceeded {\"Purchases\":[]}", next(2000));

        // TestStore.buy makes the product owned without going through the bridge and returns its
        // token.
        String gems = TestStore.buy("gems_100");
        String starter = TestStore.buy("starter");
        UnityBridge.queryPurchases();
        String answer = next(2000);
        JSONArray purchases = new JSONObject(answer.substring(24)).getJSONArray("Purchases");
        // Purchases are listed in the order they were bought.
        assertEquals(2, purchases.length());
        assertEquals(gems, purchases.getJSONObject(0).getString("purchaseToken"));
        assertEquals("starter", purchases.getJSONObject(1).getString("productId"));
        assertEquals(starter, purchases.getJSONObject(1).getString("purchaseToken"));
    }

    @Test
    public void purchaseGoesThroughTheProxyAndIsCancelledUnlessPaid() throws Exception {
        UnityBridge.startSetup(listener);
        UnityBridge.purchase("gems_550");
        UnityHost.idle(50);
        Activity proxy = startNext();
        assertTrue(proxy instanceof PurchaseProxyActivity);
        // Unpaid, the proxy reports ORDER_STATE_CANCEL and finishes.
        assertEquals("purchaseFailed " + OrderStatusCode.ORDER_STATE_CANCEL + " Payment cancelled by the user",
                next(2000));
        assertTrue(proxy.isFinishing());

        // From here on the store completes payments.
        TestStore.pay();
        UnityBridge.purchase("gems_550");
        UnityHost.idle(50);
        startNext();
        String answer = next(2000);
        assertTrue(answer, answer.startsWith("purchaseSucceeded "));
        // substring(18) skips "purchaseSucceeded" (17 characters) and its space.
        assertEquals("gems_550", new JSONObject(answer.substring(18)).getString("productId"));

        // Not consumed yet, so it can't be bought again; an unknown product fails before any proxy.
        UnityBridge.purchase("gems_550");
        UnityHost.idle(50);
        startNext();
        assertEquals("purchaseFailed " + OrderStatusCode.ORDER_PRODUCT_OWNED + " Product already owned", next(2000));
        UnityBridge.purchase("no_such_item");
        // No proxy is started for an unknown product, and the failure comes through setupFailed.
        assertEquals("setupFailed " + OrderStatusCode.ORDER_STATE_FAILED + " Other Error", next(2000));
    }

    @Test
    public void consumeFreesTheOwnedPurchase() throws Exception {
        // Ownership exists before setup, and consume needs only the token.
        String token = TestStore.buy("starter");
        UnityBridge.startSetup(listener);
        UnityBridge.consume(token);
        assertEquals("consumeSucceeded {\"productId\":\"starter\",\"purchaseToken\":\"" + token + "\"}", next(2000));

        UnityBridge.consume(token);
        // A consumed token is no longer owned; the failure comes through setupFailed.
        assertEquals("setupFailed " + OrderStatusCode.ORDER_STATE_FAILED + " Other Error", next(2000));
        UnityBridge.queryPurchases();
        assertEquals("queryPurchasesSucceeded {\"Purchases\":[]}", next(2000));
    }
}
