/*
 * Adapts the Tapjoy SDK to the IAdvertising offer-wall interface. show() resolves a Tapjoy
 * placement key and checks the connection and user id, then shows the loading indicator, registers
 * the user id with Tapjoy and requests placement content. PlacementCallbacks receives the SDK
 * results, shows content when it is ready, and turns SDK callbacks into PlacementEvent
 * notifications to the current listener. Failures go through reportShowError, which dismisses the
 * indicator and emits a showStarted event carrying the exception. The user id must be set through
 * setUserIdentifier or internal_setGemsData before show() can succeed.
 */
package app.offerwall;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJSetUserIDListener;
import com.tapjoy.Tapjoy;

import csdk.gluads.IAdvertising;
import csdk.gluads.IAdvertisingListener;
import csdk.gluads.impl.NullAdvertisingListener;

import ads.mediation.LoadingIndicator;
import ads.mediation.PlacementEvent;
import ads.mediation.PrivacyStatus;
import ads.mediation.Reward;
import ads.mediation.StringCodec;

import app.data.CommonUtils;
import app.data.PrivacyUtils;

import app.logging.Logger2;
import app.logging.LoggerFactory;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

public class TapjoyAdvertising implements IAdvertising, FlagNotifier.FlagListener {

    private final Logger2 logger = LoggerFactory.getLogger(getClass());
    /**
     * Never holds null: setAdvertisingListener and destroy substitute the no-op listener, so
     * callbacks can call listener.get() without a check.
     */
    private final AtomicReference<IAdvertisingListener> listener = new AtomicReference<IAdvertisingListener>(NullAdvertisingListener.INSTANCE);
    /**
     * Entries are copied from the constructor argument, so later changes to the caller's map are
     * not seen here.
     */
    private final Map<String, String> placementMap = CommonUtils.newHashMap();
    /**
     * Passed as the default to getValueOrDefault in show(). If the resolved key is empty, show()
     * fails with "No mapping".
     */
    private final String fallbackKey;
    private final LoadingIndicator sessionManager;
    /**
     * Attached to every PlacementEvent except clicks, which pass null. It always carries
     * mediationNetwork=tapjoy.
     */
    private final Map<String, Object> eventData;
    /**
     * Null while no user id is set, because setUserIdentifier turns empty identifiers into null.
     */
    private final AtomicReference<String> userId;
    private final Context appContext;
    private final Activity activity;

    public TapjoyAdvertising(Callable<Activity> getActivity, Map<String, String> placementToKeyMap, String fallbackKey, LoadingIndicator sessionManager) {

        placementMap.putAll(placementToKeyMap);

        this.fallbackKey = fallbackKey;
        this.sessionManager = sessionManager;
        this.eventData = CommonUtils.newHashMap();

        eventData.put("mediationNetwork", "tapjoy");

        this.userId = new AtomicReference<String>(null);
        // Resolved once at construction and reused by Tapjoy.setActivity on every show. The
        // application context below is derived from it.
        this.activity = CommonUtils.callUnchecked(getActivity);
        this.appContext = activity.getApplicationContext();
    }

    @Override
    public void setAdvertisingListener(@Nullable IAdvertisingListener value) {

        listener.set(value == null ? NullAdvertisingListener.INSTANCE : value);
    }

    // A failed show is reported as a "showStarted" event carrying the error.
    private void reportShowError(String placement, Exception e) {

        // The indicator is dismissed first, so it does not stay on screen after a failure.
        sessionManager.dismiss();

        logger.error("OFFER_WALL.SHOW.ERROR", "l", "tapjoy", "placement", placement, "e", e);

        listener.get().onPlacementEvent(new PlacementEvent("offerWall", placement, "showStarted", e, eventData));
    }

    @Override
    public void onEnabledChanged(boolean value) {

        logger.info("OFFER_WALL", "l", "tapjoy", "Tapjoy is connecting", value);
    }

    @Override
    public void destroy() {

        // Goes through onPause to dismiss the indicator and end the session, then swaps in the
        // no-op listener so later SDK callbacks reach nobody.
        onPause();

        listener.set(NullAdvertisingListener.INSTANCE);

        onEnabledChanged(false);
    }

    @Override
    public void setCustomProperties(@Nullable Map<String, Object> customProperties) {

    }

    @Override
    public void setUserIdentifier(@Nullable String userIdentifier, @Nullable Map<String, Object> eventData) {

        logger.info("OFFER_WALL.UPDATE.USER_ID", "l", "tapjoy", "userId", userIdentifier);

        // TextUtils.isEmpty treats null and "" alike, so both clear the id and make show() fail
        // with "UserId is empty."
        if (TextUtils.isEmpty(userIdentifier)) {

            userId.set(null);

        } else {

            userId.set(userIdentifier);
        }
    }

    @Override
    public void internal_setGemsData(@Nullable String gemsData, @Nullable Map<String, Object> eventData) {

        logger.info("OFFER_WALL.UPDATE.GEMSDATA", "l", "tapjoy", "gemsData", gemsData);

        // The gems data, Base64-encoded, becomes the Tapjoy user id. Passing null eventData is
        // fine because setUserIdentifier does not use it.
        setUserIdentifier(StringCodec.encodeBase64(gemsData), null);
    }

    @Override
    public void internal_updatePrivacyStatus(PrivacyStatus privacyStatus) {

    }

    @Override
    public void internal_updateAdsFrequency(@NonNull Map<String, Object> frequency) {

    }

    @Override
    public void internal_updateCrossPromotion(@NonNull String adType, @NonNull Map<String, Object> status, @Nullable Map<String, Object> eventData) {

    }

    @Override
    public void internal_updateRewardList(@NonNull Map<String, Object> list) {

    }

    @Override
    public void internal_onNewSession() {

    }

    @Override
    public void onPause() {

        sessionManager.dismiss();

        if (Tapjoy.isConnected()) {

            Tapjoy.endSession();
        }
    }

    @Override
    public void onResume() {

        // Pairs with onPause: sessions are started and ended only while Tapjoy reports a
        // connection.
        if (Tapjoy.isConnected()) {

            Tapjoy.startSession();
        }
    }

    @Override
    public void onAdvertisementClick(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> eventData) {

    }

    @Override
    public void onAdvertisementImpression(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> eventData) {

    }

    @Override
    public boolean isLoaded(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> eventData) {

        // Always true, because show() requests fresh content itself and nothing is preloaded.
        return true;
    }

    @Override
    public void load(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> eventData) {

    }

    @Override
    public Reward getReward(@NonNull String adType, @NonNull String placement) {

        return null;
    }

    @Override
    public void show(@NonNull String adType, @NonNull final String placement, @Nullable Map<String, Object> eventData) {

        logger.info("OFFER_WALL.SHOW", "l", "tapjoy", "placement", placement);

        // Unmapped placements fall back to fallbackKey. For example, with the map {main→OW1},
        // placement "store" resolves to fallbackKey, and if that is empty the key check below
        // fails.
        final String mappedKey = CommonUtils.getValueOrDefault(placementMap, placement, fallbackKey);

        // Checks run in the order connection, key, user id. The first one that fails is reported
        // and the indicator is never shown.
        if (!Tapjoy.isConnected()) {

            reportShowError(placement, new Exception("Tapjoy is not connected."));

            return;
        }

        if (TextUtils.isEmpty(mappedKey)) {

            reportShowError(placement, new IllegalArgumentException("No mapping for " + placement));

            return;
        }

        final String id = userId.get();

        if (TextUtils.isEmpty(id)) {

            reportShowError(placement, new IllegalArgumentException("UserId is empty."));

            return;
        }

        // The indicator is posted to the main thread. It is dismissed when content shows, on any
        // reported error, or on pause.
        CommonUtils.postToMainThread(new Runnable() {

            @Override
            public void run() {

                sessionManager.show();
            }
        });

        // Content is requested only after Tapjoy confirms the user id, so the placement is fetched
        // for that user.
        Tapjoy.setUserID(id, new TJSetUserIDListener() {

            @Override
            public void onSetUserIDSuccess() {

                // The stored activity is handed to Tapjoy before the placement is created and its
                // content requested.
                Tapjoy.setActivity(activity);

                PlacementCallbacks callbacks = new PlacementCallbacks(placement);

                TJPlacement tapjoyPlacement = Tapjoy.getPlacement(mappedKey, callbacks);

                PrivacyUtils.sendLocalBroadcast(appContext, "tapjoy");

                tapjoyPlacement.requestContent();
            }

            @Override
            public void onSetUserIDFailure(String error) {

                sessionManager.dismiss();

                reportShowError(placement, new IllegalArgumentException("Set UserId failed: " + error));
            }
        });
    }

    @Override
    public void discard(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> eventData) {


    }

    /**
     * One instance per show() call, bound to the caller's placement name rather than the Tapjoy
     * key, so events are reported under the name the caller used.
     */
    private class PlacementCallbacks implements TJPlacementListener {

        private final String placementName;

        public PlacementCallbacks(String placementName) {

            this.placementName = placementName;
        }

        @Override
        public void onRequestSuccess(TJPlacement placement) {

        }

        @Override
        public void onRequestFailure(TJPlacement placement, TJError error) {

            // Request failures are reported the same way as show errors, using the TJError
            // message.
            reportShowError(placementName, new Exception(error.message));
        }

        @Override
        public void onContentReady(TJPlacement placement) {

            if (placement.isContentAvailable()) {

                // If the loading session started but the indicator is no longer showing, the wait
                // ended before content arrived. Content is not shown, and a showFinished event is
                // emitted through onContentDismiss instead.
                if (sessionManager.isStarted() && !sessionManager.isShowing()) {

                    onContentDismiss(placement);

                    return;
                }

                placement.showContent();

            } else {

                // Missing content goes through onRequestFailure with error code 0, so it surfaces
                // as a showStarted event carrying the error.
                onRequestFailure(placement, new TJError(0, "Content is not available for " + placement.getName()));
            }
        }

        @Override
        public void onContentShow(TJPlacement placement) {

            // Content is now visible, so the indicator is removed and a showStarted event with a
            // null error signals success.
            sessionManager.dismiss();

            listener.get().onPlacementEvent(new PlacementEvent("offerWall", placementName, "showStarted", null, eventData));
        }

        @Override
        public void onContentDismiss(TJPlacement placement) {

            listener.get().onPlacementEvent(new PlacementEvent("offerWall", placementName, "showFinished", null, eventData));
        }

        @Override
        public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {

        }

        @Override
        public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {

        }

        @Override
        public void onClick(TJPlacement placement) {

            // Click events carry null event data, unlike the other events.
            listener.get().onPlacementEvent(new PlacementEvent("offerWall", placementName, "clicked", null, null));
        }
    }
}
