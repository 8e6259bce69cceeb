/*
 * Holds one bytes field, value_, which starts as ByteString.EMPTY. Callers get either the
 * registered default instance or an instance parsed from a byte array.
 */
package messages;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class Token extends
        GeneratedMessageLite<
            Token, Object> implements
        MessageLiteOrBuilder {
    private Token() {
        value_ = com.google.protobuf.ByteString.EMPTY;
    }
    private com.google.protobuf.ByteString value_;

    private static final messages.Token DEFAULT_INSTANCE;
    static {
        Token defaultInstance = new Token();
        DEFAULT_INSTANCE = defaultInstance;
        com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
            Token.class, defaultInstance);
    }

    public static messages.Token getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
    /**
     * Delegates to GeneratedMessageLite.parseFrom with DEFAULT_INSTANCE as the template; malformed
     * input raises InvalidProtocolBufferException.
     */
    public static messages.Token fromBytes(byte[] bytes) throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, bytes);
    }
  
}
