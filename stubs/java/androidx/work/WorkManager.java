// Stand-in for androidx.work.WorkManager: runs enqueued work for real, in this process, on one
// background thread per unique work name. APPEND runs the request after the pending ones of its
// name; REPLACE drops the pending ones first. Nothing survives the process.
package androidx.work;

import android.content.Context;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class WorkManager {
    private static WorkManager instance;

    private final Context context;
    private final Map<String, ArrayDeque<OneTimeWorkRequest>> pending = new HashMap<>();
    private final Map<String, ExecutorService> threads = new HashMap<>();

    private WorkManager(Context context) {
        this.context = context;
    }

    public static synchronized WorkManager getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new WorkManager(application);
        }
        return instance;
    }

    public synchronized void enqueueUniqueWork(String uniqueWorkName, ExistingWorkPolicy policy,
                                               OneTimeWorkRequest request) {
        ArrayDeque<OneTimeWorkRequest> queue = pending.computeIfAbsent(uniqueWorkName, name -> new ArrayDeque<>());
        // REPLACE only drops queued requests here; the library also cancels the one that is
        // running.
        if (policy == ExistingWorkPolicy.REPLACE) {
            queue.clear();
        }
        queue.add(request);
        threads.computeIfAbsent(uniqueWorkName, name -> Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "WorkManager-" + name);
            thread.setDaemon(true);
            return thread;
        })).execute(() -> runNext(uniqueWorkName));
    }

    private void runNext(String uniqueWorkName) {
        OneTimeWorkRequest request;
        synchronized (this) {
            request = pending.get(uniqueWorkName).poll();
        }
        if (request == null) {
            return;
        }
        try {
            ListenableWorker worker = request.workerClass
                    .getConstructor(Context.class, WorkerParameters.class)
                    .newInstance(context, new WorkerParameters(request.inputData));
            worker.run();
        } catch (Exception e) {
            Log.e("WorkManager", "Work " + request.workerClass.getName() + " failed", e);
        }
    }
}
