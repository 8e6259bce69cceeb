/*
 * Holds four text fields that describe a device, in a protobuf-lite message. Values are set only
 * through the nested Builder: each Builder setter calls copyOnWrite and then the matching private
 * setter. The shared default instance, registered with the protobuf runtime in the static block,
 * is where every builder starts.
 */
package messages;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class DeviceInfo extends GeneratedMessageLite<DeviceInfo, DeviceInfo.Builder> implements MessageLiteOrBuilder {
  /**
   * Shared empty message with all four strings empty. newBuilder starts from it.
   */
  private static final DeviceInfo defaultInstance = new DeviceInfo();
  private String name = "";
  private String model = "";
  private String serial = "";
  private String firmware = "";

  private DeviceInfo() {}

  private void setName(String name) {
    // getClass() serves as a null check here and in the other setters. A null argument throws
    // NullPointerException before the assignment, so the field never becomes null.
    name.getClass();
    this.name = name;
  }

  private void setModel(String model) {
    model.getClass();
    this.model = model;
  }

  private void setSerial(String serial) {
    serial.getClass();
    this.serial = serial;
  }

  private void setFirmware(String firmware) {
    firmware.getClass();
    this.firmware = firmware;
  }

  public static Builder newBuilder() {
    return defaultInstance.createBuilder();
  }

  public static final class Builder extends GeneratedMessageLite.Builder<DeviceInfo, Builder> implements MessageLiteOrBuilder {
    public Builder setName(String name) {
      // copyOnWrite must run before instance is changed. It gives the builder its own copy, so the
      // default instance the builder started from is not altered.
      copyOnWrite();
      instance.setName(name);
      return this;
    }

    public Builder setModel(String model) {
      copyOnWrite();
      instance.setModel(model);
      return this;
    }

    public Builder setSerial(String serial) {
      copyOnWrite();
      instance.setSerial(serial);
      return this;
    }

    public Builder setFirmware(String firmware) {
      copyOnWrite();
      instance.setFirmware(firmware);
      return this;
    }

    private Builder() {
      super(DeviceInfo.defaultInstance);
    }
  }

  static {
    // Registers the default instance with the protobuf runtime so it can be found by class.
    GeneratedMessageLite.registerDefaultInstance(DeviceInfo.class, defaultInstance);
  }
}
