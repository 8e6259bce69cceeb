/*
 * Wraps a single text string as an immutable lite message, built through Builder.setText. setText
 * copies the builder's instance on write and then stores the string. The default instance holds an
 * empty string, so getText never returns null.
 */
package messages;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class Label extends
        GeneratedMessageLite<
            Label, Label.Builder> implements
        MessageLiteOrBuilder {
    private Label() {
        text_ = "";
    }
    private java.lang.String text_;

    private static final messages.Label DEFAULT_INSTANCE;
    static {
        Label defaultInstance = new Label();
        DEFAULT_INSTANCE = defaultInstance;
        com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
            Label.class, defaultInstance);
    }

    /**
     * value.getClass() throws NullPointerException on null, which keeps text_ non-null.
     */
    private void setText(java.lang.String value) {
        value.getClass();
        text_ = value;
    }

    public String getText() {
        return text_;
    }
    public static messages.Label getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }
    public static final class Builder extends
            com.google.protobuf.GeneratedMessageLite.Builder<
                    messages.Label, Builder> implements
            MessageLiteOrBuilder {
        // Construct using messages.Label.newBuilder()
        private Builder() {
            super(DEFAULT_INSTANCE);
        }
        /**
         * copyOnWrite runs before the write so that DEFAULT_INSTANCE, which the builder starts
         * from, is never changed; returns this for chaining.
         */
        public Builder setText(String text) {
            copyOnWrite();
            instance.setText(text);
            return this;
        }
    }
  
}
