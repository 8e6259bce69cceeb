/*
 * Reports a set of session identifiers plus the bundle id as a JSON POST to a configured endpoint.
 * It sends at most once per minimum interval unless the identifiers change. All work runs on one
 * scheduler thread: enqueue hands new identifiers to it, and a task scheduled every minute replays
 * the last accepted ones so a due report is sent again. updateAndSend stores the identifiers and
 * resets the timer when any of them differ, and postIfDue decides from elapsed seconds whether to
 * send.
 */
package com.nordanix.plugins.gluanalytics;

import android.os.SystemClock;
import android.text.TextUtils;

import app.net.HttpHelper;
import app.net.HttpResponse;
import app.support.JsonLogger;
import app.support.JsonUtils;

import java.net.URL;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AnalyticsCacheService {
    private final JsonLogger logger = JsonLogger.forClass(getClass());

    /**
     * Single thread, so updateAndSend and postIfDue never run concurrently and the fields they
     * change need no locking.
     */
    private ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    /**
     * Seconds since boot of the last successful send, or -1 when nothing has been sent for the
     * current identifiers.
     */
    private long lastSentTime;
    private long minIntervalSeconds;
    private URL endpointUrl;
    private Map<String, String> headers;
    private String sourceType;
    private String gameName;
    private String userId;
    private String revisionId;
    private String sessionId;
    private String bundleId;

    public AnalyticsCacheService(String bundleId, String endpointUrl, long minIntervalSeconds) {
        this.bundleId = bundleId;
        try {
            this.endpointUrl = new URL(endpointUrl);
        } catch (Exception e) {
            logger.info("CacheService", "URL", e.getMessage());
        }
        this.headers = JsonUtils.newMap();
        this.headers.put("Content-Type", "application/json");
        this.lastSentTime = -1;
        this.minIntervalSeconds = minIntervalSeconds;
        this.startPeriodicSend();
    }

    private void updateAndSend(String sourceType, String gameName, String userId, String revisionId, String sessionId) {
        if (TextUtils.isEmpty(sourceType) ||
            TextUtils.isEmpty(gameName) ||
            TextUtils.isEmpty(userId) ||
            TextUtils.isEmpty(revisionId) ||
            TextUtils.isEmpty(sessionId)) {
            logger.info("CacheService", "Ignore", String.format("s=%s, game_name=%s, uid=%s, rev_id=%s, sess_id=%s, bundle_id=%s", sourceType, gameName, userId, revisionId, sessionId, this.bundleId));
            return;
        }

        // Any changed identifier resets the timer, so the next post goes out at once.
        if (!sourceType.equals(this.sourceType) ||
            !gameName.equals(this.gameName) ||
            !userId.equals(this.userId) ||
            !revisionId.equals(this.revisionId) ||
            !sessionId.equals(this.sessionId)) {
            this.sourceType = sourceType;
            this.gameName = gameName;
            this.userId = userId;
            this.revisionId = revisionId;
            this.sessionId = sessionId;
            lastSentTime = -1;
        }

        // Send data.
        postIfDue(sourceType, gameName, userId, revisionId, sessionId);
    }

    private void startPeriodicSend() {
        try {
            scheduler.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    // Passes the stored fields, which stay null until enqueue supplies five
                    // non-empty values, so earlier ticks are only logged and ignored.
                    updateAndSend(sourceType, gameName, userId, revisionId, sessionId);
                }
            }, 1, 1, TimeUnit.MINUTES);
        } catch (Exception e) {
            logger.info("CacheService", "Exception", e.getMessage());
        }
    }

    private void postIfDue(String sourceType, String gameName, String userId, String revisionId, String sessionId) {
        long currentTime = SystemClock.elapsedRealtime() / 1000;
        // With minIntervalSeconds 300 and a last send at 1000, a tick at 1200 is skipped (200 <
        // 300) and one at 1300 posts.
        boolean shouldSend = lastSentTime < 0 || (currentTime - lastSentTime >= minIntervalSeconds);
        if (shouldSend) {
            String data = String.format("{\"s\":\"%s\",\"game_name\":\"%s\",\"uid\":\"%s\",\"rev_id\":\"%s\",\"sess_id\":\"%s\",\"bundle_id\":\"%s\"}", sourceType, gameName, userId, revisionId, sessionId, this.bundleId);
            logger.info("CacheService", "Data", data);
            HttpResponse r = HttpHelper.request("POST", this.endpointUrl, headers, data, 0);
            if (r.exception == null) {
                String body = "null";
                if (r.body != null) {
                    body = new String(r.body);
                }
                logger.info("CacheService", "SendRequest", r.statusCode,  "Body", body.replaceAll("\\s",""));
                // The timestamp advances only on a response without an exception, so a failed
                // request is retried on the next minute tick.
                lastSentTime = currentTime;
            } else {
                logger.info("CacheService", "SendRequest", r.exception.getMessage());
            }
        } else {
            logger.info("CacheService", "Ignore", "Not expired");
        }
    }

    public void shutdown() {
        // Cancels the periodic task and drops queued work. A later enqueue is rejected by the
        // executor, and that exception is logged.
        scheduler.shutdownNow();
    }

    public void enqueue(String sourceType, String gameName, String userId, String revisionId, String sessionId, String bundleId) {
        try {
            scheduler.execute(new Runnable() {
                @Override
                public void run() {
                    updateAndSend(sourceType, gameName, userId, revisionId, sessionId);
                }
            });
        } catch (Exception e) {
            logger.info("CacheService", "Exception", e.getMessage());
        }
    }
}
