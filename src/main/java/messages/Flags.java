/*
 * Holds two boolean flags in an immutable lite message whose fields can be changed only through
 * Builder. Each Builder setter calls copyOnWrite before writing to the builder's own instance, so
 * the shared default instance keeps both flags false. The static block registers that default
 * instance with the protobuf runtime.
 */
package messages;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class Flags extends
        GeneratedMessageLite<Flags, Flags.Builder> implements
        MessageLiteOrBuilder {
    private Flags() {
    }

    /**
     * The shared all-false instance, which the static block registers with GeneratedMessageLite
     * under Flags.class.
     */
    private static final Flags DEFAULT_INSTANCE;
    static {
      Flags defaultInstance = new Flags();
      // New instances are implicitly immutable so no need to make
      // immutable.
      DEFAULT_INSTANCE = defaultInstance;
      com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
          Flags.class, defaultInstance);
    }
  
    public static Flags getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }
  
    private boolean active_;
  
    /**
     * Private, so only Builder can write the flag; a primitive boolean needs no null check.
     */
    private void setActive(boolean value) {
  
      active_ = value;
    }
  
    private boolean visible_;
  
    private void setVisible(boolean value) {
  
      visible_ = value;
    }
  
    public boolean isActive() {
      return active_;
    }
    public boolean isVisible() {
      return visible_;
    }
  
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          messages.Flags, Builder> implements
        MessageLiteOrBuilder {
      /**
       * The builder starts from DEFAULT_INSTANCE, so copyOnWrite must run before any write to
       * avoid changing the shared default.
       */
      private Builder() {
        super(DEFAULT_INSTANCE);
      }
      /**
       * Reads the builder's current instance, so the result reflects earlier setter calls without
       * building a message.
       */
      public boolean isActive() {
        return instance.isActive();
      }
      public boolean isVisible() {
        return instance.isVisible();
      }
      public Builder setActive(boolean value) {
        copyOnWrite();
        instance.setActive(value);
        return this;
      }
      public Builder setVisible(boolean value) {
        copyOnWrite();
        instance.setVisible(value);
        return this;
      }
    }
}
