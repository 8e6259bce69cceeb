/*
 * Computes an HMAC-SHA256 over source from offset for length bytes with the given key, and writes
 * the 32-byte result into output starting at outputOffset.
 */
package app.support;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

public class HmacSigner {

    public static void hmacSha256(byte[] source, int offset, int length,
                                  byte[] key, byte[] output, int outputOffset)
            throws InvalidKeyException, NoSuchAlgorithmException,
                   ShortBufferException {

        SecretKeySpec signingKey = new SecretKeySpec(key, "HmacSHA256");
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(signingKey);
        mac.update(source, offset, length);
        // Throws ShortBufferException when fewer than 32 bytes remain in output after
        // outputOffset.
        mac.doFinal(output, outputOffset);
    }
}
