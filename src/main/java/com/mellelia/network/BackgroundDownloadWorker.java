/*
 * Runs a background download as a WorkManager job. enqueue stores the DownloadConfig in a static
 * map under a random work id, passes only that id as input data, and queues unique work that
 * replaces any earlier job. doWork looks the config up by id, runs it and removes the entry.
 * runDownload hands a BackgroundDownloadTask to DownloadManager and blocks the worker thread on a
 * lock until the task's completion callback fires, keeping the job in the foreground with the
 * download notification meanwhile.
 */
package com.mellelia.network;

import android.app.Notification;
import android.content.Context;
import android.content.pm.ServiceInfo;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ForegroundInfo;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

public class BackgroundDownloadWorker extends Worker {

    /**
     * Maps work ids to configs. The config never passes through WorkManager Data, so it exists
     * only in this process's memory. Access is guarded by synchronizing on the map itself.
     */
    protected static HashMap<String, DownloadConfig> pendingRequests = new HashMap<>();
    /**
     * lock and taskDone form the handshake between the task's completion callback and the waiting
     * worker thread.
     */
    private final Object lock = new Object();
    private boolean taskDone = false;

    public BackgroundDownloadWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    private @NonNull ForegroundInfo buildForegroundInfo() {
        int notificationId = DownloadNotifier.getInstance().getNotificationId();
        String initialText = DownloadNotifier.getInstance().initialText;
        Notification notification = DownloadNotifier.getInstance().buildNotification(initialText, true);

        // Android Q and later take a foreground service type, and data sync is used there. Older
        // versions take only the id and the notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return new ForegroundInfo(notificationId, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        } else {
            return new ForegroundInfo(notificationId, notification);
        }
    }

    private void runDownload(String wId, DownloadConfig config) {
        if (config == null) {
            return;
        }

        // Whenever the app is paused while any task is active, the worker asks again for
        // foreground status.
        LifeCycleWatcher.getInstance().addPauseListener(new LifeCycleWatcher.PauseListener() {
            @Override
            public void execute() {
                if (DownloadManager.getInstance().hasActiveTask()) {
                    BackgroundDownloadWorker.this.promoteToForeground();
                }
            }
        });

        promoteToForeground();
        DownloadTask task = new BackgroundDownloadTask(config, new BackgroundDownloadTask.CompletionCallback() {
            @Override
            public void onComplete() {
                synchronized (lock) {
                    taskDone = true;
                    lock.notifyAll();
                }
            }
        });
        DownloadManager.getInstance().addTask(task);

        synchronized (lock) {
            try {
                // The loop guards against spurious wakeups; taskDone becomes true only in the
                // completion callback.
                while (!taskDone) {
                    lock.wait();
                }
            } catch (InterruptedException e) {
                NetworkLog.logException(e);
                // On interrupt the wait ends early and the thread's interrupt flag is restored.
                Thread.currentThread().interrupt();
            }
        }
    }

    /*
     * Clears pending requests and enqueues a unique one-time work request,
     * replacing any work already queued under the same name.
     */
    public static void enqueue(DownloadConfig config) {
        synchronized (pendingRequests) {
            // Clearing first leaves at most one pending config, matching REPLACE, which cancels
            // any earlier job under the same name.
            pendingRequests.clear();
        }

        // Needs a current Unity activity. The unique work name is built from the package name, so
        // there is one background download job per app.
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        String uniqueWorkName = context.getPackageName() + ".WorkManager";
        String wID = UUID.randomUUID().toString();

        Data data = new Data.Builder()
                .putString("workId", wID)
                .build();
        // The config is stored before the request is enqueued, so doWork can find it by id.
        synchronized (pendingRequests) {
            pendingRequests.put(wID, config);
        }

        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(BackgroundDownloadWorker.class)
                .setInputData(data)
                .build();

        WorkManager.getInstance(context)
                .enqueueUniqueWork(uniqueWorkName, ExistingWorkPolicy.REPLACE, request);
    }

    /*
     * Runs the worker as a foreground service showing the download notification.
     */
    private void promoteToForeground() {
        try {
            // get() blocks until the foreground switch is applied; failures are only logged and
            // the download goes on.
            setForegroundAsync(buildForegroundInfo()).get();
        } catch (ExecutionException | InterruptedException e) {
            NetworkLog.logException(e);
        }
    }

    @Override
    public @NonNull ListenableWorker.Result doWork() {
        // Only the first attempt downloads, so a retried run does nothing and reports success. A
        // missing config yields null, which runDownload ignores.
        if (getRunAttemptCount() == 0) {
            String workID = getInputData().getString("workId");
            DownloadConfig config;
            synchronized (pendingRequests) {
                config = pendingRequests.get(workID);
            }
            runDownload(workID, config);
            synchronized (pendingRequests) {
                pendingRequests.remove(workID);
            }
        }
        // Success is returned even when the config was missing or the wait was interrupted, so
        // outcomes are not carried by the work result.
        return ListenableWorker.Result.success();
    }
}
