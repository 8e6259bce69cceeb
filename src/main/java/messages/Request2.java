package messages;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class Request2 extends
        GeneratedMessageLite<Request2, Request2.Builder> implements
        MessageLiteOrBuilder {
    private Request2() {
        data_ = com.google.protobuf.ByteString.EMPTY;
        title_ = "";
        hash_ = com.google.protobuf.ByteString.EMPTY;
        key_ = com.google.protobuf.ByteString.EMPTY;
    }
    private int presence_;
    private int kind_;
    private void setKind(messages.Kind value) {
        kind_ = value.getNumber();
        presence_ |= 0x00000004;
    }
    private messages.Dimensions size_;
    private void setSize(messages.Dimensions value) {
        value.getClass();
      size_ = value;
      presence_ |= 0x00000008;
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
    private com.google.protobuf.ByteString data_;
    private void setData(com.google.protobuf.ByteString value) {
        value.getClass();
      data_ = value;
    }
    private java.lang.String title_;
    private void setTitle(java.lang.String value) {
        value.getClass();
      title_ = value;
    }
    private boolean enabled_;
    private void setEnabled(boolean value) {
        
      enabled_ = value;
    }
    private messages.Stats2 header_;
    private void setHeader(messages.Stats2 value) {
        value.getClass();
      header_ = value;
    }

    private messages.TrackingEvent payload_;
    private void setPayload(messages.TrackingEvent value) {
        value.getClass();
      payload_ = value;
    }
    private int count_;
    private void setCount(int value) {
        presence_ |= 0x00000001;
      count_ = value;
    }
    private com.google.protobuf.ByteString hash_;
    private com.google.protobuf.ByteString key_;
  
    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.createBuilder();
    }
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          messages.Request2, Builder> implements
        MessageLiteOrBuilder {
      // Construct using messages.Request2.newBuilder()
      private Builder() {
        super(DEFAULT_INSTANCE);
      }
      public Builder setKind(messages.Kind value) {
        copyOnWrite();
        instance.setKind(value);
        return this;
      }
      public Builder setSize(messages.Dimensions value) {
        copyOnWrite();
        instance.setSize(value);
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
      public Builder setData(com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setData(value);
        return this;
      }
      public Builder setTitle(java.lang.String value) {
        copyOnWrite();
        instance.setTitle(value);
        return this;
      }
      public Builder setEnabled(boolean value) {
        copyOnWrite();
        instance.setEnabled(value);
        return this;
      }
      public Builder setHeader(messages.Stats2 value) {
        copyOnWrite();
        instance.setHeader(value);
        return this;
      }
      public Builder setPayload(messages.TrackingEvent value) {
        copyOnWrite();
        instance.setPayload(value);
        return this;
      }
      public Builder setCount(int value) {
        copyOnWrite();
        instance.setCount(value);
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
          return new messages.Request2();
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case BUILD_MESSAGE_INFO: {
            java.lang.Object[] objects = new java.lang.Object[] {
              "presence_",
              "kind_",
              "size_",
              "source_",
              "media_",
              "data_",
              "title_",
              "enabled_",
              "header_",
              "payload_",
              "count_",
              "hash_",
              "key_",
            };
            java.lang.String info =
                "\u0001\n\u0000\u0001\u0002\n\n\u0000\u0000\u0000\u0002\u000c\u0001ဌ\u0000\u0003ഉ" +
                "\u0001\u0004ഉ\u0002\u0005ഉ\u0003\u0006\n\u0002\u0007ဈ\u0004\bဇ\u0005\tဉ\u0006\nဉ" +
                "\u0007\u000bင\u0000\fည\u0008\rည\t";
            return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          com.google.protobuf.Parser<messages.Request2> parser = PARSER;
          if (parser == null) {
            synchronized (messages.Request2.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<messages.Request2>(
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
    private static final messages.Request2 DEFAULT_INSTANCE;
    static {
      Request2 defaultInstance = new Request2();
      // New instances are implicitly immutable so no need to make
      // immutable.
      DEFAULT_INSTANCE = defaultInstance;
      com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
        Request2.class, defaultInstance);
    }
  
    private static volatile com.google.protobuf.Parser<messages.Request2> PARSER;
}
