/*
 * Describes one entry as a protobuf lite message built through IndexBuilder. It holds a title,
 * code, weight, severity, data bytes, an owner, and two string-keyed maps, counts and labels. Map
 * fields start as a shared empty MapFieldLite and are replaced by a mutable copy on the first
 * write, which mirrors the copy-on-write the builder applies to the whole message. Severity is
 * stored as its enum number and turned back into a constant on read. Map getters return
 * unmodifiable views, so changes must go through the builder's put methods.
 */
package messages;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MapFieldLite;
import com.google.protobuf.MessageLiteOrBuilder;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;

public final class Index extends GeneratedMessageLite<Index, Index.IndexBuilder> implements MessageLiteOrBuilder {
    private static final Index defaultInstance;
    private double weight;
    private MapFieldLite<String, Integer> counts;
    private int severity;
    private ByteString data;
    private TimedValue owner;
    private MapFieldLite<String, String> labels;
    /**
     * Presence bits: 0x1 marks the title as set and 0x2 the weight. The other fields have no bit
     * here.
     */
    private int bitField0;
    private String code;
    private String title;

    static {
        defaultInstance = new Index();
        GeneratedMessageLite.registerDefaultInstance(Index.class, Index.defaultInstance);
    }

    private Index() {
        // The shared empty map field is read-only. mutableCounts and mutableLabels replace it
        // before any put.
        this.labels = MapFieldLite.emptyMapField();
        this.counts = MapFieldLite.emptyMapField();
        this.title = "";
        this.data = ByteString.EMPTY;
        this.code = "";
    }

    private Map<String, Integer> mutableCountsMap() {
        return this.mutableCounts();
    }

    private Map<String, String> mutableLabelsMap() {
        return this.mutableLabels();
    }

    private MapFieldLite<String, Integer> counts() {
        return this.counts;
    }

    private MapFieldLite<String, Integer> mutableCounts() {
        // isMutable is false for the shared empty map, so the first write copies it. Later writes
        // find a mutable map and reuse it rather than copying again.
        if (!this.counts.isMutable()) {
            this.counts = this.counts.mutableCopy();
        }
        return this.counts;
    }

    private MapFieldLite<String, String> mutableLabels() {
        if (!this.labels.isMutable()) {
            this.labels = this.labels.mutableCopy();
        }
        return this.labels;
    }

    private MapFieldLite<String, String> labels() {
        return this.labels;
    }

    public static IndexBuilder newBuilder() {
        return (IndexBuilder) Index.defaultInstance.createBuilder();
    }

    private void setTitle(final String value) {
        Objects.requireNonNull(value);
        this.bitField0 |= 0x1;
        this.title = value;
    }

    private void setSeverity(final Severity value) {
        this.severity = value.getNumber();
    }

    private void setWeight(final double value) {
        this.bitField0 |= 0x2;
        this.weight = value;
    }

    private void setOwner(final TimedValue value) {
        Objects.requireNonNull(value);
        this.owner = value;
    }

    public Severity getSeverity() {
        // forNumber gives null for a stored number that no Severity constant uses; such a value is
        // reported as UNRECOGNIZED rather than null.
        final Severity forNumber = Severity.forNumber(this.severity);
        if (forNumber == null) {
            return Severity.UNRECOGNIZED;
        }
        return forNumber;
    }

    public Map<String, Integer> getCountsMap() {
        // The view follows later changes to the underlying map but cannot be written through.
        return Collections.unmodifiableMap(this.counts());
    }

    public Map<String, String> getLabelsMap() {
        return Collections.unmodifiableMap(this.labels());
    }

    public static final class IndexBuilder extends Builder<Index, IndexBuilder> implements MessageLiteOrBuilder {
        private IndexBuilder() {
            super(Index.defaultInstance);
        }

        public Map<String, Integer> getCountsMap() {
            // Wraps the instance's already unmodifiable view once more; reads show the builder's
            // current entries.
            return Collections.unmodifiableMap(((Index) this.instance).getCountsMap());
        }

        public Map<String, String> getLabelsMap() {
            return Collections.unmodifiableMap(((Index) this.instance).getLabelsMap());
        }

        public IndexBuilder putAllCounts(final Map<String, Integer> values) {
            // An incoming key that already exists replaces the earlier value, as Map.putAll does.
            this.copyOnWrite();
            (this.instance).mutableCountsMap().putAll(values);
            return this;
        }

        public IndexBuilder putAllLabels(final Map<String, String> values) {
            this.copyOnWrite();
            (this.instance).mutableLabelsMap().putAll(values);
            return this;
        }

        public IndexBuilder putLabel(final String key, final String value) {
            // Nulls are checked before copyOnWrite, so a rejected call does no copying and leaves
            // the instance unchanged.
            Objects.requireNonNull(key);
            Objects.requireNonNull(value);
            this.copyOnWrite();
            (this.instance).mutableLabelsMap().put(key, value);
            return this;
        }

        public IndexBuilder setTitle(final String purchase) {
            this.copyOnWrite();
            ((Index) this.instance).setTitle(purchase);
            return this;
        }

        public IndexBuilder setSeverity(final Severity value) {
            this.copyOnWrite();
            (this.instance).setSeverity(value);
            return this;
        }

        public IndexBuilder setWeight(final double userAgent) {
            this.copyOnWrite();
            (this.instance).setWeight(userAgent);
            return this;
        }

        public IndexBuilder setOwner(final TimedValue value) {
            this.copyOnWrite();
            (this.instance).setOwner(value);
            return this;
        }
    }
}
