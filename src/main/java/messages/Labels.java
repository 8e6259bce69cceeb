/*
 * Read-only protobuf lite message carrying a label string, an int revision and a list of tag
 * strings, exposed only through getters. The default instance has an empty label, revision 0 and
 * the shared empty tag list.
 */
package messages;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.MessageLiteOrBuilder;

import java.util.List;

public final class Labels extends GeneratedMessageLite<Labels, Object> implements MessageLiteOrBuilder {
    private static final Labels defaultInstance;
    private int revision;
    private String label;
    private Internal.ProtobufList<String> tags;

    static {
        defaultInstance = new Labels();
        GeneratedMessageLite.registerDefaultInstance(Labels.class, Labels.defaultInstance);
    }

    private Labels() {
        this.label = "";
        this.tags = emptyProtobufList();
    }

    public static Labels getDefaultInstance() {
        return Labels.defaultInstance;
    }

    public List<String> getTagsList() {
        // Returns the internal list directly, not a copy.
        return this.tags;
    }

    public String getLabel() {
        return this.label;
    }

    public int getRevision() {
        return this.revision;
    }
}
