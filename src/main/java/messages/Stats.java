/*
 * Carries four numeric values (count, total, size and ratio) and an enabled flag in a protobuf
 * lite message filled through StatsBuilder. All fields are primitives with no presence bits, so
 * unset values read as 0, 0.0f or false and cannot be told apart from explicit zeros. Each builder
 * setter copies the working instance before delegating to the private setter, which leaves built
 * messages and the default instance unchanged.
 */
package messages;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class Stats extends GeneratedMessageLite<Stats, Stats.StatsBuilder> implements MessageLiteOrBuilder {
    private static final Stats defaultInstance;
    private boolean enabled;
    private int size;
    private int count;
    private float ratio;
    private int total;

    static {
        defaultInstance = new Stats();
        GeneratedMessageLite.registerDefaultInstance(Stats.class, Stats.defaultInstance);
    }

    private Stats() {
    }

    public static Stats getDefaultInstance() {
        return Stats.defaultInstance;
    }

    public static StatsBuilder newBuilder() {
        return (StatsBuilder) Stats.defaultInstance.createBuilder();
    }

    private void setCount(final int value) {
        this.count = value;
    }

    private void setRatio(final float value) {
        // ratio is a float, so a value is rounded to single precision. For example, 0.1 set here
        // reads back as 0.1f, not the double 0.1.
        this.ratio = value;
    }

    private void setTotal(final int value) {
        this.total = value;
    }

    private void setEnabled(final boolean value) {
        this.enabled = value;
    }

    public int getCount() {
        return this.count;
    }

    public float getRatio() {
        return this.ratio;
    }

    public int getSize() {
        return this.size;
    }

    public int getTotal() {
        return this.total;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public static final class StatsBuilder extends Builder<Stats, StatsBuilder> implements MessageLiteOrBuilder {
        private StatsBuilder() {
            super(Stats.defaultInstance);
        }

        public StatsBuilder setCount(final int value) {
            this.copyOnWrite();
            ((Stats) this.instance).setCount(value);
            // Returning the builder lets calls chain, e.g.
            // newBuilder().setCount(3).setTotal(10).setEnabled(true).
            return this;
        }

        public StatsBuilder setRatio(final float ratio) {
            this.copyOnWrite();
            (this.instance).setRatio(ratio);
            return this;
        }

        public StatsBuilder setTotal(final int priority) {
            this.copyOnWrite();
            ((Stats) this.instance).setTotal(priority);
            return this;
        }

        public StatsBuilder setEnabled(final boolean requestChallenge) {
            this.copyOnWrite();
            ((Stats) this.instance).setEnabled(requestChallenge);
            return this;
        }
    }
}
