/*
 * Protobuf-lite message for one tracked event. It holds string, int, long and boolean fields, a
 * repeated list of request strings, and a oneof whose only shown member is the nested Details
 * message. Values are written through TrackingEventBuilder and DetailsBuilder: each builder setter
 * calls copyOnWrite and then the matching private setter, which stores the value and ORs that
 * field's bit into bitField0_. Details has its own bitField0_ with a separate bit layout. Setting
 * Details records the oneof case in contentCase_ instead of a presence bit.
 */
package messages;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.MessageLiteOrBuilder;

import java.util.Collections;
import java.util.List;

public final class TrackingEvent extends GeneratedMessageLite<TrackingEvent, TrackingEvent.TrackingEventBuilder> implements MessageLiteOrBuilder {
    private static final TrackingEvent defaultInstance;
    // presence bits of the optional fields
    private int bitField0_;
    private String agent_;
    private boolean cancelled_;
    private String accounts_;
    private int bytes_;
    private String cause_;
    // which member of the content oneof is set; 19 means details
    private int contentCase_;
    /**
     * Holds the current oneof member. It is a Details only when contentCase_ is 19, and it stays
     * null while contentCase_ is the constructor's 0, so readers must check the case before
     * casting.
     */
    private Object content_;
    private String country_;
    private String device_;
    private long errors_;
    private boolean failed_;
    private int failures_;
    private long hosts_;
    private String id_;
    private String name_;
    /**
     * Starts as the library's shared unmodifiable empty list; ensureRequestsIsMutable swaps in a
     * modifiable copy before the first append.
     */
    private Internal.ProtobufList<String> requests_;
    private int speedup_;
    private int success_;
    private String transfer_;
    private long usage_;

    /**
     * Each setter calls copyOnWrite first, so a message already produced by build keeps its
     * values, and then forwards to the private setter on the instance. The null checks and
     * presence bits live in those private setters, so a null string throws only after copyOnWrite
     * has run.
     */
    public static final class TrackingEventBuilder extends com.google.protobuf.GeneratedMessageLite.Builder<messages.TrackingEvent, messages.TrackingEvent.TrackingEventBuilder> implements MessageLiteOrBuilder {
        private TrackingEventBuilder() {
            super(TrackingEvent.defaultInstance);
        }

        public TrackingEventBuilder setId(String id_value) {
            copyOnWrite();
            ((TrackingEvent) this.instance).setId(id_value);
            return this;
        }

        public TrackingEventBuilder setUsage(long usage_value) {
            copyOnWrite();
            ((TrackingEvent) this.instance).setUsage(usage_value);
            return this;
        }

        public TrackingEventBuilder setName(String name_value) {
            copyOnWrite();
            ((TrackingEvent) this.instance).setName(name_value);
            return this;
        }

        public TrackingEventBuilder setFailed(boolean failed_value) {
            copyOnWrite();
            ((TrackingEvent) this.instance).setFailed(failed_value);
            return this;
        }

        /**
         * content_ holds one member at a time, so calling this again overwrites the previous
         * Details.
         */
        public TrackingEventBuilder setDetails(Details details_value) {
            copyOnWrite();
            ((TrackingEvent) this.instance).setDetails(details_value);
            return this;
        }

        public TrackingEventBuilder setTransfer(String transfer_value) {
            copyOnWrite();
            ((TrackingEvent) this.instance).setTransfer(transfer_value);
            return this;
        }

        public TrackingEventBuilder setCause(String cause_value) {
            copyOnWrite();
            ((TrackingEvent) this.instance).setCause(cause_value);
            return this;
        }

        public TrackingEventBuilder setAgent(String agent_value) {
            copyOnWrite();
            ((TrackingEvent) this.instance).setAgent(agent_value);
            return this;
        }

        public TrackingEventBuilder setDevice(String device_value) {
            copyOnWrite();
            ((TrackingEvent) this.instance).setDevice(device_value);
            return this;
        }

        public TrackingEventBuilder setCountry(String country_value) {
            copyOnWrite();
            ((TrackingEvent) this.instance).setCountry(country_value);
            return this;
        }

        public TrackingEventBuilder setHosts(long hosts_value) {
            copyOnWrite();
            ((TrackingEvent) this.instance).setHosts(hosts_value);
            return this;
        }

        public TrackingEventBuilder setAccounts(String accounts_value) {
            copyOnWrite();
            ((TrackingEvent) this.instance).setAccounts(accounts_value);
            return this;
        }

        public TrackingEventBuilder setErrors(long errors_value) {
            copyOnWrite();
            ((TrackingEvent) this.instance).setErrors(errors_value);
            return this;
        }

        public TrackingEventBuilder setCancelled(boolean cancelled_value) {
            copyOnWrite();
            ((TrackingEvent) this.instance).setCancelled(cancelled_value);
            return this;
        }

        public TrackingEventBuilder setFailures(int failures_value) {
            copyOnWrite();
            ((TrackingEvent) this.instance).setFailures(failures_value);
            return this;
        }

        public TrackingEventBuilder setSuccess(int success_value) {
            copyOnWrite();
            ((TrackingEvent) this.instance).setSuccess(success_value);
            return this;
        }

        public TrackingEventBuilder setSpeedup(int speedup_value) {
            copyOnWrite();
            ((TrackingEvent) this.instance).setSpeedup(speedup_value);
            return this;
        }

        public TrackingEventBuilder setBytes(int bytes_value) {
            copyOnWrite();
            ((TrackingEvent) this.instance).setBytes(bytes_value);
            return this;
        }

        /**
         * Appends, and does not replace: passing [a, b] and then [c] leaves three requests in
         * order.
         */
        public TrackingEventBuilder addAllRequests(Iterable<String> values) {
            copyOnWrite();
            ((TrackingEvent) this.instance).addAllRequests(values);
            return this;
        }

        /**
         * Wrapped read-only so callers cannot add to the instance's list behind copyOnWrite.
         */
        public List<String> getRequestsList() {
            return Collections.unmodifiableList(((TrackingEvent) this.instance).getRequestsList());
        }
    }

    /**
     * Nested message carried in the content oneof. Its builder and setters follow the same
     * copyOnWrite-then-store pattern, and each setter ORs its own bit into this class's
     * bitField0_, which is separate from the outer message's.
     */
    public static final class Details extends GeneratedMessageLite<Details, Details.DetailsBuilder> implements MessageLiteOrBuilder {
        private static final Details defaultInstance;
        // presence bits of the optional fields
        private int bitField0_;
        private int code_;
        private int priority_;
        private int version_;
        private String protocol_;
        private String status_;
        private String host_;
        private String path_;
        private String method_;
        private String query_;
        private String source_;
        private String target_;
        private String label_;
        private String title_;
        private String message_;
        private String value_;
        private String extra_;

        public static final class DetailsBuilder extends com.google.protobuf.GeneratedMessageLite.Builder<messages.TrackingEvent.Details, messages.TrackingEvent.Details.DetailsBuilder> implements MessageLiteOrBuilder {
            private DetailsBuilder() {
                super(Details.defaultInstance);
            }

            public DetailsBuilder setProtocol(String protocol_value) {
                copyOnWrite();
                ((Details) this.instance).setProtocol(protocol_value);
                return this;
            }

            public DetailsBuilder setCode(int code_value) {
                copyOnWrite();
                ((Details) this.instance).setCode(code_value);
                return this;
            }

            public DetailsBuilder setHost(String host_value) {
                copyOnWrite();
                ((Details) this.instance).setHost(host_value);
                return this;
            }

            public DetailsBuilder setStatus(String status_value) {
                copyOnWrite();
                ((Details) this.instance).setStatus(status_value);
                return this;
            }

            public DetailsBuilder setPath(String path_value) {
                copyOnWrite();
                ((Details) this.instance).setPath(path_value);
                return this;
            }

            public DetailsBuilder setMessage(String message_value) {
                copyOnWrite();
                ((Details) this.instance).setMessage(message_value);
                return this;
            }

            public DetailsBuilder setMethod(String method_value) {
                copyOnWrite();
                ((Details) this.instance).setMethod(method_value);
                return this;
            }

            public DetailsBuilder setQuery(String query_value) {
                copyOnWrite();
                ((Details) this.instance).setQuery(query_value);
                return this;
            }

            public DetailsBuilder setSource(String source_value) {
                copyOnWrite();
                ((Details) this.instance).setSource(source_value);
                return this;
            }

            public DetailsBuilder setTarget(String target_value) {
                copyOnWrite();
                ((Details) this.instance).setTarget(target_value);
                return this;
            }

            public DetailsBuilder setLabel(String label_value) {
                copyOnWrite();
                ((Details) this.instance).setLabel(label_value);
                return this;
            }

            public DetailsBuilder setTitle(String title_value) {
                copyOnWrite();
                ((Details) this.instance).setTitle(title_value);
                return this;
            }

            public DetailsBuilder setExtra(String extra_value) {
                copyOnWrite();
                ((Details) this.instance).setExtra(extra_value);
                return this;
            }

            public DetailsBuilder setValue(String value_value) {
                copyOnWrite();
                ((Details) this.instance).setValue(value_value);
                return this;
            }

            public DetailsBuilder setVersion(int version_value) {
                copyOnWrite();
                ((Details) this.instance).setVersion(version_value);
                return this;
            }

            public DetailsBuilder setPriority(int priority_value) {
                copyOnWrite();
                ((Details) this.instance).setPriority(priority_value);
                return this;
            }
        }

        static {
            Details defaultInstance2 = new Details();
            defaultInstance = defaultInstance2;
            GeneratedMessageLite.registerDefaultInstance(Details.class, defaultInstance2);
        }

        /**
         * Every string field starts as "" and every string setter rejects null, so none of them is
         * ever null; code, priority and version start at 0 with no bit set.
         */
        private Details() {
            this.protocol_ = "";
            this.status_ = "";
            this.host_ = "";
            this.path_ = "";
            this.method_ = "";
            this.query_ = "";
            this.source_ = "";
            this.target_ = "";
            this.label_ = "";
            this.title_ = "";
            this.message_ = "";
            this.value_ = "";
            this.extra_ = "";
        }

        /**
         * Bit layout for Details: code 1, priority 2, protocol 4, status 8, host 0x10, path 0x20,
         * method 0x40, query 0x80, source 0x100, target 0x200, label 0x400, title 0x800, message
         * 0x1000, value 0x2000, extra 0x4000, version 0x8000. All sixteen are distinct, so setting
         * code and then host leaves 0x11.
         */
        private void setSource(String value) {
            // The null check comes before both writes, so a rejected call neither sets bit 0x100
            // nor changes source_.
            if (value != null) {
                this.bitField0_ |= 0x100;
                this.source_ = value;
                return;
            }
            throw new NullPointerException();
        }

        private void setTarget(String value) {
            if (value != null) {
                this.bitField0_ |= 0x200;
                this.target_ = value;
                return;
            }
            throw new NullPointerException();
        }

        private void setLabel(String value) {
            if (value != null) {
                this.bitField0_ |= 0x400;
                this.label_ = value;
                return;
            }
            throw new NullPointerException();
        }

        private void setTitle(String value) {
            if (value != null) {
                this.bitField0_ |= 0x800;
                this.title_ = value;
                return;
            }
            throw new NullPointerException();
        }

        /**
         * The bits do not follow the order in which the setters are written: extra uses 0x4000 and
         * value, just below it, uses 0x2000, as the layout lists.
         */
        private void setExtra(String value) {
            if (value != null) {
                this.bitField0_ |= 0x4000;
                this.extra_ = value;
                return;
            }
            throw new NullPointerException();
        }

        private void setValue(String value) {
            if (value != null) {
                this.bitField0_ |= 0x2000;
                this.value_ = value;
                return;
            }
            throw new NullPointerException();
        }

        /**
         * Scalar setters have no null check, and the bit is set even when value is 0, so the bit
         * records that the setter ran, not that the value differs from the default.
         */
        private void setVersion(int value) {
            this.bitField0_ |= 0x8000;
            this.version_ = value;
        }

        /**
         * Calling it again keeps bit 2 set and only replaces the value, because OR with a bit
         * already present changes nothing.
         */
        private void setPriority(int value) {
            this.bitField0_ |= 2;
            this.priority_ = value;
        }

        /**
         * Starts a builder from the default set in the static block; class initialization runs
         * that block before this static method can execute.
         */
        public static DetailsBuilder newBuilder() {
            return (DetailsBuilder) ((DetailsBuilder) defaultInstance.createBuilder());
        }

        private void setProtocol(String value) {
            if (value != null) {
                this.bitField0_ |= 4;
                this.protocol_ = value;
                return;
            }
            throw new NullPointerException();
        }

        private void setCode(int value) {
            this.bitField0_ |= 1;
            this.code_ = value;
        }

        private void setHost(String value) {
            if (value != null) {
                this.bitField0_ |= 0x10;
                this.host_ = value;
                return;
            }
            throw new NullPointerException();
        }

        private void setStatus(String value) {
            if (value != null) {
                this.bitField0_ |= 8;
                this.status_ = value;
                return;
            }
            throw new NullPointerException();
        }

        private void setPath(String value) {
            if (value != null) {
                this.bitField0_ |= 0x20;
                this.path_ = value;
                return;
            }
            throw new NullPointerException();
        }

        private void setMessage(String value) {
            if (value != null) {
                this.bitField0_ |= 0x1000;
                this.message_ = value;
                return;
            }
            throw new NullPointerException();
        }

        private void setMethod(String value) {
            if (value != null) {
                this.bitField0_ |= 0x40;
                this.method_ = value;
                return;
            }
            throw new NullPointerException();
        }

        private void setQuery(String value) {
            if (value != null) {
                this.bitField0_ |= 0x80;
                this.query_ = value;
                return;
            }
            throw new NullPointerException();
        }
    }

    /**
     * Returns "" rather than null when setId was never called, because the constructor seeds every
     * string field.
     */
    public String getId() {
        return this.id_;
    }

    public String getName() {
        return this.name_;
    }

    public String getAgent() {
        return this.agent_;
    }

    public String getDevice() {
        return this.device_;
    }

    public String getCountry() {
        return this.country_;
    }

    /**
     * Returns 0 both when unset and when set to 0; only bit 0x400 of bitField0_ tells the two
     * apart.
     */
    public int getSuccess() {
        return this.success_;
    }

    public int getBytes() {
        return this.bytes_;
    }

    /**
     * Returns the internal list itself, not a copy; unlike the builder's getter, it is not wrapped
     * read-only.
     */
    public List<String> getRequestsList() {
        return this.requests_;
    }

    static {
        // Runs once at class initialization. The registered default is what each newBuilder call
        // starts from and what the runtime looks up by class.
        TrackingEvent defaultInstance2 = new TrackingEvent();
        defaultInstance = defaultInstance2;
        GeneratedMessageLite.registerDefaultInstance(TrackingEvent.class, defaultInstance2);
    }

    /**
     * contentCase_ 0 means no oneof member is set; numeric and boolean fields keep Java's zero
     * defaults, and bitField0_ starts with no bits set.
     */
    private TrackingEvent() {
        this.contentCase_ = 0;
        this.id_ = "";
        this.name_ = "";
        this.country_ = "";
        this.cause_ = "";
        this.agent_ = "";
        this.accounts_ = "";
        this.requests_ = GeneratedMessageLite.emptyProtobufList();
        this.transfer_ = "";
        this.device_ = "";
    }

    /**
     * Outer bit layout: id 1, name 2, failed 4, cancelled 8, country 0x10, cause 0x20, agent 0x40,
     * accounts 0x80, failures 0x100, bytes 0x200, success 0x400, speedup 0x800, hosts 0x1000,
     * errors 0x2000, transfer 0x4000, usage 0x8000, device 0x10000. Each is distinct, so setId
     * then setCountry gives 1 | 0x10 = 0x11.
     */
    private void setId(String value) {
        if (value != null) {
            this.bitField0_ |= 1;
            this.id_ = value;
            return;
        }
        throw new NullPointerException();
    }

    private void setUsage(long value) {
        // Setting usage to 0 still marks it present, because the bit is ORed in regardless of
        // value.
        this.bitField0_ |= 0x8000;
        this.usage_ = value;
    }

    private void setName(String value) {
        if (value != null) {
            this.bitField0_ |= 2;
            this.name_ = value;
            return;
        }
        throw new NullPointerException();
    }

    /**
     * Unlike the other setters, it leaves bitField0_ alone; the oneof's presence is tracked only
     * by contentCase_ being 19.
     */
    private void setDetails(Details value) {
        if (value != null) {
            this.content_ = value;
            this.contentCase_ = 19;
            return;
        }
        throw new NullPointerException();
    }

    private void setFailed(boolean value) {
        this.bitField0_ |= 4;
        this.failed_ = value;
    }

    private void setTransfer(String transfer_value) {
        if (transfer_value != null) {
            this.bitField0_ |= 0x4000;
            this.transfer_ = transfer_value;
            return;
        }
        throw new NullPointerException();
    }

    private void setCause(String value) {
        if (value != null) {
            this.bitField0_ |= 0x20;
            this.cause_ = value;
            return;
        }
        throw new NullPointerException();
    }

    private void setAgent(String value) {
        if (value != null) {
            this.bitField0_ |= 0x40;
            this.agent_ = value;
            return;
        }
        throw new NullPointerException();
    }

    private void setDevice(String value) {
        if (value != null) {
            // 0x10000 is the highest bit in the outer layout, one step above usage's 0x8000, and
            // still well within the 32 bits of an int.
            this.bitField0_ |= 0x10000;
            this.device_ = value;
            return;
        }
        throw new NullPointerException();
    }

    private void setCountry(String value) {
        if (value != null) {
            this.bitField0_ |= 0x10;
            this.country_ = value;
            return;
        }
        throw new NullPointerException();
    }

    private void setHosts(long value) {
        this.bitField0_ |= 0x1000;
        this.hosts_ = value;
    }

    private void setAccounts(String value) {
        if (value != null) {
            this.bitField0_ |= 0x80;
            this.accounts_ = value;
            return;
        }
        throw new NullPointerException();
    }

    private void setErrors(long value) {
        this.bitField0_ |= 0x2000;
        this.errors_ = value;
    }

    private void setCancelled(boolean value) {
        // Setting false still sets bit 8, so an explicit false can be told apart from one that was
        // never set.
        this.bitField0_ |= 8;
        this.cancelled_ = value;
    }

    private void setFailures(int value) {
        this.bitField0_ |= 0x100;
        this.failures_ = value;
    }

    private void setSuccess(int value) {
        this.bitField0_ |= 0x400;
        this.success_ = value;
    }

    private void setSpeedup(int value) {
        this.bitField0_ |= 0x800;
        this.speedup_ = value;
    }

    private void setBytes(int value) {
        this.bitField0_ |= 0x200;
        this.bytes_ = value;
    }

    /**
     * Makes the list mutable first, then lets the library helper append each value in iteration
     * order.
     */
    private void addAllRequests(Iterable<String> values) {
        ensureRequestsIsMutable();
        AbstractMessageLite.addAll(values, this.requests_);
    }

    /**
     * Copies only when the current list is unmodifiable, so the shared empty default is replaced
     * once and later appends reuse that copy.
     */
    private void ensureRequestsIsMutable() {
        Internal.ProtobufList<String> tmp = this.requests_;
        if (!tmp.isModifiable()) {
            this.requests_ = GeneratedMessageLite.mutableCopy(tmp);
        }
    }

    /**
     * Each call returns a builder seeded from the registered default; values set on it reach a
     * message only through its setters.
     */
    public static TrackingEventBuilder newBuilder() {
        return (TrackingEventBuilder) ((TrackingEventBuilder) defaultInstance.createBuilder());
    }
}
