// Stand-in for the device's Widevine DRM module, which Robolectric does not have: its native calls
// answer as a device with Widevine would. The device's unique id is made once per run (one device).
// Registered for every run in src/test/resources/robolectric.properties.
package com.unity3d.host;

import android.media.MediaCrypto;
import android.media.MediaDrm;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.security.SecureRandom;
import java.util.UUID;

public final class WidevineDevice {
    static final UUID WIDEVINE_UUID = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed");
    private static final byte[] DEVICE_UNIQUE_ID = new byte[32];

    static {
        new SecureRandom().nextBytes(DEVICE_UNIQUE_ID);
    }

    private WidevineDevice() {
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
}
