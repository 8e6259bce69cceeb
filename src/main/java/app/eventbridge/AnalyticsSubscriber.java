/*
 * Connects an analytics library to the event bus in both directions. The create method builds the
 * handler, subscribes it to three channels and stores the returned subscription, which every later
 * publish passes as its sender handle. Callbacks from the analytics side become bus messages,
 * mostly on "#csdk.gluAnalytics.evt", and some of them also record a value in AnalyticsConfig.
 * onEvent works the other way: it decodes request payloads with ValueReader, forwards them to
 * Analytics or AnalyticsEvents, and maps lifecycle actions to resume, pause and destroy. The
 * remembered sessionId lets clearState skip publishing a session id that has not changed.
 */
package app.eventbridge;

import android.text.TextUtils;

import analytics.AnalyticsConfig;

import app.support.JsonUtils;
import app.support.ValueReader;

import com.nordanix.plugins.gluanalytics.Analytics;
import com.nordanix.plugins.gluanalytics.AnalyticsCallbacks;
import com.nordanix.plugins.gluanalytics.AnalyticsEvents;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public class AnalyticsSubscriber implements EventBridge.EventHandler, AnalyticsCallbacks {

    /**
     * Starts as the empty string and changes only in publishSessionId; clearState compares the
     * library's current session id against it to decide whether to publish again.
     */
    private String sessionId;
    /**
     * Handle returned by bus.subscribe in create, passed to every publish and to unsubscribe in
     * onDestroy; it stays null if the public constructor is used without create.
     */
    private Object subscription;
    /**
     * Reported as "RevSDKVersion" in the "initialized" message sent by logCustomEvent.
     */
    private String revSdkVersion;

    private final EventBridge bus;
    private final Analytics analytics;

    /**
     * Does not subscribe to anything; create does that and fills in the subscription field.
     */
    public AnalyticsSubscriber(EventBridge bus, Analytics analytics, String revSdkVersion) {
        this.bus = bus;
        this.analytics = analytics;
        this.sessionId = "";
        this.revSdkVersion = revSdkVersion;
    }

    /**
     * The id goes both to the bus and to AnalyticsConfig's ANALYTICS_ID. logCustomEvent passes a
     * real source, while the "getAnalyticsDeviceID" request passes null.
     */
    private void publishIdentifiers(String id, String source) {
        Map<String, Object> data = JsonUtils.newMap();
        JsonUtils.putNonEmpty(data, "id", id);
        JsonUtils.putNonEmpty(data, "source", source);
        bus.publish(subscription, new EventBridge.EventMessage("#csdk.gluAnalytics.evt", "analyticsDeviceID", null, data));
        AnalyticsConfig.setValue(AnalyticsConfig.ConfigKey.ANALYTICS_ID, id);
    }

    /**
     * Collections.singletonMap gives an immutable one-key payload and keeps a null id as a null
     * value; the app-set and advertising publishers below build their payloads the same way.
     */
    private void publishAndroidId(String id) {
        Map<String, Object> data = Collections.singletonMap("id", id);
        bus.publish(subscription, new EventBridge.EventMessage("#csdk.gluAnalytics.evt", "androidID", null, data));
    }

    private void publishAppSetId(String id) {
        Map<String, Object> data = Collections.singletonMap("id", id);
        bus.publish(subscription, new EventBridge.EventMessage("#csdk.gluAnalytics.evt", "appSetId", null, data));
    }

    private void publishAdvertisingId(String id) {
        Map<String, Object> data = Collections.singletonMap("id", id);
        bus.publish(subscription, new EventBridge.EventMessage("#csdk.gluAnalytics.evt", "advertisingID", null, data));
    }

    /**
     * Unlike the other identifier publishers, this uses a mutable map, the action name is
     * "publishPushToken", and nothing is written to AnalyticsConfig.
     */
    private void publishPushToken(String pushToken) {
        Map<String, Object> data = JsonUtils.newMap();
        data.put("pushToken", pushToken);
        bus.publish(subscription, new EventBridge.EventMessage("#csdk.gluAnalytics.evt", "publishPushToken", null, data));
    }

    /**
     * Publishes and also stores the value under REV_ID; it is reached from logCustomEvent and from
     * the "getRevenueID" request.
     */
    private void publishRevenueId(String id) {
        Map<String, Object> data = Collections.singletonMap("id", id);
        bus.publish(subscription, new EventBridge.EventMessage("#csdk.gluAnalytics.evt", "revenueID", null, data));
        AnalyticsConfig.setValue(AnalyticsConfig.ConfigKey.REV_ID, id);
    }

    /**
     * The only writer of the sessionId field. The config entry and the field are updated on every
     * call, including calls made by "getSessionID" when the id has not changed.
     */
    private void publishSessionId(String id) {
        Map<String, Object> data = Collections.singletonMap("id", id);
        bus.publish(subscription, new EventBridge.EventMessage("#csdk.gluAnalytics.evt", "sessionID", null, data));
        AnalyticsConfig.setValue(AnalyticsConfig.ConfigKey.SESSION_ID, id);
        this.sessionId = id;
    }
    /**
     * Reads the "id" string from the payload; the "setUserID" action on both the
     * "#csdk.gluAnalytics" and "#sdk" channels uses this.
     */
    private void applyUserIdentifier(Map<String, Object> data) {
        String analyticsId = ValueReader.getString(data, "id");
        analytics.setUserIdentifier(analyticsId);
    }

    /**
     * The subscription is assigned only after bus.subscribe returns. An event delivered during
     * subscribe, such as the disconnected bridge's immediate "#me" message, therefore runs while
     * subscription is still null; that channel matches no branch in onEvent and is ignored.
     */
    public static AnalyticsSubscriber create(EventBridge bus, Object owner, Analytics analytics, String revSdkVersion) {
        AnalyticsSubscriber handler = new AnalyticsSubscriber(bus, analytics, revSdkVersion);
        String subscriberData = "@csdk.gluAnalytics";
        String[] channelsArray = {"#csdk.gluAnalytics", "#eb.lifecycle", "#sdk"};
        Collection<String> channels = Arrays.asList(channelsArray);
        handler.subscription = bus.subscribe(owner, subscriberData, channels, handler);
        return handler;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Analytics callbacks
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void logCustomEvent(String analyticsId, String source, String revId, String advertisingId, String androidId, String appSetId) {
        // First announces initialization on "#sdk.evt" with a name, a version and the stored
        // revSdkVersion, then publishes the five identifiers in a fixed order.
        Map<String, Object> sdkState = JsonUtils.newMap();
        sdkState.put("name", "GluAnalytics");
        sdkState.put("version", "7.1.1-83f8610");
        sdkState.put("RevSDKVersion",revSdkVersion);
        bus.publish(this.subscription, new EventBridge.EventMessage("#sdk.evt", "initialized", null, sdkState));

        // Only the analytics id and the revenue id are also written to AnalyticsConfig; the
        // advertising, Android and app-set ids are published only.
        publishIdentifiers(analyticsId, source);
        publishRevenueId(revId);
        publishAdvertisingId(advertisingId);
        publishAndroidId(androidId);
        publishAppSetId(appSetId);
    }

    @Override
    public void setUserProperty(String userId, String revId) {
        // Both ids go out in one "userIDChanged" message; nothing is kept locally.
        Map<String, Object> data = JsonUtils.newMap();
        data.put("userID", userId);
        data.put("revID", revId);
        bus.publish(subscription, new EventBridge.EventMessage("#csdk.gluAnalytics.evt", "userIDChanged", null, data));
    }

    @Override
    public void setTrackingEnabled(boolean enabled) {
        Map<String, Object> publishData = JsonUtils.newMap();
        // The flag only picks the action name, true giving "internalTargetedAdsOn" and false
        // "internalTargetedAdsOff"; the payload is always an empty map.
        bus.publish(subscription, new EventBridge.EventMessage("#csdk.gluAnalytics.evt", enabled ? "internalTargetedAdsOn" : "internalTargetedAdsOff", null, publishData));
    }

    @Override
    public void clearState() {
        // Publishes only a non-null, non-empty id that differs from the remembered one. For
        // example, with "" remembered and "abc" reported, it publishes and remembers "abc"; a
        // second call with "abc" does nothing.
        String newSessionId = analytics.getSessionIdentifier();
        if (newSessionId != null && newSessionId.length() > 0 && !newSessionId.equals(this.sessionId)) {
            publishSessionId(analytics.getSessionIdentifier());
        }
    }

    @Override
    public void logRevenueEvent(String revProductName, String fieldsJSON, String id, String type, String val, String aggr, String platformID) {
        // Parameters do not map to keys by name: fieldsJSON becomes "fieldName", id becomes
        // "mapKeyName", aggr becomes "writeOperation" and platformID becomes "requestId".
        Map<String, Object> data = JsonUtils.newMap();
        data.put("association", revProductName);
        data.put("fieldName", fieldsJSON);
        data.put("fieldType", type);
        data.put("fieldValue", val);
        data.put("mapKeyName", id);
        data.put("writeOperation", aggr);
        data.put("requestId", platformID);
        bus.publish(subscription, new EventBridge.EventMessage("#csdk.gluAnalytics.evt", "recordAnalyticsRequest", null, data));
    }

    ///////////////////////////////////////////////////////////////////////////
    // bus callbacks
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onEvent(EventBridge bus, Object owner, String id, EventBridge.EventMessage event) {
        // Dispatches first on the channel and then on the action; a channel other than the three
        // subscribed ones falls through every branch and is ignored.
        Map<String, Object> data = event.data;
        if ("#csdk.gluAnalytics".equals(event.channel)) {
            String action = event.action;
            // A String switch throws NullPointerException on a null action, and an action not
            // listed here reaches default and throws UnsupportedOperationException back to the
            // bus.
            switch (action) {
                case "logCrossPromoBlocked": {
                    // The payload key "adType" is passed in the promo position after the
                    // placement, and the extra parameters come from "extra" rather than the "data"
                    // key used by the other cases.
                    String promo = ValueReader.getString(data, "adType");
                    String placement = ValueReader.getString(data, "placement");
                    Map<String, Object> params = ValueReader.getMap(data, "extra");
                    AnalyticsEvents.logCrossPromoBlocked(this.analytics, placement, promo, params);
                    break;
                }
                case "logCrossPromoShown": {
                    String placementName = ValueReader.getString(data, "placementName");
                    Map<String, Object> params = ValueReader.getMap(data, "data");
                    AnalyticsEvents.logCrossPromoImpression(this.analytics, placementName, params);
                    break;
                }
                case "logCrossPromoClicked": {
                    String placementName = ValueReader.getString(data, "placementName");
                    Map<String, Object> params = ValueReader.getMap(data, "data");
                    AnalyticsEvents.logCrossPromoClicked(this.analytics, placementName, params);
                    break;
                }
                case "logCpuEvent": {
                    this.analytics.internal_logCpuEvent(data);
                    break;
                }
                case "setUserID": {
                    this.applyUserIdentifier(data);
                    break;
                }
                case "getConfig": {
                    String appName = this.analytics.getAnalyticsApplicationName();
                    String env = this.analytics.getAnalyticsEnvironment();
                    Map<String, Object> m = JsonUtils.mapOf("appName", appName, "env", env);
                    // This reply is published with the owner as the sender, not the stored
                    // subscription; both values are then also saved to AnalyticsConfig.
                    bus.publish(owner, new EventBridge.EventMessage("#csdk.gluAnalytics.evt", "config", null, m));
                    AnalyticsConfig.setValue(AnalyticsConfig.ConfigKey.ANALYTICS_APP_NAME, appName);
                    AnalyticsConfig.setValue(AnalyticsConfig.ConfigKey.ANALYTICS_ENV, env);
                    break;
                }
                case "getAnalyticsDeviceID": {
                    String deviceId = this.analytics.getAnalyticsDeviceIdentifier();
                    // A null source is passed because a direct request has no source to report.
                    this.publishIdentifiers(deviceId, null);
                    break;
                }
                case "getRevenueID": {
                    String revId = this.analytics.getRevenueIdentifier();
                    this.publishRevenueId(revId);
                    break;
                }
                case "getSessionID": {
                    // Publishes unconditionally, unlike clearState, even when the id is null or
                    // unchanged.
                    this.publishSessionId(this.analytics.getSessionIdentifier());
                    break;
                }
                case "logInAppPurchaseInUSD": {
                    double purchasePrice = ValueReader.getDouble(data, "price");
                    String sku = ValueReader.getString(data, "sku");
                    String missionID = ValueReader.getString(data, "missionID");
                    String missionType = ValueReader.getString(data, "missionType");
                    String missionTier = ValueReader.getString(data, "missionTier");
                    long hc = ValueReader.getLong(data, "hc");
                    long sc = ValueReader.getLong(data, "sc");
                    long cumulativeSeconds = ValueReader.getLong(data, "cumulativeSeconds");
                    Map<String, Object> eventParams = ValueReader.getMap(data, "data");
                    this.analytics.logInAppPurchaseInUsd(purchasePrice, sku, missionID, missionType, missionTier, hc, sc, cumulativeSeconds, eventParams);
                    break;
                }
                case "logInAppPurchaseEvent": {
                    String name = ValueReader.getString(data, "name");
                    Map<String, Object> purchaseEvent = ValueReader.getMap(data, "event");
                    AnalyticsEvents.logPurchaseFlow(this.analytics, name, purchaseEvent);
                    break;
                }
                case "logFirebaseEvent": {
                    String eventName = ValueReader.getString(data, "eventName");
                    // The whole payload, including the "eventName" key itself, is forwarded as the
                    // event parameters.
                    this.analytics.internal_logFirebaseEvent(eventName, data);
                    break;
                }
                case "logMissionStarted":
                    this.analytics.logMissionStarted(ValueReader.getString(data, "missionID"), ValueReader.getString(data, "missionType"), ValueReader.getString(data, "missionTier"), ValueReader.getLong(data, "hc"), ValueReader.getLong(data, "sc"), ValueReader.getLong(data, "cumulativeSeconds"), ValueReader.getMap(data, "data"));
                    break;
                case "logMissionFinished": {
                    String failureCode = ValueReader.getString(data, "failure");
                    // A non-empty "failure" string selects logMissionFailed with that code in
                    // front; an absent or empty one logs the mission as completed with the same
                    // fields.
                    if (!TextUtils.isEmpty(failureCode)) {
                        this.analytics.logMissionFailed(failureCode, ValueReader.getString(data, "missionID"), ValueReader.getString(data, "missionType"), ValueReader.getString(data, "missionTier"), ValueReader.getLong(data, "hc"), ValueReader.getLong(data, "sc"), ValueReader.getLong(data, "cumulativeSeconds"), ValueReader.getMap(data, "data"));
                    } else {
                        this.analytics.logMissionCompleted(ValueReader.getString(data, "missionID"), ValueReader.getString(data, "missionType"), ValueReader.getString(data, "missionTier"), ValueReader.getLong(data, "hc"), ValueReader.getLong(data, "sc"), ValueReader.getLong(data, "cumulativeSeconds"), ValueReader.getMap(data, "data"));
                    }
                    break;
                }
                case "logTutorialStepCompleted": {
                    // The third argument is always null here; only the step name, step number,
                    // elapsed seconds and data map come from the payload.
                    this.analytics.logTutorialStepCompleted(ValueReader.getString(data, "stepName"), ValueReader.getLong(data, "stepNumber"), null, ValueReader.getLong(data, "cumulativeSeconds"), ValueReader.getMap(data, "data"));
                    break;
                }
                case "logCurrencySource": {
                    this.analytics.logCurrencySource(ValueReader.getLong(data, "amount"), ValueReader.getString(data, "currency"), ValueReader.getString(data, "source"), ValueReader.getString(data, "sourceType"), ValueReader.getString(data, "missionID"), ValueReader.getString(data, "missionType"), ValueReader.getString(data, "missionTier"), ValueReader.getLong(data, "hc"), ValueReader.getLong(data, "sc"), ValueReader.getLong(data, "cumulativeSeconds"), ValueReader.getMap(data, "data"));
                    break;
                }
                case "logCurrencySink": {
                    this.analytics.logCurrencySink(ValueReader.getLong(data, "amount"), ValueReader.getString(data, "currency"), ValueReader.getString(data, "item"), ValueReader.getString(data, "itemCategory"), ValueReader.getString(data, "missionID"), ValueReader.getString(data, "missionType"), ValueReader.getString(data, "missionTier"), ValueReader.getLong(data, "hc"), ValueReader.getLong(data, "sc"), ValueReader.getLong(data, "cumulativeSeconds"), ValueReader.getMap(data, "data"));
                    break;
                }
                case "logEvent": {
                    // The payload uses short keys "n", "st1" to "st3", "v" and "l"; "v" and "l"
                    // are read with an explicit null default rather than the plain getLong
                    // overload the other cases use.
                    this.analytics.internal_logEvent(ValueReader.getString(data, "n"), ValueReader.getString(data, "st1"), ValueReader.getString(data, "st2"), ValueReader.getString(data, "st3"), ValueReader.getLong(data, "v", null), ValueReader.getLong(data, "l", null), ValueReader.getMap(data, "data"));
                    break;
                }
                case "logAdvertisementShowAttempt": {
                    String placement = ValueReader.getString(data, "game_placement");
                    String network = ValueReader.getString(data, "network");
                    String adType = ValueReader.getString(data, "ad_type");
                    Map<String, Object> extra = ValueReader.getMap(data, "data");
                    AnalyticsEvents.logAdShowAttempt(this.analytics, placement, network, adType, extra);
                    break;
                }
                case "logAdvertisementLoaded": {
                    String placement = ValueReader.getString(data, "game_placement");
                    String network = ValueReader.getString(data, "network");
                    // A missing "success" key counts as a successful load, and "errorCode" is
                    // forwarded as the description of the result.
                    boolean loadResult = ValueReader.getBoolean(data, "success", true);
                    String adType = ValueReader.getString(data, "ad_type");
                    String loadResultDescription = ValueReader.getString(data, "errorCode");
                    Map<String, Object> extra = ValueReader.getMap(data, "data");
                    AnalyticsEvents.logAdRequest(this.analytics, placement, network, loadResult, adType, loadResultDescription, extra);
                    break;
                }
                case "logAdvertisementShown": {
                    String placement = ValueReader.getString(data, "game_placement");
                    String network = ValueReader.getString(data, "network");
                    String adType = ValueReader.getString(data, "ad_type");
                    double pubRev = ValueReader.getDouble(data, "pub_rev");
                    Map<String, Object> extra = ValueReader.getMap(data, "data");
                    AnalyticsEvents.logAdImpression(this.analytics, placement, network, adType, pubRev, extra);
                    break;
                }
                case "logAdvertisementDismissed": {
                    String placement = ValueReader.getString(data, "game_placement");
                    String network = ValueReader.getString(data, "network");
                    String adType = ValueReader.getString(data, "ad_type");
                    Map<String, Object> extra = ValueReader.getMap(data, "data");
                    AnalyticsEvents.logAdDismissed(this.analytics, placement, network, adType, extra);
                    break;
                }
                case "logAdvertisementOpportunity": {
                    String placement = ValueReader.getString(data, "game_placement");
                    String rewardItem = ValueReader.getString(data, "reward_item");
                    long rewardAmount = ValueReader.getLong(data, "reward_amount");
                    boolean missed = ValueReader.getBoolean(data, "missed");
                    Map<String, Object> extra = ValueReader.getMap(data, "data");
                    AnalyticsEvents.logAdOpportunity(this.analytics, placement, rewardItem, rewardAmount, missed, extra);
                    break;
                }
                case "logAdvertisementClicked": {
                    String placement = ValueReader.getString(data, "game_placement");
                    String network = ValueReader.getString(data, "network");
                    String adType = ValueReader.getString(data, "ad_type");
                    Map<String, Object> extra = ValueReader.getMap(data, "data");
                    AnalyticsEvents.logAdClicked(this.analytics, placement, network, adType, extra);
                    break;
                }
                case "updatePPSValue":
                case "updateDPSValue": {
                    // Both actions share this body, and the flag tells the library which of the
                    // two was requested.
                    boolean isDPS = action.equals("updateDPSValue");
                    String field = ValueReader.getString(data, "field");
                    String mapKeyName = ValueReader.getString(data, "mapKey");
                    String type = ValueReader.getString(data, "type");
                    String rawJSONStringValue = ValueReader.getString(data, "val");
                    String writeOperation = ValueReader.getString(data, "agg");
                    String requestId = ValueReader.getString(data, "requestId");
                    String userIdentifier = ValueReader.getString(data, "userID");
                    this.analytics.internal_updatePSValue(userIdentifier, isDPS, field, mapKeyName, type, rawJSONStringValue, writeOperation, requestId);
                    break;
                }
                case "setEATargetedMarketing": {
                    // A missing key defaults to "true" and enables marketing; any other value,
                    // including "TRUE", disables it, because the comparison is exact.
                    boolean enabled = ValueReader.getString(data, "eaTargetedMarketing", "true").equals("true");
                    this.analytics.setEATargetedMarketing(enabled);
                    break;
                }
                case "setUserConsentAttributes": {
                    String teenStr = ValueReader.getString(data, "teen", "false");
                    String underAgeStr = ValueReader.getString(data, "underAge", "false");

                    boolean teen = teenStr.equals("true");
                    boolean underAge = underAgeStr.equals("true");
                    // This only switches targeted marketing off. When neither flag is the exact
                    // string "true", nothing is called, so an earlier switch-off is not undone
                    // here.
                    if (underAge || teen) {
                        this.analytics.shortcircuitEATargetedMarketingOff();
                    }
                    break;
                }
                case "setRevID": {
                    String revID = ValueReader.getString(data, "revID");
                    String initialPlatform = ValueReader.getString(data, "initialPlatform");
                    // A missing "synced" key is treated as true.
                    boolean isSynced = ValueReader.getBoolean(data, "synced", true);
                    this.analytics.internal_setRevID(revID, initialPlatform, isSynced);
                    break;
                }
                case "updateFirebaseAdsConsentStatus": {
                    boolean requiresConsent = ValueReader.getBoolean(data, "gdprApplies");
                    boolean consentGranted = ValueReader.getBoolean(data, "hasConsent");
                    boolean underAgeUser = ValueReader.getBoolean(data, "underAgeUser", false);
                    // When "gdprApplies" is false, personalized ads are allowed whatever
                    // "hasConsent" says. For example, gdprApplies true with hasConsent false gives
                    // false, and gdprApplies false with hasConsent false gives true.
                    boolean allowPersonalizedAds = requiresConsent ? consentGranted : true;
                    this.analytics.internal_firebaseUpdateUnderAgeUserStatus(underAgeUser);
                    this.analytics.internal_firebaseAllowPersonalizedAds(allowPersonalizedAds);
                    break;
                }
                case "userAgedUp": {
                    analytics.userAgedUp();
                    break;
                }
                case "destroy":
                    // Destroys the library but does not unsubscribe this handler; onDestroy does
                    // that.
                    this.analytics.destroy();
                    break;
                default:
                    throw new UnsupportedOperationException();
            }
        } else if ("#eb.lifecycle".equals(event.channel)) {
            String action = event.action;
            // Unlike the first channel, there is no default here, so an unknown lifecycle action
            // is ignored instead of throwing.
            switch (action) {
                case "resume":
                    analytics.onResume();
                    break;
                case "pause":
                    analytics.onPause();
                    break;
                case "destroy":
                    analytics.destroy();
                    break;
            }
        } else if ("#sdk".equals(event.channel)) {
            String action = event.action;
            switch (action) {
                // The "#sdk" channel handles only this action, sharing the path with "setUserID"
                // on the first channel.
                case "setUserID":
                    this.applyUserIdentifier(data);
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Announces on "#sdk.evt" that the component is gone, using the subscription while it is
        // still registered, and only then releases it.
        Map<String, Object> data = JsonUtils.newMap();
        data.put("name", "GluAnalytics");
        bus.publish(this.subscription, new EventBridge.EventMessage("#sdk.evt", "destroyed", null, data));
        bus.unsubscribe(this.subscription);
    }

    @Override
    public void setPushToken(String pushToken) {
        // Forwards straight to publishPushToken.
        publishPushToken(pushToken);
    }
}
