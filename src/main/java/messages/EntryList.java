/*
 * Protobuf-lite message that holds a repeated list of Entry values, with a builder that fills the
 * list. newBuilder starts a builder from the registered default instance. The builder's
 * addAllEntries calls copyOnWrite, then appends to the instance's list, which is swapped for a
 * mutable copy on the first write. Reads through the builder come back read-only.
 */
package messages;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.MessageLiteOrBuilder;

import java.util.Collections;
import java.util.List;

public final class EntryList extends GeneratedMessageLite<EntryList, EntryList.EntryListBuilder> implements MessageLiteOrBuilder {
    private static final EntryList defaultInstance;
    /**
     * Starts as the library's shared empty list, which cannot be modified, so
     * ensureEntriesIsMutable must replace it before any append.
     */
    private Internal.ProtobufList<Entry> entries_;

    public static final class EntryListBuilder extends com.google.protobuf.GeneratedMessageLite.Builder<messages.EntryList, messages.EntryList.EntryListBuilder> implements MessageLiteOrBuilder {
        private EntryListBuilder() {
            super(EntryList.defaultInstance);
        }

        public EntryListBuilder addAllEntries(Iterable<? extends Entry> values) {
            copyOnWrite();
            ((EntryList) this.instance).addAllEntries(values);
            return this;
        }

        public List<Entry> getEntriesList() {
            // Wrapped read-only so callers cannot change the instance's list without going through
            // copyOnWrite.
            return Collections.unmodifiableList(((EntryList) this.instance).getEntriesList());
        }
    }

    static {
        EntryList defaultInstance2 = new EntryList();
        defaultInstance = defaultInstance2;
        GeneratedMessageLite.registerDefaultInstance(EntryList.class, defaultInstance2);
    }

    private EntryList() {
        this.entries_ = GeneratedMessageLite.emptyProtobufList();
    }

    private void addAllEntries(Iterable<? extends Entry> values) {
        ensureEntriesIsMutable();
        // Appends, and does not replace: adding [a, b] and then [c] leaves three entries.
        AbstractMessageLite.addAll(values, this.entries_);
    }

    private void ensureEntriesIsMutable() {
        Internal.ProtobufList<Entry> tmp = this.entries_;
        if (!tmp.isModifiable()) {
            this.entries_ = GeneratedMessageLite.mutableCopy(tmp);
        }
    }

    public static EntryListBuilder newBuilder() {
        return (EntryListBuilder) ((EntryListBuilder) defaultInstance.createBuilder());
    }

    public List<Entry> getEntriesList() {
        return this.entries_;
    }
}
