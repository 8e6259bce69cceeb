/*
 * Connects the advertising SDK to the event bus in both directions. Messages on the lifecycle and
 * ads channels become calls on IAdvertising, and SDK callbacks and config requests are published
 * back as events. For rewarded interstitials it keeps three placement lists: loading, ready, and
 * waiting to show. A show request then either shows a loaded ad at once, or starts a load and
 * shows the ad when loadFinished arrives. create subscribes the bridge, initialize announces it
 * and resets the lists, and dispose announces destruction and unsubscribes.
 */
package app.ads;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import csdk.gluads.IAdvertising;

import ads.mediation.LoadingIndicator;
import ads.mediation.PlacementEvent;
import ads.mediation.PrivacyStatus;
import ads.mediation.Reward;

import app.data.CommonUtils;
import app.data.ConfigParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

public class GluAdsBridge implements EventBus.EventSubscriber {

    private final EventBus eventBus;
    private final IAdvertising advertising;
    /**
     * Last frequency rules blob given to requestFrequencyRules; empty until set, and resent
     * whenever that method gets null.
     */
    private String frequencyConfig = "";
    private Object token;
    /**
     * Indicator shown while a rewarded show waits for its load and dismissed when a rewarded load
     * finishes; null turns both off.
     */
    private LoadingIndicator frequencyCapper;
    /**
     * Rewarded interstitial placements with a load in progress, used to avoid starting a second
     * load for the same placement.
     */
    private ArrayList<String> loadingPlacements = new ArrayList<>();
    /**
     * Loaded rewarded placements not yet shown; each show removes one occurrence.
     */
    private ArrayList<String> readyPlacements = new ArrayList<>();
    private ArrayList<String> pendingShowPlacements = new ArrayList<>();
    /**
     * When true, every showFinished event triggers a new frequency rules request.
     */
    private boolean refreshAfterDismiss = false;
    /**
     * When true, updateCrossPromotion passes the message's impressionMapping to the SDK; otherwise
     * it passes null.
     */
    private boolean impressionMappingEnabled = false;

    private GluAdsBridge(EventBus eventBus, IAdvertising advertising) {
        this.eventBus = eventBus;
        this.advertising = advertising;
    }

    private void preloadRewardedInterstitial(Map<String, Object> data) {
        // A missing placement defaults to "*".
        String placement = ConfigParser.getString(data, "placement", "*");
        // A placement already loading is not loaded again; onAdEvent removes it when loadFinished
        // arrives, whether the load succeeded or failed.
        if (!loadingPlacements.contains(placement)) {
            loadingPlacements.add(placement);
            advertising.load("rewardedInterstitial", placement, null);
        }
    }

    private void updateCrossPromotion(Map<String, Object> data) {
        Map<String, Map<String, Object>> mapping = CommonUtils.newHashMap();
        // Both ad types start with an empty mapping, so each gets an update call even when the
        // message supplies nothing for it.
        mapping.put("rewardedInterstitial", Collections.EMPTY_MAP);
        mapping.put("interstitial", Collections.EMPTY_MAP);

        // When crossPromo is false or absent, only the two empty mappings are sent; when it is
        // true, entries from crossPromoPlacementMapping are added or replace them by ad type key.
        if (ConfigParser.getBoolean(data, "crossPromo", false)) {
            Map<String, Object> crossPromoPlacementMapping = ConfigParser.getMap(data, "crossPromoPlacementMapping", Collections.EMPTY_MAP);
            for (Map.Entry<String, Object> entry : crossPromoPlacementMapping.entrySet()) {
                // Each value must be a map of placements to ad units; a non-map value fails this cast.
                mapping.put(entry.getKey(), (Map<String, Object>)entry.getValue());
            }
        }

        Map<String, Object> impressionStateMapping = impressionMappingEnabled ? ConfigParser.getMap(data, "impressionMapping") : null;

        // One SDK call is made per ad type key, and all of them share the same impression mapping.
        for (Map.Entry<String, Map<String, Object>> entry : mapping.entrySet()) {
            advertising.internal_updateCrossPromotion(
                    entry.getKey(),
                    entry.getValue(),
                    impressionStateMapping);
        }
    }

    private void setUserId(Map<String, Object> data) {
        String userId = ConfigParser.getString(data, "id");
        // A missing id makes no SDK call.
        if (null != userId) {
            advertising.internal_setGemsData(userId, null);
        }
    }

    /**
     * Offer wall preload requests are accepted here but trigger nothing.
     */
    private void preloadOfferWall(Map<String, Object> data) {
    }

    private void showOfferWall(Map<String, Object> data) {
        String placement = ConfigParser.getString(data,"placement", "*");
        // Shows straight away with no ready check, unlike the rewarded flow.
        advertising.show("offerWall",placement,null);
    }

    private void showRewardedInterstitialWhenReady(Map<String, Object> data) {
        String placement = ConfigParser.getString(data,"placement", "*");
        // Example: placement "p" loaded earlier and is in readyPlacements, so it is shown and
        // removed; a second request for "p" then finds it absent and starts a new load.
        if (readyPlacements.contains(placement)) {
            advertising.show("rewardedInterstitial",placement,null);
            readyPlacements.remove(placement);
        } else {
            if (!loadingPlacements.contains(placement)) {
                loadingPlacements.add(placement);
                advertising.load("rewardedInterstitial", placement, null);
            }
            // A placement waits for one show however often it is asked for, so the next load
            // that succeeds shows it once.
            if (!pendingShowPlacements.contains(placement)) {
                pendingShowPlacements.add(placement);
            }
            // The indicator is shown on the main thread and is dismissed by the next rewarded
            // loadFinished for a loading placement.
            if (null != frequencyCapper) {
                CommonUtils.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        frequencyCapper.show();
                    }
                });
            }
        }
    }

    public static GluAdsBridge create(EventBus eventBus, Object eventBusToken, IAdvertising advertising) {
        GluAdsBridge bridge = new GluAdsBridge(eventBus, advertising);
        // The token returned here is used for every later publish and for dispose.
        bridge.token = eventBus.subscribe(eventBusToken, "@csdk.gluAds", Arrays.asList("#csdk.gluAds", "#eb.lifecycle", "#sdk"), bridge);
        return bridge;
    }

    public void dispose() {
        Map<String, Object> data = CommonUtils.newHashMap();
        data.put("name", "GluAds");
        // Publishes before unsubscribing because sending needs the token while it is still
        // subscribed.
        eventBus.publish(this.token, new EventBus.EventMessage("#sdk.evt", "destroyed", null, data));
        eventBus.unsubscribe(token);
    }

    @Override
    public void handle(EventBus eventBus, Object token, String eventToken, EventBus.EventMessage message) {
        Map<String, Object> data = message.data;
        if ("#eb.lifecycle".equals(message.channel)) {
            // Any lifecycle action other than these three is ignored.
            switch (message.action) {
                case "resume":
                    this.advertising.onResume();
                    break;
                case "pause":
                    this.advertising.onPause();
                    break;
                case "destroy":
                    this.advertising.destroy();
                    break;
            }
        } else {
            if ("#csdk.gluAds".equals(message.channel)) {
                switch (message.action) {
                    case "rewardedInterstitialPreLoad":
                        this.preloadRewardedInterstitial(data);
                        break;
                    case "updateCrossPromo":
                        this.updateCrossPromotion(data);
                        break;
                    case "rewardedInterstitialShowWhenReady":
                        this.showRewardedInterstitialWhenReady(data);
                        break;
                    case "setUserID":
                        this.setUserId(data);
                        break;
                    case "offerWallPreLoad":
                        this.preloadOfferWall(data);
                        break;
                    case  "offerWallShowWhenReady":
                        this.showOfferWall(data);
                        break;
                    case "sessionID":
                        // A new session requests frequency rules again, with the stored config and
                        // the new session id, and then notifies the SDK.
                        this.requestFrequencyRules(null, ConfigParser.getString(data, "id", null));
                        this.advertising.internal_onNewSession();
                        break;
                    case "updateFrequency":
                        // A missing frequency map is sent as an empty map.
                        this.advertising.internal_updateAdsFrequency(ConfigParser.getMap(data, "frequency", Collections.EMPTY_MAP));
                        break;
                    case "updateGDPRConsentStatus":
                        // Each missing flag defaults to false.
                        PrivacyStatus status = new PrivacyStatus(
                                ConfigParser.getBoolean(data, "gdprApplies", false),
                                ConfigParser.getBoolean(data, "hasConsent", false),
                                ConfigParser.getBoolean(data, "ccpaApplies", false),
                                ConfigParser.getBoolean(data, "ccpaOptOut", false),
                                ConfigParser.getBoolean(data, "underAgeUser", false)
                        );
                        this.advertising.internal_updatePrivacyStatus(status);
                        break;
                    case "updateRewardList":
                        // The whole message data is passed on unchanged.
                        this.advertising.internal_updateRewardList(data);
                        break;
                }
            }
        }
    }

    public void initialize(String version, LoadingIndicator frequencyCapper) {
        Map<String, Object> data = CommonUtils.newHashMap();
        data.put("name", "GluAds");
        data.put("version", version);
        this.eventBus.publish(this.token, new EventBus.EventMessage("#sdk.evt", "initialized", null, data));

        // The lists are replaced, so any loading, ready or pending-show state from before
        // initialize is dropped.
        this.loadingPlacements = new ArrayList<>();
        this.readyPlacements = new ArrayList<>();
        this.pendingShowPlacements = new ArrayList<>();
        this.frequencyCapper = frequencyCapper;
    }

    public void enableCrossPromo() {
        // Its only effect is to turn on the frequency rules refresh after each showFinished event.
        this.refreshAfterDismiss = true;
    }

    public void enableImpressionMapping() {
        this.impressionMappingEnabled = true;
    }

    public void onAdEvent(@NonNull PlacementEvent event) {
        Map<String, Object> data = CommonUtils.newHashMap();
        data.put("placement", event.placement);
        // The network comes from the mediationNetwork extra, which is then removed from the copied
        // extra so it is not sent twice.
        data.put("network", ConfigParser.getString(event.extra, "mediationNetwork"));
        data.put("adType", event.adType);

        Map<String, Object> extra = CommonUtils.newHashMap();
        // The SDK's extra map is copied, so removing mediationNetwork below leaves the event
        // itself unchanged.
        if (event.extra != null) {
            extra.putAll(event.extra);
            extra.remove("mediationNetwork");
        }

        EventBus.EventMessage eventMessage = new EventBus.EventMessage();
        eventMessage.channel = "#csdk.gluAds.evt";

        if (event.eventName.equals("loadFinished")) {
            // Load results change local state only for rewarded interstitials that are in
            // loadingPlacements; other loads are only reported.
            if (this.loadingPlacements.contains(event.placement) && event.adType.equals("rewardedInterstitial")) {
                if ((null != this.frequencyCapper) && this.frequencyCapper.isShowing()) {
                    this.frequencyCapper.dismiss();
                }
            }
            if (event.error != null) {
                // errorCode takes the cause's message; an error without a cause reports no code.
                if (event.error.getCause() != null) {
                    extra.put("errorCode", event.error.getCause().getMessage());
                }
                eventMessage.action = "advertisementFailedToLoad";
                // The flag is removed from the event's own map after it was already copied into
                // the outgoing extra, and triggers a frequency rules request that resends the
                // stored config.
                if (ConfigParser.getBoolean(event.extra, "frequencyRefreshRequired", false)) {
                    event.extra.remove("frequencyRefreshRequired");
                    this.requestFrequencyRules(null, null);
                }
            } else {
                eventMessage.action = "advertisementLoaded";
                if (this.loadingPlacements.contains(event.placement) && event.adType.equals("rewardedInterstitial")) {
                    // Example: a show request for "p" put it in pendingShowPlacements and started
                    // its load; when that load succeeds, "p" is shown now and leaves the pending
                    // list instead of going to readyPlacements.
                    if (this.pendingShowPlacements.contains(event.placement)) {
                        this.advertising.show("rewardedInterstitial", event.placement, null);
                        this.pendingShowPlacements.remove(event.placement);
                    } else {
                        this.readyPlacements.add(event.placement);
                    }
                }
            }
            // Removed last so the checks above still see the placement as loading; a failed load
            // is removed too, leaving any pending show waiting for the next load.
            if (this.loadingPlacements.contains(event.placement) && event.adType.equals("rewardedInterstitial")) {
                this.loadingPlacements.remove(event.placement);
            }
        } else if (event.eventName.equals("showStarted")) {
            // For every event other than loadFinished and showAttempt, an error leaves the action
            // unset, so nothing is published.
            if (event.error == null) {
                eventMessage.action = "advertisementShown";
                String adNetwork = ConfigParser.getString(event.extra, "adNetwork");
                if (!TextUtils.isEmpty(adNetwork)) {
                    extra.put("servedByAdNetwork", adNetwork);
                }
            }
        } else if (event.eventName.equals("showBlocked")) {
            if (event.error == null) {
                eventMessage.action = "crossPromoBlocked";
            }
        } else if (event.eventName.equals("showFinished")) {
            if (event.error == null) {
                eventMessage.action = "advertisementDismissed";
            }
            if (this.refreshAfterDismiss) {
                this.requestFrequencyRules(null, null);
            }
        } else if (event.eventName.equals("clicked")) {
            if (event.error == null) {
                eventMessage.action = "advertisementClicked";
            }
        } else if (event.eventName.equals("singularAdRevenueReport")) {
            if (event.error == null) {
                eventMessage.action = "singularAdRevenueReport";
            }
        } else if (event.eventName.equals("showAttempt")) {
            // showAttempt is reported even when the event carries an error.
            eventMessage.action = "advertisementShowAttempt";
        }

        // Unknown event names and errored events leave the action null, so they are not published.
        if (!TextUtils.isEmpty(eventMessage.action)) {
            data.put("extra", extra);
            eventMessage.data = data;
            this.eventBus.publish(this.token, eventMessage);
        }
    }

    public void onRewardReceived(@NonNull Reward reward) {
        Map<String, Object> data = CommonUtils.newHashMap();
        data.put("placement", reward.placement);
        data.put("network", reward.network);
        data.put("adType", reward.adType);
        data.put("item", reward.item);
        data.put("amount", reward.amount);
        eventBus.publish(token, new EventBus.EventMessage("#csdk.gluAds.evt", "rewardReceived", null, data));
    }

    /**
     * Only publishes the request with the default reward config; nothing here waits for an answer.
     */
    public void requestRewardConfig(String defaultRewardConfig) {
        EventBus.EventMessage rewardRequestEvent = new EventBus.EventMessage(
                "#csdk.gluAds.evt",
                "rewardConfigRequested",
                null,
                Collections.singletonMap("rewardConfig", defaultRewardConfig)
        );
        eventBus.publish(token, rewardRequestEvent);
    }

    public void requestFrequencyRules(String frequencyRulesBlob, String sessionId) {
        // A null blob keeps the previous one, so every call from this class, which always passes
        // null, resends the last known config.
        if (null != frequencyRulesBlob) {
            this.frequencyConfig = frequencyRulesBlob;
        }

        Map<String, Object> eventData = CommonUtils.newHashMap();
        eventData.put("frequencyConfig", this.frequencyConfig);
        if (null != sessionId) {
            // The session id is included only when one is given, which happens only for the
            // sessionID action.
            eventData.put("sessionID", sessionId);
        }

        EventBus.EventMessage eventMessage = new EventBus.EventMessage(
                "#csdk.gluAds.evt",
                "rulesConfigRequested",
                null,
                eventData
        );
        eventBus.publish(token, eventMessage);
    }
}
