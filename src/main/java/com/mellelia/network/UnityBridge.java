/*
 * Static entry points over the network package. Background downloads are queued through
 * BackgroundDownloadWorker, while on-demand asset packs and progress queries go to the
 * DownloadManager singleton. JSON posts and their cancellation go to PostJson, and single-file
 * downloads go to HttpDownloader with a retry loop. initBackgroundDownload supplies the listener
 * and the notification texts that background downloads use.
 */
package com.mellelia.network;

import java.io.File;
import java.util.List;

public class UnityBridge {

    private UnityBridge() {
    }

    /**
     * Packs the arguments into one DownloadConfig and queues it as unique work, replacing any
     * background download already queued.
     */
    public static void backgroundDownloads(String[] urls, String[] filePaths, long[] sizes,
                                           int[] connectionTimeouts, int[] readTimeouts,
                                           int maxConcurrent, String directory, boolean cleanDirectory) {
        DownloadConfig config = new DownloadConfig();
        config.setUrls(urls);
        config.setFilePaths(filePaths);
        config.setSizes(sizes);
        config.setConnectTimeouts(connectionTimeouts);
        config.setReadTimeouts(readTimeouts);
        config.setMaxConcurrent(maxConcurrent);
        config.setDirectory(directory);
        config.setCleanDirectory(cleanDirectory);

        BackgroundDownloadWorker.enqueue(config);
    }

    /**
     * Cancels a JSON post by its request id; background downloads are not affected.
     */
    public static void cancel(String requestId) {
        PostJson.getInstance().cancelCall(requestId);
    }

    public static void cancelBackgroundDownloads() {
        DownloadManager.getInstance().cancelAll();
    }

    /**
     * Returns the size from the last attempt, which may still be below expectedSize.
     */
    public static long download(DownloadListener listener,
                                String requestId,
                                String url,
                                String directory,
                                String file,
                                int connectionTimeoutMs,
                                long expectedSize,
                                int readTimeoutMs,
                                int maxRetries) {
        // Each retry resumes from the bytes already on disk.
        String filePath = new File(directory, file).getPath();
        long size;
        int retries = 0;
        do {
            size = HttpDownloader.getInstance().download(listener, requestId, url, filePath, null, 0,
                    expectedSize, connectionTimeoutMs, readTimeoutMs);
        } while (size < expectedSize && retries++ < maxRetries);
        return size;
    }

    private static void downloadPlayAssetDeliveryOndemand(String[] requestIds, boolean cleanDirectory) {
        DownloadConfig config = new DownloadConfig();
        config.setRequestIds(requestIds);
        config.setCleanDirectory(cleanDirectory);
        // Adds the task to DownloadManager directly, without going through WorkManager.
        DownloadManager.getInstance().addTask(new AssetPackDownloader(config));
    }

    public static List<String> getAssetPackLocations(String[] assetPackNames) {
        return AssetPackDownloader.getPackPaths(assetPackNames);
    }

    public static long getCurrentFileSize(String filePath) {
        return HttpDownloader.getInstance().getDownloadedLength(filePath);
    }

    public static int getDownloadCount() {
        return DownloadManager.getInstance().getCount();
    }

    public static int getDownloadedFileCount() {
        return DownloadManager.getInstance().getDownloadedFileCount();
    }

    public static long getTotalDownloadFileSize() {
        return DownloadManager.getInstance().getTotalFileSize();
    }

    public static long getTotalDownloadedFileSize() {
        return DownloadManager.getInstance().getTotalDownloadedSize();
    }

    /**
     * DownloadManager.reset clears the listener after every outcome, so a later download reports
     * nothing unless this is called again.
     */
    public static void initBackgroundDownload(BackgroundDownloadListener listener,
                                              String initialText,
                                              String runningText,
                                              String waitingText) {
        DownloadManager.getInstance().setListener(listener);
        DownloadNotifier.getInstance().initialText = initialText;
        DownloadNotifier.getInstance().activeText = runningText;
        DownloadNotifier.getInstance().idleText = waitingText;
    }

    public static void initialize() {
        // Creating the manager early registers its resume listener and calls cancel2 on the
        // notifier's active id.
        DownloadManager.getInstance();
    }

    public static void postJson(PostJsonListener listener, String requestId, String url, byte[] request, String proxyHost, int proxyPort, int timeout) {
        PostJson.getInstance().post2(listener, requestId, url, request, proxyHost, proxyPort, timeout);
    }

    public static void setBackgroundDownloadMaxConnectionSize(int size) {
        DownloadManager.getInstance().setMaxConnections(size);
    }
}
