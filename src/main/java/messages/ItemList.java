/*
 * Holds an ordered list of Index messages as a protobuf lite message. The list starts as the
 * shared immutable empty list. ensureItemsMutable swaps in a modifiable copy before any add, and
 * clearItems drops back to an empty list. The builder copies its working instance before each
 * change and returns read-only views of the items.
 */
package messages;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.MessageLiteOrBuilder;

import java.util.Collections;
import java.util.List;

public final class ItemList extends GeneratedMessageLite<ItemList, ItemList.ItemListBuilder> implements MessageLiteOrBuilder {
    private static final ItemList defaultInstance;
    private Internal.ProtobufList<Index> items;

    static {
        defaultInstance = new ItemList();
        GeneratedMessageLite.registerDefaultInstance(ItemList.class, ItemList.defaultInstance);
    }

    private ItemList() {
        this.items = emptyProtobufList();
    }

    private void addAllItems(final Iterable<? extends Index> values) {
        this.ensureItemsMutable();
        AbstractMessageLite.addAll(values, this.items);
    }

    private void clearItems() {
        // Assigning a new empty list avoids calling clear on the shared immutable empty list.
        this.items = emptyProtobufList();
    }

    private void ensureItemsMutable() {
        final Internal.ProtobufList<Index> items = this.items;
        // Copying only when the list is not modifiable lets repeated addAllItems calls on one
        // builder reuse the same list.
        if (!items.isModifiable()) {
            this.items = GeneratedMessageLite.mutableCopy(items);
        }
    }

    public static ItemList getDefaultInstance() {
        return ItemList.defaultInstance;
    }

    public static ItemListBuilder newBuilder() {
        return (ItemListBuilder) ItemList.defaultInstance.createBuilder();
    }

    public List<Index> getItemsList() {
        // Returns the internal list itself; only the builder's getter wraps it as unmodifiable.
        return this.items;
    }

    public static final class ItemListBuilder extends Builder<ItemList, ItemListBuilder> implements MessageLiteOrBuilder {
        private ItemListBuilder() {
            super(ItemList.defaultInstance);
        }

        public ItemListBuilder addAllItems(final Iterable<? extends Index> groups) {
            this.copyOnWrite();
            ((ItemList) this.instance).addAllItems(groups);
            return this;
        }

        public ItemListBuilder clearItems() {
            this.copyOnWrite();
            ((ItemList) this.instance).clearItems();
            return this;
        }

        public List<Index> getItemsList() {
            return Collections.unmodifiableList(((ItemList) this.instance).getItemsList());
        }
    }
}
