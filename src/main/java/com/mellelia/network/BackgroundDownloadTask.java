/*
 * Downloads a batch of files in parallel and, for any that fail, queues a new request covering
 * just those files. downloadFiles turns each file into a task in pendingTasks. submitPending hands
 * tasks to a six-thread executor while fewer than maxConcurrent are running, and each finishing
 * task either submits the next task or, when nothing is left, wakes the caller blocked on
 * waitLock. Each task's FileDownloader fetches into a temp file, moves it into place and retries
 * with later timeouts. setUp must run before runDownload, and release afterwards snapshots
 * progress and shuts the executor.
 */
package com.mellelia.network;

import androidx.annotation.NonNull;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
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

/**
 * Task to download files of partial contents.
 * I.e: This downloader simultaneously downloading each files.
 *
 * Used to background download only.
 */
class BackgroundDownloadTask extends DownloadTask {

    /**
     * Sizes both the executor and the idle-connection limit of the HTTP client's pool; if
     * maxConcurrent is larger, the extra submitted tasks wait inside the executor.
     */
    private final int threadCount = 6;

    /**
     * Built once in setUp and kept across runs; each attempt derives a client from it with
     * newBuilder, so all attempts share its connection pool.
     */
    private OkHttpClient httpClient = null;

    /**
     * Upper bound on tasks handed to the executor at once; read afresh on every submitPending
     * call, so a change through setMaxConcurrent applies to the next submission.
     */
    private int maxConcurrent;

    /**
     * Guards the writes into workers and cancel's clearing of the queue and reading of requestIds.
     */
    private final Object slotLock = new Object();

    /**
     * Monitor that downloadFiles waits on until wakeWaiters notifies it.
     */
    private final Object waitLock = new Object();

    /**
     * Connect timeouts in milliseconds; a FileDownloader attempt picks one by index, so the array
     * length bounds how many connect failures are retried.
     */
    private int[] connectTimeouts = null;

    /**
     * Read timeouts in milliseconds, indexed per attempt like connectTimeouts.
     */
    private int[] readTimeouts = null;

    /**
     * Count of tasks submitted to the executor that have not finished yet; replaced with a fresh
     * counter by resetState on each run.
     */
    private AtomicInteger activeCount = null;

    /**
     * One random request id per file index, passed to HttpDownloader by cancel so that running
     * transfers stop.
     */
    private String[] requestIds = null;

    /**
     * The FileDownloader of each file index, stored once its task starts running;
     * getDownloadedSize sums their progress.
     */
    private FileDownloader[] workers = null;

    /**
     * Tasks not yet submitted; a concurrent queue because worker threads poll it while other
     * threads add to it or clear it.
     */
    private final Queue<Callable<Long>> pendingTasks = new ConcurrentLinkedQueue<>();

    /**
     * Invoked once, from release, when the task has finished its run.
     */
    protected interface CompletionCallback {
        void onComplete();
    }

    /**
     * Added to on every downloadFiles call and not reset by resetState.
     */
    private int totalCount = 0;

    private long totalSize = 0;

    /**
     * Progress total saved by release after workers is cleared, so getDownloadedSize can still
     * answer; resetState sets it back to 0.
     */
    private long previousDownloadedSize = 0;

    /**
     * Files whose written length matched the expected size exactly.
     */
    private final AtomicInteger successCount = new AtomicInteger();

    // Executor to download file concurrently.
    private ExecutorService executor = Executors.newFixedThreadPool(threadCount);

    private CompletionCallback completionCallback;

    public BackgroundDownloadTask(@NonNull DownloadConfig config, CompletionCallback callback) {
        super(config);

        this.completionCallback = callback;
    }

    /**
     * Progress of one attempt as reported by the listener: Requested once the request is sent,
     * Downloading once a 200 or 206 reply arrives, Completed after the file is in place. The state
     * decides which timeout index the next attempt advances.
     */
    protected enum DownloadState {

        Init,

        Requested,

        Downloading,

        Completed,
    }

    /**
     * Copy a file.
     *
     * @param fromFile Source file path.
     * @param toFile Destination file path.
     *
     * @throws IOException If reading or writing fails.
     */
    private void copyFile(String fromFile, String toFile) throws IOException
    {
        BufferedInputStream bi = null;
        BufferedOutputStream bo = null;

        try
        {
            bi = new BufferedInputStream(new FileInputStream(fromFile));

            bo = new BufferedOutputStream(new FileOutputStream(toFile));

            // Copies in 8 KiB chunks until read returns -1.
            byte[] bytes = new byte[8 * 1024];

            int len;

            while ((len = bi.read(bytes)) != -1) {
                bo.write(bytes, 0, len);
            }
        }
        finally
        {
            // The nested finally blocks close the output even if its flush throws, and close the
            // input even if closing the output throws.
            try {
                if (bo != null) {
                    try {
                        bo.flush();
                    } finally {
                        bo.close();
                    }
                }
            } finally {
                if (bi != null) {
                    bi.close();
                }
            }
        }
    }

    /**
     * Downloads a single file, retrying with the next timeouts until it completes.
     */
    private class FileDownloader
    {
        /**
         * Not reset between retries, so each attempt starts from the state the previous one left.
         */
        private DownloadState state = DownloadState.Init;

        /**
         * Latest total length of the temp file, written by the progress callback on the download
         * thread and read by getDownloadedSize from other threads.
         */
        private long downloadedBytes = 0;

        private final String requestId;

        private FileDownloader(String requestId)
        {
            this.requestId = requestId;
        }

        /**
         * Perform download file task.
         *
         * @param client Base http client.
         * @param url File url.
         * @param filePath Save file path.
         * @param fileSize File size preliminarily obtained by size API.
         * @param tempPath Temporary directory for save file.
         * @param connectTimeoutIndex Connect timeout index.
         * @param readTimeoutIndex Read or write timeout index.
         *
         * @return File size downloaded.
         */
        long download(OkHttpClient client, String url, String filePath, long fileSize, String tempPath, int connectTimeoutIndex, int readTimeoutIndex)
        {
            // The indexes start at 0 and each retry advances at most one of them, so they step
            // through the configured arrays in order.
            int timeout = connectTimeouts[connectTimeoutIndex];

            int readTimeout = readTimeouts[readTimeoutIndex];

            ConnectionPool pool = client.connectionPool();

            // For logging OkHttpClient connections
            NetworkLog.debugFormat("URL:%s, FilePath:%s, Timeout:%d, ReadWriteTimeout:%d, ConnectionPoolSize:%s, IdleConnection:%s",
                    url,
                    filePath,
                    timeout,
                    readTimeout,
                    pool.connectionCount(),
                    pool.idleConnectionCount());


            long downloadedSize = 0;

            // Per-attempt client that overrides only the two timeouts; newBuilder keeps the base
            // client's connection pool.
            OkHttpClient timeoutClient = client.newBuilder()
                    .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                    .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                    .build();

            File saveFile = new File(filePath);

            // The temp name is the file name and its path's hash, so files of one name in different
            // folders of a batch do not share a temp file.
            File tmpFile = new File(tempPath + File.separator + saveFile.getName() + "." + saveFile.getPath().hashCode());

            // Captured so the listener below only takes progress reported for this downloader's
            // id.
            String requestId = this.requestId;

            DownloadListener downloadListener = new DownloadListener() {
                @Override
                public void notifyProgressDelegate(String id, long size) {
                    if (requestId.equals(id)) {
                        downloadedBytes = size;
                    }
                }

                @Override
                public void notifyReceiveDelegate(String id) {

                    // Reaching this state means the server answered, so a failure from here on
                    // advances the read timeout.
                    state = DownloadState.Downloading;

                }

                @Override
                public void notifySendDelegate(String id) {
                    // Set before the call is made; if it is still Requested afterwards, no usable
                    // reply arrived and the connect timeout advances.
                    state = DownloadState.Requested;
                }
            };

            HttpDownloader httpDownloader = HttpDownloader.getInstance();

            // The result is the temp file's length after the attempt, not the bytes received in
            // it, so a resumed file counts its earlier part too.
            downloadedSize = httpDownloader.downloadFile(downloadListener, requestId, url, tmpFile.getPath(), fileSize, timeoutClient);

            // Only an exact match counts: with fileSize 1000, a temp file of 1000 bytes is moved
            // into place, while 600 bytes leaves it for a retry.
            if (downloadedSize == fileSize) {

                // The old destination is removed first so the rename or copy replaces it.
                if (saveFile.exists()) {
                    saveFile.delete();
                }

                if (!tmpFile.renameTo(saveFile)) {
                    // NOTE: If possible, use tmpFile.renameTo().

                    // Copy temporary file to destination path.
                    NetworkLog.debug("tempFile.renameTo failed");

                    try {
                        copyFile(tmpFile.getPath(), saveFile.getPath());

                        tmpFile.delete();
                        state = DownloadState.Completed;
                    } catch (IOException e) {
                        // A partial copy is removed and -1 marks the file as failed; state stays
                        // Downloading, so the retry advances the read timeout. That retry finds
                        // the full temp file, which HttpDownloader treats as complete and fetches
                        // again from the start.
                        if (saveFile.exists()) {
                            saveFile.delete();
                        }
                        downloadedSize = -1;
                    }
                } else {
                    NetworkLog.debug("tempFile.renameTo ok");
                    state = DownloadState.Completed;
                }
            }

            // Init and Completed advance neither index.
            switch (state) {
                case Requested:
                    connectTimeoutIndex += 1;
                    break;
                case Downloading:
                    readTimeoutIndex += 1;
                    break;
            }

            // Retries recursively while not cancelled, not completed and both indexes are in
            // range. With connectTimeouts of length 2, two connect failures take
            // connectTimeoutIndex to 2 and the last downloadedSize is returned. The recursion
            // depth is at most the sum of the two array lengths.
            if (!isCancelled() && state != DownloadState.Completed &&
                    connectTimeoutIndex < connectTimeouts.length &&
                    readTimeoutIndex < readTimeouts.length) {
                return download(client, url, filePath, fileSize, tempPath, connectTimeoutIndex, readTimeoutIndex);
            }

            return downloadedSize;
        }
    }

    /**
     * Synchronized so that the calls from downloadFiles and from finishing tasks do not interleave
     * while checking the cap and the queue.
     */
    private synchronized void submitPending() {
        while (activeCount.get() < maxConcurrent && !pendingTasks.isEmpty()) {
            Callable<Long> task = pendingTasks.poll();
            // The queue can be emptied concurrently by cancel, so a null poll ends the loop.
            if (task == null) {
                break;
            }

            // Counted before submitting, so the task's own decrement can never bring the count to
            // zero before it has been counted.
            int downloadRequest = activeCount.incrementAndGet();

            executor.submit(task);

            NetworkLog.debugFormat("request remain count:%d, downloadRequest:%d, MAX:%d", pendingTasks.size(), downloadRequest, maxConcurrent);
        }

        // If the queue was emptied without a task left running, no finishing task would wake the
        // caller, so the wake happens here.
        if (activeCount.get() <= 0 && pendingTasks.isEmpty()) {
            wakeWaiters();
        }
    }

    /**
     * Takes this object's lock and then waitLock; the waiting caller holds waitLock only while not
     * in wait, so it can be taken here.
     */
    private synchronized void wakeWaiters() {
        synchronized (waitLock) {
            waitLock.notifyAll();
            // Clearing the queue stops any further submission by a task still finishing.
            pendingTasks.clear();
        }
    }

    /**
     * Prepares per-run state; the cancel list is cleared so ids from an earlier cancel cannot stop
     * the new transfers.
     */
    private void resetState(int downloadCount) {
        activeCount = new AtomicInteger(0);
        workers = new FileDownloader[downloadCount];
        requestIds = new String[downloadCount];
        pendingTasks.clear();

        HttpDownloader.getInstance().clearCancelled();

        previousDownloadedSize = 0;
    }

    /**
     * Builds a config holding only the failed entries, in the order their failures were recorded,
     * and hands it to DownloadManager. For example, failures at indexes 3 then 1 give nextUrls
     * {urls[3], urls[1]}. cleanDirectory is left at its default of false, so that run empties the
     * directory first.
     */
    private void scheduleRetry(String[] urls, String[] filePaths, long[] sizes, String directory, ConcurrentLinkedQueue<Integer> errorCodes) {
        String[] nextUrls = new String[errorCodes.size()];
        String[] nextFilePaths = new String[errorCodes.size()];
        long[] nextSizes = new long[errorCodes.size()];

        int index = 0;

        for (int code : errorCodes) {
            nextUrls[index] = urls[code];
            nextFilePaths[index] = filePaths[code];
            nextSizes[index] = sizes[code];
            index += 1;
        }

        DownloadConfig retryConfig = new DownloadConfig();
        retryConfig.setUrls(nextUrls);
        retryConfig.setFilePaths(nextFilePaths);
        retryConfig.setSizes(nextSizes);
        retryConfig.setConnectTimeouts(connectTimeouts);
        retryConfig.setReadTimeouts(readTimeouts);
        retryConfig.setMaxConcurrent(maxConcurrent);
        retryConfig.setDirectory(directory);

        DownloadManager downloadManager = DownloadManager.getInstance();
        downloadManager.addRequest(retryConfig);
    }

    /**
     * Perform download files.
     *
     * @param urls Download urls.
     * @param filePaths Download file paths.
     * @param fileSizes Download file sizes.
     * @param directory Temporary directory.
     */
    protected boolean downloadFiles(String[] urls, String[] filePaths, long[] fileSizes, String directory)
    {
        NetworkLog.debug("Start backgroundDownload.");

        int downloadCount = urls.length;


        // Indexes of files that failed, added from worker threads.
        ConcurrentLinkedQueue<Integer> errorCodes = new ConcurrentLinkedQueue<>();

        resetState(downloadCount);

        for (int downloadIndex = 0; downloadIndex < downloadCount; ++downloadIndex) {
            totalCount += 1;
            totalSize += fileSizes[downloadIndex];
        }

        for (int downloadIndex = 0; downloadIndex < downloadCount; ++downloadIndex) {
            final String url = urls[downloadIndex];
            final String filePath = filePaths[downloadIndex];
            final long fileSize = fileSizes[downloadIndex];
            final String requestId = UUID.randomUUID().toString();
            requestIds[downloadIndex] = requestId;
            final int index = downloadIndex;

            // The task registers its downloader, runs it from timeout index 0, records success or
            // failure, then frees its slot.
            pendingTasks.add(new Callable<Long>() {
                @Override
                public Long call() {

                    FileDownloader downloader = new FileDownloader(requestId);

                    synchronized (slotLock) {
                        workers[index] = downloader;
                    }

                    long fileWriteSize = 0;

                    fileWriteSize = downloader.download(httpClient, url, filePath, fileSize, directory, 0, 0);

                    // Success only on an exact length match; -1 from a failed copy or a short file
                    // lands in errorCodes.
                    if (fileWriteSize == fileSize) {
                        successCount.incrementAndGet();
                    } else {
                        errorCodes.add(index);
                    }

                    // The last task to finish with nothing queued wakes the caller; otherwise it
                    // fills the freed slot.
                    if (activeCount.decrementAndGet() <= 0 && pendingTasks.isEmpty()) {
                        wakeWaiters();
                    } else {
                        submitPending();
                    }

                    return fileWriteSize;
                }
            });
            // Checked after the add, so the file being queued when cancel arrives is still added,
            // and cancel clears the queue.
            if (isCancelled()) {
                break;
            }
        }


        try {

            // Starts up to maxConcurrent tasks; the rest are started by finishing tasks.
            submitPending();

            synchronized (waitLock) {
                // Blocks until no download runs or waits, which wakeWaiters tells. Cancelling alone
                // does not wake this; the running tasks must return first.
                while (activeCount.get() > 0 || !pendingTasks.isEmpty()) {
                    waitLock.wait();
                }
            }

            // Returns true only when the run was not cancelled and no file failed; failures are
            // retried through a new request and give false.
            if (this.isCancelled()) {

                NetworkLog.debug("Call onCancel.");

            } else if (errorCodes.isEmpty()) {
                NetworkLog.debug("Call onComplete.");
                return true;
            } else {
                scheduleRetry(urls, filePaths, fileSizes, directory, errorCodes);

                NetworkLog.debug("Call onError. error count:" + errorCodes.size());
            }


        } catch (InterruptedException e) {
            // An interrupted wait is logged and the method returns false.
            NetworkLog.logException(e);
        } finally {
            // Runs on every outcome, so ids of this batch do not stop later downloads.
            HttpDownloader httpDownloader = HttpDownloader.getInstance();

            httpDownloader.clearCancelled();
        }

        return false;
    }

    /**
     * Cancel downloads.
     */
    @Override
    public void cancel() {

        // Does nothing unless a run is in progress and not yet cancelled.
        if (!this.isRunning() || this.isCancelled()) {
            return;
        }

        NetworkLog.debug("Cancel background download.");

        this.setCancelled(true);

        synchronized (slotLock) {

            // Unsubmitted tasks are dropped; running ones stop when HttpDownloader finds their id
            // in the cancelled list between chunks.
            pendingTasks.clear();



            List<String> cancelIds = new ArrayList<String>();

            // requestIds is null after release, in which case no ids are passed.
            if (requestIds != null) {
                for (String id : requestIds) {
                    if (id == null) {
                        continue;
                    }

                    cancelIds.add(id);
                }

                HttpDownloader httpDownloader = HttpDownloader.getInstance();

                httpDownloader.addCancelled(cancelIds);
            }
        }
    }

    /**
     * Runs the download of the configured files.
     */
    @Override
    public boolean runDownload()
    {
        boolean downloadResult = false;
        DownloadConfig config = this.getConfig();

        // When the flag is false, every entry of the directory is deleted, so no resume starts
        // from a temp file left by an earlier run.
        if (!config.isCleanDirectory()) {
            // Delete old temporary files.

            File tmpPath = new File(config.getDirectory());

            if (tmpPath.exists() && tmpPath.isDirectory()) {

                File[] tmpFiles  = tmpPath.listFiles();

                for (File file : tmpFiles) {
                    file.delete();
                }

            }
        }

        downloadResult = downloadFiles(config.getUrls(), config.getFilePaths(), config.getSizes(), config.getDirectory());

        return downloadResult;
    }

    @Override
    public int getTotalCount() {
        return totalCount;
    }

    @Override
    public int getSuccessCount() {
        return successCount.get();
    }

    @Override
    public long getTotalSize() {
        return totalSize;
    }

    @Override
    public long getDownloadedSize() {
        // While a run is active, the bytes of started files are summed, e.g. workers at 400 and
        // 1000 bytes plus one not started give 1400; after release the saved total is returned.
        long downloadedSize = 0;

        if (workers != null) {
            int workerCounts = workers.length;

            for (int i = 0; i < workerCounts; i++) {
                FileDownloader downloader = workers[i];

                if (downloader == null) {
                    continue;
                }

                downloadedSize += downloader.downloadedBytes;
            }

        } else {
            NetworkLog.debugFormat("prevTotalDownloadedFileSize:%d", previousDownloadedSize);

            return previousDownloadedSize;
        }

        return downloadedSize;
    }

    @Override
    public void release() {

        // The callback is cleared after its call so it fires at most once.
        if (this.completionCallback != null) {
            this.completionCallback.onComplete();
            this.completionCallback = null;
        }

        if (requestIds != null) {
            requestIds = null;
        }

        if (workers != null) {
            // Saved before workers is cleared, since getDownloadedSize can no longer sum
            // afterwards.
            previousDownloadedSize = this.getDownloadedSize();

            workers = null;
        }

        // Running tasks may finish but no new ones are accepted; setUp creates a new executor for
        // the next run.
        executor.shutdown();
    }

    @Override
    public void setUp() {
        DownloadConfig config = this.getConfig();

        // Loaded here because FileDownloader indexes these arrays and submitPending reads the cap.
        connectTimeouts = config.getConnectTimeouts();
        readTimeouts = config.getReadTimeouts();
        maxConcurrent = config.getMaxConcurrent();

        // release shuts the executor down, so a later run needs a new one.
        if (executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(threadCount);
        }

        if (httpClient == null) {
            // Up to threadCount idle connections are kept for five minutes for reuse by later
            // attempts.
            httpClient = new OkHttpClient.Builder()
                    .connectionPool(new ConnectionPool(threadCount, 5, TimeUnit.MINUTES))
                    .build();
        }
    }

    @Override
    public void setMaxConcurrent(int newMaxConcurrent) {
        // Only later submissions see the new cap; tasks already running are not stopped.
        maxConcurrent = newMaxConcurrent;
    }
}
