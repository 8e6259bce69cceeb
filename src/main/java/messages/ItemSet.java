/*
 * Protobuf-lite message with two repeated enum lists stored as raw ints, an int level, an int
 * count and two booleans. The scalar values are set through ItemSetBuilder, whose setters call
 * copyOnWrite and then write straight into the private fields. The message side exposes getters,
 * and it reads the two lists as views that map each stored int to an ItemType.
 */
package messages;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.MessageLiteOrBuilder;

import java.util.List;

public final class ItemSet extends GeneratedMessageLite<ItemSet, ItemSet.ItemSetBuilder> implements MessageLiteOrBuilder {
    private static final ItemSet defaultInstance;
    /**
     * Converts each int stored in items_ to its ItemType when the list view is read;
     * extraItemsConverter does the same for extraItems_.
     */
    private static final Internal.ListAdapter.Converter<Integer, ItemType> itemsConverter = new Internal.ListAdapter.Converter<Integer, ItemType>() {};
    private static final Internal.ListAdapter.Converter<Integer, ItemType> extraItemsConverter = new Internal.ListAdapter.Converter<Integer, ItemType>() {};

    public static final class ItemSetBuilder extends com.google.protobuf.GeneratedMessageLite.Builder<messages.ItemSet, messages.ItemSet.ItemSetBuilder> implements MessageLiteOrBuilder {
        private ItemSetBuilder() {
            super(ItemSet.defaultInstance);
        }

        /**
         * Each builder setter first calls copyOnWrite, so an instance already returned by build
         * keeps its values, and then stores the value. No presence bit is kept, so setting false
         * or 0 leaves the message looking the same as never setting it.
         */
        public ItemSetBuilder setEnabled(boolean level_value) {
            copyOnWrite();
            ((ItemSet) this.instance).setEnabled(level_value);
            return this;
        }

        public ItemSetBuilder setCount(int level_value) {
            copyOnWrite();
            ((ItemSet) this.instance).setCount(level_value);
            return this;
        }

        public ItemSetBuilder setLevel(int level_value) {
            copyOnWrite();
            ((ItemSet) this.instance).setLevel(level_value);
            return this;
        }

        public ItemSetBuilder setFlag(boolean level_value) {
            copyOnWrite();
            ((ItemSet) this.instance).setFlag(level_value);
            return this;
        }
    }

    private Internal.IntList extraItems_;
    private Internal.IntList items_;
    private int level_;
    private boolean enabled_;
    private int count_;
    private boolean flag_;

    /**
     * Returns a live view over items_, not a copy: each element is converted through
     * itemsConverter when it is read, so later changes to items_ show through.
     */
    public List<ItemType> getItemsList() {
        return new Internal.ListAdapter(this.items_, itemsConverter);
    }

    public List<ItemType> getExtraItemsList() {
        return new Internal.ListAdapter(this.extraItems_, extraItemsConverter);
    }

    public boolean isEnabled() {
        return this.enabled_;
    }

    public int getCount() {
        return this.count_;
    }

    public int getLevel() {
        return this.level_;
    }

    static {
        ItemSet defaultInstance2 = new ItemSet();
        defaultInstance = defaultInstance2;
        GeneratedMessageLite.registerDefaultInstance(ItemSet.class, defaultInstance2);
    }

    /**
     * Both lists begin as the library's shared empty int list, so the list getters return empty
     * views, not null, until values are stored.
     */
    private ItemSet() {
        this.items_ = GeneratedMessageLite.emptyIntList();
        this.extraItems_ = GeneratedMessageLite.emptyIntList();
    }

    private void setEnabled(boolean value) {
        this.enabled_ = value;
    }

    private void setCount(int value) {
        this.count_ = value;
    }

    private void setLevel(int value) {
        this.level_ = value;
    }

    private void setFlag(boolean value) {
        this.flag_ = value;
    }

    /**
     * Returns the same instance that the static block registered, which is also the starting point
     * for every newBuilder call.
     */
    public static ItemSet getDefaultInstance() {
        return defaultInstance;
    }

    public static ItemSetBuilder newBuilder() {
        return (ItemSetBuilder) ((ItemSetBuilder) defaultInstance.createBuilder());
    }
}
