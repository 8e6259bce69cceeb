/*
 * Forwards analytics events, the user id and a personalized-ads property to Firebase Analytics,
 * and fetches the messaging push token. Event and ad-setting calls made before initialize are
 * queued as actions under the instance lock. Initialize then reads the config flags, may
 * initialize the default FirebaseApp once per process, obtains the FirebaseAnalytics instance,
 * marks the tracker ready and replays the queue in order. Every Firebase call needs the enabled
 * flag and a non-null analytics instance. Opt-out is checked when an event is actually sent, not
 * when it is queued.
 */
package com.nordanix.plugins.gluanalytics;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayDeque;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;

import app.support.Action;
import app.support.JsonLogger;
import app.support.JsonUtils;
import app.support.ValueReader;

public class FirebaseTracker {
    private final JsonLogger log = JsonLogger.forClass(getClass());
    private Context context;
    private boolean ready;
    private boolean enabled;
    /**
     * Defaults to true after initialize; while set, events named trackRevenue are dropped.
     */
    private boolean disableRevenueEvent;
    private boolean optedOut;
    /**
     * Stays false until initialize reads it, so setRevId has no effect before then.
     */
    private boolean revIdEnabled;
    /**
     * Holds work posted before initialize. It is guarded by this object's monitor and emptied by
     * drainQueue.
     */
    private final Queue<Action> pendingQueue;
    private FirebaseAnalytics analytics;
    /**
     * Static, so only the first tracker in the process that takes the explicit initialization path
     * calls FirebaseApp.initializeApp.
     */
    private static boolean firebaseInitialized;
    private AnalyticsCallbacks pushListener;

    public FirebaseTracker(Context ctx) {
        context = ctx;
        ready = false;
        enabled = false;
        disableRevenueEvent = false;
        optedOut = false;
        pendingQueue = new ArrayDeque<Action>();
    }

    /**
     * Requests the token asynchronously. The listener runs later and hands a successful result to
     * the callbacks given to initialize; failures and exceptions are only logged.
     */
    private void fetchPushToken() {
        try {
            if (FirebaseApp.getInstance() != null) {
                FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            log.info("FirebaseApp", "Fetching FCM registration token failed", task.getException().getMessage());
                            return;
                        }
                        String token = task.getResult();
                        pushListener.setPushToken(token);
                    }
                });
            }
        } catch (Exception e) {
            log.info("FirebaseApp","Throwable",e.getMessage());
        }
    }

    /**
     * Runs queued actions in FIFO order. The lock is held only to peek and remove, so each action
     * runs outside it. The head is polled on the next pass, after it has run, and the loop ends
     * when the queue is empty.
     */
    private void drainQueue() {
        for (boolean processFirst = true; ; ) {
            Action action;
            synchronized (this) {
                if (!processFirst) {
                    pendingQueue.poll();
                }

                if (pendingQueue.isEmpty()) {
                    break;
                }
                processFirst = false;
                action = pendingQueue.peek();
            }

            action.apply();
        }
    }

    /**
     * Converts a map into a Bundle, keeping only String, Long, Double and Boolean values. Any
     * other value, including Integer, Float or null, is logged and left out: for example {"price":
     * 3L, "count": 2} yields a bundle holding only price. A null map gives an empty bundle.
     */
    private Bundle buildBundle(Map<String, Object> m, String linkedTo) {
        Bundle bundle = new Bundle();
        if (m != null) {
            for (Map.Entry<String, Object> entry : m.entrySet()) {
                String key = entry.getKey();
                // Skips the entry when its key equals linkedTo.
                if (Objects.equals(key, linkedTo)) {
                    continue;
                }
                Object obj = entry.getValue();
                if (obj instanceof String) {
                    bundle.putString(key, (String) obj);
                } else if (obj instanceof Long) {
                    bundle.putLong(key, ((Long) obj).longValue());
                } else if (obj instanceof Double) {
                    bundle.putDouble(key, ((Double) obj).doubleValue());
                } else if (obj instanceof Boolean) {
                    bundle.putBoolean(key, ((Boolean) obj).booleanValue());
                } else {
                    log.severe("getEventExtrasSkipKey", "Unknonwn value type.");
                }
            }
        }
        return bundle;
    }

    /**
     * Before initialize marks the tracker ready, the call is queued for drainQueue to replay. The
     * second check under the lock covers a ready flag that was set while this call waited for the
     * lock.
     */
    public void setAllowPersonalizedAds(final boolean personalizedAds) {
        if (ready) {
            applyPersonalizedAds(personalizedAds);
        } else {
            synchronized (this) {
                if (ready) {
                    applyPersonalizedAds(personalizedAds);
                    return;
                }
                pendingQueue.add(
                        new Action() {
                            public void apply() {
                                applyPersonalizedAds(personalizedAds);
                            }
                        });
            }
        }
    }

    /**
     * Must run once for queued calls to be replayed. With the key absent, the config defaults
     * enable Firebase, assume external initialization (skipInit), suppress trackRevenue events and
     * send the rev ID.
     */
    public void initialize(@Nullable Map<String, Object> config, AnalyticsCallbacks pushListener) {
        this.pushListener = pushListener;

        enabled = !ValueReader.getBoolean(config, "csdk.gluAnalytics.disabled.firebase", false);
        log.info("FirebaseApp", "Enabled", enabled);
        boolean skipInit = ValueReader.getBoolean(config, "csdk.gluAnalytics.firebase.skipInit", true);
        disableRevenueEvent =
                ValueReader.getBoolean(
                        config, "csdk.gluAnalytics.firebase.disableTrackRevenueEvent", true);
        revIdEnabled = ValueReader.getBoolean(config, "csdk.gluAnalytics.firebase.sendRevID", true);

        // With skipInit the default FirebaseApp is expected to exist already; this only logs its
        // name, and a missing app is caught and logged.
        if (enabled && skipInit) {
            try {
                log.info(
                        "FirebaseApp",
                        "initializeApp",
                        FirebaseApp.getInstance().getName(),
                        "m",
                        "Firebase initialized outside GluAnalytics SDK");
            } catch (Throwable t) {
                log.info("FirebaseApp","Throwable",t.getMessage());
            }
        }
        // Builds FirebaseOptions from config strings, any of which may be null, and initializes
        // the default app. A failure is logged and leaves firebaseInitialized false, so a later
        // tracker may try again.
        if (enabled && !firebaseInitialized && !skipInit) {
            try {
                FirebaseOptions.Builder options = new FirebaseOptions.Builder();
                options.setApplicationId(ValueReader.getString(config, "csdk.gluAnalytics.firebase.googleAppID", null));
                options.setApiKey(ValueReader.getString(config, "csdk.gluAnalytics.firebase.APIKey", null));
                options.setDatabaseUrl(ValueReader.getString(config, "csdk.gluAnalytics.firebase.databaseURL", null));
                options.setStorageBucket(ValueReader.getString(config, "csdk.gluAnalytics.firebase.storageBucket", null));
                options.setGcmSenderId(ValueReader.getString(config, "csdk.gluAnalytics.firebase.GCMSenderID", null));
                options.setProjectId(ValueReader.getString(config, "csdk.gluAnalytics.firebase.projectID", null));
                FirebaseApp.initializeApp(context, options.build());
                firebaseInitialized = true;
                log.info("FirebaseApp", "initializeApp", FirebaseApp.getInstance().getName());
            } catch (Throwable t) {
                log.info("FirebaseApp","Throwable",t.getMessage());
            }
        }

        try {
            // If no default FirebaseApp exists or this call throws, analytics stays null and every
            // later Firebase call is skipped.
            analytics = FirebaseApp.getInstance() != null ? FirebaseAnalytics.getInstance(context) : null;
        } catch (Throwable t) {
            log.info("FirebaseApp","Throwable",t.getMessage());
        }

        // Set before draining, so calls that arrive during the replay go straight to Firebase
        // instead of the queue.
        ready = true;
        drainQueue();
        if (enabled) {
            fetchPushToken();
        }
    }

    /**
     * Not queued: before initialize, enabled is false and the call does nothing. When opted out,
     * the user id is set to an empty string instead of revId.
     */
    public void setRevId(String revId) {
        if ((enabled) && (revIdEnabled) && analytics != null) {
            if (!optedOut) {
                analytics.setUserId(revId);
                log.info("internalsetrevid", "revid", revId);
            } else {
                analytics.setUserId("");
            }
        }
    }

    /**
     * Applies at once with no ready check, sending the value as the string true or false.
     */
    public void applyPersonalizedAds(boolean personalizedAds) {
        if (enabled && analytics != null) {
            String value = personalizedAds ? "true" : "false";
            analytics.setUserProperty("allow_personalized_ads", value);
            log.info("allowPersonalizedAds", "state", value);
        }
    }

    /**
     * Opt-out is read here, so a queued event is judged by the opt-out state at replay time. The
     * action name is also the key to skip, so a data entry named like the event is left out of its
     * bundle.
     */
    public void logEventNow(String action, Map<String, Object> data) {
        if (enabled && analytics != null && !optedOut) {
            if (disableRevenueEvent && action.equals("trackRevenue")) {
                return;
            }
            Bundle eventBundle = buildBundle(data, action);
            analytics.logEvent(action, eventBundle);
        }
    }

    public void logEvent(final String action, Map<String, Object> data) {
        if (ready) {
            logEventNow(action, data);
        } else {
            synchronized (this) {
                if (ready) {
                    logEventNow(action, data);
                    return;
                }
                // The queued action uses the map returned by JsonUtils.copyMap, not the caller's
                // map.
                final Map<String, Object> copy = JsonUtils.copyMap(data);
                pendingQueue.add(
                        new Action() {
                            public void apply() {
                                logEventNow(action, copy);
                            }
                        });
            }
        }
    }

    /**
     * Takes effect at once for logEventNow and setRevId. It is not queued and does not itself
     * change the Firebase user id.
     */
    public void setOptedOut(boolean isOut) {
        optedOut = isOut;
    }
}
