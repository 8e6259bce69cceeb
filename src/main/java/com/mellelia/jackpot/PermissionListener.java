package com.mellelia.jackpot;

/**
 * Unity's answer object for a runtime permission request (an AndroidJavaProxy on the C# side).
 */
public interface PermissionListener {
    void requestPermissionGranted();

    void requestPermissionDenied();

    /**
     * @param explainType a PermissionExplainType value, telling which explanation to show
     */
    void requestPermissionNeedExplain(int explainType, String permission);
}
