/*
 * Holds three int values (width, height and depth) in a protobuf lite message that is filled only
 * through its nested builder. Each public builder setter first calls copyOnWrite, then forwards to
 * the matching private setter on the builder's working instance. The fields are plain ints with no
 * presence bits, so an unset value and an explicit zero read back the same.
 */
package messages;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class Counters extends GeneratedMessageLite<Counters, Counters.CountersBuilder> implements MessageLiteOrBuilder {
    private static final Counters defaultInstance;
    private int depth;
    private int width;
    private int height;

    static {
        defaultInstance = new Counters();
        // Registering the empty prototype lets the protobuf runtime find this message's default
        // instance by class, which builders and parsing start from.
        GeneratedMessageLite.registerDefaultInstance(Counters.class, Counters.defaultInstance);
    }

    private Counters() {
    }

    public static Counters getDefaultInstance() {
        return Counters.defaultInstance;
    }

    public static CountersBuilder newBuilder() {
        return (CountersBuilder) Counters.defaultInstance.createBuilder();
    }

    private void setWidth(final int value) {
        this.width = value;
    }

    private void setHeight(final int value) {
        this.height = value;
    }

    private void setDepth(final int value) {
        this.depth = value;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public int getDepth() {
        return this.depth;
    }

    public static final class CountersBuilder extends Builder<Counters, CountersBuilder> implements MessageLiteOrBuilder {
        private CountersBuilder() {
            super(Counters.defaultInstance);
        }

        public CountersBuilder setWidth(final int value) {
            // Without this copy, the write below could change the default instance the builder was
            // created from, or a message already handed out.
            this.copyOnWrite();
            ((Counters) this.instance).setWidth(value);
            return this;
        }

        public CountersBuilder setHeight(final int value) {
            this.copyOnWrite();
            ((Counters) this.instance).setHeight(value);
            return this;
        }

        public CountersBuilder setDepth(final int value) {
            this.copyOnWrite();
            ((Counters) this.instance).setDepth(value);
            // Each setter returns the builder itself so calls chain, e.g.
            // newBuilder().setWidth(4).setHeight(3).setDepth(2).
            return this;
        }
    }
}
