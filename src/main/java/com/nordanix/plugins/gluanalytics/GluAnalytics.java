/*
 * Records app analytics on Android. Public calls build partly written JSON event records on the
 * caller's thread and post them as messages to this Handler. The looper thread finishes most
 * records with the current device identifier, revenue ID, user ID and session ID, then saves them
 * to one of two EventRecorder streams. init starts the first session, which fetches the app set
 * ID, resolves identifiers kept in SharedPreferences with HMAC checksums, and logs install and
 * start events; onResume starts later sessions that reuse those identifiers. Both repeat a
 * heartbeat every 30 seconds and a session-ID fetch every 60 seconds until onPause cancels them.
 * Session-ID and geo lookups run on a two-thread executor, which MESSAGE_DESTROY shuts down.
 */
package com.nordanix.plugins.gluanalytics;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.amazonaws.util.IOUtils;
import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import analytics.AnalyticsConfig;
import app.eventbridge.EventBridge;
import network.NetworkReachability;
import app.net.TlsCompat;
import app.support.AdvertisingIdClient2;
import app.support.AndroidUtils;
import app.support.HmacSigner;
import app.support.JsonLogger;
import app.support.JsonUtils;
import app.support.MoneyConverter;
import app.support.ValueReader;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.ShortBufferException;
import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * Work is handled one message at a time on the constructor's looper, which is why the unsync_
 * helpers share plain mutable fields without locks. They are reached from handleMessage, except in
 * setCustomProperties, which calls unsync_doUpdatePSValue on its caller's thread.
 */
public class GluAnalytics extends Handler implements GluAnalyticsBackend, AnalyticsInfoProvider {
    public static final String KEY_INTERNAL_TARGETED_ADS = "internalTargetedAds";
    public static final String KEY_USAGE_SHARING = "usageSharing";

    /**
     * beginJsonEvent writes one of these under key "i": the SDK value for records built inside
     * this class, the client value for records from logEvent.
     */
    private static final String LOG_EVENT_SOURCE_SDK                                        = "SDK_STANDARD";
    private static final String LOG_EVENT_SOURCE_CLIENT                                     = "SDK_CUSTOM";
    /**
     * Sent as arg1 of MESSAGE_START_SESSION and passed on to MESSAGE_START_SESSION_REAL. Only
     * ARG1_APP_START resolves identifiers and logs the install, cpu and APP_START events;
     * ARG1_APP_RESUME goes straight to SESSION_START, the heartbeat and the session-ID fetch.
     */
    private static final int    ARG1_APP_START                                              = 10;
    private static final int    ARG1_APP_RESUME                                             = 20;
    /**
     * Delay between MESSAGE_HEARTBEAT runs; each run logs a pgr event and flushes both streams.
     */
    private static final long   HEARTBEAT_PERIOD_MS                                         = 30 * 1000;
    /**
     * Delay between the repeated session-ID fetches scheduled by unsync_sessionIDStart.
     */
    private static final long   SESSION_ID_PERIOD_MS                                        = 60 * 1000;
    /**
     * hmacSHA256 takes this as its macKey when writing and checking the device-ID and revID
     * checksums. Changing it makes every stored checksum fail to match, so both identifiers are
     * chosen again on the next app start.
     */
    private static final String PWD_CRYPTO_CHECKSUM                                         = "appinstalled";
    /**
     * Boolean preference set once the apa event has been logged, so that event goes out on the
     * first app start that finds the preference absent or false.
     */
    private static final String SPKEY_APP_INSTALLED                                         = "appinstalled";
    /**
     * The constructor reads this key directly. getDeviceId reads it only together with the
     * checksum key below.
     */
    private static final String SPKEY_DEVICE_ID                                             = "analyticsDeviceIdentifier";
    private static final String SPKEY_DEVICE_ID_CHECKSUM                                    = "analyticsDeviceIdentifierCheck";
    private static final String SPKEY_REVID                                                 = "revid";
    private static final String SPKEY_REVID_CHECKSUM                                        = "revidChecksum";
    private static final String SPKEY_REVID_SYNCED                                          = "revidSynced";
    /**
     * Holds seconds written by unsync_cacheLaunchTime. unsync_doAppStart writes it before
     * unsync_logDefaultSegmentationValues reads it, so the deviceLastLaunchTimestamp DPS value
     * carries the time of the current launch.
     */
    private static final String SPKEY_LAST_LAUNCH_TIMESTAMP                                 = "lastLaunchTimestamp";

    /**
     * SPKEY_SESSION_COUNT is incremented each time a fetched session ID differs from the one
     * stored under SPKEY_SESSION_ID. MESSAGE_SET_REVID compares the count with
     * mSessionLimitOrphanEvent.
     */
    private static final String SPKEY_SESSION_COUNT = "sessionCount";
    private static final String SPKEY_SESSION_ID    = "sessionID";

    /**
     * Message what codes dispatched by the if chain in handleMessage. Two equal codes would both
     * reach the first matching branch.
     */
    private static final int MESSAGE_START_SESSION                = 10;
    /**
     * Posted from the AppSet completion listener once the app set ID lookup ends, whether it
     * succeeded or failed.
     */
    private static final int MESSAGE_START_SESSION_REAL = 200;
    private static final int MESSAGE_STOP_SESSION                 = 20;
    private static final int MESSAGE_SET_USER_ID = 130;
    private static final int MESSAGE_SET_REVID = 100;
    private static final int MESSAGE_LOG_EVT_EVENT                = 30;
    private static final int MESSAGE_LOG_EVT_EVENT_WITH_GCS_USER = 190;
    private static final int MESSAGE_LOG_MTU_EVENT                = 40;
    private static final int MESSAGE_LOG_MTU_EVENT_TO_PENGUIN    = 50;
    private static final int MESSAGE_HEARTBEAT                    = 60;
    private static final int MESSAGE_PPS_UPDATE_VALUE             = 80;
    private static final int MESSAGE_DESTROY                      = 110;
    private static final int MESSAGE_LOG_CPU_EVENT = 140;
    private static final int MESSAGE_SESSION_ID       = 160;
    private static final int MESSAGE_SET_SESSION_ID = 170;
    private static final int MESSAGE_PERFORMANCE_EVENT            = 180;
    private static final int MESSAGE_LOG_EVT_PINPOINT = 210;

    /**
     * Application context rather than the caller's context. It is used for the package manager,
     * secure settings, the AppSet client and the advertising and Android IDs.
     */
    private final Context mApplicationContext;
    private final URL                   mGeoLookUpUrl;
    /**
     * Readable from any thread through getAnalyticsDeviceIdentifier. The constructor seeds it from
     * preferences without checking the checksum; an app start replaces it with the verified or
     * newly chosen identifier.
     */
    private final AtomicReference<String> mDeviceId;
    /**
     * The value and its synced flag are swapped together as one immutable RevIdState, so a reader
     * can't pair one value with another value's flag. The value starts as null and stays null on
     * app start when mRevIDEnabled is false.
     */
    private final AtomicReference<RevIdState> mRevID;
    /**
     * The session ID is reset to null when a session starts or stops. It is filled by
     * MESSAGE_SET_SESSION_ID after a successful fetch.
     */
    private final AtomicReference<String> mSessionID;
    /**
     * Maps an event type to a flat key/value array that beginJsonEvent appends to the record. It
     * is built once by buildExtraFields; types without an entry get no extra keys.
     */
    private final Map<String, String[]> mExtraFields;
    /**
     * Device details from the runtime configuration. unsync_doAppStart copies them into the
     * app-start cpu event's json_data.
     */
    private final Map<String, Object> mPartialCpuData;
    private final SharedPreferences mSharedPrefs;
    private final EventRecorder          mAnalyticsRecordStream;
    private final String                 mAnalyticsStreamName;
    private final String mAppName;
    private final String mEnvironment;
    private final String mPPSAppName;
    private final boolean mRevIDEnabled;
    /**
     * Set by MESSAGE_STOP_SESSION and cleared by MESSAGE_START_SESSION_REAL. While it is set, evt
     * messages flush at once, because the heartbeat that otherwise flushes has been cancelled.
     */
    private final AtomicBoolean          mSessionStopCalled;
    private final EventRecorder          mPPSRecordStream;
    private final String mPPSStreamName;
    private final String            mSessionIDBaseAddress;
    /**
     * Upper bound, inclusive, on the stored session count for which an ORPHAN_REVID event may
     * still be logged.
     */
    private long mSessionLimitOrphanEvent;
    private final String mUnityVersion;
    private final AtomicReference<ClientGeoInfo> mGeoLocation;
    private final boolean mTomographyEnabled;
    private final boolean mSendPenguinMTU;
    private final boolean mOneWayHashUID;
    private final boolean mSendGeoEvent;
    private final JsonLogger mLog = JsonLogger.forClass(getClass());
    private final Map<String, Object> mRuntimeConfig;
    /**
     * Set by init. Several handler branches, setCustomProperties and createReqIdAndForwardToGCS
     * dereference it without a null check.
     */
    private AnalyticsCallbacks mCallback;
    /**
     * Two worker threads for the session-ID and geo HTTP requests. After MESSAGE_DESTROY shuts it
     * down, unsync_sessionID and unsync_logGeoInfoAsync return without doing anything.
     */
    private ExecutorService mExecutor;
    private NetworkReachability mNetworkReachability;
    private PerformanceTracker mPerformance;
    private AnalyticsCacheService mCacheService;
    private String mUserId; // Configured at runtime
    /**
     * True from MESSAGE_START_SESSION_REAL until MESSAGE_STOP_SESSION finishes.
     * MESSAGE_SET_SESSION_ID is ignored while it is false, so a fetch that completes after a pause
     * sets no ID.
     */
    private boolean mut_appForeground;
    private String mGoogleAdvertisingId;
    /**
     * Boxed so it can stay null when no advertising info was returned. buildSessionStartData then
     * writes no opt_out for devices without the secure setting.
     */
    private Boolean mAdTrackingLimited;
    private boolean mIsAmazonDevice;
    private boolean mAmazonLimitAdTracking;
    private String mAmazonAdvertisingId;
    private String mAndroidId;
    private String mAppSetId;
    /**
     * Event types that logEvent still records while usage sharing is off; entries are matched with
     * contains, that is, with equals.
     */
    private List<Object> mCriticalEventList;
    private boolean mUsageSharing;
    private boolean mInternalTargetedAds;
    /**
     * Only shortcircuitEATargetedMarketingOff changes this, and only to true. Once it is set,
     * setCustomProperties ignores the targeted-ads key and getCustomProperties reports that key as
     * false.
     */
    private boolean mShortcircuitEATargetedMarketing;
    private PinpointMessageHandler mPinpointImpl;

    /**
     * Stores configuration and builds the per-type extra fields; no messages are posted until
     * init. When enableUserIdentifier is false, the runtime userIdentifier is ignored and mUserId
     * stays null until setUserIdentifier. A non-null performance tracker is given this instance as
     * its backend.
     */
    public GluAnalytics(final Context context, Looper looper, final String appName, final String environment,
                    final String applicationVersionMajor, final Map<String, Object> runtime_configuration,
                    final URL geoLookUpUrl, final String sessionIDBaseAddress, final SharedPreferences sharedPrefs,
                    final EventRecorder analyticsRecordStream, final String analyticsStreamName,
                    final EventRecorder perSessionRecordStream, final String perSessionStreamName,
                    final String perSessionAppName, final String platform, final String tu,
                    final PerformanceTracker performance, final long sessionLimitOrphanEvent, final boolean revIDEnabled,
                    final boolean enableUserIdentifier, final boolean enableTomography, final boolean sendPenguinMTU,
                    final List<Object> criticalEventList, final AnalyticsCacheService cacheService,
                    final boolean oneWayHashUID, final boolean sendGeoEvent) {
        // Binds handleMessage to the given looper, which is the thread that finishes and saves
        // records.
        super(looper);

        mApplicationContext = context.getApplicationContext();
        mGeoLookUpUrl = geoLookUpUrl;
        mDeviceId = new AtomicReference<String>(); // This does not need to be synced, starts as empty
        mRevID = new AtomicReference<RevIdState>(new RevIdState(null, false));
        mSessionID = new AtomicReference<String>();
        mExtraFields = buildExtraFields(appName,
                        environment,
                        applicationVersionMajor,
                        platform,
                        tu,
                        runtime_configuration);
        mPartialCpuData = buildPartialCpuData(runtime_configuration);
        mSharedPrefs = sharedPrefs;
        mAnalyticsRecordStream = analyticsRecordStream;
        mAnalyticsStreamName = analyticsStreamName;
        mAppName = appName;
        mPPSAppName = perSessionAppName;
        mEnvironment = environment;
        mRevIDEnabled = revIDEnabled;
        mUserId = enableUserIdentifier ? ValueReader.getString(runtime_configuration, "userIdentifier") : null;
        mSessionStopCalled = new AtomicBoolean(false);
        // The pool is created here and is never replaced, so a destroyed instance can't run
        // network work again.
        mExecutor = Executors.newFixedThreadPool(2);

        mPPSRecordStream = perSessionRecordStream;
        mPPSStreamName = perSessionStreamName;
        mSessionIDBaseAddress = sessionIDBaseAddress;
        mSessionLimitOrphanEvent = sessionLimitOrphanEvent;
        mRuntimeConfig = JsonUtils.copyMap(runtime_configuration);
        mUnityVersion = ValueReader.getString(runtime_configuration, "unityVer", null);
        mNetworkReachability = new NetworkReachability(mApplicationContext);
        mGeoLocation = new AtomicReference<ClientGeoInfo>(null); // This does not need to be synced, starts as empty
        mPerformance = performance;
        if (mPerformance != null) {
            mPerformance.setBackend(this);
        }
        mCacheService = cacheService;
        mTomographyEnabled = enableTomography;
        mSendPenguinMTU = sendPenguinMTU;
        mOneWayHashUID = oneWayHashUID;
        mSendGeoEvent = sendGeoEvent;
        mCriticalEventList = criticalEventList;

        // Both privacy flags default to true when their preference has never been written.
        mUsageSharing = mSharedPrefs.getBoolean(GluAnalytics.KEY_USAGE_SHARING, true);
        mInternalTargetedAds = mSharedPrefs.getBoolean(GluAnalytics.KEY_INTERNAL_TARGETED_ADS, true);
        mShortcircuitEATargetedMarketing = false;

        final String storedDeviceID = mSharedPrefs.getString(SPKEY_DEVICE_ID, null);
        // An ID of only dashes and zeros counts as empty here, so mDeviceId stays null until the
        // app start chooses one.
        if (!isEmptyDeviceId(storedDeviceID)) {
            mDeviceId.set(storedDeviceID);
        }

    }

    /**
     * Posts the app start at the front of the queue so it runs before any messages already
     * waiting. The real start is posted at the front again when the app set lookup completes.
     */
    @Override
    public void init(AnalyticsCallbacks callbacks) {
        mLog.info("GLUANALYTICS.INIT");
        mCallback = callbacks;
        sendMessageAtFrontOfQueue(obtainMessage(MESSAGE_START_SESSION, ARG1_APP_START, 0));
    }

    /**
     * Drops the event silently when usage sharing is off, unless its type is in
     * mCriticalEventList. For example, with sharing off and a list holding "PURCHASE", a PURCHASE
     * event is kept and a LEVEL event is dropped.
     */
    @Override
    public void logEvent(final String eventType, final String group, final String item, final String sub,
                    final Long value, final Long coordinate, final Map<String, ?> jsonData) {
        boolean shouldContinue = mUsageSharing;
        if(!shouldContinue && mCriticalEventList != null){
            shouldContinue = mCriticalEventList.contains(eventType);
        }

        if(shouldContinue) {
            // The record type is evt, so the caller's eventType lands under n, group under st1,
            // item under st2, sub under st3, value under v and coordinate under l.
            final JSONStringer stringer = beginJsonEvent("evt", eventType, group, item, sub, value, coordinate, jsonData,
                            LOG_EVENT_SOURCE_CLIENT);
            sendMessage(obtainMessage(MESSAGE_LOG_EVT_EVENT, stringer));
        }
    }

    /**
     * The map is posted as is; the handler logs it as a cpu event with st1 set to SDK and flushes
     * both streams.
     */
    @Override
    public void internal_logCpuEvent(final Map<String, ?> jsonData) {
        sendMessage(obtainMessage(MESSAGE_LOG_CPU_EVENT, jsonData));
    }

    /**
     * Unlike logEvent, this isn't gated by the usage-sharing flag.
     */
    @Override
    public void internal_logEvent(final String eventType, final String group, final String item, final String sub,
                    final Long value, final Long coordinate, final Map<String, ?> jsonData) {
        final JSONStringer stringer = beginJsonEvent("evt",
                        eventType,
                        group,
                        item,
                        sub,
                        value,
                        coordinate,
                        jsonData,
                        LOG_EVENT_SOURCE_SDK);
        // Only when no user ID is configured does a non-empty gluCentralServicesUserID in jsonData
        // become the record's uid, through PendingUserEvent. Otherwise the handler uses mUserId
        // when it finishes the record.
        if (mUserId == null || TextUtils.isEmpty(mUserId)) {
            final String userId = ValueReader.getString(jsonData, "gluCentralServicesUserID");
            if (userId != null && !TextUtils.isEmpty(userId)) {
                sendMessage(obtainMessage(MESSAGE_LOG_EVT_EVENT_WITH_GCS_USER, new PendingUserEvent(stringer, userId)));
            } else {
                sendMessage(obtainMessage(MESSAGE_LOG_EVT_EVENT, stringer));
            }
        } else {
            sendMessage(obtainMessage(MESSAGE_LOG_EVT_EVENT, stringer));
        }
    }

    @Override
    public void internal_logEvent_adImpression(final String eventType, final String group, final String item,
                    final String sub, final BigDecimal value, final Long coordinate, final Map<String, ?> jsonData) {
        final JSONStringer stringer = beginJsonEvent("evt",
                        eventType,
                        group,
                        item,
                        sub,
                        value,
                        coordinate,
                        jsonData,
                        LOG_EVENT_SOURCE_SDK);
        sendMessage(obtainMessage(MESSAGE_LOG_EVT_EVENT, stringer));
    }

    /**
     * The ID and platform travel as a map and synced as arg1, 1 or 0, so the handler can rebuild
     * all three.
     */
    @Override
    public void internal_setRevID(final String id, final String platform, final boolean synced) {
        Map<String, Object> extraJsonData = new HashMap<>();
        extraJsonData.put("revid", id);
        extraJsonData.put("initialPlatform", platform);
        sendMessage(obtainMessage(MESSAGE_SET_REVID, (synced) ? 1 : 0, 0, extraJsonData));
    }

    /**
     * dps selects a device-scoped (DPS) or user-scoped (PPS) value. The handler checks for the
     * matching identifier, finishes the record with userID or else mUserId, saves it to the PPS
     * stream and flushes.
     */
    @Override
    public void internal_updatePSValue(final String userID, final boolean dps, final String name, final String c,
                    final String v, final String l, final String su, final String req_id) {
        final String type = dps ? "DPS" : "PPS";
        try {
            // Field layout: n is name, st1 is DPS or PPS, st2 is UPDATE, st3 is mPPSAppName, v
            // holds l and l holds v.
            final JSONStringer stringer = beginJsonEvent("p_eng",
                            name,
                            type,
                            "UPDATE",
                            mPPSAppName,
                            l,
                            v,
                            null,
                            LOG_EVENT_SOURCE_SDK);
            // With a non-empty req_id argument the ID is only hashed locally. With an empty one,
            // createReqIdAndForwardToGCS also calls mCallback.logRevenueEvent. Either way, the
            // hash, not the argument, is written as req_id.
            final String reqID = (!TextUtils.isEmpty(req_id)) ? createReqId(type, userID, name, v, l)
                            : createReqIdAndForwardToGCS(type, userID, name, c, v, l, su);
            // These keys must be written before the handler calls endObject; after that the
            // stringer takes no more keys.
            JsonUtils.writeNonEmptyString(stringer, "su", su);
            JsonUtils.writeNonEmptyString(stringer, "c", c);
            JsonUtils.writeNonEmptyString(stringer, "req_id", reqID);
            // PendingPpsUpdate's synced slot carries the dps flag here, which
            // unsync_assertCanUpdatePSValue uses to choose the user-ID or device-ID check.
            sendMessage(obtainMessage(MESSAGE_PPS_UPDATE_VALUE, new PendingPpsUpdate(stringer, userID, dps)));
        } catch (JSONException exception) {
            throw AndroidUtils.propagate(exception);
        }
    }

    /**
     * Same as the full overload with the source key written.
     */
    private JSONStringer beginJsonEvent(final String eventType, final String group, final String item, final String sub,
                    final String name, final Object value, final Object coordinate, final Map<String, ?> jsonData,
                    final String source) {
        return beginJsonEvent(eventType, group, item, sub, name, value, coordinate, jsonData, source, Boolean.TRUE);
    }

    /**
     * Opens a JSON object, writes ts and the standard keys, and returns it still open.
     * unsync_endJsonEvent later adds the identifiers and closes it, so identifiers are read when
     * the handler finishes the record, not when it is built.
     */
    private JSONStringer beginJsonEvent(final String eventType, final String group, final String item, final String sub,
                    final String name, final Object value, final Object coordinate, final Map<String, ?> jsonData,
                    final String source, Boolean addSource) {
        try {
            final long currentSeconds = timestampSec();
            final JSONStringer stringer = new JSONStringer().object();
            // Seconds since the epoch, taken on the caller's thread when the record is built.
            stringer.key("ts").value(currentSeconds);
            JsonUtils.writeNonEmptyString(stringer, "event_type", eventType);
            JsonUtils.writeNonEmptyString(stringer, "n", group);
            JsonUtils.writeNonEmptyString(stringer, "st1", item);
            JsonUtils.writeNonEmptyString(stringer, "st2", sub);
            JsonUtils.writeNonEmptyString(stringer, "st3", name);
            if (addSource) {
                JsonUtils.writeNonEmptyString(stringer, "i", source);
            }
            // String values go through writeNonEmptyString, while numbers such as Long or
            // BigDecimal go through writeNonNull; the same split applies to the coordinate under
            // l.
            if(value instanceof String) {
                JsonUtils.writeNonEmptyString(stringer, "v", (String)value);
            } else {
                JsonUtils.writeNonNull(stringer, "v", value);
            }
            if(coordinate instanceof String) {
                JsonUtils.writeNonEmptyString(stringer, "l", (String)coordinate);
            } else {
                JsonUtils.writeNonNull(stringer, "l", coordinate);
            }
            // json_data is omitted for a null or empty map. Otherwise the map is written through
            // JsonUtils.writeFiltered.
            if (jsonData != null && !JsonUtils.isEmptyMap(jsonData)) {
                stringer.key("json_data");
                JsonUtils.writeFiltered(stringer, jsonData);
            }
            // Event types without an entry, such as mkt_event or perf's siblings not listed in
            // buildExtraFields, get no extra keys.
            final String[] fields = mExtraFields.get(eventType);
            if (fields != null) {
                // The array alternates key and value, so it is read in steps of two. For example,
                // ["game_name","G","env","prod"] writes game_name=G and then env=prod.
                for (int i = 0, len = fields.length; i < len; i += 2) {
                    stringer.key(fields[i]).value(fields[i + 1]);
                }
            }
            return stringer;
        } catch (JSONException exception) {
            throw AndroidUtils.propagate(exception);
        }
    }

    /**
     * Builds the same p_eng layout as internal_updatePSValue, but always forwards to the callback
     * and hashes with mUserId rather than the caller's user ID.
     */
    private JSONStringer beginUpdatePSValue(final boolean dps, final String name, final String c, final String v,
                    final String l, final String su) {
        final String type = dps ? "DPS" : "PPS";
        try {
            final JSONStringer stringer = beginJsonEvent("p_eng",
                            name,
                            type,
                            "UPDATE",
                            mPPSAppName,
                            l,
                            v,
                            null,
                            LOG_EVENT_SOURCE_SDK);
            final String reqID = createReqIdAndForwardToGCS(type, mUserId, name, c, v, l, su);
            JsonUtils.writeNonEmptyString(stringer, "su", su);
            JsonUtils.writeNonEmptyString(stringer, "c", c);
            JsonUtils.writeNonEmptyString(stringer, "req_id", reqID);
            return stringer;
        } catch (JSONException exception) {
            throw AndroidUtils.propagate(exception);
        }
    }

    /**
     * Builds the extra key/value arrays per event type. Five types share the common fields, cpu
     * adds device details, and p_eng, glu_id and mkt share a separate set. Empty values are left
     * out by putNonEmpty, so a missing configuration key just drops its field.
     */
    private static Map<String, String[]> buildExtraFields(final String appName, final String environment,
                    final String applicationVersionMajor, final String platform, final String tu,
                    final Map<String, Object> runtimeConfiguration) {
        final Map<String, String> commonFields = JsonUtils.newMap();
        JsonUtils.putNonEmpty(commonFields, "kt_v", ValueReader.getString(runtimeConfiguration, "longSdkVersion"));
        JsonUtils.putNonEmpty(commonFields, "v_maj", ValueReader.getString(runtimeConfiguration, "applicationVersion"));
        // v_maj comes from the applicationVersion configuration value and v_min from the
        // applicationVersionMajor argument, as written.
        JsonUtils.putNonEmpty(commonFields, "v_min", applicationVersionMajor);
        JsonUtils.putNonEmpty(commonFields, "v_rev", ValueReader.getString(runtimeConfiguration, "applicationVersionCode"));
        JsonUtils.putNonEmpty(commonFields, "game_name", appName);
        JsonUtils.putNonEmpty(commonFields, "env", environment);
        final Map<String, String[]> result = JsonUtils.newMap();
        // One flattened array instance is shared by all five types; nothing modifies it after
        // this.
        String[] fields = { "apa", "evt", "mtu", "pgr", "perf", };
        String[] commonArray = flatten(commonFields);
        for (String field : fields) {
            result.put(field, commonArray);
        }
        // cpuFields starts from the common fields and then adds os, d, m and c from the runtime
        // configuration.
        final Map<String, String> cpuFields = JsonUtils.copyMap(commonFields);
        JsonUtils.putNonEmpty(cpuFields, "os", ValueReader.getString(runtimeConfiguration, "osVersion"));
        JsonUtils.putNonEmpty(cpuFields, "d", ValueReader.getString(runtimeConfiguration, "deviceModel"));
        JsonUtils.putNonEmpty(cpuFields, "m", ValueReader.getString(runtimeConfiguration, "deviceManufacturer"));
        JsonUtils.putNonEmpty(cpuFields, "c", ValueReader.getString(runtimeConfiguration, "carrierName"));
        result.put("cpu", flatten(cpuFields));
        // pcaFields does not include the common fields: it holds only os from platform, game_name,
        // env and tu.
        final Map<String, String> pcaFields = JsonUtils.newMap();
        JsonUtils.putNonEmpty(pcaFields, "os", platform);
        JsonUtils.putNonEmpty(pcaFields, "game_name", appName);
        JsonUtils.putNonEmpty(pcaFields, "env", environment);
        JsonUtils.putNonEmpty(pcaFields, "tu", tu);
        final String[] pcaArray = flatten(pcaFields);
        result.put("p_eng", pcaArray);
        result.put("glu_id", pcaArray);
        result.put("mkt", pcaArray);
        return result;
    }

    /**
     * Collects device fields for the app-start cpu event. Keys whose configuration value is
     * missing or empty are left out.
     */
    private static Map<String, Object> buildPartialCpuData(final Map<String, Object> runtime_configuration) {
        final Map<String, Object> result = JsonUtils.newMap();
        JsonUtils.putNonEmpty(result, "p", ValueReader.getString(runtime_configuration, "deviceName"));
        final Long deviceTier = ValueReader.getLong(runtime_configuration, "deviceTier", null);
        // tier is written only when deviceTier is present, and the fallback GPU and core details
        // only when deviceTierFallback is also true.
        if (deviceTier != null) {
            result.put("tier", deviceTier);
            if (ValueReader.getBoolean(runtime_configuration, "deviceTierFallback")) {
                result.put("tierfb", 1);
                JsonUtils.putNonEmpty(result, "gpuv", ValueReader.getString(runtime_configuration, "gpuDeviceVendor"));
                JsonUtils.putNonEmpty(result, "gpur", ValueReader.getString(runtime_configuration, "gpuDeviceName"));
                JsonUtils.putNonNull(result, "cores",
                                ValueReader.getLong(runtime_configuration, "cpuCoreCount", null));
            }
        }
        JsonUtils.putNonEmpty(result, "ln", ValueReader.getString(runtime_configuration, "localeLanguageCode"));
        // Supported ABIs are joined with commas and no spaces; for example, arm64-v8a and
        // armeabi-v7a become "arm64-v8a,armeabi-v7a". An empty list yields "", which putNonEmpty
        // leaves out.
        final List<Object> supportedABIs = ValueReader.getList(runtime_configuration, "supportedABIs");
        if (supportedABIs != null) {
            final StringBuilder builder = new StringBuilder();
            boolean isFirst = true;
            for (Object abi : supportedABIs) {
                if (!isFirst) {
                    builder.append(",");
                }
                isFirst = false;
                builder.append(abi.toString());
            }
            JsonUtils.putNonEmpty(result, "abi", builder.toString());
        }
        return result;
    }

    /**
     * Both path parts are form-encoded. For example, app name "My Game" and ID "ASID-1" give
     * <base>/v1/sessions/games/My+Game/devices/ASID-1.
     */
    private URL buildSessionIDURL(final String deviceId) {
        try {
            final String path = String.format("%s/v1/sessions/games/%s/devices/%s",
                            mSessionIDBaseAddress,
                            URLEncoder.encode(mPPSAppName, "UTF-8"),
                            URLEncoder.encode(deviceId, "UTF-8"));
            return new URL(path);
        } catch (UnsupportedEncodingException exception) {
            throw AndroidUtils.propagate(exception);
        } catch (MalformedURLException exception) {
            throw AndroidUtils.propagate(exception);
        }
    }

    /**
     * Builds json_data for SESSION_START. When isAmazon is true, opt_out is 1 or 0 from
     * amazonLimitAdTracking. Otherwise opt_out is written only as 1, when limitAdTracking is true;
     * for example, false or null leaves the key out. The clock fields appear only when non-null.
     */
    private static Map<String, Object> buildSessionStartData(final String android_id, final String idfa,
                    final String app_set_id, final Boolean isAmazon, final Boolean amazonLimitAdTracking,
                    final Boolean limitAdTracking, final String connectionType, final Long deviceBootTime,
                    final Long realtime, final Long monotonicRaw) {
        final Map<String, Object> result = JsonUtils.newMap();
        JsonUtils.putNonEmpty(result, "idfa", idfa);
        JsonUtils.putNonEmpty(result, "android_id", android_id);
        JsonUtils.putNonEmpty(result, "app_set_id", app_set_id);
        if (isAmazon) {
            result.put("opt_out", amazonLimitAdTracking ? 1 : 0);
        } else if (limitAdTracking != null && limitAdTracking) {
            result.put("opt_out", 1);
        }
        JsonUtils.putNonEmpty(result, "conn_type", connectionType);
        if (deviceBootTime != null) {
            result.put("deviceBootTimeSec", deviceBootTime.longValue());
        }
        if (realtime != null) {
            result.put("realtime", realtime.longValue());
        }
        if (monotonicRaw != null) {
            result.put("monotonicRaw", monotonicRaw.longValue());
        }
        return result;
    }

    /**
     * Applies TLS setup through TlsCompat, disables caching and user interaction, and sets
     * 60-second connect and read timeouts.
     */
    private static void configureConnection(final HttpsURLConnection connection) {
        TlsCompat.configure(connection);
        connection.setUseCaches(false);
        connection.setAllowUserInteraction(false);
        connection.setConnectTimeout(60 * 1000);
        connection.setReadTimeout(60 * 1000);
    }

    // First install time in seconds, or null if the package can't be found
    private Long getFirstInstallTime() {
        try {
            // firstInstallTime is in milliseconds; integer division gives whole seconds, so
            // 1234567 ms becomes 1234.
            return mApplicationContext.getPackageManager()
                            .getPackageInfo(mApplicationContext.getPackageName(), 0).firstInstallTime / 1000;
        } catch (PackageManager.NameNotFoundException exception) {
            return null;
        }
    }

    /**
     * Dispatches on message.what. Every branch runs on the looper thread, so branches see each
     * other's field writes in queue order.
     */
    @Override
    public void handleMessage(final Message message) {
        final int messageId = message.what;
        if (messageId == MESSAGE_START_SESSION) {
            mLog.info("GLUANALYTICS.MESSAGE_START_SESSION");
            final int arg1 = message.arg1;
            // The app set ID lookup is asynchronous. arg1 is captured so the follow-up message
            // keeps the start-or-resume choice.
            AppSet.getClient(mApplicationContext).getAppSetIdInfo().addOnCompleteListener(new OnCompleteListener<AppSetIdInfo>() {
                @Override
                public void onComplete(@NonNull Task<AppSetIdInfo> task) {
                    // On failure mAppSetId is set to null, and the start still goes ahead without
                    // it.
                    if (task.isSuccessful()) {
                        mAppSetId = task.getResult().getId();
                    } else {
                        Exception e = task.getException();
                        mLog.info("GLUANALYTICS.MESSAGE_START_SESSION.ERROR", "e", e.getMessage());
                        mAppSetId = null;
                    }
                    // The real start is queued ahead of everything waiting, so events already
                    // queued are finished with the identifiers it resolves.
                    sendMessageAtFrontOfQueue(obtainMessage(MESSAGE_START_SESSION_REAL, arg1, 0));
                }
            });

        } else if (messageId == MESSAGE_START_SESSION_REAL) {
            mLog.info("GLUANALYTICS.MESSAGE_START_SESSION_REAL");
            // Marks the session live and clears the old session ID and stop flag before any start
            // events are finished.
            mut_appForeground = true;
            mSessionID.set(null);
            mSessionStopCalled.set(false);
            Long deviceBootTime = null;
            if (message.arg1 == ARG1_APP_START) {
                mLog.info("GLUANALYTICS.appStart");
                // When no advertising info is returned, mGoogleAdvertisingId and
                // mAdTrackingLimited keep their earlier values.
                final DeviceInfo.AdvertisingIdInfo advertisingInfo = AdvertisingIdClient2.getAdvertisingInfo(mApplicationContext);
                if (advertisingInfo != null) {
                    mGoogleAdvertisingId = upperCase(advertisingInfo.advertisingId);
                    mAdTrackingLimited = advertisingInfo.limitAdTrackingEnabled;
                }
                mAndroidId = upperCase(DeviceInfo.getAndroidId(mApplicationContext));
                boolean isAmazonDevice;
                // Settings.Secure.getInt throws SettingNotFoundException when limit_ad_tracking
                // doesn't exist, so mIsAmazonDevice is true only when that setting is present.
                try {
                    final ContentResolver contentResolver = mApplicationContext.getContentResolver();
                    mAmazonLimitAdTracking = (Settings.Secure.getInt(contentResolver, "limit_ad_tracking") != 0);
                    mAmazonAdvertisingId = Settings.Secure.getString(contentResolver, "advertising_id");
                    isAmazonDevice = true;
                } catch (Settings.SettingNotFoundException exception) {
                    isAmazonDevice = false;
                    mAmazonAdvertisingId = null;
                    mAmazonLimitAdTracking = false;
                }
                mIsAmazonDevice = isAmazonDevice;
                // A fresh random UUID is generated on each app start, but it is used only when
                // there is no verified stored ID and every other source is empty.
                final DeviceIdResult idResult = getDeviceId(mSharedPrefs,
                                mGoogleAdvertisingId,
                                mAndroidId,
                                mAppSetId,
                                mAmazonAdvertisingId,
                                UUID.randomUUID().toString());
                mDeviceId.set(idResult.deviceId);

                // Pending performance data is flushed only after mDeviceId holds the resolved
                // identifier.
                if (mPerformance != null) {
                    mPerformance.flushPending();
                }

                String revIdValue = null;
                boolean revIdSynced = false;
                // When revID is disabled, mRevID keeps its current state and null is reported to
                // the callback and the logs.
                if (mRevIDEnabled) {
                    final RevIdState revIdState = getRevID(mSharedPrefs, idResult.deviceId, mAndroidId);
                    mRevID.set(revIdState);
                    revIdValue = revIdState.value;
                    revIdSynced = revIdState.synced;
                }
                mLog.info("LIFECYCLE.INIT.ID",
                                "s",
                                idResult.deviceId,
                                "source",
                                idResult.source,
                                "revID",
                                revIdValue,
                                "synced",
                                revIdSynced,
                                "gaid",
                                mGoogleAdvertisingId,
                                "androidID",
                                mAndroidId,
                                "appSetId",
                                mAppSetId);
                mCallback.logCustomEvent(idResult.deviceId, idResult.source, revIdValue, mGoogleAdvertisingId, mAndroidId, mAppSetId);

                // The order matters. unsync_doAppStart writes the launch timestamp that the
                // segmentation values then report, and the cache service is updated last, after
                // the user property.
                unsync_doAppStart();
                unsync_logDefaultSegmentationValues(mUserId, mRuntimeConfig, true);
                mCallback.setUserProperty(mUserId, revIdValue);
                sendDataToCacheService();
            }
            // Passes a two-slot array to DeviceInfo.getClockOffsetSeconds. The return value is
            // reported as deviceBootTimeSec, slot 0 as realtime and slot 1 as monotonicRaw.
            if (mTomographyEnabled) {
                final Long[] clockOffsets = new Long[2];
                deviceBootTime = Long.valueOf(DeviceInfo.getClockOffsetSeconds(clockOffsets));
                // Arguments shift through beginJsonEvent: the record type is evt, n is
                // SESSION_START, st1 is APP and st2 is SESSION_START.
                unsync_doLogEvent("evt",
                                "SESSION_START",
                                "APP",
                                "SESSION_START",
                                null,
                                null,
                                null,
                                buildSessionStartData(mAndroidId,
                                                mGoogleAdvertisingId,
                                                mAppSetId,
                                                mIsAmazonDevice,
                                                mAmazonLimitAdTracking,
                                                mAdTrackingLimited,
                                                mNetworkReachability.getConnectionType(),
                                                // boot time
                                                deviceBootTime,
                                                // realtime
                                                clockOffsets[0],
                                                // Monotonic raw
                                                clockOffsets[1]));
            } else {
                unsync_doLogEvent("evt", "SESSION_START", "APP", "SESSION_START", null, null, null,
                                buildSessionStartData(mAndroidId, mGoogleAdvertisingId, mAppSetId, mIsAmazonDevice,
                                                mAmazonLimitAdTracking, mAdTrackingLimited, mNetworkReachability.getConnectionType(),
                                                null, null, null));
            }
            // Starts the 30-second heartbeat and the 60-second session-ID polling. On resume, the
            // fetch uses the device ID resolved at the earlier app start.
            unsync_heartbeat();
            unsync_sessionIDStart(getAnalyticsDeviceIdentifier());
        } else if (messageId == MESSAGE_STOP_SESSION) {
            // The stop sequence runs in this order. It logs SESSION_STOP and cancels the periodic
            // messages, flushes both streams, sets the stop flag and clears the session ID. It
            // then sends one more fetch with doCachingToo true, whose result is never posted back.
            unsync_doStopSession();
            unsync_flushNow();
            mSessionStopCalled.set(true);
            mSessionID.set(null);
            unsync_sessionID(getAnalyticsDeviceIdentifier(), true);
            // Clearing this flag makes MESSAGE_SET_SESSION_ID ignore any fetch reply that arrives
            // after the pause.
            mut_appForeground = false;
        } else if (messageId == MESSAGE_LOG_EVT_EVENT) {
            unsync_endJsonEventAndLog(mAnalyticsRecordStream, mAnalyticsStreamName, (JSONStringer)message.obj);
            // After a stop no heartbeat is pending to flush, so each evt record is flushed as soon
            // as it is saved.
            if (mSessionStopCalled.get()) {
                unsync_flushNow();
            }
        } else if (messageId == MESSAGE_LOG_EVT_EVENT_WITH_GCS_USER) {
            PendingUserEvent event = (PendingUserEvent)message.obj;
            if (event != null) {
                // The record's uid comes from the gluCentralServicesUserID carried in the message
                // instead of mUserId.
                unsync_endJsonEventAndLog(mAnalyticsRecordStream, mAnalyticsStreamName, event.stringer, event.userId);
                if (mSessionStopCalled.get()) {
                    unsync_flushNow();
                }
            }
        } else if (messageId == MESSAGE_PPS_UPDATE_VALUE) {
            final PendingPpsUpdate msg = (PendingPpsUpdate)message.obj;
            // An empty user ID in the message falls back to mUserId as it stands when this message
            // is handled.
            String userId = !TextUtils.isEmpty(msg.userId) ? msg.userId : mUserId;
            // The check only logs a severe entry; the record is saved either way.
            unsync_assertCanUpdatePSValue(userId, msg.synced, msg.stringer);
            unsync_endJsonEventAndLog(mPPSRecordStream, mPPSStreamName, msg.stringer, userId);
            mPPSRecordStream.flush();
        } else if (messageId == MESSAGE_LOG_MTU_EVENT) {
            final JSONStringer stringer = (JSONStringer)message.obj;
            // Revenue records are flushed right away rather than waiting for the heartbeat.
            unsync_endJsonEventAndLog(mAnalyticsRecordStream, mAnalyticsStreamName, stringer);
            unsync_flushNow();
        } else if (messageId == MESSAGE_LOG_MTU_EVENT_TO_PENGUIN) {
            final JSONStringer stringer = (JSONStringer)message.obj;

            try {
                // This copy of the revenue record is finished with mUserId and written to the PPS
                // stream, not the analytics stream.
                unsync_endJsonEvent(stringer, mUserId);
                final String record = stringer.toString();
                mPPSRecordStream.saveRecord(mPPSStreamName, record);
                mPPSRecordStream.flush();
            } catch (JSONException exception) {
                throw AndroidUtils.propagate(exception);
            }
        } else if (messageId == MESSAGE_PERFORMANCE_EVENT) {
            unsync_endJsonEventAndLog(mAnalyticsRecordStream, mAnalyticsStreamName, (JSONStringer)message.obj);
            unsync_flushNow();
        } else if (messageId == MESSAGE_HEARTBEAT) {
            unsync_heartbeat();
        } else if (messageId == MESSAGE_SESSION_ID) {
            // unsync_sessionIDStart fetches now and also reschedules this message, which keeps the
            // 60-second loop going until a stop or destroy removes it.
            unsync_sessionIDStart(getAnalyticsDeviceIdentifier());
        } else if (messageId == MESSAGE_SET_SESSION_ID) {
            // Replies that arrive after MESSAGE_STOP_SESSION are dropped here.
            if (!mut_appForeground)
                return;

            final String sessionID = (String)message.obj;
            // The callback state and the cache service are updated only when the ID actually
            // changes.
            final String old = mSessionID.getAndSet(sessionID);
            if (!TextUtils.equals(sessionID, old)) {
                mLog.info("ID.SESSION.SET", "sessionID", sessionID);
                mCallback.clearState();
                sendDataToCacheService();
            }

            // The count rises only for an ID that differs from the last stored one. For example,
            // stored A with count 4 and new B gives stored B with count 5; receiving B again
            // leaves both unchanged.
            final String previousSessionID = readLastSessionID(mSharedPrefs);
            if (!TextUtils.equals(sessionID, previousSessionID)) {
                writeLastSessionID(mSharedPrefs, sessionID);
                writeSessionCount(mSharedPrefs, readSessionCount(mSharedPrefs) + 1);
            }
        } else if (messageId == MESSAGE_SET_REVID) {
            @SuppressWarnings("unchecked")
            final Map<String, String> data = (Map<String, String>)message.obj;
            final String revID = data.get("revid");
            final String initialPlatform = data.get("initialPlatform");
            final boolean synced = (message.arg1 != 0);
            // An empty revID is logged and ignored, leaving the current state untouched.
            if (TextUtils.isEmpty(revID)) {
                mLog.severe("ID.REVID.ERROR", "e", "revID can't be empty");
                return;
            }
            // The state is swapped before comparing. When the value is unchanged, the new synced
            // flag stays in memory only, and nothing is persisted or logged.
            final RevIdState revIdState = mRevID.getAndSet(new RevIdState(revID, synced));
            if (TextUtils.equals(revID, revIdState.value)) {
                return;
            }
            sendDataToCacheService();

            writeRevID(mSharedPrefs, revID, synced, mAndroidId);
            mLog.info("ID.REVID.SET", "revID", revID, "synced", synced);

            // An ORPHAN_REVID event is logged only when an older non-empty, unsynced revID is
            // replaced by a synced one within the session limit. For example, old X unsynced, new
            // Y synced, count 2 and limit 3 logs an event carrying X.
            boolean canLogOrphan = readSessionCount(mSharedPrefs) <= mSessionLimitOrphanEvent;
            if (!TextUtils.isEmpty(revIdState.value) && !revIdState.synced && synced && canLogOrphan) {
                // Log an event describing the orphaned, unsynced revID
                mLog.info("ID.REVID.ORPHAN", "revID", revID, "oldRevID", revIdState.value);
                final Map<String, Object> jsonData = new HashMap<String, Object>();
                jsonData.put("revid", revIdState.value);
                jsonData.put("initialPlatform", initialPlatform);
                // The record has no n, with st1 set to SDK and st2 to ORPHAN_REVID; json_data
                // holds the old revID and the platform.
                unsync_doLogEvent("evt", null, "SDK", "ORPHAN_REVID", null, null, null, jsonData);
            }
        } else if (messageId == MESSAGE_DESTROY) {
            // Queued messages ahead of this one were already handled. Cancelling the periodic
            // messages and shutting the executor down stops both polling and new HTTP work.
            mCallback.onDestroy();
            removeMessages(MESSAGE_HEARTBEAT);
            removeMessages(MESSAGE_SESSION_ID);
            mExecutor.shutdown();
        } else if (messageId == MESSAGE_SET_USER_ID) {
            final String uid = (String)message.obj;
            final String oldUserId = mUserId;
            mUserId = uid;
            // Setting the same user ID again is a no-op. A new one updates the user property and
            // logs the PPS segmentation values but no DPS values.
            if (!TextUtils.equals(uid, oldUserId)) {
                mCallback.setUserProperty(mUserId, getRevenueIdentifier());
                unsync_logDefaultSegmentationValues(uid, mRuntimeConfig, false);
                sendDataToCacheService();
            }
        } else if (messageId == MESSAGE_LOG_CPU_EVENT) {
            // A cpu record with st1 set to SDK, flushed at once.
            unsync_doLogEvent("cpu", null, "SDK", null, null, null, null, (Map<String, Object>)message.obj);
            unsync_flushNow();
        } else if (messageId == MESSAGE_LOG_EVT_PINPOINT) {
            PendingPpsUpdate msg = (PendingPpsUpdate)message.obj;
            // The pinpoint payload always has synced false, so only the user-ID check applies.
            unsync_assertCanUpdatePSValue(msg.userId, msg.synced, msg.stringer);
            unsync_endJsonEventAndLog(mPPSRecordStream, mPPSStreamName, msg.stringer, msg.userId);
            mPPSRecordStream.flush();
        } else {
            // Unknown codes are logged and otherwise ignored.
            mLog.severe("ASYNC.MESSAGE.ERROR", "m", "Unknown message", "v", messageId);
        }
    }

    /**
     * The stop is queued behind pending events, while the performance tracker is paused right away
     * on the caller's thread.
     */
    @Override
    public void onPause() {
        mLog.info("LIFECYCLE.PAUSE");
        this.sendEmptyMessage(MESSAGE_STOP_SESSION);
        if (mPerformance != null) {
            mPerformance.onPause();
        }
    }

    /**
     * Uses the normal queue, unlike init, so events posted before the resume are finished first.
     */
    @Override
    public void onResume() {
        mLog.info("LIFECYCLE.RESUME");
        this.sendMessage(obtainMessage(MESSAGE_START_SESSION, ARG1_APP_RESUME, 0));
        if (mPerformance != null) {
            mPerformance.onResume();
        }
    }

    /**
     * Without a tracker, an empty PerfValues is returned rather than null.
     */
    @Override
    public PerfValues perfGetValues() {
        if (mPerformance == null) {
            return new PerfValues();
        }
        return mPerformance.perfGetValues();
    }

    /**
     * Without a tracker, no sample is ever taken.
     */
    @Override
    public boolean perfSampleAction(String tag, int percent) {
        if (mPerformance == null) {
            return false;
        }
        return mPerformance.perfSampleAction(tag, percent);
    }

    @Override
    public void perfSampleEnd(String tag, Map<String, ?> jsonData) {
        if (mPerformance != null) {
            mPerformance.perfSampleEnd(tag, jsonData);
        }
    }

    @Override
    public void perfSampleStart(String tag, int reportAfterMillis, Map<String, ?> jsonData) {
        if (mPerformance != null) {
            mPerformance.perfSampleStart(tag, reportAfterMillis, jsonData);
        }
    }

    /**
     * The change is logged on the caller's thread and applied later on the handler.
     */
    @Override
    public void setUserIdentifier(String uid) {
        mLog.info("ID.USER.SET", "userID", uid);
        sendMessage(obtainMessage(MESSAGE_SET_USER_ID, uid));
    }

    /**
     * Safe to call from any thread because the value is in an AtomicReference; it returns null
     * until a fetch succeeds.
     */
    @Override
    public String getSessionIdentifier() {
        return mSessionID.get();
    }

    @Override
    public ClientGeoInfo getGeoLocation() {
        return mGeoLocation.get();
    }

    /**
     * Stores the current time in seconds with apply, which updates the in-memory preferences at
     * once.
     */
    private void unsync_cacheLaunchTime() {
        final long timestamp = timestampSec();
        mSharedPrefs.edit().putLong(SPKEY_LAST_LAUNCH_TIMESTAMP, timestamp).apply();
    }

    /**
     * Logs the one-time apa event, a cpu event with device details and IDs, and APP_START with the
     * connection type. It then starts the optional geo lookup and records the launch time.
     */
    private void unsync_doAppStart() {
        boolean appInstalledBooleanProperty = false;
        try {
            // A value stored under this key as another type throws. It is then treated as false,
            // so apa is logged again and the key is overwritten with a boolean.
            appInstalledBooleanProperty = mSharedPrefs.getBoolean(SPKEY_APP_INSTALLED, false);
        } catch (RuntimeException e) {
            mLog.severe("LIFECYCLE.INIT.ERROR", "m", "bad-boolean-property", "k", SPKEY_APP_INSTALLED, "e", e);
        }
        if (!appInstalledBooleanProperty) {
            unsync_doLogEvent("apa", null, null, null, null, null, null, null);
            mSharedPrefs.edit().putBoolean(SPKEY_APP_INSTALLED, true).apply();
        }
        // idfa, android_id and asid are added to the copied device data only when non-empty.
        final Map<String, Object> jsonData = JsonUtils.copyMap(mPartialCpuData);
        JsonUtils.putNonEmpty(jsonData, "idfa", mGoogleAdvertisingId);
        JsonUtils.putNonEmpty(jsonData, "android_id", mAndroidId);
        JsonUtils.putNonEmpty(jsonData, "asid", mAppSetId);
        final Map<String, Object> mtuFields = JsonUtils.newMap();
        JsonUtils.putNonEmpty(mtuFields, "conn_type", mNetworkReachability.getConnectionType());
        unsync_doLogEvent("cpu", null, null, null, null, null, null, jsonData);
        // APP_START lands under n, APP under st1 and APP_START under st2; conn_type goes inside
        // json_data.
        unsync_doLogEvent("evt", "APP_START", "APP", "APP_START", null, null, null, mtuFields);

        if (mSendGeoEvent) {
            unsync_logGeoInfoAsync(mGeoLookUpUrl);
        }
        unsync_cacheLaunchTime();
    }

    /**
     * Its coordinate argument is passed into beginJsonEvent's value slot and value into the
     * coordinate slot; all callers here pass null for both. The record is saved to the analytics
     * stream with mUserId and is not flushed.
     */
    private void unsync_doLogEvent(final String eventType, final String group, final String item, final String sub,
                    final String name, final Long coordinate, final Long value, final Map<String, ?> jsonData) {
        final JSONStringer stringer = beginJsonEvent(eventType,
                        group,
                        item,
                        sub,
                        name,
                        coordinate,
                        value,
                        jsonData,
                        LOG_EVENT_SOURCE_SDK);
        unsync_endJsonEventAndLog(mAnalyticsRecordStream, mAnalyticsStreamName, stringer);
    }

    /**
     * Cancelling both periodic messages stops the heartbeat and session-ID polling until the next
     * start.
     */
    private void unsync_doStopSession() {
        unsync_doLogEvent("evt", "SESSION_STOP", "APP", "SESSION_STOP", null, null, null, null);
        removeMessages(MESSAGE_HEARTBEAT);
        removeMessages(MESSAGE_SESSION_ID);
    }

    /**
     * Builds, checks and saves one PS record to the PPS stream without flushing, so callers flush
     * when done.
     */
    private void unsync_doUpdatePSValue(final String userId, final boolean dps, final String name, final String c,
                    final String v, final String l, final String su) {
        final JSONStringer stringer = beginUpdatePSValue(dps, name, c, v, l, su);
        unsync_assertCanUpdatePSValue(userId, dps, stringer);
        unsync_endJsonEventAndLog(mPPSRecordStream, mPPSStreamName, stringer, userId);
    }

    /**
     * For a PPS value it requires a user ID and for a DPS value a device identifier. A miss only
     * logs a severe entry with the record text.
     */
    private void unsync_assertCanUpdatePSValue(String userId, boolean dps, JSONStringer stringer) {
        if (!dps) {
            if (TextUtils.isEmpty(userId)) {
                mLog.severe("PPS.UPDATE.ERROR", "m", "user ID is empty", "v", stringer.toString());
            }
        } else {
            if (TextUtils.isEmpty(getAnalyticsDeviceIdentifier())) {
                mLog.severe("DPS.UPDATE.ERROR", "m", "s is empty", "v", stringer.toString());
            }
        }
    }

    /**
     * Appends s, revid, uid and sess_id, reading the device, revenue and session IDs at this
     * moment, then closes the object. Keys with empty values are handled by writeNonEmptyString.
     */
    private void unsync_endJsonEvent(JSONStringer stringer, String userId) throws JSONException {
        JsonUtils.writeNonEmptyString(stringer, "s", getAnalyticsDeviceIdentifier());
        JsonUtils.writeNonEmptyString(stringer, "revid", getRevenueIdentifier());
        JsonUtils.writeNonEmptyString(stringer, "uid", userId);
        JsonUtils.writeNonEmptyString(stringer, "sess_id", getSessionIdentifier());
        stringer.endObject();
    }

    /**
     * Uses mUserId as it stands when the handler finishes the record.
     */
    private void unsync_endJsonEventAndLog(EventRecorder analyticsRecordStream, String analyticsStreamName, JSONStringer stringer) {
        unsync_endJsonEventAndLog(analyticsRecordStream, analyticsStreamName, stringer, mUserId);
    }

    /**
     * Closing the object and saving happen together. A JSONException is rethrown through
     * AndroidUtils.propagate.
     */
    private void unsync_endJsonEventAndLog(EventRecorder recorder, String streamName, JSONStringer stringer, String userId) {
        try {
            unsync_endJsonEvent(stringer, userId);
            final String record = stringer.toString();
            recorder.saveRecord(streamName, record);
        } catch (JSONException exception) {
            throw AndroidUtils.propagate(exception);
        }
    }

    /**
     * Flushes the PPS stream first, then the analytics stream.
     */
    private void unsync_flushNow() {
        mPPSRecordStream.flush();
        mAnalyticsRecordStream.flush();
    }

    /**
     * Returns null when no launch has been recorded, so the matching DPS value is skipped.
     */
    private Long unsync_getLastLaunchTime() {
        return mSharedPrefs.contains(SPKEY_LAST_LAUNCH_TIMESTAMP) ? Long.valueOf(mSharedPrefs.getLong(SPKEY_LAST_LAUNCH_TIMESTAMP, 0)) : null;
    }

    /**
     * Logs pgr, re-arms the next heartbeat 30 seconds ahead, then flushes both streams.
     */
    private void unsync_heartbeat() {
        unsync_doLogEvent("pgr", null, null, null, null, null, null, null);
        unsync_scheduleHeartbeat();
        unsync_flushNow();
    }

    /**
     * PPS values need a non-empty user ID, and DPS values are sent only when shouldUpdateDPSValues
     * is true. Install-time values are skipped when the package lookup fails. It ends with one
     * flush of the PPS stream.
     */
    private void unsync_logDefaultSegmentationValues(final String userId, final Map<String, Object> runtime_configuration, boolean shouldUpdateDPSValues) {

        boolean userPresent = !TextUtils.isEmpty(userId);
        final Long firstLaunchTime = getFirstInstallTime();


        if (userPresent) {
            // The v and l arguments swap through beginJsonEvent. This call yields n AndroidPlayer,
            // st1 PPS, st2 UPDATE, v "true", l "bool" and su "insert".
            unsync_doUpdatePSValue(userId, false, "AndroidPlayer", null, "bool", "true", "insert");
            unsync_doUpdatePSValue(userId, false, "AppVersion", null, "version", ValueReader.getString(runtime_configuration, "applicationVersion"), "upsert");
            if (firstLaunchTime != null) {
                unsync_doUpdatePSValue(userId, false, "installTimestamp", null, "timestamp", String.valueOf(firstLaunchTime), "insert");
            }
        }

        if (shouldUpdateDPSValues) {
            unsync_doUpdatePSValue(userId, true, "deviceMake", null, "string", ValueReader.getString(runtime_configuration, "deviceManufacturer"), "upsert");
            unsync_doUpdatePSValue(userId, true, "deviceModel", null, "string", ValueReader.getString(runtime_configuration, "deviceModel"), "upsert");
            unsync_doUpdatePSValue(userId, true, "deviceOS", null, "string", ValueReader.getString(runtime_configuration, "osVersion"), "upsert");
            unsync_doUpdatePSValue(userId, true, "deviceCarrier", null, "string", ValueReader.getString(runtime_configuration, "carrierName"), "upsert");
            unsync_doUpdatePSValue(userId, true, "deviceAppVersion", null, "version", ValueReader.getString(runtime_configuration, "applicationVersion"), "upsert");
            // The platform value is the fixed text ANDROID, so only the manufacturer, model, OS,
            // carrier and version come from configuration.
            unsync_doUpdatePSValue(userId, true, "devicePlatform", null, "string", "ANDROID", "upsert");

            if (firstLaunchTime != null) {
                unsync_doUpdatePSValue(userId, true, "deviceInstallTimestamp", null, "timestamp", String.valueOf(firstLaunchTime), "insert");
            }
            final Long lastLaunchTime = unsync_getLastLaunchTime();
            if (lastLaunchTime != null) {
                unsync_doUpdatePSValue(userId, true, "deviceLastLaunchTimestamp", null, "timestamp", String.valueOf(lastLaunchTime), "upsert");
            }
        }

        mPPSRecordStream.flush();
    }

    /**
     * Builds the lookup URL on the handler thread, adding s, playerId, gameName, revId and gameId
     * only when non-empty, then fetches it on the executor. Does nothing once the executor is shut
     * down.
     */
    private void unsync_logGeoInfoAsync(final URL url) {
        if (mExecutor.isShutdown()) {
            return;
        }
        final String s = getAnalyticsDeviceIdentifier();
        final String revId = getRevenueIdentifier();

        final Uri uri = Uri.parse(url.toString());
        final Uri.Builder builder = uri.buildUpon();
        if (!TextUtils.isEmpty(s)) {
            builder.appendQueryParameter("s", s);
        }
        if(!TextUtils.isEmpty(mUserId)) {
            builder.appendQueryParameter("playerId", mUserId);
        }
        if (!TextUtils.isEmpty(mAppName)) {
            builder.appendQueryParameter("gameName", mAppName);
        }
        if (!TextUtils.isEmpty(revId)) {
            builder.appendQueryParameter("revId", revId);
        }
        if (!TextUtils.isEmpty(mPPSAppName)) {
            builder.appendQueryParameter("gameId", mPPSAppName);
        }

        final URL lookUpUrl;
        try {
            lookUpUrl = new URL(builder.build().toString());
        } catch (MalformedURLException exception) {
            throw AndroidUtils.propagate(exception);
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HttpsURLConnection connection = null;
                try {
                    URL requestUrl = lookUpUrl;
                    connection = (HttpsURLConnection)requestUrl.openConnection();
                    configureConnection(connection);
                    connection.connect();
                    // Reads the ipaddress and isocode keys from the response, stores them in
                    // AnalyticsConfig, where sendDataToCacheService reads the IP, and in
                    // mGeoLocation for getGeoLocation.
                    final Map<String, Object> json = JsonUtils.parseObject(readBodyAsString(connection));
                    String ipAddress = json.get("ipaddress").toString();
                    String isoCode = json.get("isocode").toString();

                    AnalyticsConfig.setValue(AnalyticsConfig.ConfigKey.LOCATION_IP_ADDRESS, ipAddress);
                    AnalyticsConfig.setValue(AnalyticsConfig.ConfigKey.LOCATION_ISO_CODE, isoCode);
                    mGeoLocation.set(new ClientGeoInfo(ipAddress, isoCode));
                    mLog.info("GeoLocation", "IP", ipAddress, "Country", isoCode);

                    mLog.info("HTTP.GEO_PUBLISH.OK", "url", lookUpUrl);
                } catch (IOException exception) {
                    // A failure caused by an unresolved host is logged at info level; other I/O
                    // failures are logged as severe.
                    UnknownHostException likelyCause = AndroidUtils.findUnknownHost(exception);
                    if (likelyCause != null) {
                        mLog.info("HTTP.GEO_PUBLISH.ERROR", "url", lookUpUrl, "e", likelyCause.getMessage());
                    } else {
                        mLog.severe("HTTP.GEO_PUBLISH.ERROR", "url", lookUpUrl, "e", exception);
                    }
                } catch (Exception exception) {
                    mLog.severe("HTTP.GEO_PUBLISH.ERROR", "url", lookUpUrl, "e", exception);
                } finally {
                    // The connection is released on every path, including errors.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    private void unsync_scheduleHeartbeat() {
        // Removing first keeps at most one heartbeat pending even if this is called twice.
        removeMessages(MESSAGE_HEARTBEAT);
        sendEmptyMessageDelayed(MESSAGE_HEARTBEAT, HEARTBEAT_PERIOD_MS);
    }

    /**
     * Requests a session ID on the executor for the given device identifier. With doCachingToo
     * true, a successful reply is only logged and not posted back.
     */
    private void unsync_sessionID(final String deviceId, final boolean doCachingToo) {
        if (mExecutor.isShutdown()) {
            return;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HttpsURLConnection connection = null;
                URL theUrl = null;
                try {
                    final URL url = buildSessionIDURL(deviceId);
                    theUrl = url;
                    connection = (HttpsURLConnection)url.openConnection();
                    configureConnection(connection);
                    connection.connect();

                    final int statusCode = connection.getResponseCode();
                    // Any HTTP status other than 200 is logged and ends the attempt; the next poll
                    // tries again.
                    if (statusCode != 200) {
                        mLog.severe("HTTP.GET_SESSION.ERROR", "url", url, "e", "status: " + statusCode);
                        return;
                    }
                    final Map<String, Object> json = JsonUtils.parseObject(readBodyAsString(connection));
                    final long status = ValueReader.getLong(json, "status.code");
                    // Success needs both HTTP 200 and a body status.code of 2000. The
                    // data.sessionId value is then handed to the handler thread rather than
                    // written here.
                    if (status == 2000) {
                        mLog.finest("HTTP.GET_SESSION.OK", "url", url);
                        if (!doCachingToo) {
                            final String sessionID = ValueReader.getString(json, "data.sessionId");
                            sendMessage(obtainMessage(MESSAGE_SET_SESSION_ID, sessionID));
                        }
                        return;
                    }
                    // A 200 reply with another status.code is logged with its status.errorMessage.
                    final String message = ValueReader.getString(json, "status.errorMessage");
                    mLog.severe("HTTP.GET_SESSION.ERROR", "url", url, "status.code", status, "e", message);
                } catch (IOException exception) {
                    // theUrl is null if building the URL itself failed, so the log entry may have
                    // no URL.
                    final URL url = theUrl;
                    UnknownHostException likelyCause = AndroidUtils.findUnknownHost(exception);
                    if (likelyCause != null) {
                        mLog.info("HTTP.GET_SESSION.ERROR", "url", url, "e", likelyCause.getMessage());
                    } else {
                        mLog.severe("HTTP.GET_SESSION.ERROR", "url", url, "e", exception);
                    }
                } catch (Exception exception) {
                    final URL url = theUrl;
                    mLog.severe("HTTP.GET_SESSION.ERROR", "url", url, "e", exception);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    private void unsync_sessionIDStart(String deviceId) {
        // Fetches now, then schedules the next fetch in 60 seconds, replacing any fetch already
        // scheduled.
        unsync_sessionID(deviceId, false);
        removeMessages(MESSAGE_SESSION_ID);
        sendEmptyMessageDelayed(MESSAGE_SESSION_ID, SESSION_ID_PERIOD_MS);
    }

    static private final long timestampSec() {
        // Whole seconds since the epoch, rounded down.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Pushes the current device, app, user, revenue and session IDs, with the IP address from the
     * geo lookup, to the cache service. Does nothing without one, which includes after destroy.
     */
    private void sendDataToCacheService() {
        if (mCacheService == null) {
            return;
        }

        String ipAddress = AnalyticsConfig.get(AnalyticsConfig.ConfigKey.LOCATION_IP_ADDRESS);
        mCacheService.enqueue(getAnalyticsDeviceIdentifier(), getAnalyticsApplicationName(), mUserId, getRevenueIdentifier(), getSessionIdentifier(), ipAddress);
    }

    static public String readLastSessionID(final SharedPreferences sharedPrefs) {
        // Returns "" when no session ID has been stored.
        return sharedPrefs.getString(SPKEY_SESSION_ID, "");
    }

    static public void writeLastSessionID(final SharedPreferences sharedPrefs, final String sessionID) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(SPKEY_SESSION_ID, sessionID);
        editor.apply();
    }

    static public long readSessionCount(SharedPreferences sharedPrefs) {
        // Returns 0 before the first stored session.
        return sharedPrefs.getLong(SPKEY_SESSION_COUNT, 0);
    }

    static private void writeSessionCount(final SharedPreferences sharedPrefs, long sessionCount) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putLong(SPKEY_SESSION_COUNT, sessionCount);
        editor.apply();
    }

    static private boolean isEmptyDeviceId(final String id) {
        // Removing every dash and zero catches blank and all-zero IDs. For example,
        // 00000000-0000-0000-0000-000000000000 becomes "" and counts as empty, while A0-1 leaves
        // A1.
        return ((id == null) || (id.replaceAll("[-0]", "").length() == 0));
    }

    /**
     * A stored ID with a valid checksum wins. Otherwise the first non-empty source is used:
     * advertising ID, then altId with an AMID- prefix, app set ID with ASID-, Android ID, and the
     * fallback with UUID-. The result is uppercased and persisted, so a stored lowercase id comes
     * back uppercased.
     */
    static private DeviceIdResult getDeviceId(final SharedPreferences sharedPrefs, final String idfa, final String android_id, final String app_set_id, final String altId, final String altFallbackID) {
        final String storedDeviceId = readAnalyticsDeviceIdentifier(sharedPrefs, android_id);
        if (!isEmptyDeviceId(storedDeviceId)) {
            return new DeviceIdResult(upperCase(storedDeviceId), "sharedPreferences");
        }
        final String deviceId;
        final String type;
        if (!isEmptyDeviceId(idfa)) {
            type = "googleAdvertisingID";
            deviceId = idfa;
        } else if (!isEmptyDeviceId(altId)) {
            type = "amazonId";
            deviceId = "AMID-" + altId;
        } else if (!isEmptyDeviceId(app_set_id)) {
            type = "appSetId";
            deviceId = "ASID-" + app_set_id;
        } else if (!isEmptyDeviceId(android_id)) {
            type = "androidID";
            deviceId = android_id;
        } else if (!isEmptyDeviceId(altFallbackID)) {
            type = "uuid";
            deviceId = "UUID-" + altFallbackID;
        } else {
            type = "none";
            deviceId = null;
        }
        // A null result, when every source is empty, removes the stored ID and checksum.
        final String result = upperCase(deviceId);
        writeAnalyticsDeviceIdentifier(sharedPrefs, result, android_id);
        return new DeviceIdResult(result, type);
    }

    /**
     * Reuses a stored revID whose checksum matches. Otherwise it creates deviceId_seconds,
     * unsynced, and persists it; for example, device DEV and 100 seconds give DEV_100, and a null
     * device ID gives null_100.
     */
    @NonNull
    static private RevIdState getRevID(final SharedPreferences sharedPrefs, final String deviceId, final String android_id) {
        final RevIdState cachedRevId = readRevID(sharedPrefs, android_id);
        RevIdState revIdState = null;
        if (cachedRevId == null || TextUtils.isEmpty(cachedRevId.value)) {
            final String revID = String.format(Locale.ENGLISH, "%s_%d", deviceId, timestampSec());
            revIdState = new RevIdState(revID, false);
            writeRevID(sharedPrefs, revIdState.value, revIdState.synced, android_id);
        } else {
            revIdState = cachedRevId;
        }
        return revIdState;
    }

    /**
     * Stores the ID with an HMAC over the ID and Android ID, or removes both keys for a null ID.
     */
    static private void writeAnalyticsDeviceIdentifier(final SharedPreferences sharedPrefs, final String id,
                    final String android_id) {
        final SharedPreferences.Editor editor = sharedPrefs.edit();
        if (id == null) {
            editor.remove(SPKEY_DEVICE_ID).remove(SPKEY_DEVICE_ID_CHECKSUM);
        } else {
            final String verifyCryptoString = analyticsDeviceIdentifierVerifyString(id, android_id);
            final String checksum = hmacSHA256(verifyCryptoString, PWD_CRYPTO_CHECKSUM);
            editor.putString(SPKEY_DEVICE_ID, id).putString(SPKEY_DEVICE_ID_CHECKSUM, checksum);
        }
        editor.apply();
    }

    /**
     * Returns null when either key is missing or the checksum doesn't match the current Android
     * ID. The ID is then chosen again by getDeviceId.
     */
    static private String readAnalyticsDeviceIdentifier(final SharedPreferences sharedPrefs, final String android_id) {
        final String id = sharedPrefs.getString(SPKEY_DEVICE_ID, null);
        final String checksum = sharedPrefs.getString(SPKEY_DEVICE_ID_CHECKSUM, null);
        if ((id == null) || (checksum == null)) {
            return null;
        }
        final String verifyCryptoString = analyticsDeviceIdentifierVerifyString(id, android_id);
        final String expect = hmacSHA256(verifyCryptoString, PWD_CRYPTO_CHECKSUM);
        // The comparison ignores case because hmacSHA256 uppercases its hex output.
        if (!expect.equalsIgnoreCase(checksum)) {
            return null;
        }
        return id;
    }

    static private String analyticsDeviceIdentifierVerifyString(final String id, final String android_id) {
        // Concatenates the ID and Android ID, with "" for a null Android ID; for example, DEV and
        // ABC give DEVABC.
        return id + ((android_id != null) ? android_id : "");
    }

    /**
     * Stores the revID, its synced flag and a checksum covering both, or removes all three keys
     * for a null revID.
     */
    static private void writeRevID(SharedPreferences sharedPrefs, String revID, boolean synced, String android_id) {
        final SharedPreferences.Editor editor = sharedPrefs.edit();
        if (revID == null) {
            editor.remove(SPKEY_REVID).remove(SPKEY_REVID_CHECKSUM).remove(SPKEY_REVID_SYNCED);
        } else {
            final String verifyCryptoString = revIDVerifyString(revID, synced, android_id);
            final String checksum = hmacSHA256(verifyCryptoString, PWD_CRYPTO_CHECKSUM);
            editor.putString(SPKEY_REVID, revID).putBoolean(SPKEY_REVID_SYNCED, synced).putString(SPKEY_REVID_CHECKSUM, checksum);
        }
        editor.apply();
    }

    /**
     * The synced flag is part of the checked string, so a flag edited without the checksum makes
     * the whole revID unreadable.
     */
    static private RevIdState readRevID(final SharedPreferences sharedPrefs, final String android_id) {
        final String revID = sharedPrefs.getString(SPKEY_REVID, null);
        final boolean synced = sharedPrefs.getBoolean(SPKEY_REVID_SYNCED, false);
        final String checksum = sharedPrefs.getString(SPKEY_REVID_CHECKSUM, null);
        if ((revID == null) || (checksum == null)) {
            return null;
        }
        final String verifyCryptoString = revIDVerifyString(revID, synced, android_id);
        final String expect = hmacSHA256(verifyCryptoString, PWD_CRYPTO_CHECKSUM);
        if (!expect.equalsIgnoreCase(checksum)) {
            return null;
        }
        return new RevIdState(revID, synced);
    }

    static private String revIDVerifyString(final String revID, final boolean synced, final String android_id) {
        // For example, revID R_1, synced true and Android ID ABC give R_1-true-ABC; a null Android
        // ID gives R_1-true-.
        return String.format("%s-%s-%s", revID, synced, (android_id != null) ? android_id : "");
    }

    /**
     * Hashes the request ID, then reports the update and that ID to mCallback.logRevenueEvent.
     */
    private String createReqIdAndForwardToGCS(final String dps, final String userID, final String k, final String c, final String desc, final String updateValue, final String suType)
    {
        String reqId =  createReqId(dps, userID, k, desc, updateValue);
        mCallback.logRevenueEvent(dps, k, c, desc, updateValue, suType, reqId);
        return reqId;
    }

    /**
     * PPS hashes include the user ID and a blank device ID. Any other type includes the device ID
     * and a blank user ID. For example, type DPS and key deviceModel hash app name, "",
     * deviceModel, desc, value and the device ID.
     */
    private String createReqId(final String dps, final String userID, final String k, final String desc, final String uploadValue) {
        String deviceId = "";
        String userId = "";
        if (dps.equals("PPS")) {
            userId = userID;
        }
        else{
            deviceId = getAnalyticsDeviceIdentifier();
        }

        String appName = getAnalyticsApplicationName();
        return buildMarketingHash(appName, userId, k, desc, uploadValue, deviceId);
    }

    private String buildMarketingHash(String appName, String userId, String k, String desc, String prevUploadValue, final String deviceId) {
        // Parts are joined with no separator, and null parts become the text null. The digest uses
        // the platform default charset from getBytes().
        String buffer = String.format("%s%s%s%s%s%s", appName, userId, k, desc, prevUploadValue, deviceId);
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(buffer.getBytes());
            byte[] result = digest.digest();
            StringBuffer sb = new StringBuffer();
            for (int index = 0; index < result.length; index++) {
                // %02X on a byte pads to two digits and treats negatives as unsigned, so 10
                // becomes 0A and -1 becomes FF; the 16 digest bytes give 32 characters.
                sb.append(String.format("%02X", result[index]));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException exception) {
            throw AndroidUtils.propagate(exception);
        }
    }

    /**
     * Passes the UTF-8 bytes of key and macKey to HmacSigner.hmacSha256 with a 32-byte output
     * buffer, then hex-encodes the output in uppercase.
     */
    static private String hmacSHA256(String key, String macKey) {
        final byte[] macKeyBytes = macKey.getBytes(Charset.forName("UTF-8"));
        final byte[] keyBytes = key.getBytes(Charset.forName("UTF-8"));
        final byte[] result = new byte[32];
        try {
            HmacSigner.hmacSha256(keyBytes, 0, keyBytes.length, macKeyBytes, result, 0);
        } catch (InvalidKeyException exception) {
            throw AndroidUtils.propagate(exception);
        } catch (NoSuchAlgorithmException exception) {
            throw AndroidUtils.propagate(exception);
        } catch (ShortBufferException exception) {
            throw AndroidUtils.propagate(exception);
        } finally {
            // Both input byte arrays are zeroed whether signing succeeded or threw.
            Arrays.fill(macKeyBytes, (byte)0);
            Arrays.fill(keyBytes, (byte)0);
        }
        return upperCase(AndroidUtils.toHex(result, 0, result.length));
    }

    /**
     * Lays the map out as key, value, key, value in iteration order; for example, {env=prod}
     * becomes ["env","prod"].
     */
    static private String[] flatten(final Map<String, String> fields) {
        final String[] result = new String[fields.size() * 2];
        int off = 0;
        for (Map.Entry<String, String> elem : fields.entrySet()) {
            result[off++] = elem.getKey();
            result[off++] = elem.getValue();
        }
        return result;
    }

    static private String readBodyAsString(final URLConnection connection) throws IOException {
        // Reads the whole response body into one string.
        return IOUtils.toString(new BufferedInputStream(connection.getInputStream()));
    }

    static private String upperCase(final String s) {
        // Locale.ENGLISH keeps case mapping fixed, so a device locale such as Turkish doesn't
        // change how i is uppercased; null passes through.
        return (s != null) ? s.toUpperCase(Locale.ENGLISH) : null;
    }

    /**
     * Pairs the chosen device identifier with a label naming its source, which is logged as
     * LIFECYCLE.INIT.ID and passed to mCallback.logCustomEvent.
     */
    static private class DeviceIdResult {
        private DeviceIdResult(final String deviceId, final String deviceIdSource) {
            this.deviceId = deviceId;
            this.source = deviceIdSource;
        }

        final public String deviceId;
        final public String source;
    }

    /**
     * Message payload for an evt record whose uid comes from jsonData instead of mUserId.
     */
    static private class PendingUserEvent {
        final public JSONStringer stringer;
        final public String userId;

        public PendingUserEvent(JSONStringer stringer, String userId) {
            this.stringer = stringer;
            this.userId = userId;
        }
    }

    /**
     * Message payload for PS and pinpoint records; synced carries the dps flag from
     * internal_updatePSValue and is false for pinpoint.
     */
    static private class PendingPpsUpdate {
        final public JSONStringer stringer;
        final public String userId;
        final public boolean synced;

        public PendingPpsUpdate(JSONStringer stringer, String userId, boolean synced) {
            this.stringer = stringer;
            this.userId = userId;
            this.synced = synced;
        }
    }

    /**
     * Immutable revID value with its synced flag, so mRevID can replace both in one atomic step.
     */
    static private class RevIdState {
        public RevIdState(String value, boolean synced) {
            this.value = value;
            this.synced = synced;
        }

        final public String value;
        final public boolean synced;
    }

    /**
     * Posts MESSAGE_DESTROY behind pending messages, then shuts down the performance tracker,
     * cache service and pinpoint handler right away on the caller's thread. Clearing mCacheService
     * makes later sendDataToCacheService calls return early.
     */
    @Override
    public void destroy() {
        mLog.info("GLUANALYTICS.DESTROY");
        sendMessage(obtainMessage(MESSAGE_DESTROY));

        // Shutdown performance tracker and any other backend listeners here.
        if (mPerformance != null) {
            mPerformance.destroy();
        }

        if (mCacheService != null) {
            mCacheService.shutdown();
            mCacheService = null;
        }

        if(mPinpointImpl != null) {
            mPinpointImpl.unregister();
            mPinpointImpl = null;
        }
    }

    @Override
    public String getAnalyticsApplicationName() {
        return mAppName;
    }

    @Override
    public String getAnalyticsDeviceIdentifier() {
        // Null until a device identifier is seeded or chosen.
        return mDeviceId.get();
    }

    @Override
    public String getAnalyticsEnvironment() {
        return mEnvironment;
    }

    /**
     * Reads both flags from preferences rather than the fields. Targeted ads are reported as false
     * while the short-circuit flag is set, whatever is stored.
     */
    @Override
    public Map<String, Object> getCustomProperties() {
        boolean realUsageSharing = mSharedPrefs.getBoolean(KEY_USAGE_SHARING, true);
        boolean realInternalTargetedAds = mSharedPrefs.getBoolean(KEY_INTERNAL_TARGETED_ADS, true);
        boolean maskedInternalTargetedAds = mShortcircuitEATargetedMarketing ? false : realInternalTargetedAds;

        Map<String, Object> props = new HashMap<String, Object>();
        props.put(KEY_USAGE_SHARING, realUsageSharing);
        props.put(KEY_INTERNAL_TARGETED_ADS, maskedInternalTargetedAds);

        return props;
    }

    @Override
    public String getRevenueIdentifier() {
        RevIdState theRevId = mRevID.get();
        // Returns the value only; the synced flag is not exposed here.
        return (theRevId != null) ? theRevId.value : null;
    }

    /**
     * Only keys present in the map are applied, and a null value counts as true. Each change is
     * persisted, and a PRIVACY event is logged through internal_logEvent, so it is recorded even
     * when usage sharing was just turned off.
     */
    @Override
    public void setCustomProperties(Map<String, Object> properties) {
        if (properties != null) {
            if (properties.containsKey(KEY_USAGE_SHARING)) {
                // A null value counts as true.
                mUsageSharing = ValueReader.getBoolean(properties, KEY_USAGE_SHARING, true);

                SharedPreferences.Editor editor = mSharedPrefs.edit();
                editor.putBoolean(KEY_USAGE_SHARING, mUsageSharing);
                editor.apply();

                String event = (mUsageSharing) ? "USAGE_SHARING_ENABLED" : "USAGE_SHARING_DISABLED";
                internal_logEvent(null, "PRIVACY", event, null, null, null, null);
            }

            // The whole targeted-ads update is skipped while the short-circuit flag is set.
            if (properties.containsKey(KEY_INTERNAL_TARGETED_ADS)) {
                if (!mShortcircuitEATargetedMarketing) {
                    // Whether the preference existed and its old value are read before it is
                    // overwritten.
                    boolean hasSharedPref = mSharedPrefs.contains(KEY_INTERNAL_TARGETED_ADS);
                    boolean oldAdSetting = mSharedPrefs.getBoolean(KEY_INTERNAL_TARGETED_ADS, true);

                    mInternalTargetedAds = ValueReader.getBoolean(properties, KEY_INTERNAL_TARGETED_ADS, true);

                    SharedPreferences.Editor editor = mSharedPrefs.edit();
                    editor.putBoolean(KEY_INTERNAL_TARGETED_ADS, mInternalTargetedAds);
                    editor.apply();

                    // Store the targeted ad setting as a DPS value
                    String v = mInternalTargetedAds ? "true" : "false";
                    // Written directly on the caller's thread as a DPS record with no uid, saved
                    // to the PPS stream without a flush.
                    unsync_doUpdatePSValue(null, true, KEY_INTERNAL_TARGETED_ADS, null, "bool", v, "upsert");

                    String event = (mInternalTargetedAds) ? "INTERNAL_TARGETED_ADS_ENABLED" : "INTERNAL_TARGETED_ADS_DISABLED";
                    internal_logEvent(null, "PRIVACY", event, null, null, null, null);

                    // The callback hears only of real changes to an existing setting. For example,
                    // a first-ever set to false, or true to true, skips setTrackingEnabled, while
                    // true to false calls it.
                    if (hasSharedPref && oldAdSetting != mInternalTargetedAds) {
                        mCallback.setTrackingEnabled(mInternalTargetedAds);
                    }
                }
            }
        }
    }

    /**
     * Goes through setCustomProperties, so it has no effect once the short-circuit flag is set.
     */
    @Override
    public void setEATargetedMarketing(boolean isEnabled) {
        Map<String, Object> props = new HashMap<>();
        props.put(KEY_INTERNAL_TARGETED_ADS, isEnabled);
        setCustomProperties(props);
    }

    @Override
    public void shortcircuitEATargetedMarketingOff() {
        mShortcircuitEATargetedMarketing = true;
    }

    /**
     * Re-enables targeted ads through setCustomProperties, which the short-circuit flag also
     * blocks.
     */
    @Override
    public void userAgedUp() {
        Map<String, Object> props = new HashMap<>();
        props.put(KEY_INTERNAL_TARGETED_ADS, Boolean.TRUE);
        setCustomProperties(props);
    }

    /**
     * Adds unity_ver to the caller's map when a Unity version is configured. The arguments shift
     * into n for perfType, st1 for n, st2 for st1 and st3 for st2; v is left empty.
     */
    @Override
    public void internal_perfEvent(final String perfType, final String n, final String st1, final String st2, final String v, final Map<String, Object> json_data) {
        if (!TextUtils.isEmpty(mUnityVersion)) {
            json_data.put("unity_ver", mUnityVersion);
        }
        final JSONStringer stringer = beginJsonEvent("perf", perfType, n, st1, st2, null, null, json_data, LOG_EVENT_SOURCE_SDK);
        sendMessage(obtainMessage(MESSAGE_PERFORMANCE_EVENT, stringer));
    }

    @Override
    public void internal_pinpointAttribute(final String attributeType, final String name, final String userID, final Map<String, Object> data) {
        try
        {
            // An empty userID falls back to mUserId as it stands now, on the caller's thread.
            String usedUserID = TextUtils.isEmpty(userID) ? mUserId : userID;
            // An attributeType of event gives type mkt_event, which has no extra fields; anything
            // else gives mkt. The layout puts attributeType under n, MKT under st1, UPDATE under
            // st2, mPPSAppName under st3, name under v and string under l.
            final JSONStringer stringer = beginJsonEvent(attributeType.equals("event") ? "mkt_event" : "mkt", attributeType, "MKT", "UPDATE", mPPSAppName, name, "string", data, LOG_EVENT_SOURCE_SDK);
            // The request ID hashes the app name, user, attribute type, the word string, the
            // attribute name and the device identifier.
            final String reqID = buildMarketingHash(getAnalyticsApplicationName(), usedUserID, attributeType, "string", name, getAnalyticsDeviceIdentifier());
            JsonUtils.writeNonEmptyString(stringer, "su", "upsert");
            JsonUtils.writeNonEmptyString(stringer, "req_id", reqID);

            // synced is false, so the handler requires a user ID for this record.
            sendMessage(obtainMessage(MESSAGE_LOG_EVT_PINPOINT, new PendingPpsUpdate(stringer, usedUserID, false)));

        } catch (JSONException exception) {
            throw AndroidUtils.propagate(exception);
        }
    }

    @Override
    public void internal_trackRevenueInUsd(double revenue, String currencyCode, String orderID, String itemName, Map<String, ?> data) {
        // The dollar amount is converted to cents by MoneyConverter. The amount is dropped when ft
        // is any Number whose longValue() is 1, such as 1 or 1L.
        Long centsAmount = MoneyConverter.dollarsToCents(revenue);

        // No amount is sent when "ft" is 1
        if (data != null && data.get("ft") instanceof Number && ((Number) data.get("ft")).longValue() == 1) {
            centsAmount = null;
        }

        // The record type is mtu, with currencyCode under st1, orderID under st2, itemName under
        // st3 and the cents under v. It is saved to the analytics stream and flushed at once.
        JSONStringer stringer = beginJsonEvent("mtu", null, currencyCode, orderID, itemName, centsAmount, null, data, LOG_EVENT_SOURCE_SDK);
        sendMessage(obtainMessage(MESSAGE_LOG_MTU_EVENT, stringer));

        if (mSendPenguinMTU) {
            final Map<String, Object> penguinData = JsonUtils.newMap();
            // The second copy adds game_id with the PPS app name to the caller's data. The handler
            // saves it to the PPS stream with mUserId.
            JsonUtils.putAllIfNotNull(penguinData, data);
            penguinData.put("game_id", mPPSAppName);

            JSONStringer penguinStringer = beginJsonEvent("mtu", null, currencyCode, orderID, itemName, centsAmount, null, penguinData, LOG_EVENT_SOURCE_SDK);
            sendMessage(obtainMessage(MESSAGE_LOG_MTU_EVENT_TO_PENGUIN, penguinStringer));
        }
    }

    /**
     * Keeps the PinpointMessageHandler so destroy can unregister it and drop the reference.
     */
    public void enablePinpoint(EventBridge eventBridge) {
        mPinpointImpl = new PinpointMessageHandler(eventBridge, this);
    }
}
