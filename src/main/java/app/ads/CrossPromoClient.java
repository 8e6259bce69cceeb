/*
 * Tracks which cross-promo placements are blocked by asking another service over the event bus
 * whether a placement's target app may be shown. requestTargetAppCheck publishes the request.
 * handle records the answer in the blocked set and then calls the onTargetAppChecked hook, which
 * subclasses override. attach must run before requests can reach the bus; until then each request
 * is answered as blocked locally.
 */
package app.ads;

import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.data.CommonUtils;
import app.data.ConfigParser;
import logging.Logger2;
import logging.LoggerFactory;

public class CrossPromoClient implements EventBus.EventSubscriber {

    private final Logger2 logger = LoggerFactory.getLogger(getClass());
    private EventBus eventBus;
    private String channel;
    private String subscriberKey;
    /**
     * Starts as the global token; attach replaces it with the subscription token, which later
     * requests are published with.
     */
    private Object token;
    /**
     * Used as a concurrent set: keys are placement names and values are always true, so presence
     * alone means blocked.
     */
    private ConcurrentHashMap blockedPlacements;

    protected CrossPromoClient(String appSessionId) {
        // Suffixing the session id gives each session its own channel and subscriber name, so only
        // this instance receives its answers.
        channel = "#csdk.gluAdsManager" + appSessionId;
        subscriberKey = "@csdk.gluAdsManager" + appSessionId;
        // eventBus stays null until attach; without one (cross promo blocked by the config) no
        // target-app check can be asked for.
        token = EventBus.globalToken;
        blockedPlacements = new ConcurrentHashMap();
    }

    @Override
    public void handle(EventBus eventBus, Object token, String eventToken, EventBus.EventMessage eventMessage) throws Exception {
        if (channel.equals(eventMessage.channel)) {
            switch (eventMessage.action) {
                case "responseCrossPromoTargetAppCheck":
                    String placement = ConfigParser.getString(eventMessage.data, "placementName", null);
                    Map<String, Object> extra = ConfigParser.getMap(eventMessage.data, "extra", null);
                    // Any status other than "blocked" (compared ignoring case), including a
                    // missing one that defaults to empty, unblocks the placement.
                    Boolean isBlocked = ConfigParser.getString(eventMessage.data, "status", "").equalsIgnoreCase("blocked");
                    logger.debug("GluAds: responseCrossPromoTargetAppCheck", eventMessage.data.toString());
                    // A reply without placementName changes nothing and calls no hook.
                    if (placement != null) {
                        if (isBlocked) {
                            blockedPlacements.put(placement, true);
                        } else {
                            blockedPlacements.remove(placement);
                        }
                        onTargetAppChecked(placement, extra);
                    }
                    break;
            }
        }
    }

    protected boolean isBlocked(String placement) {
        return blockedPlacements.keySet().contains(placement);
    }

    protected void requestTargetAppCheck(String placement, String campaign, @Nullable Map<String, Object> extra) {
        // Without a bus the placement is answered as blocked at once.
        if (eventBus == null) {
            blockedPlacements.put(placement, true);
            onTargetAppChecked(placement, extra);
            return;
        }
        Map<String, Object> data = CommonUtils.newHashMap();
        data.put("placementName", placement);
        data.put("campaignName", campaign);
        if (extra != null) {
            data.put("extra", extra);
        }
        // The client's own channel goes in the sender field; handle accepts replies only on that
        // channel.
        eventBus.publish(token, new EventBus.EventMessage("#csdk.gluCentralServices", "requestCrossPromoTargetAppCheck", channel, data));
    }

    /**
     * Empty hook, called after every answer, whether remote or local; extra is the map from the
     * request or the reply and may be null.
     */
    protected void onTargetAppChecked(String placement, @Nullable Map<String, Object> extra) {
    }

    public void attach(EventBus eventBus) {
        this.eventBus = eventBus;
        // The subscription is made under the global token, and the token it returns becomes the
        // one used for publishing.
        this.token = eventBus.subscribe(EventBus.globalToken, subscriberKey, Arrays.asList(channel), this);
    }
}
