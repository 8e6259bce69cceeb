/*
 * Wraps content in an envelope made of two nested protobuf lite messages. Metadata carries
 * timestamps, several nested messages, a token and a signature. Payload holds exactly one of
 * several message kinds at a time. Callers build each part with its own builder and attach the
 * parts through EnvelopeBuilder, or decode a whole envelope from bytes with parseEnvelope. Message
 * getters fall back to the type's default instance instead of returning null. Every builder setter
 * copies its working instance before writing, so messages already built and the registered default
 * instances stay unchanged.
 */
package messages;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Timestamp;

import java.util.Objects;

public final class Envelope extends GeneratedMessageLite<Envelope, Envelope.EnvelopeBuilder> implements MessageLiteOrBuilder {
    private static final Envelope defaultInstance;
    private Metadata metadata;
    private Payload payload;

    static {
        defaultInstance = new Envelope();
        GeneratedMessageLite.registerDefaultInstance(Envelope.class, Envelope.defaultInstance);
    }

    private Envelope() {
    }

    public static EnvelopeBuilder newBuilder() {
        return (EnvelopeBuilder) Envelope.defaultInstance.createBuilder();
    }

    public static Envelope parseEnvelope(final ByteString byteString) throws InvalidProtocolBufferException {
        // Parses the entire ByteString against the registered default instance as prototype;
        // malformed input surfaces as InvalidProtocolBufferException.
        return (Envelope) GeneratedMessageLite.parseFrom(Envelope.defaultInstance, byteString);
    }

    private void setPayload(final Payload status) {
        // Rejecting null here means a null payload field can only mean "never set", which is the
        // case getPayload handles.
        Objects.requireNonNull(status);
        this.payload = status;
    }

    private void setMetadata(final Metadata metadata) {
        Objects.requireNonNull(metadata);
        this.metadata = metadata;
    }

    public Payload getPayload() {
        final Payload status = this.payload;
        // Returning the shared default instead of null lets callers chain reads such as
        // getPayload().getBatch() without a null check.
        if (status == null) {
            return Payload.getDefaultInstance();
        }
        return status;
    }

    public Metadata getMetadata() {
        final Metadata metadata = this.metadata;
        if (metadata == null) {
            return Metadata.getDefaultInstance();
        }
        return metadata;
    }

    /**
     * A one-of container: value holds the single member that is set, and valueCase records its
     * field number, so all eight setters share one slot and the last call wins.
     */
    public static final class Payload extends GeneratedMessageLite<Payload, Payload.PayloadBuilder> implements MessageLiteOrBuilder {
        private static final Payload defaultInstance;
        private Object value;
        // Field number of the member currently held in value, 0 when none is set.
        private int valueCase;

        static {
            defaultInstance = new Payload();
            GeneratedMessageLite.registerDefaultInstance(Payload.class, Payload.defaultInstance);
        }

        private Payload() {
            this.valueCase = 0;
        }

        public static Payload getDefaultInstance() {
            return Payload.defaultInstance;
        }

        public static PayloadBuilder newBuilder() {
            return (PayloadBuilder) Payload.defaultInstance.createBuilder();
        }

        private void setBlock(final Block block) {
            Objects.requireNonNull(block);
            this.value = block;
            // Example: setBatch (case 5) followed by setBlock leaves value holding the Block and
            // valueCase at 9, so getBatch no longer sees the ItemList.
            this.valueCase = 9;
        }

        private void setRecord(final Record status) {
            Objects.requireNonNull(status);
            this.value = status;
            this.valueCase = 6;
        }

        private void setHeader(final Request2 header) {
            Objects.requireNonNull(header);
            this.value = header;
            this.valueCase = 3;
        }

        private void setBatch(final ItemList body) {
            Objects.requireNonNull(body);
            this.value = body;
            this.valueCase = 5;
        }

        private void setQuery(final Wrapper query) {
            Objects.requireNonNull(query);
            this.value = query;
            this.valueCase = 10;
        }

        private void setUpdate(final Record3 query) {
            Objects.requireNonNull(query);
            this.value = query;
            this.valueCase = 2;
        }

        private void setJob(final Record2 record) {
            Objects.requireNonNull(record);
            this.value = record;
            this.valueCase = 4;
        }

        private void setNotice(final Token block) {
            Objects.requireNonNull(block);
            this.value = block;
            this.valueCase = 8;
        }

        public ItemList getBatch() {
            // The case check guards the cast. When another member or none is held, casting value
            // to ItemList would fail, so the default ItemList is returned instead.
            if (this.valueCase == 5) {
                return (ItemList) this.value;
            }
            return ItemList.getDefaultInstance();
        }

        public static final class PayloadBuilder extends Builder<Payload, PayloadBuilder> implements MessageLiteOrBuilder {
            private PayloadBuilder() {
                super(Payload.defaultInstance);
            }

            public ItemList getBatch() {
                // Reads through to the builder's current instance, so the result reflects setters
                // already applied on this builder.
                return ((Payload) this.instance).getBatch();
            }

            public PayloadBuilder setBlock(final Block block) {
                this.copyOnWrite();
                ((Payload) this.instance).setBlock(block);
                return this;
            }

            public PayloadBuilder setRecord(final Record blockHeight) {
                this.copyOnWrite();
                ((Payload) this.instance).setRecord(blockHeight);
                return this;
            }

            public PayloadBuilder setHeader(final Request2 request) {
                this.copyOnWrite();
                ((Payload) this.instance).setHeader(request);
                return this;
            }

            public PayloadBuilder setBatch(final ItemList status) {
                this.copyOnWrite();
                ((Payload) this.instance).setBatch(status);
                return this;
            }

            public PayloadBuilder setQuery(final Wrapper builder) {
                this.copyOnWrite();
                ((Payload) this.instance).setQuery(builder);
                return this;
            }

            public PayloadBuilder setUpdate(final Record3 builder) {
                this.copyOnWrite();
                (this.instance).setUpdate(builder);
                return this;
            }

            public PayloadBuilder setJob(final Record2 record) {
                this.copyOnWrite();
                ((Payload) this.instance).setJob(record);
                return this;
            }

            public PayloadBuilder setNotice(final Token notice) {
                this.copyOnWrite();
                ((Payload) this.instance).setNotice(notice);
                return this;
            }
        }
    }

    public static final class Metadata extends GeneratedMessageLite<Metadata, Metadata.MetadataBuilder> implements MessageLiteOrBuilder {
        private static final Metadata defaultInstance;
        /**
         * Presence bits written by the setters: 0x1 token, 0x2 target, 0x4 source.
         */
        private int bitField0;
        private Timestamp createdAt;
        private TimedValue author;
        private Bundle2 target;
        private EntryList source;
        private ByteString token;
        private Timestamp updatedAt;
        private ByteString signature;

        static {
            defaultInstance = new Metadata();
            GeneratedMessageLite.registerDefaultInstance(Metadata.class, Metadata.defaultInstance);
        }

        private Metadata() {
            // Byte fields start as ByteString.EMPTY rather than null, so getToken on a fresh or
            // default Metadata returns an empty value.
            this.token = ByteString.EMPTY;
            this.signature = ByteString.EMPTY;
        }

        public static Metadata getDefaultInstance() {
            return Metadata.defaultInstance;
        }

        public static MetadataBuilder newBuilder() {
            return (MetadataBuilder) Metadata.defaultInstance.createBuilder();
        }

        private void setCreatedAt(final Timestamp value) {
            Objects.requireNonNull(value);
            this.createdAt = value;
        }

        private void setSource(final EntryList value) {
            Objects.requireNonNull(value);
            this.source = value;
            // ORing keeps bits from earlier calls. For example, setTarget followed by setSource
            // leaves bitField0 at 0x2 | 0x4 = 0x6.
            this.bitField0 |= 0x4;
        }

        private void setTarget(final Bundle2 value) {
            Objects.requireNonNull(value);
            this.target = value;
            this.bitField0 |= 0x2;
        }

        private void setUpdatedAt(final Timestamp value) {
            Objects.requireNonNull(value);
            this.updatedAt = value;
        }

        private void setToken(final ByteString token) {
            Objects.requireNonNull(token);
            // The bit is set only after requireNonNull has passed, so a rejected null leaves both
            // the bit and the old token as they were.
            this.bitField0 |= 0x1;
            this.token = token;
        }

        private void setAuthor(final TimedValue value) {
            Objects.requireNonNull(value);
            this.author = value;
        }

        public ByteString getToken() {
            return this.token;
        }

        public static final class MetadataBuilder extends Builder<Metadata, MetadataBuilder> implements MessageLiteOrBuilder {
            private MetadataBuilder() {
                super(Metadata.defaultInstance);
            }

            public MetadataBuilder setCreatedAt(final Timestamp secret) {
                this.copyOnWrite();
                ((Metadata) this.instance).setCreatedAt(secret);
                return this;
            }

            public MetadataBuilder setSource(final EntryList source) {
                this.copyOnWrite();
                ((Metadata) this.instance).setSource(source);
                return this;
            }

            public MetadataBuilder setTarget(final Bundle2 target) {
                this.copyOnWrite();
                ((Metadata) this.instance).setTarget(target);
                return this;
            }

            public MetadataBuilder setUpdatedAt(final Timestamp signature) {
                this.copyOnWrite();
                ((Metadata) this.instance).setUpdatedAt(signature);
                return this;
            }

            public MetadataBuilder setToken(final ByteString callbackTemplate) {
                this.copyOnWrite();
                ((Metadata) this.instance).setToken(callbackTemplate);
                return this;
            }

            public MetadataBuilder setAuthor(final TimedValue query) {
                this.copyOnWrite();
                (this.instance).setAuthor(query);
                return this;
            }
        }
    }

    /**
     * Top-level builder. It takes Payload and Metadata as finished messages and stores references
     * to them on its working copy.
     */
    public static final class EnvelopeBuilder extends Builder<Envelope, EnvelopeBuilder> implements MessageLiteOrBuilder {
        private EnvelopeBuilder() {
            super(Envelope.defaultInstance);
        }

        public Payload getPayload() {
            return ((Envelope) this.instance).getPayload();
        }

        public EnvelopeBuilder setPayload(final Payload builder) {
            // This replaces the whole Payload. To change a single member, build a new Payload and
            // set it again.
            this.copyOnWrite();
            ((Envelope) this.instance).setPayload(builder);
            return this;
        }

        public EnvelopeBuilder setMetadata(final Metadata token) {
            this.copyOnWrite();
            ((Envelope) this.instance).setMetadata(token);
            return this;
        }
    }
}
