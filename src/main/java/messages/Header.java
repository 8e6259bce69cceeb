/*
 * Builds a small protobuf lite message holding a kind, stored as its enum number, and a name
 * string. Values go in only through HeaderBuilder, whose setters copy the working instance before
 * delegating to the private setters.
 */
package messages;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

import java.util.Objects;

public final class Header extends GeneratedMessageLite<Header, Header.HeaderBuilder> implements MessageLiteOrBuilder {
    private static final Header defaultInstance;
    private int kind;
    private String name;

    static {
        defaultInstance = new Header();
        GeneratedMessageLite.registerDefaultInstance(Header.class, Header.defaultInstance);
    }

    private Header() {
        // Name starts as the empty string rather than null, and setName rejects null, so the field
        // stays non-null.
        this.name = "";
    }

    public static HeaderBuilder newBuilder() {
        return (HeaderBuilder) Header.defaultInstance.createBuilder();
    }

    private void setKind(final Kind value) {
        // Only the enum's wire number is kept. A null Kind fails with NullPointerException at
        // getNumber.
        this.kind = value.getNumber();
    }

    private void setName(final String value) {
        Objects.requireNonNull(value);
        this.name = value;
    }

    public static final class HeaderBuilder extends Builder<Header, HeaderBuilder> implements MessageLiteOrBuilder {
        private HeaderBuilder() {
            super(Header.defaultInstance);
        }

        public HeaderBuilder setKind(final Kind value) {
            this.copyOnWrite();
            ((Header) this.instance).setKind(value);
            return this;
        }

        public HeaderBuilder setName(final String value) {
            this.copyOnWrite();
            (this.instance).setName(value);
            return this;
        }
    }
}
