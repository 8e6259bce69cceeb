/*
 * Read-only protobuf lite message with three byte fields: a public key, a nonce and a secret. Only
 * getters are declared. On the default instance all three fields are empty ByteStrings.
 */
package messages;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class Keys extends GeneratedMessageLite<Keys, Object> implements MessageLiteOrBuilder {
    private static final Keys defaultInstance;
    private int bitField0;
    private ByteString nonce;
    private ByteString publicKey;
    private ByteString secret;

    static {
        defaultInstance = new Keys();
        GeneratedMessageLite.registerDefaultInstance(Keys.class, Keys.defaultInstance);
    }

    private Keys() {
        this.publicKey = ByteString.EMPTY;
        this.nonce = ByteString.EMPTY;
        this.secret = ByteString.EMPTY;
    }

    public static Keys getDefaultInstance() {
        return Keys.defaultInstance;
    }

    public ByteString getPublicKey() {
        return this.publicKey;
    }

    public ByteString getNonce() {
        return this.nonce;
    }

    public ByteString getSecret() {
        return this.secret;
    }

    public boolean hasPublicKey() {
        // Tests presence bit 0x1, which separates a public key that was set from one left at the
        // empty default.
        return (this.bitField0 & 0x1) != 0x0;
    }
}
