/*
 * Protobuf-lite record that combines byte fields (tag, checksum, signature, thumbnail), text
 * fields, an enabled flag and Status and DeviceInfo sub-messages, built through the nested
 * Builder. Every Builder setter calls copyOnWrite and then the private setter of the same name.
 * Five of those setters also set a bit in presenceBits, so the field's presence is tracked apart
 * from its value. The others only store the value.
 */
package messages;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class Record3 extends GeneratedMessageLite<Record3, Record3.Builder> implements MessageLiteOrBuilder {
  private static final Record3 defaultInstance = new Record3();
  private ByteString tag = ByteString.EMPTY;
  private Status status;
  private String title = "";
  private ByteString checksum = ByteString.EMPTY;
  private ByteString signature = ByteString.EMPTY;
  private boolean enabled;
  private String locale = "";
  private DeviceInfo deviceInfo;
  private ByteString thumbnail = ByteString.EMPTY;
  private String description = "";
  /**
   * Bits set by the setters: 1 tag, 2 signature, 4 locale, 8 thumbnail, 0x10 description. Status,
   * deviceInfo, title, checksum and enabled have no bit.
   */
  private int presenceBits;

  private Record3() {}

  private void setDescription(String description) {
    description.getClass();
    // The null check runs before the bit is set, so a null argument throws and leaves both the bit
    // and the field unchanged.
    presenceBits |= 0x10;
    this.description = description;
  }

  private void setThumbnail(ByteString thumbnail) {
    thumbnail.getClass();
    // Passing ByteString.EMPTY still marks thumbnail as present.
    presenceBits |= 8;
    this.thumbnail = thumbnail;
  }

  private void setSignature(ByteString signature) {
    signature.getClass();
    presenceBits |= 2;
    this.signature = signature;
  }

  private void setStatus(Status status) {
    status.getClass();
    // No presence bit here; a non-null status is the only sign that it was set.
    this.status = status;
  }

  private void setDeviceInfo(DeviceInfo deviceInfo) {
    deviceInfo.getClass();
    this.deviceInfo = deviceInfo;
  }

  private void setTitle(String title) {
    title.getClass();
    this.title = title;
  }

  private void setEnabled(boolean enabled) {
    // Primitive flag with no bit, so false cannot be told apart from never set.
    this.enabled = enabled;
  }

  private void setLocale(String locale) {
    locale.getClass();
    presenceBits |= 4;
    this.locale = locale;
  }

  private void setTag(ByteString tag) {
    tag.getClass();
    presenceBits |= 1;
    this.tag = tag;
  }

  private void setChecksum(ByteString checksum) {
    checksum.getClass();
    this.checksum = checksum;
  }

  public static Builder newBuilder() {
    return defaultInstance.createBuilder();
  }

  public static final class Builder extends GeneratedMessageLite.Builder<Record3, Builder> implements MessageLiteOrBuilder {
    public Builder setDescription(String description) {
      // copyOnWrite runs first, so the default Record3 that newBuilder starts from is not
      // modified.
      copyOnWrite();
      instance.setDescription(description);
      return this;
    }

    public Builder setThumbnail(ByteString thumbnail) {
      copyOnWrite();
      instance.setThumbnail(thumbnail);
      return this;
    }

    public Builder setSignature(ByteString signature) {
      copyOnWrite();
      instance.setSignature(signature);
      return this;
    }

    public Builder setStatus(Status status) {
      copyOnWrite();
      instance.setStatus(status);
      return this;
    }

    public Builder setDeviceInfo(DeviceInfo deviceInfo) {
      copyOnWrite();
      instance.setDeviceInfo(deviceInfo);
      return this;
    }

    public Builder setTitle(String title) {
      copyOnWrite();
      instance.setTitle(title);
      return this;
    }

    public Builder setEnabled(boolean enabled) {
      copyOnWrite();
      instance.setEnabled(enabled);
      return this;
    }

    public Builder setLocale(String locale) {
      copyOnWrite();
      instance.setLocale(locale);
      return this;
    }

    public Builder setTag(ByteString tag) {
      copyOnWrite();
      instance.setTag(tag);
      return this;
    }

    public Builder setChecksum(ByteString checksum) {
      copyOnWrite();
      instance.setChecksum(checksum);
      return this;
    }

    private Builder() {
      super(Record3.defaultInstance);
    }
  }

  static {
    // Registers the default instance with the protobuf runtime under this class.
    GeneratedMessageLite.registerDefaultInstance(Record3.class, defaultInstance);
  }
}
