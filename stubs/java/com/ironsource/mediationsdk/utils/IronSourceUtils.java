// Stand-in for the ironSource SDK's utilities: its version.
package com.ironsource.mediationsdk.utils;

public final class IronSourceUtils {
    private IronSourceUtils() {
    }

    public static String getSDKVersion() {
        return "8.0.0-stand-in";
    }
}
