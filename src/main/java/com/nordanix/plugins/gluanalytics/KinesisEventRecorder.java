/*
 * Adapts the AWS Kinesis Recorder to the EventRecorder interface, running all recorder work on one
 * Handler bound to a caller-supplied Looper. Create posts the recorder's construction first.
 * Because a Handler runs posted runnables in order, each later setMaxStorageBytes, saveRecord or
 * flush runnable finds the recorder already built. Saves and submits happen off the caller's
 * thread, and results and failures are only logged, with latency measured from the call to the
 * moment the runnable runs.
 */
package com.nordanix.plugins.gluanalytics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazonaws.AmazonClientException;
import com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.KinesisRecorder;
import com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.KinesisRecorderConfig;

import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;

import app.support.AndroidUtils;
import app.support.JsonLogger;

public class KinesisEventRecorder implements EventRecorder {
    /**
     * Assigned on the looper thread by the runnable posted in create, and used only by runnables
     * on that same thread.
     */
    private KinesisRecorder recorder;
    private final JsonLogger logger;
    private final Handler handler;

    /**
     * Private, so instances come only from create, which also schedules building the recorder.
     */
    private KinesisEventRecorder(String key, Looper looper) {
        logger = JsonLogger.forName("Kinesis-" + key);
        handler = new Handler(looper);
    }

    public static EventRecorder create(
            final Context ctx,
            String key,
            Looper looper,
            final AwsCredentialsProvider cred,
            final String storageBase) {
        final KinesisEventRecorder instance = new KinesisEventRecorder(key, looper);
        instance.handler.post(
                new Runnable() {
                    public void run() {
                        // Records go into a private app directory named by storageBase (mode 0),
                        // with regions and credentials taken from the provider.
                        instance.recorder =
                                new KinesisRecorder(
                                        ctx.getDir(storageBase, 0),
                                        cred.getRegions(),
                                        cred.getCredentialsProvider());
                    }
                });
        return instance;
    }

    @Override
    public void setMaxStorageBytes(final long maxBytes) {
        // Posted like the other recorder work, so it runs once the looper has created the recorder.
        handler.post(
                new Runnable() {
                    public void run() {
                        // A null config leaves the storage cap unchanged.
                        KinesisRecorderConfig cfg = recorder.getKinesisRecorderConfig();
                        if (cfg != null) cfg.withMaxStorageSize(maxBytes);
                    }
                });
    }

    @Override
    public void saveRecord(final String stream, final String data) {
        // Captured on the caller's thread, so ltn is how long the save waited in the looper queue,
        // truncated to whole milliseconds: 2,500,000 ns logs as 2.
        final long t0 = System.nanoTime();
        handler.post(
                new Runnable() {
                    public void run() {
                        long t1 = System.nanoTime();
                        try {
                            // Data is stored as UTF-8 bytes. An encoding or runtime failure is
                            // logged with the stream and payload, and that record is not saved.
                            recorder.saveRecord(data.getBytes("UTF-8"), stream);
                            logger.fine(
                                    "RECORDER.SAVE.OK",
                                    "str",
                                    stream,
                                    "v",
                                    data,
                                    "ltn",
                                    (t1 - t0) / (1000 * 1000));
                        } catch (UnsupportedEncodingException e) {
                            logger.severe(
                                    "RECORDER.SAVE.ERROR",
                                    "m",
                                    "utf-8-unsupported",
                                    "str",
                                    stream,
                                    "v",
                                    data,
                                    "e",
                                    e);
                        } catch (RuntimeException e) {
                            logger.severe(
                                    "RECORDER.SAVE.ERROR",
                                    "m",
                                    "failed-to-save",
                                    "str",
                                    stream,
                                    "v",
                                    data,
                                    "e",
                                    e);
                        }
                    }
                });
    }

    @Override
    public void flush() {
        // Ltn is the queue wait before the submit starts and dt is how long submitAllRecords took,
        // both truncated to milliseconds.
        final long t0 = System.nanoTime();
        handler.post(
                new Runnable() {
                    public void run() {
                        long t1 = System.nanoTime();
                        try {
                            recorder.submitAllRecords();
                            long t2 = System.nanoTime();
                            logger.fine(
                                    "RECORDER.SUBMIT.OK",
                                    "dt",
                                    (t2 - t1) / (1000 * 1000),
                                    "ltn",
                                    (t1 - t0) / (1000 * 1000));
                        } catch (AmazonClientException e) {
                            // A client failure caused by an unresolved host is logged at info
                            // level; any other client failure is logged as severe.
                            final UnknownHostException uhe = AndroidUtils.findUnknownHost(e);
                            if (uhe != null) {
                                logger.info("RECORDER.SUBMIT.ERROR", "e", uhe.getMessage());
                            } else {
                                logger.severe("RECORDER.SUBMIT.ERROR", "e", e);
                            }
                        }
                    }
                });
    }
}
