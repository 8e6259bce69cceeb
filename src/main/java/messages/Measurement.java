/*
 * Protobuf-lite message for one measurement: payload and digest bytes, a sequence number, a text
 * label and two TimedValue sub-messages, filled through the nested Builder. Each Builder setter
 * calls copyOnWrite and then the private setter of the same name, which rejects null references by
 * calling getClass(). Only range records presence: setRange sets bit 1 of presenceBits, and
 * hasRange reads that bit.
 */
package messages;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class Measurement extends GeneratedMessageLite<Measurement, Measurement.Builder> implements MessageLiteOrBuilder {
  private static final Measurement defaultInstance = new Measurement();
  private ByteString payload = ByteString.EMPTY;
  private int sequence;
  private ByteString digest = ByteString.EMPTY;
  private TimedValue window;
  private String label = "";
  private TimedValue range;
  /**
   * Only bit 1 (range) is used in this class.
   */
  private int presenceBits;

  private Measurement() {}

  private void setPayload(ByteString payload) {
    // getClass() throws NullPointerException on null, so payload holds either ByteString.EMPTY or
    // a value that was passed in.
    payload.getClass();
    this.payload = payload;
  }

  private void setSequence(int sequence) {
    // Primitive int, so no null check is needed. Zero is the default.
    this.sequence = sequence;
  }

  private void setDigest(ByteString digest) {
    digest.getClass();
    this.digest = digest;
  }

  private void setWindow(TimedValue window) {
    window.getClass();
    this.window = window;
  }

  private void setLabel(String label) {
    label.getClass();
    this.label = label;
  }

  private void setRange(TimedValue range) {
    range.getClass();
    this.range = range;
    // Marks range as present. No code in this class clears the bit.
    presenceBits |= 1;
  }

  public boolean hasRange() {
    // True once setRange has run on this instance, even if the TimedValue passed in was itself
    // empty.
    return (presenceBits & 1) != 0;
  }

  public static Builder newBuilder() {
    return defaultInstance.createBuilder();
  }

  public static final class Builder extends GeneratedMessageLite.Builder<Measurement, Builder> implements MessageLiteOrBuilder {
    public Builder setPayload(ByteString payload) {
      // Copy before changing, so the default message this builder started from stays unchanged.
      copyOnWrite();
      instance.setPayload(payload);
      return this;
    }

    public Builder setSequence(int sequence) {
      copyOnWrite();
      instance.setSequence(sequence);
      return this;
    }

    public Builder setDigest(ByteString digest) {
      copyOnWrite();
      instance.setDigest(digest);
      return this;
    }

    public Builder setWindow(TimedValue window) {
      copyOnWrite();
      instance.setWindow(window);
      return this;
    }

    public Builder setLabel(String label) {
      copyOnWrite();
      instance.setLabel(label);
      return this;
    }

    public Builder setRange(TimedValue range) {
      copyOnWrite();
      instance.setRange(range);
      return this;
    }

    private Builder() {
      super(Measurement.defaultInstance);
    }
  }

  static {
    // Registers the default instance with the protobuf runtime under this class.
    GeneratedMessageLite.registerDefaultInstance(Measurement.class, defaultInstance);
  }
}
