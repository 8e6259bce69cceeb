/*
 * Produces hex digests of the app's signing certificate for Unity callers. open runs the
 * constructor, which fetches the first signature for the package, parses it as an X.509
 * certificate and keeps its encoded bytes; any failed step leaves those bytes null. available
 * reports whether bytes are held, get hashes them with MD5, SHA-1 or SHA-256, and close drops
 * them, after which get returns null.
 */
package com.mellelia.jackpot;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class SignGenerator {
    private SignGenerator() {
        Activity activity = UnityPlayer.currentActivity;

        Signature signature = null;
        // API 28 and above use the signing-certificate history from GET_SIGNING_CERTIFICATES;
        // older releases fall back to GET_SIGNATURES.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            signature = getSigningCertificate(activity);
        } else {
            signature = getLegacySignature(activity);
        }

        if (signature == null) {
            return;
        }

        byte[] data = signature.toByteArray();
        if (data == null) {
            return;
        }

        // Parsing and re-encoding means only bytes that form a valid X.509 certificate are kept
        // for hashing.
        ByteArrayInputStream stream = new ByteArrayInputStream(data);
        CertificateFactory factory = null;
        try {
            factory = CertificateFactory.getInstance("X509");
        } catch (CertificateException ignored) {
            // do nothing
        }
        if (factory == null) {
            return;
        }

        X509Certificate certificate = null;
        try {
            certificate = (X509Certificate)factory.generateCertificate(stream);
        } catch (CertificateException ignored) {
            // do nothing
        }
        if (certificate == null) {
            return;
        }

        try {
            this.encodedCertificate = certificate.getEncoded();
        } catch (CertificateEncodingException ignored) {
            // do nothing
        }
    }

    @TargetApi(28)
    private Signature getSigningCertificate(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);

            Signature[] signatures = info.signingInfo.getSigningCertificateHistory();
            // Index 0 of the history is returned; an empty history or an unknown package gives
            // null.
            if (signatures.length > 0) {
                return signatures[0];
            }
        } catch (PackageManager.NameNotFoundException ignored) {
            // do nothing
        }
        return null;
    }

    private Signature getLegacySignature(Context context) {
        Signature[] signatures = null;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            signatures = info.signatures;
        } catch (PackageManager.NameNotFoundException ignored) {
            // do nothing
        }
        // Null or empty signature arrays yield null, which the constructor treats as no
        // certificate.
        if (signatures == null || signatures.length < 1) {
            return null;
        }
        return signatures[0];
    }

    public static SignGenerator open() {
        return new SignGenerator();
    }

    public boolean available() {
        return (this.encodedCertificate != null);
    }

    public void close() {
        this.encodedCertificate = null;
    }

    /**
     * Selection matches AssetsDigestGenerator.get: 0 is md5, 1 is sha1, and any other value is
     * sha256. The whole certificate is hashed in one call, so get can be repeated with the same
     * result.
     */
    public String get(int type) {
        if (!available()) {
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

        byte[] bytes = digest.digest(this.encodedCertificate);
        BigInteger bigInt = new BigInteger(1, bytes);
        // Padding to two digits per byte fixes the length at 32, 40 or 64 hex characters for md5,
        // sha1 and sha256.
        return String.format("%0" + (bytes.length << 1) + "X", bigInt).toLowerCase();
    }

    private byte[] encodedCertificate;
}
