/*
 * Protobuf-lite message with two int fields, count and size, that exposes only getters and its
 * registered default instance; nothing here assigns the fields, so on that default both getters
 * return 0.
 */
package messages;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class Stats3 extends GeneratedMessageLite<Stats3, Object> implements MessageLiteOrBuilder {
    private static final Stats3 defaultInstance;
    private int count_;
    private int size_;

    static {
        Stats3 defaultInstance2 = new Stats3();
        defaultInstance = defaultInstance2;
        GeneratedMessageLite.registerDefaultInstance(Stats3.class, defaultInstance2);
    }

    private Stats3() {
    }

    public static Stats3 getDefaultInstance() {
        return defaultInstance;
    }

    public int getCount() {
        return this.count_;
    }

    public int getSize() {
        return this.size_;
    }
}
