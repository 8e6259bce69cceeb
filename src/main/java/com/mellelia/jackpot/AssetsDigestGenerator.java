/*
 * Hashes a packaged asset for Unity callers: open starts an asset stream through the current Unity
 * activity, get reads that stream to its end through MD5, SHA-1 or SHA-256 and returns lowercase
 * hex, and close releases it. A failed open leaves the stream null, which isOpen reports and get
 * answers with null. Because get consumes the stream, one open serves one digest.
 */
package com.mellelia.jackpot;

import com.unity3d.player.UnityPlayer;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AssetsDigestGenerator implements Closeable {
    private AssetsDigestGenerator(String rawFilename) {
        try {
            this.stream = UnityPlayer.currentActivity.getAssets().open(rawFilename);
        } catch (IOException ignored) {
            // do nothing
        }
    }

    public static AssetsDigestGenerator open(String rawFilename) {
        return new AssetsDigestGenerator(rawFilename);
    }

    @Override
    public void close() {
        if (this.stream == null) {
            return;
        }

        try {
            this.stream.close();
        } catch (IOException ignored) {
            // do nothing
        }
        this.stream = null;
    }

    public boolean isOpen() {
        return (this.stream != null);
    }

    /**
     * type 0 picks md5, 1 picks sha1, and every other value, negative ones included, picks sha256.
     */
    public String get(int type) {
        if (!isOpen()) {
            return null;
        }

        MessageDigest digest = null;
        try {
            if (type == 0) {
                digest = MessageDigest.getInstance("md5");
            } else if (type == 1) {
                digest = MessageDigest.getInstance("sha1");
            } else {
                digest = MessageDigest.getInstance("sha256");
            }
        } catch (NoSuchAlgorithmException ignored) {
            // do nothing
        }
        if (digest == null) {
            return null;
        }

        byte[] buffer = new byte[8192];
        int count = 0;
        while (count != -1) {
            try {
                count = this.stream.read(buffer);
            } catch (IOException ignored) {
                return null;
            }

            if (count > 0) {
                digest.update(buffer, 0, count);
            }
        }

        byte[] bytes = digest.digest();
        BigInteger bigInt = new BigInteger(1, bytes);
        // Width is two hex digits per byte, so leading zero bytes survive: bytes {0x00, 0x0f} give
        // format %04X and "000f", and a 16-byte MD5 always yields 32 characters.
        return String.format("%0" + (bytes.length << 1) + "X", bigInt).toLowerCase();
    }

    private InputStream stream;
}
