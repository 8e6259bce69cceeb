package com.mellelia.network;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Unity's listener of a download batch, as the tests play it: it writes down how each batch ends. */
class BatchEvents implements BackgroundDownloadListener {
    final List<String> events = new CopyOnWriteArrayList<>();
    /** Asks again for what the last batch failed to get, as Unity does. */
    Runnable retry;

    /**
     * More than count batches have ended, and the manager has reset after the last, so a listener
     * that is set now for the next batch is not cleared: reading the count waits for the manager's
     * lock, which it holds from the report to the reset.
     */
    boolean ended(int count) {
        if (events.size() <= count) {
            return false;
        }
        UnityBridge.getDownloadCount();
        return true;
    }

    @Override
    public void onCancel() {
        events.add("cancel");
    }

    @Override
    public void onComplete(long completeTimestampSec) {
        events.add("complete " + UnityBridge.getDownloadedFileCount() + "/" + UnityBridge.getDownloadCount()
                + " " + UnityBridge.getTotalDownloadedFileSize() + "/" + UnityBridge.getTotalDownloadFileSize());
    }

    @Override
    public void onError(String[] urls, String[] filePaths, long[] sizes, int[] connectionTimeouts,
                        int[] readTimeouts, int maxConcurrent, String directory, String[] requestIds) {
        events.add("error " + Arrays.toString(filePaths) + " " + Arrays.toString(sizes) + " " + Arrays.toString(requestIds));
        retry = () -> UnityBridge.backgroundDownloads(urls, filePaths, sizes, connectionTimeouts, readTimeouts,
                maxConcurrent, directory, true);
    }

    @Override
    public void onFatalError(String message) {
        events.add("fatal " + message);
    }
}
