/*
 * Holds one bytes field, data_, set to ByteString.EMPTY and never reassigned here. The only way to
 * get an instance is getDefaultInstance.
 */
package messages;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class Placeholder extends
        GeneratedMessageLite<
            Placeholder, Object> implements
        MessageLiteOrBuilder {
    private Placeholder() {
        data_ = com.google.protobuf.ByteString.EMPTY;
    }
    private com.google.protobuf.ByteString data_;

    private static final messages.Placeholder DEFAULT_INSTANCE;
    static {
        Placeholder defaultInstance = new Placeholder();
        DEFAULT_INSTANCE = defaultInstance;
        com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
            Placeholder.class, defaultInstance);
    }

    /**
     * Returns the single instance registered in the static block.
     */
    public static messages.Placeholder getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
  
}
