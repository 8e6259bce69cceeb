/*
 * Decodes a response from raw bytes with parseResponse. It exposes three nested parts: a summary
 * Label, an info Payload and a ResponseBody2 one-of. Getters return the nested type's default
 * instance when a part is unset, and hasSummary and hasInfo read presence bits from bitField0.
 * Only the summary can be written through ResponseBuilder; the one-of body has getters only.
 */
package messages;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;

import java.util.Objects;

public final class Response2 extends GeneratedMessageLite<Response2, Response2.ResponseBuilder> implements MessageLiteOrBuilder {
    private static final Response2 defaultInstance;
    private int bitField0;
    private ResponseBody2 body;
    private Payload info;
    private Label summary;

    static {
        defaultInstance = new Response2();
        GeneratedMessageLite.registerDefaultInstance(Response2.class, Response2.defaultInstance);
    }

    private Response2() {
    }

    public static ResponseBuilder newBuilder() {
        return (ResponseBuilder) Response2.defaultInstance.createBuilder();
    }

    public static Response2 parseResponse(final byte[] in) throws InvalidProtocolBufferException {
        // Parses the whole array against the registered default instance; invalid encodings throw
        // InvalidProtocolBufferException.
        return (Response2) GeneratedMessageLite.parseFrom(Response2.defaultInstance, in);
    }

    private void setSummary(final Label value) {
        Objects.requireNonNull(value);
        this.summary = value;
        // Sets the bit that hasSummary tests. After setSummary, bitField0 & 0x2 equals 2, so
        // hasSummary is true even if the Label is empty.
        this.bitField0 |= 0x2;
    }

    public Label getSummary() {
        final Label summary = this.summary;
        // An unset summary is null internally; callers get Label's default instance instead.
        if (summary == null) {
            return Label.getDefaultInstance();
        }
        return summary;
    }

    public Payload getInfo() {
        final Payload info = this.info;
        if (info == null) {
            return Payload.getDefaultInstance();
        }
        return info;
    }

    public ResponseBody2 getBody() {
        final ResponseBody2 body = this.body;
        if (body == null) {
            return ResponseBody2.getDefaultInstance();
        }
        return body;
    }

    public boolean hasSummary() {
        return (this.bitField0 & 0x2) != 0x0;
    }

    public boolean hasInfo() {
        return (this.bitField0 & 0x1) != 0x0;
    }

    /**
     * body holds one of five message kinds and locationCase holds its field number: 1 event, 2
     * span, 3 settings, 4 keys, 5 alert.
     */
    public static final class ResponseBody2 extends GeneratedMessageLite<ResponseBody2, Object> implements MessageLiteOrBuilder {
        private static final ResponseBody2 defaultInstance;
        private Object body;
        // Field number of the member currently held in body, 0 when none is set.
        private int locationCase;

        static {
            defaultInstance = new ResponseBody2();
            GeneratedMessageLite.registerDefaultInstance(ResponseBody2.class, ResponseBody2.defaultInstance);
        }

        private ResponseBody2() {
            this.locationCase = 0;
        }

        public static ResponseBody2 getDefaultInstance() {
            return ResponseBody2.defaultInstance;
        }

        public Keys getKeys() {
            // Example: with locationCase 3, body holds a Settings2. getKeys then returns Keys'
            // default instance, and only getSettings returns the stored value.
            if (this.locationCase == 4) {
                return (Keys) this.body;
            }
            return Keys.getDefaultInstance();
        }

        public Settings2 getSettings() {
            if (this.locationCase == 3) {
                return (Settings2) this.body;
            }
            return Settings2.getDefaultInstance();
        }

        public Account getSpan() {
            if (this.locationCase == 2) {
                return (Account) this.body;
            }
            return Account.getDefaultInstance();
        }

        public Envelope2 getEvent() {
            if (this.locationCase == 1) {
                return (Envelope2) this.body;
            }
            return Envelope2.getDefaultInstance();
        }

        public Placeholder getAlert() {
            if (this.locationCase == 5) {
                return (Placeholder) this.body;
            }
            return Placeholder.getDefaultInstance();
        }
    }

    public static final class ResponseBuilder extends Builder<Response2, ResponseBuilder> implements MessageLiteOrBuilder {
        private ResponseBuilder() {
            super(Response2.defaultInstance);
        }

        public ResponseBuilder setSummary(final Label label) {
            this.copyOnWrite();
            ((Response2) this.instance).setSummary(label);
            return this;
        }
    }
}
