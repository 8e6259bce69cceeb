package com.mellelia.network;

/**
 * Progress of one download, reported by HttpDownloader under the request id. Unity implements it
 * for UnityBridge.download; BackgroundDownloadTask uses it to track each file's phase.
 */
public interface DownloadListener {
    /**
     * Bytes of the file on disk so far, resumed part included.
     */
    void notifyProgressDelegate(String requestId, long downloadedSize);

    /**
     * A 200 or 206 response arrived and its body is being written.
     */
    void notifyReceiveDelegate(String requestId);

    /**
     * The request is about to be sent.
     */
    void notifySendDelegate(String requestId);
}
