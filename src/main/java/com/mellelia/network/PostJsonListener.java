package com.mellelia.network;

/**
 * Result of UnityBridge.postJson, implemented by Unity. Called once per request on the thread that
 * first used PostJson.
 */
public interface PostJsonListener {
    /**
     * status is the HTTP status, or 0 when no response came; message is the status, or the
     * PostJson.ErrorCode of the failure, as a decimal string.
     */
    void postJsonCallback(String requestId, int status, PostJson.ResultData result,
                          boolean timedOut, boolean networkError, String message);
}
