/*
 * Read-only protobuf lite message bundling three byte fields (checksum, body and digest), an int
 * version, a Labels list and a Label of options. Byte fields start as ByteString.EMPTY and message
 * getters fall back to default instances, so no getter here returns null. ResponseBody2 holds it
 * as case 3.
 */
package messages;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class Settings2 extends GeneratedMessageLite<Settings2, Object> implements MessageLiteOrBuilder {
    private static final Settings2 defaultInstance;
    private int bitField0;
    private ByteString checksum;
    private ByteString body;
    private int version;
    private Labels labels;
    private ByteString digest;
    private Label options;

    static {
        defaultInstance = new Settings2();
        GeneratedMessageLite.registerDefaultInstance(Settings2.class, Settings2.defaultInstance);
    }

    private Settings2() {
        this.checksum = ByteString.EMPTY;
        this.body = ByteString.EMPTY;
        this.digest = ByteString.EMPTY;
    }

    public static Settings2 getDefaultInstance() {
        return Settings2.defaultInstance;
    }

    public ByteString getDigest() {
        return this.digest;
    }

    public Label getOptions() {
        final Label options = this.options;
        // An unset options field is null internally; callers get Label's default instance.
        if (options == null) {
            return Label.getDefaultInstance();
        }
        return options;
    }

    public ByteString getBody() {
        return this.body;
    }

    public int getVersion() {
        return this.version;
    }

    public ByteString getChecksum() {
        return this.checksum;
    }

    public Labels getLabels() {
        final Labels labels = this.labels;
        if (labels == null) {
            return Labels.getDefaultInstance();
        }
        return labels;
    }

    public boolean hasVersion() {
        // Presence of the version is bit 0x2, so a version of 0 with the bit set still reports
        // true.
        return (this.bitField0 & 0x2) != 0x0;
    }
}
