/*
 * Bridges the app's tracking interface to the Singular SDK: the constructor stores configuration,
 * and init builds a SingularConfig, hands it the pending deep-link intent and custom user ID, then
 * starts the SDK. Events, revenue, push tokens and global properties are forwarded to static
 * Singular calls, with excluded event names dropped. mCustomUserID is shared state that suppresses
 * repeated ID updates, and each real change re-sends a session_attribution event. Ad revenue
 * arrives through an event bus subscription. IAP revenue goes to a separate reporter, which exists
 * and receives init, resume, user ID and destroy calls only when IAP tracking is on.
 */
package csdk.gluapptracking.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.singular.sdk.Singular;
import com.singular.sdk.SingularAdData;
import com.singular.sdk.SingularConfig;
import com.singular.sdk.SingularLinkHandler;
import com.singular.sdk.SingularLinkParams;

import csdk.gluapptracking.DeepLinkActivity;
import csdk.gluapptracking.DeepLinkEvent;
import csdk.gluapptracking.IGluAppTracking;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.tracking.DeepLinkListener;
import app.tracking.PrivacyStatus;
import app.tracking.TrackingProvider;

import events.AppTrackingCallback;
import events.EventBus;

import revenue.IapRevenueReporter;

import app.util4.CommonUtils;
import app.util4.JsonHelper;
import app.util4.NestedMaps;

import logging.EventLogHelper;
import logging.EventLogger;
import logging.EventLoggerFactory;

/**
 * This is a wrapper for Singular SDK. IAP revenue is tracked through a separate revenue reporter,
 * created only when IAP revenue tracking is enabled.
 */
public class GluSingular implements IGluAppTracking, IGluAppTrackingInternal, EventBus.EventListener {
    /**
     * Event-bus channel this object subscribes to for ad revenue reports; handleEvent compares
     * incoming channels against it.
     */
    private static final String CHANNEL_SINGULAR_EVT = "#csdk.gluAppTracking.singular.evt";
    /**
     * Handler identifier passed with the subscription in handleAdRevenueEvents.
     */
    private static final String ID_HANDLER = "@csdk.gluAppTracking.singular";
    private final EventLogger mLog = EventLoggerFactory.forClass(getClass());
    private final Activity mActivity;
    /**
     * Last user ID handed to the SDK; init sets it to the configured ID or an empty string, and
     * internal_SetRevID and internal_SetUserID compare against it so an unchanged ID is not
     * re-sent.
     */
    private String mCustomUserID;
    private final Context mApplicationContext;
    /**
     * Separate IAP revenue reporter; stays null unless IAP revenue tracking is enabled, so each
     * use also checks for null.
     */
    private TrackingProvider mRevenueReportingImpl = null;
    private final String mApiKey;
    private final String mApiSecret;
    private final boolean mIsDebug;
    /**
     * Event names that logEvent drops; besides the caller's entries it always holds the two
     * virtual-currency names added by the constructor.
     */
    private List<Object> mEventExclusionList;
    /**
     * Last launch intent seen; onActivityResume compares the activity's current intent with it by
     * reference to detect a new launch and re-run init.
     */
    private Intent mMainIntent;
    /**
     * Receives resolved deep links from the link handler set up in init; while null, resolved
     * links are dropped.
     */
    private DeepLinkListener mListener = null;
    private final boolean mSendRevID;
    private final boolean mSendUserID;
    /**
     * User ID from configuration, applied in init only when mSendUserID is set.
     */
    private String mUserIDFromRTConfig;
    private EventBus mEventBus = null;
    /**
     * Subscription token from the event bus, kept so destroy can unsubscribe.
     */
    private Object mToken;
    /**
     * Push service name, matched case-insensitively against fcm or gcm in setPushToken.
     */
    private final String mNotificationService;
    private final boolean mShouldLogAdRevenue;
    private final boolean mShouldLogZeroRevenue;
    private final boolean mShouldTrackIapRevenue;
    private final boolean mShouldTrackWebStoreRevenue;
    private final boolean mShouldTrackOfferWallRevenue;
    private final boolean mShouldReportRevenueInUSD;
    private final boolean mShouldUseLimitedDataSharing;
    private final boolean mShouldPassFBAppId;

    public GluSingular(Activity activity, String apiKey, String apiSecret, boolean isDebug,
            boolean sendRevID, String notificationService, List<Object> eventExclusionList,
            boolean shouldLogAdRevenue, boolean shouldLogZeroRevenue, boolean sendUserID,
            String userIDFromRTConfig, String iapKey, String iapSecret, boolean shouldTrackIapRevenue,
            boolean shouldTrackWebStoreRevenue, boolean shouldTrackOfferWallRevenue,
            boolean shouldReportRevenueInUSD, boolean shouldUseLimitedDataSharing,
            boolean shouldPassFBAppId) {
        EventLogHelper.traceInvoke(mLog, activity, apiKey, apiSecret, isDebug);

        mActivity = activity;
        mApplicationContext = activity.getApplicationContext();
        mMainIntent = activity.getIntent();
        mApiKey = apiKey;
        mApiSecret = apiSecret;
        mIsDebug = isDebug;
        mSendRevID = sendRevID;
        mSendUserID = sendUserID;
        mUserIDFromRTConfig = userIDFromRTConfig;
        mNotificationService = notificationService;
        mEventExclusionList = eventExclusionList;
        // A null list is replaced with an empty one so the additions below always have a target; a
        // non-null list is extended in place.
        if (eventExclusionList == null) {
            mEventExclusionList = new ArrayList<>();
        }
        // These virtual-currency events are always excluded from the SDK, whatever the configured
        // list holds.
        mEventExclusionList.add("spend_virtual_currency");
        mEventExclusionList.add("earn_virtual_currency");
        mShouldLogAdRevenue = shouldLogAdRevenue;
        mShouldLogZeroRevenue = shouldLogZeroRevenue;
        mShouldTrackIapRevenue = shouldTrackIapRevenue;
        mShouldTrackWebStoreRevenue = shouldTrackWebStoreRevenue;
        mShouldTrackOfferWallRevenue = shouldTrackOfferWallRevenue;
        mShouldReportRevenueInUSD = shouldReportRevenueInUSD;
        mShouldUseLimitedDataSharing = shouldUseLimitedDataSharing;
        mShouldPassFBAppId = shouldPassFBAppId;
        // init the revenue reporter if IAP is enabled
        if (shouldTrackIapRevenue) {
            mRevenueReportingImpl = new IapRevenueReporter(activity, iapKey, iapSecret);
        }
    }

    @Override
    public void init(AppTrackingCallback trackingCallback) {
        // Every setting below must be applied to this config before Singular.init reads it.
        final SingularConfig singularConfig = new SingularConfig(mApiKey, mApiSecret);
        // Initialize the SDK with logging in debug mode
        if (mIsDebug) {
            singularConfig.enableLogging = true;
            singularConfig.logLevel = 3;
        }

        // Reads the app ID from the application's manifest meta-data; when the key is missing or
        // the lookup fails, the config is left without it.
        if (mShouldPassFBAppId) {
            final String FACEBOOK_APPLICATION_ID_KEY = "com.facebook.sdk.ApplicationId";
            // pass fb app ID from the manifest meta-data.
            final String strFbID = getMetaDataString(mActivity, FACEBOOK_APPLICATION_ID_KEY);
            if (strFbID != null) {
                if (mIsDebug) {
                    mLog.fine("SINGULAR.FBAppID", null, null, "facebook app id : " + strFbID, true);
                }
                singularConfig.withFacebookAppId(strFbID);
            } else if (mIsDebug) {
                mLog.fine("SINGULAR.FBAppID", null, null, "facebook app id  is: null", true);
            }
        }

        // create pendingIntent either from deeplink or from main launch
        final Intent pendingIntent;
        // A pending deep-link intent wins over the launch intent and is cleared here, so the same
        // link is handed to the SDK only once.
        if (DeepLinkActivity.pendingIntent != null) {
            pendingIntent = DeepLinkActivity.pendingIntent;
            DeepLinkActivity.pendingIntent = null;
        } else {
            pendingIntent = mMainIntent;
        }
        // The handler forwards the deep link, passthrough and deferred flag to the listener read
        // at resolve time, so a listener set after init still receives the result.
        singularConfig.withSingularLink(pendingIntent, new SingularLinkHandler() {
            @Override
            public void onResolved(SingularLinkParams singularLinkParams) {
                if (mListener != null) {
                    final String deeplink = singularLinkParams.getDeeplink();
                    final String passThrough = singularLinkParams.getPassthrough();
                    final boolean isDeferred = singularLinkParams.isDeferred();
                    mListener.onDeepLink(new DeepLinkEvent(deeplink, passThrough, isDeferred));
                }
            }
        });

        // from RT config if paramUserID is true, use the userID from config
        if (mSendUserID) {
            if (mIsDebug) {
                mLog.fine("SINGULAR.INIT", null, null,
                        "sendUserID : true, Set Custom UserID " + mUserIDFromRTConfig, true);
            }
            mCustomUserID = mUserIDFromRTConfig;
            singularConfig.customUserId = mCustomUserID;
        }

        // otherwise start with an empty userID
        else {
            if (mIsDebug) {
                mLog.fine("SINGULAR.INIT", null, null, "sendUserID : false, setting an empty userID",
                        true);
            }
            // An empty ID keeps mCustomUserID non-null for later equals checks and means no
            // attribution event is sent below.
            mCustomUserID = "";
            singularConfig.customUserId = mCustomUserID;
        }

        // Start the SDK
        com.singular.sdk.Singular.init(mApplicationContext, singularConfig);
        // The attribution event is logged only after the SDK has started and only for a non-empty
        // ID; for example, sendUserID false gives an empty ID and no event.
        if (!CommonUtils.isEmptyString(mCustomUserID)) {
            logSessionAttributionEvent();
        }
        // we initialize the revenue reporter explicitly
        if (mShouldTrackIapRevenue && mRevenueReportingImpl != null) {
            mRevenueReportingImpl.init(trackingCallback);
        }
        // A null callback, as passed by onActivityResume, skips reporting the SDK version string
        // and the revenue flags.
        if (trackingCallback != null) {
            trackingCallback.setSdkVersion("4.4.1-49a1cb4");
            final Map<String, Object> properties = CommonUtils.newHashMap();
            properties.put("trackIapRevenue", mShouldTrackIapRevenue);
            properties.put("trackWebStoreRevenue", mShouldTrackWebStoreRevenue);
            properties.put("trackOfferWallRevenue", mShouldTrackOfferWallRevenue);
            trackingCallback.setProperties(properties);
        }
    }

    /**
     * Sent through logEvent, so it is subject to the same exclusion list as any other event.
     */
    private void logSessionAttributionEvent() {
        logEvent("session_attribution");
    }

    /**
     * Linear scan comparing each exclusion entry with the name by equals; entries are cast to
     * String, and a null list excludes nothing.
     */
    private boolean excludeEvent(String eventName) {
        int count;
        String value;
        if (mEventExclusionList != null) {
            count = mEventExclusionList.size();
            for (int i = 0; i < count; i++) {
                value = (String) mEventExclusionList.get(i);
                if (value.equals(eventName)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        // Lifecycle calls are made by hand only below API level 14; on newer versions this method
        // only forwards resume to the IAP reporter.
        if (Build.VERSION.SDK_INT < 14) {
            Singular.onActivityResumed();
        }
        if (mShouldTrackIapRevenue && mRevenueReportingImpl != null) {
            mRevenueReportingImpl.onResume();
        }
    }

    @Override
    public void onActivityResume() {
        // deeplink overrides
        if (DeepLinkActivity.pendingIntent != null) {
            // A waiting deep link forces a full re-init, which consumes the pending intent; the
            // null callback skips version and property reporting.
            init(null);
            return;
        }
        final Intent intent = mActivity.getIntent();
        // Reference comparison: the same intent object means nothing new arrived, so the SDK is
        // not re-initialized.
        if (intent == mMainIntent) {
            return;
        }
        // The new intent is stored before init, which uses mMainIntent as its link source.
        mMainIntent = intent;
        init(null);
    }

    /**
     * Looks up a string in the application's manifest meta-data; any exception, including one from
     * a missing meta-data bundle, yields null.
     */
    private String getMetaDataString(Context ctx, String key) {
        final PackageManager pm = ctx.getPackageManager();
        String ret = null;
        try {
            final ApplicationInfo app = pm.getApplicationInfo(ctx.getPackageName(),
                    PackageManager.GET_META_DATA);
            final Bundle bundle = app.metaData;
            ret = bundle.getString(key);
        } catch (final Exception e) {
            if (mIsDebug) {
                mLog.fine("SINGULAR.getMetaDataString", null, null, "Couldn't find config value: " + key,
                        true);
            }
        }
        return ret;
    }

    /**
     * True when the configured push service is fcm in any letter case.
     */
    private boolean isFcm() {
        if (mNotificationService.equalsIgnoreCase("fcm")) {
            return true;
        }
        return false;
    }

    private boolean isGcm() {
        if (mNotificationService.equalsIgnoreCase("gcm")) {
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        // Mirrors onResume: pause is reported by hand only below API level 14.
        if (Build.VERSION.SDK_INT < 14) {
            Singular.onActivityPaused();
        }
    }

    @Override
    public void onActivityPause() {
    }

    @Override
    public void internal_SetRevID(String revID) {
        EventLogHelper.traceCaller(mLog, revID);

        // The rev ID replaces the custom user ID only when sendRevID is enabled; an equal ID
        // returns early so no duplicate attribution event is sent.
        if (mSendRevID) {
            if (mIsDebug) {
                mLog.fine("SINGULAR.CUSTOM.USERID", null, null, "sendRevID", true);
            }
            // is revID different? If so, set it into SDK
            if (mCustomUserID.equals(revID)) {
                return;
            }
            // Storing the ID before the SDK call keeps the duplicate check in step with what the
            // SDK last received.
            mCustomUserID = revID;
            Singular.setCustomUserId(revID);
            logSessionAttributionEvent();
        }
    }

    @Override
    public void internal_SetUserID(String userID) {
        EventLogHelper.traceCaller(mLog, userID);

        if (mSendUserID) {
            if (mIsDebug) {
                mLog.fine("SINGULAR.CUSTOM.USERID", null, null, "sendUserID", true);
            }
            // is userID different? An unchanged one still goes on to IAP revenue reporting below.
            if (!mCustomUserID.equals(userID)) {
                mCustomUserID = userID;
                Singular.setCustomUserId(userID);
                logSessionAttributionEvent();
            }
        }
        // pass the userID on to IAP revenue reporting.
        if (mShouldTrackIapRevenue && mRevenueReportingImpl != null) {
            mRevenueReportingImpl.setUserId(userID);
        }
    }

    @Override
    public void logEvent(String eventName) {
        // Excluded names return before tracing, so they leave no trace log either.
        if (excludeEvent(eventName)) {
            return;
        }

        EventLogHelper.traceCaller(mLog, eventName);
        Singular.event(eventName);
    }

    @Override
    public void logEvent(String eventName, Map<String, Object> extra) {
        if (excludeEvent(eventName)) {
            return;
        }

        EventLogHelper.traceCaller(mLog, eventName, extra);
        // Unity's empty properties arrive as null: the event goes without arguments.
        if (extra == null) {
            Singular.event(eventName);
            return;
        }
        try {
            // The map is serialized to a JSON string and parsed back into a JSONObject; on a
            // JSONException an error is logged and the event is not sent.
            JSONObject properties = new JSONObject(JsonHelper.toJson(extra));

            Singular.eventJSON(eventName, properties);
        } catch (JSONException e) {
            mLog.severe("LOG.EVENT.ERROR", "singular", null, "m", "error logging event with extra data");
        }
    }

    @Override
    public void setAppTrackingListener(DeepLinkListener appTrackingListener) {
        mListener = appTrackingListener;
    }

    @Override
    public void trackRevenue(String currency, double amount, Map<String, Object> extra) {
        EventLogHelper.traceCaller(mLog, currency, amount, extra);
        // A null map is swapped for an empty one before it reaches the SDK.
        if (extra == null) {
            extra = new HashMap<>();
        }
        Singular.revenue(currency, amount, extra);
    }

    @Override
    public void trackRevenue(String pack, String currency, Map<String, Object> extra) {
        EventLogHelper.traceCaller(mLog, pack, currency, extra);
        // IAP revenue given only as pack and currency goes solely to the IAP reporter; when IAP
        // tracking is off, the call does nothing.
        if (mShouldTrackIapRevenue && mRevenueReportingImpl != null) {
            mRevenueReportingImpl.trackRevenue(pack, currency, extra);
        }
    }

    @Override
    public void trackRevenueInUsd(String pack, double priceInUSD, Map<String, Object> extra) {
        EventLogHelper.traceCaller(mLog, pack, priceInUSD, extra);

        if (extra == null) {
            extra = new HashMap<>();
        }

        // Adds the pack name unless the caller supplied one and renames amt to p_amt; for example,
        // {amt=5} with pack gold becomes {iap_pack=gold, p_amt=5}. The caller's map is modified in
        // place.
        if (!extra.containsKey("iap_pack")) {
            extra.put("iap_pack", pack);
        }

        if (extra.containsKey("amt")) {
            final Object amt = extra.get("amt");
            extra.remove("amt");
            extra.put("p_amt", amt);
        }

        mLog.fine("SINGULAR.TRACK.REVENUE", null, null, "priceInUSD", priceInUSD, "extra", extra);
        // Reported with a fixed USD currency code.
        Singular.revenue("USD", priceInUSD, extra);
    }

    //////////// internal calls (not for external consumption!!!)
    @Override
    public void internal_trackRevenue(String pack, String currency, double priceInLocalCurrency,
            double priceInUSD, Map<String, Object> extra) {
        EventLogHelper.traceCaller(mLog, pack, currency, priceInLocalCurrency, priceInUSD, extra);

        // Chooses the USD price or the local price; both paths apply the same iap_pack and amt
        // normalization before reaching the SDK.
        if (mShouldReportRevenueInUSD) {
            trackRevenueInUsd(pack, priceInUSD, extra);
        } else {
            if (extra == null) {
                extra = new HashMap<>();
            }

            if (!extra.containsKey("iap_pack")) {
                extra.put("iap_pack", pack);
            }

            if (extra.containsKey("amt")) {
                final Object amt = extra.get("amt");
                extra.remove("amt");
                extra.put("p_amt", amt);
            }

            mLog.fine("SINGULAR.TRACK.REVENUE", null, null, "currency", currency, "price",
                    priceInLocalCurrency, "extra", extra);
            // Delegates to the amount-based trackRevenue, which sends the already normalized map
            // through Singular.revenue.
            trackRevenue(currency, priceInLocalCurrency, extra);
        }
    }

    /**
     * Builds ad revenue data from the map and reports it. A missing platform or currency, or zero
     * revenue while zero logging is off, only logs the map; for example, an absent ad_revenue
     * defaults to 0.0 and is reported only if shouldLogZeroRevenue is true.
     */
    private static void logAdRevenue(Map<String, Object> map, boolean shouldLogZeroRevenue) {
        final String ad_platform = NestedMaps.getString(map, "ad_platform", null);
        final String ad_currency = NestedMaps.getString(map, "ad_currency", null);
        final double ad_revenue = NestedMaps.getDouble(map, "ad_revenue", 0.0);
        if (ad_platform != null && ad_currency != null
                && (ad_revenue != 0.0 || shouldLogZeroRevenue)) {
            final SingularAdData data = new SingularAdData(ad_platform, ad_currency, ad_revenue);
            // Optional Fields
            final String adUnitId = NestedMaps.getString(map, "withAdUnitId", null);
            if (adUnitId != null)
                data.withAdUnitId(adUnitId);
            final String adUnitName = NestedMaps.getString(map, "withAdUnitName", null);
            if (adUnitName != null)
                data.withAdUnitName(adUnitName);
            final String imp_id = NestedMaps.getString(map, "withImpressionId", null);
            if (imp_id != null)
                data.withImpressionId(imp_id);
            final String network = NestedMaps.getString(map, "withNetworkName", null);
            if (network != null)
                data.withNetworkName(network);
            final String placement_name = NestedMaps.getString(map,
                    "withAdPlacementName", null);
            if (placement_name != null)
                data.withAdPlacementName(placement_name);
            final String ad_type = NestedMaps.getString(map, "withAdType", null);
            if (ad_type != null)
                data.withAdType(ad_type);

            // A static method cannot reach mLog, so a named logger is created here.
            final EventLogger log = EventLoggerFactory.forName("GluSingular");
            log.fine("SINGULAR.AD.REVENUEINFO", null, null, "v", data.toString());
            Singular.adRevenue(data);

        } else {
            final EventLogger log = EventLoggerFactory.forName("GluSingular");
            log.fine("SINGULAR.AD.REVENUEINFO.ERROR", null, null, "v", map);
        }
    }

    @Override
    public void setCustomProperties(Map<String, Object> customProperties) {
        // not implemented
    }

    @Override
    public void setGlobalProperty(String name, String value, boolean overwrite) {
        Singular.setGlobalProperty(name, value, overwrite);
    }

    @Override
    public void destroy() {
        // Unsubscribes only if handleAdRevenueEvents ran and stored the bus.
        if (mEventBus != null) {
            mEventBus.unsubscribe(mToken);
        }
        if (mShouldTrackIapRevenue && mRevenueReportingImpl != null) {
            mRevenueReportingImpl.destroy();
        }
    }

    @Override
    public void setPushToken(String token) {
        EventLogHelper.traceCaller(mLog, token);

        // Tokens reach the SDK only for fcm or gcm; any other service name leaves the token
        // unused.
        if (isFcm()) {
            Singular.setFCMDeviceToken(token);
        } else if (isGcm()) {
            Singular.setGCMDeviceToken(token);
        }
    }

    public void handleAdRevenueEvents(EventBus eventBus) {
        final EventLogger log = EventLoggerFactory.forName("GluSingular");
        log.fine("Register ad revenue listener", null, null, null, null);
        // The bus and the returned token are stored so destroy can unsubscribe this listener.
        mEventBus = eventBus;
        // handle Ad Events.
        mToken = mEventBus.subscribe(EventBus.DEFAULT_SCOPE, ID_HANDLER,
                Arrays.asList(new String[] {CHANNEL_SINGULAR_EVT}), this);

    }

    @Override
    public void handleEvent(EventBus eventBus, Object origin, String scope, EventBus.EventData eventData) {
        final Map<String, Object> data = eventData.data;
        // Events on other channels are ignored; on this channel, any action other than
        // singularAdRevenueReport throws UnsupportedOperationException.
        if (CHANNEL_SINGULAR_EVT.equals(eventData.channel)) {
            if (eventData.action.equals("singularAdRevenueReport")) {
                // The ad fields are read from the nested extra map; if it is absent, the event is
                // dropped.
                final Map<String, Object> adParams = NestedMaps.getMap(data,
                        "extra", null);
                if (adParams != null)
                    logAdRevenue(adParams, mShouldLogZeroRevenue);
            } else {
                throw new UnsupportedOperationException();
            }
        }
    }

    public void handleIAPEvents(EventBus eventBus) {
        // IAP event handling is delegated to the reporter, which exists only when IAP revenue
        // tracking is enabled.
        if (mRevenueReportingImpl != null) {
            mRevenueReportingImpl.handleIAPEvents(eventBus);
        }
    }

    @Override
    public void internal_updatePrivacyStatus(PrivacyStatus mPrivacyStatus) {
    }

    @Override
    public void internal_logAdRevenueInUSD(double adrevenue) {
        // Reported as a custom revenue event named glu_ad_revenue in USD only when ad revenue
        // logging is enabled; otherwise, in debug mode, a log entry notes that it is disabled.
        if (mShouldLogAdRevenue) {
            if (mIsDebug) {
                mLog.fine("SINGULAR.AD.REVENUE", null, null, "v", adrevenue);
            }
            Singular.customRevenue("glu_ad_revenue", "USD", adrevenue);
        } else if (mIsDebug) {
            mLog.fine("SINGULAR.AD.REVENUE", null, null, "disabled", Boolean.TRUE);
        }
    }
}
