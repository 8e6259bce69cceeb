/*
 * Process-wide singleton that starts download tasks, each on its own thread, and sums their counts
 * and sizes. When finish finds no task running, it refreshes the notifier and gives the listener
 * one outcome: cancel if cancelling is set, error if any request was merged through addRequest,
 * otherwise complete. It then resets all state. Construction and every app resume call cancel2 on
 * the notifier's active id.
 */
package com.mellelia.network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DownloadManager {

    private static DownloadManager instance;
    private final List<DownloadTask> tasks;
    private BackgroundDownloadListener listener = null;
    private DownloadConfig request = null;
    private boolean cancelling = false;
    private final DownloadNotifier settings = DownloadNotifier.getInstance();

    private DownloadManager() {
        settings.cancel2(settings.getActiveId());
        DownloadManager manager = this;
        // The singleton constructor runs once, so this resume listener is registered once.
        LifeCycleWatcher.getInstance().addResumeListener(manager::refreshSettings);
        // A synchronized list, so single add and clear calls stay atomic across threads.
        tasks = Collections.synchronizedList(new ArrayList<DownloadTask>());
    }

    protected static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    private synchronized void notifyCancel() {
        if (listener == null) {
            return;
        }
        listener.onCancel();
    }

    private synchronized void notifyComplete() {
        if (listener == null) {
            return;
        }
        // Dividing milliseconds by 1000 gives whole Unix seconds, e.g. 1700000000123 ms becomes
        // 1700000000.
        long timestampSec = System.currentTimeMillis() / 1000;
        listener.onComplete(timestampSec);
    }

    private synchronized void notifyError() {
        if (listener == null) {
            return;
        }
        DownloadConfig errorRequest = getRequest();

        // Only reached from finish when hasRequest is true, so errorRequest is non-null. Null
        // fields become empty arrays or an empty directory, so the listener never receives null.
        listener.onError(errorRequest.getUrls() == null ? new String[] {} : errorRequest.getUrls(),
                errorRequest.getFilePaths() == null ? new String[] {} : errorRequest.getFilePaths(),
                errorRequest.getSizes() == null ? new long[] {} : errorRequest.getSizes(),
                errorRequest.getConnectTimeouts() == null ? new int[] {} : errorRequest.getConnectTimeouts(),
                errorRequest.getReadTimeouts() == null ? new int[] {} : errorRequest.getReadTimeouts(),
                errorRequest.getMaxConcurrent(),
                errorRequest.getDirectory() == null ? "" : errorRequest.getDirectory(),
                errorRequest.getRequestIds() == null ? new String[] {} : errorRequest.getRequestIds());
    }

    private void refreshSettings() {
        settings.cancel2(settings.getActiveId());
    }

    /**
     * With an empty task list the cancelling flag is left unchanged and nothing is cancelled.
     */
    public synchronized void cancelAll() {
        for(DownloadTask task : tasks) {
            setCancelling(true);
            task.cancel();
        }
    }

    /**
     * Called at the end of finish while its lock is held. It drops the tasks, the merged request
     * and the listener, so no later outcome is delivered until a listener is set again.
     */
    public void reset() {
        tasks.clear();
        request = null;
        listener = null;
        cancelling = false;
    }

    public synchronized void finish() {
        // Does nothing while any task still runs, so only a call made when no task is running
        // delivers an outcome.
        if (!hasActiveTask()) {
            // refresh gets true when no error request exists. It has to run before reset, which
            // clears the request.
            DownloadNotifier.getInstance().refresh(!hasRequest());
            // Cancel takes precedence over error, and error over complete: a merged request with
            // cancelling set still reports onCancel.
            if (isCancelling()) {
                notifyCancel();
            } else if (hasRequest()) {
                notifyError();
            } else {
                notifyComplete();
            }
            reset();
        }
    }

    /**
     * Counts cover only tasks still in the list, which reset empties after each outcome.
     */
    public synchronized int getCount() {
        int count = 0;
        for(DownloadTask task : tasks)
        {
            count += task.getTotalCount();
        }
        return count;
    }

    public synchronized int getDownloadedFileCount() {
        int fileCount = 0;
        for(DownloadTask task : tasks)
        {
            fileCount += task.getSuccessCount();
        }
        return fileCount;
    }

    protected synchronized DownloadConfig getRequest() {
        return request;
    }

    public synchronized long getTotalFileSize() {
        long size = 0L;
        for(DownloadTask task : tasks)
        {
            size += task.getTotalSize();
        }
        return size;
    }

    public synchronized long getTotalDownloadedSize() {
        long downloadedSize = 0L;
        for(DownloadTask task : tasks)
        {
            downloadedSize += task.getDownloadedSize();
        }
        return downloadedSize;
    }

    public boolean isCancelling() {
        return cancelling;
    }

    protected synchronized boolean hasRequest() {
        return getRequest() != null;
    }

    protected synchronized boolean hasActiveTask() {
        boolean isRunning = false;
        for(DownloadTask task : tasks)
        {
            if (task.isRunning()) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    public void setCancelling(boolean flag) {
        cancelling = flag;
    }

    public void setListener(BackgroundDownloadListener newListener) {
        listener = newListener;
    }

    public synchronized void setMaxConnections(int maxConnections)
    {
        for(DownloadTask task : tasks)
        {
            task.setMaxConcurrent(maxConnections);
        }
    }

    /**
     * The first merge creates a config with cleanDirectory set to true, and later requests merge
     * into it. A null request leaves state unchanged.
     */
    protected synchronized void addRequest(DownloadConfig newRequest) {
        if (newRequest == null) {
            return;
        }
        if (request == null) {
            request = new DownloadConfig();
            request.setCleanDirectory(true);
        }
        request.merge(newRequest);
    }
    public synchronized void addTask(DownloadTask newTask) {
        // If a task of the same class is already listed, the listener gets onCancel first. The new
        // task is still added unless cancelling is set.
        for (DownloadTask t : tasks){
            if (t.getClass().equals(newTask.getClass()))
            {
                notifyCancel();
                break;
            }
        }
        // While cancelling is set, no new task is added or started.
        if (isCancelling()) {
            return;
        }
        tasks.add(newTask);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                newTask.start();
            }
        };
        // Each task starts on its own thread, so addTask returns at once. BackgroundDownloadWorker
        // waits for completion through its task callback instead.
        Thread thread = new Thread(runnable);
        thread.start();
    }
}
