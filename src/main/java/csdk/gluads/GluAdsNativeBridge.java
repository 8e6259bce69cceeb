/*
 * Declares static entry points that are implemented in native code; none has a Java body. Calling
 * any of them before the native library that defines it is loaded throws UnsatisfiedLinkError.
 */
package csdk.gluads;

public class GluAdsNativeBridge {
    /**
     * Private and not assigned in this class's Java code. getHandle returns its current value,
     * which is 0 until something sets it.
     */
    private static long handle;

    public static long getHandle() {
        return handle;
    }

    public static native void initAnzuSDK(String adUnitId, String anzuAppId, boolean pvcEnabled, boolean pauseWhileDownloadingEnabled, boolean bannerRotationEnabled, boolean autoConnectEnabled, boolean autoPrecacheEnabled, boolean autoSpritesheetEnabled);
    public static native void resumeAnzu(long currentTimeMillis);
    public static native void insertNativeAdMappingBidStack(long handle, String placementId, String adData);
    /**
     * Takes an IAdvertisingListener, the same callback type the Java side installs through
     * IAdvertising.setAdvertisingListener.
     */
    public static native void setListener(long handle, IAdvertisingListener listener);
    public static native void pauseAnzu(long handle);
    public static native void initNativeAdImpl(long handle, boolean testMode, String urlScheme);
    public static native void initNativeAdImplBidStack(long currentTimeMillis, boolean testMode, int screenTop, int screenLeft, boolean singleNativeAdSession, boolean hideFailedTextures, int maxAdsPerPlacement, int timeBetweenFillMillis);
    public static native void destroyAnzuSDK();
    public static native void disableCallTracking();
    public static native void destroyBidStackSDK(long placementId);
    public static native void setPrivacyStatesBidStack(long ccpa, boolean comply, boolean dontComply, boolean optedOut, boolean kidsWebpage, boolean disableBid);
    public static native void loadNativeAd(long startTimeMillis, String impSessionId, String durationAvg);
    public static native void initBidStackSDK(String testCampaignId, long prefetchSdk, int bidstackAppId, boolean bidstackTest);
    public static native void showNativeAd(long cnt, String percentage, String adId);
    public static native void discardNativeAd(long handle, String adId);
}
