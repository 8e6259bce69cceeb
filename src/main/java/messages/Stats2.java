/*
 * Protobuf-lite message holding five int values (width, height, minCount, maxCount, scale), with
 * getters and a Builder. Builder setters copy on write and delegate to the private setters.
 * Builder getters read the builder's current instance, so a value can be read back right after it
 * is set. No field tracks presence, so zero reads the same as unset.
 */
package messages;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class Stats2 extends GeneratedMessageLite<Stats2, Stats2.Builder> implements MessageLiteOrBuilder {
  /**
   * All fields are zero here. Payload.getDimensions returns this instance when no dimensions are
   * stored.
   */
  private static final Stats2 defaultInstance = new Stats2();
  private int width;
  private int height;
  private int minCount;
  private int maxCount;
  private int scale;

  private Stats2() {}

  private void setScale(int scale) {
    // No range checks: any int, including negatives or a minCount above maxCount, is stored as
    // given.
    this.scale = scale;
  }

  private void setMinCount(int minCount) {
    this.minCount = minCount;
  }

  private void setMaxCount(int maxCount) {
    this.maxCount = maxCount;
  }

  private void setWidth(int width) {
    this.width = width;
  }

  private void setHeight(int height) {
    this.height = height;
  }

  public int getScale() {
    return scale;
  }

  public int getMinCount() {
    return minCount;
  }

  public int getMaxCount() {
    return maxCount;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  public static Stats2 getDefaultInstance() {
    return defaultInstance;
  }

  public static Builder newBuilder() {
    return defaultInstance.createBuilder();
  }

  public static final class Builder extends GeneratedMessageLite.Builder<Stats2, Builder> implements MessageLiteOrBuilder {
    public Builder setScale(int scale) {
      // Copy before writing, so the all-zero default instance stays unchanged.
      copyOnWrite();
      instance.setScale(scale);
      return this;
    }

    public Builder setMinCount(int minCount) {
      copyOnWrite();
      instance.setMinCount(minCount);
      return this;
    }

    public Builder setMaxCount(int maxCount) {
      copyOnWrite();
      instance.setMaxCount(maxCount);
      return this;
    }

    public Builder setWidth(int width) {
      copyOnWrite();
      instance.setWidth(width);
      return this;
    }

    public Builder setHeight(int height) {
      copyOnWrite();
      instance.setHeight(height);
      return this;
    }

    public int getScale() {
      // Reads through instance, which copyOnWrite may have replaced, so the value reflects every
      // setter called so far.
      return instance.getScale();
    }

    public int getMinCount() {
      return instance.getMinCount();
    }

    public int getMaxCount() {
      return instance.getMaxCount();
    }

    public int getWidth() {
      return instance.getWidth();
    }

    public int getHeight() {
      return instance.getHeight();
    }

    private Builder() {
      // Each builder starts from the all-zero default instance.
      super(Stats2.defaultInstance);
    }
  }

  static {
    GeneratedMessageLite.registerDefaultInstance(Stats2.class, defaultInstance);
  }
}
