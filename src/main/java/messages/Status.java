/*
 * Status message that holds text fields, a retry count, an active flag and two enum-backed fields
 * stored as their numbers, levelNumber and modeNumber. The enum setters store getNumber(), and
 * getLevel maps the stored number back through Level2.forNumber. Builder setters copy the instance
 * on first write. Only serial and note record presence, as bits 1 and 2.
 */
package messages;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class Status extends GeneratedMessageLite<Status, Status.Builder> implements MessageLiteOrBuilder {
  private static final Status defaultInstance = new Status();
  private int retryCount;
  /**
   * Kept as a number; getLevel turns it back into a Level2.
   */
  private int levelNumber;
  private String note = "";
  private String serial = "";
  private int modeNumber;
  private String address = "";
  private boolean active;
  private String name = "";
  private int presenceBits;

  private Status() {}

  public Level2 getLevel() {
    Level2 level = Level2.forNumber(levelNumber);
    // If forNumber finds no constant for the stored number and yields null, the method returns
    // UNRECOGNIZED instead of null.
    return level == null ? Level2.UNRECOGNIZED : level;
  }

  private void setSerial(String serial) {
    serial.getClass();
    // Bit 1 marks serial as set and bit 2 marks note. No other field records presence.
    presenceBits |= 1;
    this.serial = serial;
  }

  private void setAddress(String address) {
    address.getClass();
    this.address = address;
  }

  private void setLevel(Level2 level) {
    // Calling getNumber() on a null level throws NullPointerException, so this setter needs no
    // separate getClass check.
    this.levelNumber = level.getNumber();
  }

  private void setNote(String note) {
    note.getClass();
    presenceBits |= 2;
    this.note = note;
  }

  private void setMode(Mode2 mode) {
    this.modeNumber = mode.getNumber();
  }

  private void setRetryCount(int retryCount) {
    this.retryCount = retryCount;
  }

  private void setName(String name) {
    name.getClass();
    this.name = name;
  }

  private void setActive(boolean active) {
    this.active = active;
  }

  public static Builder newBuilder() {
    return defaultInstance.createBuilder();
  }

  public static final class Builder extends GeneratedMessageLite.Builder<Status, Builder> implements MessageLiteOrBuilder {
    public Level2 getLevel() {
      // Reads the builder's current instance, so it reflects any setLevel call made so far.
      return instance.getLevel();
    }

    public Builder setSerial(String serial) {
      copyOnWrite();
      instance.setSerial(serial);
      return this;
    }

    public Builder setAddress(String address) {
      copyOnWrite();
      instance.setAddress(address);
      return this;
    }

    public Builder setLevel(Level2 level) {
      copyOnWrite();
      instance.setLevel(level);
      return this;
    }

    public Builder setNote(String note) {
      copyOnWrite();
      instance.setNote(note);
      return this;
    }

    public Builder setMode(Mode2 mode) {
      copyOnWrite();
      instance.setMode(mode);
      return this;
    }

    public Builder setRetryCount(int retryCount) {
      copyOnWrite();
      instance.setRetryCount(retryCount);
      return this;
    }

    public Builder setName(String name) {
      copyOnWrite();
      instance.setName(name);
      return this;
    }

    public Builder setActive(boolean active) {
      copyOnWrite();
      instance.setActive(active);
      return this;
    }

    private Builder() {
      super(Status.defaultInstance);
    }
  }

  static {
    // Registers the default instance with the protobuf runtime under this class.
    GeneratedMessageLite.registerDefaultInstance(Status.class, defaultInstance);
  }
}
