/*
 * Protobuf-lite message that pairs a long millisecond value with a Timestamp, filled through
 * TimedValueBuilder, whose setters call copyOnWrite before writing into the instance.
 */
package messages;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Timestamp;

public final class TimedValue extends GeneratedMessageLite<TimedValue, TimedValue.TimedValueBuilder> implements MessageLiteOrBuilder {
    private static final TimedValue defaultInstance;
    private long millis_;
    /**
     * Stays null until setTime runs; unlike millis_, which defaults to 0, it has no empty default.
     */
    private Timestamp time_;

    public static final class TimedValueBuilder extends com.google.protobuf.GeneratedMessageLite.Builder<messages.TimedValue, messages.TimedValue.TimedValueBuilder> implements MessageLiteOrBuilder {
        private TimedValueBuilder() {
            super(TimedValue.defaultInstance);
        }

        public TimedValueBuilder setMillis(long millis_value) {
            copyOnWrite();
            ((TimedValue) this.instance).setMillis(millis_value);
            return this;
        }

        public TimedValueBuilder setTime(Timestamp time_value) {
            copyOnWrite();
            ((TimedValue) this.instance).setTime(time_value);
            return this;
        }
    }

    static {
        TimedValue defaultInstance2 = new TimedValue();
        defaultInstance = defaultInstance2;
        // Registering the default lets the protobuf runtime find it by class, and newBuilder
        // depends on defaultInstance being set here first.
        GeneratedMessageLite.registerDefaultInstance(TimedValue.class, defaultInstance2);
    }

    private TimedValue() {
    }

    private void setMillis(long value) {
        this.millis_ = value;
    }

    /**
     * Rejects null with NullPointerException before assigning, so a failed call leaves any earlier
     * Timestamp in place.
     */
    private void setTime(Timestamp value) {
        if (value != null) {
            this.time_ = value;
            return;
        }
        throw new NullPointerException();
    }

    public static TimedValueBuilder newBuilder() {
        return (TimedValueBuilder) ((TimedValueBuilder) defaultInstance.createBuilder());
    }
}
