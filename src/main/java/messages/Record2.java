package messages;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class Record2 extends
        GeneratedMessageLite<Record2, Record2.Builder> implements
        MessageLiteOrBuilder {
    private Record2() {
        signature_ = com.google.protobuf.ByteString.EMPTY;
        nonce_ = com.google.protobuf.ByteString.EMPTY;
        checksum_ = com.google.protobuf.ByteString.EMPTY;
        iv_ = com.google.protobuf.ByteString.EMPTY;
        label_ = "";
    }
    private int mode_;
    private void setMode(messages.Mode value) {
        mode_ = value.getNumber();
    }
    private com.google.protobuf.ByteString signature_;
    private void setSignature(com.google.protobuf.ByteString value) {
        value.getClass();
      signature_ = value;
    }
    private com.google.protobuf.ByteString nonce_;
    private void setNonce(com.google.protobuf.ByteString value) {
        value.getClass();
      nonce_ = value;
    }
    private messages.Stats2 header_;
    private void setHeader(messages.Stats2 value) {
        value.getClass();
      header_ = value;
    }

    private java.lang.String label_;
    private void setLabel(java.lang.String value) {
        value.getClass();
      label_ = value;
    }
    private messages.TrackingEvent payload_;
    private void setPayload(messages.TrackingEvent value) {
        value.getClass();
      payload_ = value;
    }
    private messages.MeasurementList source_;
    private void setSource(messages.MeasurementList value) {
        value.getClass();
      source_ = value;
    }
    private messages.Media media_;
    private void setMedia(messages.Media value) {
        value.getClass();
      media_ = value;
    }
    private com.google.protobuf.ByteString checksum_;
    private void setChecksum(com.google.protobuf.ByteString value) {
        value.getClass();
      checksum_ = value;
    }
    private com.google.protobuf.ByteString iv_;
    private void setIv(com.google.protobuf.ByteString value) {
        value.getClass();
      iv_ = value;
    }
  
    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.createBuilder();
    }
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          messages.Record2, Builder> implements
        MessageLiteOrBuilder {
      // Construct using messages.Record2.newBuilder()
      private Builder() {
        super(DEFAULT_INSTANCE);
      }
      public Builder setIv(com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setIv(value);
        return this;
      }
      public Builder setSource(messages.MeasurementList value) {
        copyOnWrite();
        instance.setSource(value);
        return this;
      }
      public Builder setMedia(messages.Media value) {
        copyOnWrite();
        instance.setMedia(value);
        return this;
      }
      public Builder setSignature(com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setSignature(value);
        return this;
      }
      public Builder setMode(messages.Mode value) {
        copyOnWrite();
        instance.setMode(value);
        return this;
      }
      public Builder setNonce(com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setNonce(value);
        return this;
      }
      public Builder setHeader(messages.Stats2 value) {
        copyOnWrite();
        instance.setHeader(value);
        return this;
      }
      public Builder setLabel(java.lang.String value) {
        copyOnWrite();
        instance.setLabel(value);
        return this;
      }
      public Builder setPayload(messages.TrackingEvent value) {
        copyOnWrite();
        instance.setPayload(value);
        return this;
      }
      public Builder setChecksum(com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setChecksum(value);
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
          return new messages.Record2();
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case BUILD_MESSAGE_INFO: {
            java.lang.Object[] objects = new java.lang.Object[] {
              "mode_",
              "signature_",
              "nonce_",
              "header_",
              "label_",
              "payload_",
              "source_",
              "media_",
              "checksum_",
              "iv_",
            };
            java.lang.String info =
                "\u0001\n\u0000\u0001\u0001\n\n\u0000\u0000\u0000\u0001\f\u0001\n\u0002\n\u0003ဉ\u0004\u0004ഉ" +
                "\u0000\u0005ဈ\u0001\u0006ᐉ\u0002\u0007ഉ\u0003\bഉ\u0005\t\n\u0004\nဉ\u0006";
            return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          com.google.protobuf.Parser<messages.Record2> parser = PARSER;
          if (parser == null) {
            synchronized (messages.Record2.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<messages.Record2>(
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
    private static final messages.Record2 DEFAULT_INSTANCE;
    static {
      Record2 defaultInstance = new Record2();
      // New instances are implicitly immutable so no need to make
      // immutable.
      DEFAULT_INSTANCE = defaultInstance;
      com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
        Record2.class, defaultInstance);
    }
  
    private static volatile com.google.protobuf.Parser<messages.Record2> PARSER;
}
