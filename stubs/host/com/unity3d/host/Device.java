// Stand-ins for device parts that Robolectric lacks, answering as a phone would: the Widevine DRM
// module (its device unique id is made once per run: one device), the Wi-Fi service's signal
// scale (levels 0 to 4, from the signal's strength) and the memory that a process uses (this
// process's Java heap in use). Registered for every run in src/test/resources/robolectric.properties.
package com.unity3d.host;

import android.app.ActivityManager;
import android.media.MediaCrypto;
import android.media.MediaDrm;
import android.net.wifi.WifiManager;
import android.os.Debug;
import android.os.Process;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowWifiManager;

import java.security.SecureRandom;
import java.util.UUID;

public final class Device {
    static final UUID WIDEVINE_UUID = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed");
    static final int WIFI_SIGNAL_LEVELS = 5;
    private static final byte[] DEVICE_UNIQUE_ID = new byte[32];

    static {
        new SecureRandom().nextBytes(DEVICE_UNIQUE_ID);
    }

    private Device() {
    }

    @Implements(MediaCrypto.class)
    public static class ShadowCrypto {
        @Implementation
        protected static boolean isCryptoSchemeSupported(UUID uuid) {
            return WIDEVINE_UUID.equals(uuid);
        }
    }

    @Implements(MediaDrm.class)
    public static class ShadowDrm {
        @Implementation
        protected byte[] getPropertyByteArray(String propertyName) {
            if (!MediaDrm.PROPERTY_DEVICE_UNIQUE_ID.equals(propertyName)) {
                throw new IllegalArgumentException("Unknown property " + propertyName);
            }
            return DEVICE_UNIQUE_ID.clone();
        }
    }

    @Implements(WifiManager.class)
    public static class ShadowWifi extends ShadowWifiManager {
        /** The level of a signal on a scale of numLevels, linear from -100 dBm (0) to -55 dBm (top). */
        @Implementation
        protected static int calculateSignalLevel(int rssi, int numLevels) {
            return Math.max(0, Math.min(numLevels - 1, (rssi + 100) * (numLevels - 1) / 45));
        }

        @Implementation
        protected int calculateSignalLevel(int rssi) {
            return calculateSignalLevel(rssi, WIFI_SIGNAL_LEVELS);
        }

        @Implementation
        protected int getMaxSignalLevel() {
            return WIFI_SIGNAL_LEVELS - 1;
        }
    }

    @Implements(ActivityManager.class)
    public static class ShadowMemory extends ShadowActivityManager {
        /** For this process, its Java heap in use as its proportional set size (KB); nothing for others. */
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                if (pids[i] == Process.myPid()) {
                    Runtime runtime = Runtime.getRuntime();
                    infos[i].dalvikPss = (int) ((runtime.totalMemory() - runtime.freeMemory()) / 1024);
                }
            }
            return infos;
        }
    }
}
