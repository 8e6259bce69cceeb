package messages;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class Wrapper extends
        GeneratedMessageLite<Wrapper, Wrapper.Builder> implements
        MessageLiteOrBuilder {
    private Wrapper() {
    }
    private messages.Media media_;
    private void setMedia(messages.Media value) {
        value.getClass();
      media_ = value;
    }
    private messages.TrackingEvent payload_;
    private void setPayload(messages.TrackingEvent value) {
        value.getClass();
      payload_ = value;
    }
  
    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.createBuilder();
    }
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          messages.Wrapper, Builder> implements
        MessageLiteOrBuilder {
      // Construct using messages.Wrapper.newBuilder()
      private Builder() {
        super(DEFAULT_INSTANCE);
      }
      public Builder setMedia(messages.Media value) {
        copyOnWrite();
        instance.setMedia(value);
        return this;
      }
      public Builder setPayload(messages.TrackingEvent value) {
        copyOnWrite();
        instance.setPayload(value);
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
          return new messages.Wrapper();
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case BUILD_MESSAGE_INFO: {
            java.lang.Object[] objects = new java.lang.Object[] {
              "media_",
              "payload_",
            };
            java.lang.String info =
                "\u0001\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\t\u0002\t";
            return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          com.google.protobuf.Parser<messages.Wrapper> parser = PARSER;
          if (parser == null) {
            synchronized (messages.Wrapper.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<messages.Wrapper>(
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
    private static final messages.Wrapper DEFAULT_INSTANCE;
    static {
      Wrapper defaultInstance = new Wrapper();
      // New instances are implicitly immutable so no need to make
      // immutable.
      DEFAULT_INSTANCE = defaultInstance;
      com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
        Wrapper.class, defaultInstance);
    }
  
    private static volatile com.google.protobuf.Parser<messages.Wrapper> PARSER;
}
