/*
 * Callbacks for the end of a background download: cancelled, completed at a seconds timestamp,
 * failed with its request, or fatal.
 */
package com.mellelia.network;

public interface BackgroundDownloadListener {
    void onCancel();
    void onComplete(long completeTimestampSec);
    void onError(String[] urls,String[] filePaths,long[] sizes,
                         int[] connectionTimeouts,int[] readTimeouts,int maxConcurrent,
                         String directory,String[] requestIds);
    void onFatalError(String message);
}
