/*
 * Read-only envelope message that exposes an origin, a config, a version string and a verified
 * flag. Presence of the two sub-message fields is read from bits of presenceBits. Their getters
 * replace a null field with the type's default instance, so getConfig and getOrigin never return
 * null.
 */
package messages;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MapFieldLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class Envelope2 extends GeneratedMessageLite<Envelope2, Object> implements MessageLiteOrBuilder {
  private static final Envelope2 defaultInstance = new Envelope2();
  private Origin origin;
  private boolean verified;
  private MapFieldLite<String, Object> attributes = MapFieldLite.emptyMapField();
  private String version = "";
  private Label config;
  private int presenceBits;

  private Envelope2() {}

  public Label getConfig() {
    // A null config means unset, and the default Label is returned in its place. Use hasConfig to
    // tell unset from an empty value.
    return config == null ? Label.getDefaultInstance() : config;
  }

  public Origin getOrigin() {
    return origin == null ? Origin.getDefaultInstance() : origin;
  }

  public boolean getVerified() {
    return verified;
  }

  public String getVersion() {
    return version;
  }

  public static Envelope2 getDefaultInstance() {
    return defaultInstance;
  }

  public boolean hasConfig() {
    // Mask 2 belongs to config; hasOrigin below uses mask 1.
    return (presenceBits & 2) != 0;
  }

  public boolean hasOrigin() {
    return (presenceBits & 1) != 0;
  }

  static {
    GeneratedMessageLite.registerDefaultInstance(Envelope2.class, defaultInstance);
  }
}
