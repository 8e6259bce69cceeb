/*
 * Read-only protobuf-lite message that groups five byte sections (header, body, trailer, checksum,
 * footer) with Stats2 dimensions and Flags calibration sub-messages. Byte fields default to
 * ByteString.EMPTY. Message fields default to null, which the getters replace with the type's
 * default instance. Presence of the five byte fields is read from single bits of presenceBits.
 */
package messages;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class Payload extends GeneratedMessageLite<Payload, Object> implements MessageLiteOrBuilder {
  private static final Payload defaultInstance = new Payload();
  private Stats2 dimensions;
  private ByteString header = ByteString.EMPTY;
  private ByteString trailer = ByteString.EMPTY;
  private ByteString body = ByteString.EMPTY;
  private ByteString checksum = ByteString.EMPTY;
  private ByteString footer = ByteString.EMPTY;
  private Flags calibration;
  /**
   * Masks used by the has methods: 2 trailer, 4 body, 8 checksum, 0x20 header, 0x40 footer.
   */
  private int presenceBits;

  private Payload() {}

  public Flags getCalibration() {
    // Null means unset, and the default Flags is returned so callers never receive null.
    return calibration == null ? Flags.getDefaultInstance() : calibration;
  }

  public ByteString getTrailer() {
    return trailer;
  }

  public ByteString getHeader() {
    return header;
  }

  public ByteString getFooter() {
    return footer;
  }

  public ByteString getChecksum() {
    return checksum;
  }

  public Stats2 getDimensions() {
    return dimensions == null ? Stats2.getDefaultInstance() : dimensions;
  }

  public ByteString getBody() {
    return body;
  }

  public static Payload getDefaultInstance() {
    return defaultInstance;
  }

  public boolean hasHeader() {
    // Checks the bit, not the length, so a present header can still be empty.
    return (presenceBits & 0x20) != 0;
  }

  public boolean hasBody() {
    return (presenceBits & 4) != 0;
  }

  public boolean hasFooter() {
    return (presenceBits & 0x40) != 0;
  }

  public boolean hasChecksum() {
    return (presenceBits & 8) != 0;
  }

  public boolean hasTrailer() {
    return (presenceBits & 2) != 0;
  }

  static {
    GeneratedMessageLite.registerDefaultInstance(Payload.class, defaultInstance);
  }
}
