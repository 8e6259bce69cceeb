package messages;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class Account extends
        GeneratedMessageLite<Account, Account.Builder> implements
        MessageLiteOrBuilder {
    private Account() {
        notes_ = com.google.protobuf.ByteString.EMPTY;
        avatar_ = com.google.protobuf.ByteString.EMPTY;
        token_ = com.google.protobuf.ByteString.EMPTY;
        name_ = com.google.protobuf.ByteString.EMPTY;
    }
    private int bits;
    private com.google.protobuf.ByteString notes_;
    public com.google.protobuf.ByteString
        getNotes() {
      return notes_;
    }
    private void setNotes(com.google.protobuf.ByteString value) {
        value.getClass();
      notes_ = value;
    }
    private com.google.protobuf.ByteString avatar_;
    public com.google.protobuf.ByteString
        getAvatar() {
      return avatar_;
    }
    private void setAvatar(com.google.protobuf.ByteString value) {
        value.getClass();
      avatar_ = value;
    }
    private messages.Label contact_;
    public messages.Label getContact() {
      return contact_ == null ? messages.Label.getDefaultInstance() : contact_;
    }
    public boolean hasContact() {
      return (bits & 0x00000002) != 0;
    }
    private void setContact(messages.Label value) {
        value.getClass();
      contact_ = value;
        bits |= 0x00000002;
    }
    private com.google.protobuf.ByteString token_;
    public com.google.protobuf.ByteString
        getToken() {
      return token_;
    }
    private void setToken(com.google.protobuf.ByteString value) {
        value.getClass();
      token_ = value;
    }
    private int age_;
    private void setAge(int value) {

      age_ = value;
    }
    private com.google.protobuf.ByteString name_;
    public com.google.protobuf.ByteString
        getName() {
      return name_;
    }
    private void setName(com.google.protobuf.ByteString value) {
        value.getClass();
      name_ = value;
    }
    private int level_;
    private void setLevel(int value) {

      level_ = value;
    }
    private messages.Labels address_;
    public messages.Labels getAddress() {
      return address_ == null ? messages.Labels.getDefaultInstance() : address_;
    }
    private void setAddress(messages.Labels value) {
        value.getClass();
      address_ = value;
        bits |= 0x00000001;
    }
    public static messages.Account getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }
  
    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.createBuilder();
    }
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          messages.Account, Builder> implements
        MessageLiteOrBuilder {
      // Construct using messages.Account.newBuilder()
      private Builder() {
        super(DEFAULT_INSTANCE);
      }
      public Builder setNotes(com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setNotes(value);
        return this;
      }
      public Builder setAvatar(com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setAvatar(value);
        return this;
      }
      public Builder setAge(int value) {
        copyOnWrite();
        instance.setAge(value);
        return this;
      }
      public Builder setContact(messages.Label value) {
        copyOnWrite();
        instance.setContact(value);
        return this;
      }
      public Builder setToken(com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setToken(value);
        return this;
      }
      public Builder setLevel(int value) {
        copyOnWrite();
        instance.setLevel(value);
        return this;
      }
      public Builder setName(com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setName(value);
        return this;
      }
      public Builder setAddress(messages.Labels value) {
        copyOnWrite();
        instance.setAddress(value);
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
          return new messages.Account();
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case BUILD_MESSAGE_INFO: {
            java.lang.Object[] objects = new java.lang.Object[] {
              "bits",
              "notes_",
              "avatar_",
              "contact_",
              "token_",
              "age_",
              "name_",
              "level_",
              "address_",
            };
            java.lang.String info =
                "\u0001\u0008\u0000\u0001\u0001\u0008\b\u0000\u0000\u0000\u0001\u000c\u0001\n\u0002" +
                "\f\u0003ဉ\u0001\u0004\n\u0004\u0005\u0005\u0004\u0006\u000c\u0005\u0007\u0011" +
                "\u0006\bဉ\u0000";
            return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          com.google.protobuf.Parser<messages.Account> parser = PARSER;
          if (parser == null) {
            synchronized (messages.Account.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<messages.Account>(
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
    private static final messages.Account DEFAULT_INSTANCE;
    static {
      Account defaultInstance = new Account();
      // New instances are implicitly immutable so no need to make
      // immutable.
      DEFAULT_INSTANCE = defaultInstance;
      com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
        Account.class, defaultInstance);
    }
  
    private static volatile com.google.protobuf.Parser<messages.Account> PARSER;
}
