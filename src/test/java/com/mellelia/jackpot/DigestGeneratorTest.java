/*
 * Checks that AssetsDigestGenerator and SignGenerator return the hex digests of an asset's bytes
 * and of the signing certificate, by computing the same digests here with MessageDigest.
 */
package com.mellelia.jackpot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.unity3d.host.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.util.HexFormat;

@RunWith(RobolectricTestRunner.class)
public class DigestGeneratorTest {

    @Test
    public void assetAndSigningCertificateDigestsMatchTheirBytes() throws Exception {
        Activity activity = UnityHost.launch(UnityHost.launchIntent()).get();
        String asset = "images/android-logo-mask.png";
        byte[] assetBytes;
        try (InputStream in = activity.getAssets().open(asset)) {
            assetBytes = in.readAllBytes();
        }
        byte[] certificate;
        try (InputStream pem = UnityHost.class.getResourceAsStream("debug-signing.pem")) {
            // getEncoded gives the certificate's DER bytes, which are the bytes whose digests are
            // compared.
            certificate = CertificateFactory.getInstance("X.509").generateCertificate(pem).getEncoded();
        }

        // Index 0 is MD5, 1 is SHA-1 and 2 is SHA-256.
        assertEquals(hex("MD5", assetBytes), AssetsDigestGenerator.open(asset).get(0));
        assertEquals(hex("SHA-1", assetBytes), AssetsDigestGenerator.open(asset).get(1));
        assertEquals(hex("SHA-256", assetBytes), AssetsDigestGenerator.open(asset).get(2));
        SignGenerator sign = SignGenerator.open();
        assertEquals(hex("MD5", certificate), sign.get(0));
        assertEquals(hex("SHA-256", certificate), sign.get(2));

        // A missing asset leaves the generator closed, and a digest lookup then gives null rather
        // than throwing.
        AssetsDigestGenerator missing = AssetsDigestGenerator.open("bin/Data/missing.dat");
        assertFalse(missing.isOpen());
        assertNull(missing.get(2));
    }

    private static String hex(String algorithm, byte[] bytes) throws Exception {
        // HexFormat.of() writes two lowercase digits per byte, so an MD5 gives 32 characters.
        return HexFormat.of().formatHex(MessageDigest.getInstance(algorithm).digest(bytes));
    }
}
