/*
 * Work is split across two threads. trackRevenue checks its input on the caller's thread, then
 * hands validate to a single-thread executor, so posts run one at a time in the order they were
 * handed over. Posts that got no answer wait in unsent, which validate fills and onResume drains
 * under the same lock. userId is written by the caller and read on the executor. destroy must come
 * last: it drops the bus subscription and stops the executor.
 */
package revenue;

import android.app.Activity;
import android.text.TextUtils;

import app.net.HttpHelper;
import app.net.HttpResponse;
import app.tracking.TrackingProvider;
import app.util4.CommonUtils;
import app.util4.JsonHelper;
import app.util4.NestedMaps;

import com.singular.sdk.Singular;

import events.AppTrackingCallback;
import events.EventBus;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import logging.EventLogger;
import logging.EventLoggerFactory;

/**
 * Reports in-app purchases to Singular once their receipt is validated: each purchase (its
 * "receipt", "signature" and price "amt" in the properties) is posted to the validation endpoint
 * with the receipt environment and the user ID, and only an answer of 200 reports its revenue.
 * Purchases that could not be posted (no network) are posted again when the app resumes.
 * Purchases also arrive on the bus, as "iapRevenueReport" on "#csdk.gluAppTracking.iap.evt".
 */
public class IapRevenueReporter implements TrackingProvider {
    private static final String CHANNEL_IAP_EVT = "#csdk.gluAppTracking.iap.evt";
    /**
     * Fifteen seconds, handed to HttpHelper.request for each validation post.
     */
    private static final long TIMEOUT_MS = 15000;

    private final EventLogger log = EventLoggerFactory.forClass(getClass());
    /**
     * One thread, so a slow endpoint holds back every purchase queued behind it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Guarded by synchronizing on the list itself: validate adds to it on the executor thread and
     * onResume empties it on the caller's thread.
     */
    private final List<Runnable> unsent = new ArrayList<>();
    private final String receiptEnvironment;
    private final String endpoint;
    /**
     * Volatile because it is set on the caller's thread and read in validate on the executor; a
     * purchase posted before setUserId sends a null userId.
     */
    private volatile String userId;
    private EventBus bus;
    private Object token;

    public IapRevenueReporter(Activity activity, String receiptEnvironment, String endpoint) {
        this.receiptEnvironment = receiptEnvironment;
        this.endpoint = endpoint;
    }

    /** Revenue goes to Singular alone, so the callback is not needed. */
    @Override
    public void init(AppTrackingCallback appTrackingCallback) {
    }

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public void handleIAPEvents(EventBus bus) {
        this.bus = bus;
        // The token is kept so that destroy can unsubscribe with it.
        token = bus.subscribe(EventBus.DEFAULT_SCOPE, "@csdk.gluAppTracking.iap", Collections.singletonList(CHANNEL_IAP_EVT), this);
    }

    @Override
    public void handleEvent(EventBus bus, Object origin, String scope, EventBus.EventData event) {
        // Other actions on this channel are ignored.
        if (CHANNEL_IAP_EVT.equals(event.channel) && "iapRevenueReport".equals(event.action)) {
            trackRevenue(NestedMaps.getString(event.data, "productId"), NestedMaps.getString(event.data, "currency"),
                    NestedMaps.getMap(event.data, "extra"));
        }
    }

    @Override
    public void trackRevenue(String productId, String currency, Map<String, Object> properties) {
        // Both the receipt and the currency must be present; without either, only a warning is
        // logged and the purchase is neither posted nor queued.
        if (TextUtils.isEmpty(NestedMaps.getString(properties, "receipt")) || TextUtils.isEmpty(currency)) {
            log.warning("IAP.REVENUE", "INVALID", null, "productId", productId, "currency", currency);
            return;
        }
        // The properties map is read later on the executor thread, so changes the caller makes to
        // it afterwards can reach the request.
        executor.execute(() -> validate(productId, currency, properties));
    }

    private void validate(String productId, String currency, Map<String, Object> properties) {
        Map<String, Object> request = CommonUtils.newHashMap();
        request.put("environment", receiptEnvironment);
        request.put("userId", userId);
        request.put("productId", productId);
        request.put("currency", currency);
        request.put("receipt", properties.get("receipt"));
        request.put("signature", properties.get("signature"));
        HttpResponse response;
        try {
            response = HttpHelper.request("POST", new URL(endpoint),
                    Collections.singletonMap("Content-Type", "application/json"), JsonHelper.toJson(request), TIMEOUT_MS);
        } catch (java.net.MalformedURLException e) {
            // A malformed endpoint is thrown from inside the executor task, not from trackRevenue.
            throw CommonUtils.propagate(e);
        }
        // A status of -1 means no answer came back; the same call is queued, and it can be queued
        // again each time a retry fails the same way.
        if (response.statusCode == -1) {
            synchronized (unsent) {
                unsent.add(() -> validate(productId, currency, properties));
            }
        } else if (response.statusCode == 200) {
            Map<String, Object> extra = CommonUtils.newHashMap();
            // A copy, so that removing receipt and signature leaves the caller's map untouched.
            extra.putAll(properties);
            extra.remove("receipt");
            extra.remove("signature");
            // An existing iap_pack is kept; without one, a productId of "coins_100" gives iap_pack
            // "coins_100".
            if (!extra.containsKey("iap_pack")) {
                extra.put("iap_pack", productId);
            }
            Singular.revenue(currency, NestedMaps.getDouble(properties, "amt"), extra);
        } else {
            // Any other status is logged and dropped, with no retry.
            log.warning("IAP.REVENUE", "REJECTED", null, "productId", productId, "status", response.statusCode);
        }
    }

    @Override
    public void onResume() {
        synchronized (unsent) {
            for (Runnable retry : unsent) {
                executor.execute(retry);
            }
            // Cleared after queuing; a retry that again gets no answer adds itself back through
            // validate.
            unsent.clear();
        }
    }

    @Override
    public void destroy() {
        // bus is null if handleIAPEvents was never called.
        if (bus != null) {
            bus.unsubscribe(token);
        }
        // Tasks already queued still run, but no new ones are accepted.
        executor.shutdown();
    }
}
