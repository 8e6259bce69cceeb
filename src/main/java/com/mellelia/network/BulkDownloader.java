/*
 * Downloads a batch of URLs to file paths at the same time, with at most maxConcurrent tasks
 * handed to a pool of six threads at once. startDownload may first empty the temp directory, then
 * backgroundDownload queues one Callable per file, starts some of them through drainQueue, and
 * blocks on waitLock until no task is running and none is queued. Each finished task lowers
 * activeCount and then either wakes that waiter or starts more queued tasks. Files that end short
 * are reposted as a new DownloadErrorEvent on the event bus. prepare must run first, since it sets
 * the timeouts, maxConcurrent and the HTTP client.
 */
package com.mellelia.network;

import androidx.annotation.NonNull;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

class BulkDownloader extends BaseDownloader {
    /**
     * Sets both the thread count and the size of the OkHttp connection pool. If maxConcurrent is
     * above six, submitted tasks beyond six wait in the executor's own queue.
     */
    private final int poolSize = 6;
    /**
     * With zero or less, drainQueue submits nothing and the wait in backgroundDownload is skipped.
     */
    private int maxConcurrent;
    private OkHttpClient httpClient = null;
    /**
     * Guards writes to the tasks slots and the clear-and-delete step in cancel.
     */
    private final Object queueLock = new Object();
    /**
     * The caller of backgroundDownload waits on this monitor until the last task notifies it.
     */
    private final Object waitLock = new Object();
    /**
     * Timeouts in milliseconds. Each retry moves one index forward, so the lengths of the two
     * arrays bound the number of tries.
     */
    private int[] connectTimeouts = null;
    private int[] readWriteTimeouts = null;
    /**
     * Counts tasks that were submitted but have not finished. It is recreated for each batch.
     */
    private AtomicInteger activeCount = null;
    /**
     * Holds each file's random UUID task id by index, which cancel passes to TransferEngine for
     * deletion.
     */
    private String[] tempPaths = null;
    private DownloadTask[] tasks = null;
    private final Queue<Callable<Long>> pendingQueue = new ConcurrentLinkedQueue<>();
    /**
     * totalCount and totalSize add up across batches, because initTaskSlots does not reset them.
     */
    private int totalCount = 0;
    private long totalSize = 0;
    /**
     * The downloaded total that onFinish saves before it drops tasks.
     */
    private long prevDownloadedSize = 0;
    private int completedCount = 0;
    private ExecutorService executor = Executors.newFixedThreadPool(poolSize);
    private CompleteCallback listener;

    public BulkDownloader(@NonNull DownloadErrorEvent earlyEvent, CompleteCallback listener) {
        super(earlyEvent);
        this.listener = listener;
    }

    /**
     * Streams the source into the destination in 8 KB chunks. It is used when a temp file cannot
     * be renamed into place.
     */
    private void copyFile(String src, String dst) throws IOException {

        InputStream in = null;
        OutputStream out = null;

        try {

            in = new BufferedInputStream(new FileInputStream(src));
            out = new BufferedOutputStream(new FileOutputStream(dst));

            final byte[] buf = new byte[8192];

            for (; ; ) {

                final int len = in.read(buf);
                if (len == -1)
                    break;

                out.write(buf, 0, len);

            }

        } finally {

            // The nested finally blocks close out even if flush throws, and close in even if
            // closing out throws.
            try {
                if (out != null) {
                    try {
                        out.flush();
                    } finally {
                        out.close();
                    }
                }
            } finally {
                if (in != null) {
                    in.close();
                }
            }

        }

    }

    /**
     * Runs on the caller thread and on worker threads whenever a task ends. Example: with
     * maxConcurrent 3 and five queued tasks, three are submitted and two wait, and each completion
     * submits one more.
     */
    private synchronized void drainQueue() {
        while (activeCount.get() < maxConcurrent && !pendingQueue.isEmpty()) {
            // A cancel can empty the queue between the check and the poll.
            Callable<Long> task = pendingQueue.poll();
            if (task == null) {
                break;
            }
            // The count goes up before submit, so a task that finishes at once cannot push
            // activeCount below the number still running.
            int d = activeCount.incrementAndGet();
            executor.submit(task);
            DebugLog.logFormat("request remain count:%d, downloadRequest:%d, MAX:%d", pendingQueue.size(), d, maxConcurrent);
        }
        // Nothing left to run, so the waiting caller is woken here.
        if (activeCount.get() <= 0 && pendingQueue.isEmpty()) {
            wakeAndClear();
        }
    }

    /**
     * Takes this lock and then waitLock. It releases the thread blocked in backgroundDownload and
     * drops any queued tasks.
     */
    private synchronized void wakeAndClear() {
        synchronized (waitLock) {
            waitLock.notifyAll();
            pendingQueue.clear();
        }
    }

    /**
     * Must run before tasks are queued, because each Callable writes its DownloadTask into
     * tasks[idx].
     */
    private void initTaskSlots(int count) {
        activeCount = new AtomicInteger(0);
        tasks = new DownloadTask[count];
        tempPaths = new String[count];
        pendingQueue.clear();
        TransferEngine.getInstance().reset();
        prevDownloadedSize = 0;
    }

    /**
     * Copies only the failed entries into new arrays, in the queue's order. Example: failures at 1
     * and 4 out of five give arrays of length 2 that hold entry 1 and then entry 4. The timeouts,
     * limit and temp dir stay the same.
     */
    private void resubmitFailed(String[] urls, String[] paths, long[] sizes,
            String tempDir, ConcurrentLinkedQueue<Integer> failedIndexes) {
        int n = failedIndexes.size();
        String[] urls_0 = new String[n];
        String[] paths_0 = new String[n];
        long[] sizes_0 = new long[n];
        int j = 0;
        for (int i : failedIndexes) {
            urls_0[j] = urls[i];
            paths_0[j] = paths[i];
            sizes_0[j] = sizes[i];
            j++;
        }
        DownloadErrorEvent tmpEvent = new DownloadErrorEvent();
        tmpEvent.setUrls(urls_0);
        tmpEvent.setPaths(paths_0);
        tmpEvent.setSizes(sizes_0);
        tmpEvent.setConnectTimeouts(connectTimeouts);
        tmpEvent.setReadWriteTimeouts(readWriteTimeouts);
        tmpEvent.setMaxConcurrent(maxConcurrent);
        tmpEvent.setTempDir(tempDir);
        DownloadEventBus.getInstance().post(tmpEvent);
    }

    /**
     * Returns true only when there was no cancel, no interrupt and no failed file. paths and sizes
     * must be at least as long as urls.
     */
    protected boolean backgroundDownload(String[] urls, String[] paths, long[] sizes, String tempDir) {

        DebugLog.log("Start backgroundDownload.");

        int count = urls.length;
        boolean bSuc = true;

        ConcurrentLinkedQueue<Integer> failedIdx = new ConcurrentLinkedQueue<>();

        initTaskSlots(count);
        for (int i = 0; i < count; ++i) {
            ++totalCount;
            totalSize += sizes[i];
        }

        for (int i = 0; i < count; ++i) {

            final String url = urls[i];
            final String path = paths[i];
            final long size = sizes[i];
            // The id lets progress callbacks be matched to this task, and lets cancel delete its
            // data.
            final String fileId = UUID.randomUUID().toString();
            tempPaths[i] = fileId;

            final int idx = i;
            pendingQueue.add(new Callable<Long>() {
                @Override
                public Long call() {

                    DownloadTask task = new DownloadTask(fileId);
                    synchronized (queueLock) {
                        tasks[idx] = task;
                    }
                    // Every file starts at the first connect timeout and the first read/write
                    // timeout.
                    Long downloadedSize = task.download(httpClient, url, path, size, tempDir, 0, 0);
                    // The Long is unboxed. Anything other than the exact expected size, including
                    // -1 from a failed copy, counts as a failure.
                    if (downloadedSize == size) {
                        synchronized (BulkDownloader.this) {
                            ++completedCount;
                        }
                    } else {
                        failedIdx.add(idx);
                    }

                    // The last task to finish wakes the waiter, and any other task pulls the next
                    // queued work.
                    if (activeCount.decrementAndGet() <= 0 && pendingQueue.isEmpty()) {
                        wakeAndClear();
                    } else {
                        drainQueue();
                    }

                    return downloadedSize;

                }
            });

            // After a cancel, no more files are queued. Entries already queued are cleared by
            // cancel.
            if (isCancelled()) {
                break;
            }

        }

        try {

            // tasks are started while holding waitLock so the final notify cannot happen before wait()
            synchronized (waitLock) {
                // drainQueue runs inside waitLock.
                drainQueue();
                // The wait ends once no task is running and none is left that could still start.
                while (activeCount.get() > 0 || (maxConcurrent > 0 && !pendingQueue.isEmpty())) {
                    waitLock.wait();
                }
            }

            if (isCancelled()) {
                DebugLog.log("Call onCancel.");
                bSuc = false;
            } else {
                if (failedIdx.isEmpty()) {
                    DebugLog.log("Call onComplete.");
                } else {
                    // The failed files are reposted as their own event and the result is false.
                    resubmitFailed(urls,paths,sizes,tempDir,failedIdx);
                    DebugLog.log("Call onError. error count:" + failedIdx.size());
                    bSuc = false;
                }
            }

        } catch (InterruptedException e) {

            DebugLog.logException(e);
            bSuc = false;

        } finally {
            // Runs on every exit, including an interrupt.
            TransferEngine.getInstance().reset();
        }

        return bSuc;

    }

    @Override
    public void cancel() {

        // Does nothing unless a download is running and not yet cancelled.
        if (!isRunning() || isCancelled()) {
            return;
        }

        DebugLog.log("Cancel background download.");
        setCancelled(true);
        synchronized (queueLock) {
            // Clearing the queue stops tasks that have not started. Running tasks go on, but they
            // stop retrying because download checks isCancelled.
            pendingQueue.clear();

            ArrayList<String> idList = new ArrayList<>();
            if (tempPaths != null) {
                for (String t : tempPaths) {
                    if (t != null) {
                        idList.add(t);
                    }
                }
                TransferEngine.getInstance().deleteFiles(idList);
            }
        }

    }

    @Override
    public boolean startDownload() {

        boolean ret;

        DownloadErrorEvent event = getEvent();

        // A fresh, non-resumed run first deletes the entries directly inside the temp directory.
        if (!event.isResume()) {
            File file_0 = new File(event.getTempDir());
            if (file_0.exists() && file_0.isDirectory()) {
                File[] files = file_0.listFiles();
                for (File file_1 : files) {
                    file_1.delete();
                }
            }
        }

        ret = backgroundDownload(
                event.getUrls(),
                event.getPaths(),
                event.getSizes(),
                event.getTempDir()
        );

        return ret;

    }

    @Override
    public int getTotalCount() {
        return totalCount;
    }

    @Override
    public int getCompletedCount() {
        return completedCount;
    }

    @Override
    public long getTotalSize() {
        return totalSize;
    }

    /**
     * Sums the last reported progress of each task, and skips slots whose task has not started. A
     * local copy is used so that onFinish nulling the field does not affect the loop.
     */
    @Override
    public long getDownloadedSize() {
        long size = 0;
        DownloadTask[] tasks_0 = tasks;
        if (tasks_0 != null) {
            for (DownloadTask task : tasks_0) {
                if (task != null) {
                    size += task.downloadedSize;
                }
            }
        } else {
            // Once onFinish has dropped tasks, the saved total is returned.
            DebugLog.logFormat("prevTotalDownloadedFileSize:%d", prevDownloadedSize);
            size = prevDownloadedSize;
        }
        return size;
    }

    @Override
    public void onFinish() {
        // The listener is cleared after it is called, so a second onFinish does not call it again.
        if (listener != null) {
            listener.onComplete();
            listener = null;
        }
        if (tempPaths != null) {
            tempPaths = null;
        }
        if (tasks != null) {
            // The snapshot is taken before tasks is set to null, because getDownloadedSize reads
            // tasks.
            prevDownloadedSize = getDownloadedSize();
            tasks = null;
        }
        // prepare builds a new executor if this one is shut down.
        executor.shutdown();
    }

    @Override
    public void prepare() {
        DownloadErrorEvent event = getEvent();
        connectTimeouts = event.getConnectTimeouts();
        readWriteTimeouts = event.getReadWriteTimeouts();
        maxConcurrent = event.getMaxConcurrent();
        if (executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(poolSize);
        }
        if (httpClient == null) {
            // Built once and reused. Each download derives its own client from it with newBuilder.
            httpClient = new OkHttpClient.Builder().connectionPool(new ConnectionPool(poolSize, 5, TimeUnit.MINUTES)).build();
        }
    }

    @Override
    public void setMaxConcurrent(int maximum) {
        this.maxConcurrent = maximum;
    }

    /**
     * Set by transfer callbacks, and it chooses which timeout index advances on a retry.
     */
    protected enum DownloadPhase {
        Init,
        Requested,
        Downloading,
        Completed
    }

    protected interface CompleteCallback {
        void onComplete();
    }

    private class DownloadTask {
        private final String taskId;
        /**
         * Each retry uses the same object, so a phase left from one try carries into the next
         * unless a callback changes it.
         */
        private DownloadPhase phase = DownloadPhase.Init;
        /**
         * Written only by progress callbacks whose id matches taskId, and read by
         * getDownloadedSize.
         */
        private long downloadedSize = 0;

        /**
         * Retries by calling itself. Each try that fails moves one timeout index forward, and
         * retrying stops when either index reaches its array's length. Example: with 3 connect
         * timeouts and 2 read/write timeouts there are at most 3 + 2 - 1 = 4 tries.
         */
        long download(OkHttpClient httpClient, String url, String path, long size, String tempDir, int connTimIdx, int rwTimeOutIdx) {

            // The arrays must be non-empty and set by prepare before any download runs.
            final int connTimeOutVal = connectTimeouts[connTimIdx];
            final int rwTimeOutVal = readWriteTimeouts[rwTimeOutIdx];

            ConnectionPool connectionPool = httpClient.connectionPool();
            DebugLog.logFormat("URL:%s, FilePath:%s, Timeout:%d, ReadWriteTimeout:%d, ConnectionPoolSize:%s, IdleConnection:%s", url, path, connTimeOutVal, rwTimeOutVal, connectionPool.connectionCount(), connectionPool.idleConnectionCount());

            OkHttpClient httpClient_0 = httpClient.newBuilder()
                    .connectTimeout(connTimeOutVal, TimeUnit.MILLISECONDS)
                    .readTimeout(rwTimeOutVal, TimeUnit.MILLISECONDS)
                    .build();
            final File finalFile = new File(path);
            // The temp name is the final file's name and its path's hash, so files of one name in
            // different directories do not share a temp file.
            final File tempFile = new File(tempDir + File.separator + finalFile.getName() + "." + finalFile.getPath().hashCode());

            DownloadListener downloadListener = new DownloadListener() {
                @Override
                public void notifyProgressDelegate(String id, long progress) {
                    if (taskId.equals(id)) {
                        downloadedSize = progress;
                    }
                }

                @Override
                public void notifyReceiveDelegate(String id) {
                    phase = DownloadPhase.Downloading;
                }

                @Override
                public void notifySendDelegate(String id) {
                    phase = DownloadPhase.Requested;
                }

            };

            // The transfer is written to the temp file, and the result is compared with the
            // expected size.
            long downloaded = TransferEngine.getInstance().download(downloadListener, taskId, url, tempFile.getPath(), size, httpClient_0);

            if (downloaded == size) {
                // An existing target is deleted first, because renameTo can fail when the target
                // is already there.
                if (finalFile.exists()) {
                    finalFile.delete();
                }
                // If the rename fails, the file is copied into place and the temp file is then
                // deleted.
                if (tempFile.renameTo(finalFile)) {
                    DebugLog.log("tempFile.renameTo ok");
                    phase = DownloadPhase.Completed;
                } else {
                    DebugLog.log("tempFile.renameTo failed");
                    try {
                        copyFile(tempFile.getPath(), finalFile.getPath());
                        tempFile.delete();
                        phase = DownloadPhase.Completed;
                    } catch (IOException e) {
                        // A failed copy may leave a partial file, so it is removed, the phase
                        // stays short of Completed and the file does not count as downloaded.
                        if (finalFile.exists()) {
                            finalFile.delete();
                        }
                        // Setting -1 makes the caller count this file as failed.
                        downloaded = -1;
                    }
                }
            }

            // Requested means the request was sent but no response came, so the next try uses the
            // next connect timeout. Downloading means the response had started, so the read/write
            // timeout advances instead. Init means the request never went out, so the connect
            // timeout advances as well.
            switch (phase) {

                case Init:
                case Requested: { ++connTimIdx; break; }
                case Downloading: { ++rwTimeOutIdx; break; }

            }

            // A retry needs no cancel, an unfinished phase, and both timeout indexes still in
            // range.
            if (!isCancelled() && phase != DownloadPhase.Completed &&
                    connTimIdx < connectTimeouts.length &&
                    rwTimeOutIdx < readWriteTimeouts.length) {

                // retry
                downloaded = download(httpClient, url, path, size, tempDir, connTimIdx, rwTimeOutIdx);

            }

            // Returns the result of the last try.
            return downloaded;

        }

        private DownloadTask(String taskId) {
            this.taskId = taskId;
        }

    }

}
