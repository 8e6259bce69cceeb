package messages;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class Bundle2 extends
        GeneratedMessageLite<Bundle2, Bundle2.Builder> implements
        MessageLiteOrBuilder {
    private Bundle2() {
        publicKey_ = com.google.protobuf.ByteString.EMPTY;
        extra_ = com.google.protobuf.ByteString.EMPTY;
        signature_ = com.google.protobuf.ByteString.EMPTY;
    }
    private com.google.protobuf.ByteString publicKey_;
    private void setPublicKey(com.google.protobuf.ByteString value) {
        value.getClass();
      publicKey_ = value;
    }
    public com.google.protobuf.ByteString getPublicKey() {
      return publicKey_;
    }
    private com.google.protobuf.ByteString extra_;
    private com.google.protobuf.ByteString signature_;
    private void setSignature(com.google.protobuf.ByteString value) {
        value.getClass();
      signature_ = value;
    }
    public com.google.protobuf.ByteString getSignature() {
      return signature_;
    }
  
    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.createBuilder();
    }
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          messages.Bundle2, Builder> implements
        MessageLiteOrBuilder {
      // Construct using messages.Bundle2.newBuilder()
      private Builder() {
        super(DEFAULT_INSTANCE);
      }
      public Builder setPublicKey(com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setPublicKey(value);
        return this;
      }
      public Builder setSignature(com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setSignature(value);
        return this;
      }
    }
    @java.lang.Override
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final java.lang.Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        java.lang.Object arg0, java.lang.Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new messages.Bundle2();
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case BUILD_MESSAGE_INFO: {
            java.lang.Object[] objects = new java.lang.Object[] {
              "publicKey_",
              "extra_",
              "signature_",
            };
            java.lang.String info =
                "\u0001\u0003\u0000\u0000\u0001\u0004\u0003\u0000\u0000\u0000\u0001\n\u0003\n\u0004" +
                "\n";
            return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          com.google.protobuf.Parser<messages.Bundle2> parser = PARSER;
          if (parser == null) {
            synchronized (messages.Bundle2.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<messages.Bundle2>(
                        DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
        }
        case GET_MEMOIZED_IS_INITIALIZED: {
          return (byte) 1;
        }
        case SET_MEMOIZED_IS_INITIALIZED: {
          return null;
        }
      }
      throw new UnsupportedOperationException();
    }
    private static final messages.Bundle2 DEFAULT_INSTANCE;
    static {
      Bundle2 defaultInstance = new Bundle2();
      // New instances are implicitly immutable so no need to make
      // immutable.
      DEFAULT_INSTANCE = defaultInstance;
      com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
        Bundle2.class, defaultInstance);
    }
  
    private static volatile com.google.protobuf.Parser<messages.Bundle2> PARSER;
}
