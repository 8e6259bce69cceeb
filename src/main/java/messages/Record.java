/*
 * Stores one key/value pair as byte strings, together with a text label, in a protobuf lite
 * message filled through RecordBuilder. All three fields start empty rather than null, and every
 * setter rejects null, so the fields stay non-null. Each builder setter copies the working
 * instance before delegating to the private setter. A Record reaches an Envelope through
 * Payload.setRecord, which stores it as one-of case 6.
 */
package messages;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

import java.util.Objects;

public final class Record extends GeneratedMessageLite<Record, Record.RecordBuilder> implements MessageLiteOrBuilder {
    private static final Record defaultInstance;
    private ByteString key;
    private String label;
    private ByteString value;

    static {
        defaultInstance = new Record();
        GeneratedMessageLite.registerDefaultInstance(Record.class, Record.defaultInstance);
    }

    private Record() {
        this.key = ByteString.EMPTY;
        this.label = "";
        this.value = ByteString.EMPTY;
    }

    public static RecordBuilder newBuilder() {
        return (RecordBuilder) Record.defaultInstance.createBuilder();
    }

    /**
     * There is no presence bit, so setting an empty key cannot be told apart from never setting
     * one.
     */
    private void setKey(final ByteString key) {
        Objects.requireNonNull(key);
        this.key = key;
    }

    private void setValue(final ByteString value) {
        Objects.requireNonNull(value);
        this.value = value;
    }

    private void setLabel(final String value) {
        Objects.requireNonNull(value);
        this.label = value;
    }

    public static final class RecordBuilder extends Builder<Record, RecordBuilder> implements MessageLiteOrBuilder {
        private RecordBuilder() {
            super(Record.defaultInstance);
        }

        public RecordBuilder setKey(final ByteString value) {
            this.copyOnWrite();
            ((Record) this.instance).setKey(value);
            return this;
        }

        public RecordBuilder setValue(final ByteString signature) {
            this.copyOnWrite();
            ((Record) this.instance).setValue(signature);
            return this;
        }

        public RecordBuilder setLabel(final String customToken) {
            this.copyOnWrite();
            (this.instance).setLabel(customToken);
            return this;
        }
    }
}
