/*
 * Reads the Widevine device-unique id through MediaDrm, turns it into hex, and reports it to the
 * listener given at construction along with a DrmStatus code. fetchDeviceId runs synchronously on
 * the caller's thread. It first checks that the scheme is supported, then opens a MediaDrm and
 * reads the property. The finally block frees any MediaDrm it created, using close or release
 * depending on the API level.
 */
package com.mellelia.jackpot;

import android.annotation.TargetApi;
import android.media.MediaCrypto;
import android.media.MediaDrm;
import android.media.UnsupportedSchemeException;
import android.os.Build;

import java.util.UUID;

public class DeviceIdFetcher {
    private Listener listener;

    public DeviceIdFetcher(Listener listener) {
        this.listener = listener;
    }

    @TargetApi(Build.VERSION_CODES.P)
    private void closeDrm(MediaDrm mediaDrm) {
        mediaDrm.close();
    }

    private void releaseDrm(MediaDrm mediaDrm) {
        mediaDrm.release();
    }

    private String toHex(byte[] bytes) {
        final StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff turns each signed byte into 0 to 255, so a byte of -1 becomes "ff"
            // and is not sign-extended; each byte gives two digits, so a 16-byte id gives 32
            // characters.
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }

    private void notifyResult(String deviceId, DrmStatus status) {
        // With a null listener every result is dropped; the listener gets the status as its
        // integer code, not as the enum.
        if (listener != null) listener.onReceived(deviceId, status.getKindInt());
    }

    public void fetchDeviceId() {
        MediaDrm mediaDrm = null;
        try {
            UUID WIDEVINE_UUID = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed");
            if (!MediaCrypto.isCryptoSchemeSupported(WIDEVINE_UUID)) {
                // Reports an empty id; mediaDrm is still null here, so the finally block has
                // nothing to free.
                notifyResult("", DrmStatus.WideVineIDIsNotSupported);
                Log.d("[E] WIDEVINE IS NOT SUPPORTED");
                return;
            }

            mediaDrm = new MediaDrm(WIDEVINE_UUID);
            byte[] widevineId = mediaDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);
            notifyResult(toHex(widevineId), DrmStatus.Succeeded);
        } catch (UnsupportedSchemeException e) {
            notifyResult("", DrmStatus.MediaDrmUnsupportedSchemeException);
        } catch (Exception e) {
            // Any other failure, such as the property read throwing, reports UnknownError with an
            // empty id, and any MediaDrm already created is still freed below.
            notifyResult("", DrmStatus.UnknownError);
        } finally {
            if (mediaDrm != null) {
                // close exists only from API 28, so older versions fall back to release.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    closeDrm(mediaDrm);
                } else {
                    releaseDrm(mediaDrm);
                }
            }
        }
    }
}
