package com.mellelia.jackpot;

/**
 * Unity's answer object for getResemaraDetectionId (an AndroidJavaProxy on the C# side).
 */
public interface Listener {
    /**
     * @param status a DrmStatus value
     */
    void onReceived(String deviceId, int status);
}
