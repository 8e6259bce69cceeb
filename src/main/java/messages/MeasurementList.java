/*
 * Protobuf-lite message with two repeated Measurement lists, measurements and pending, filled
 * through its Builder. Both lists start as the shared empty, unmodifiable protobuf list. Before
 * each append, the matching ensure…Mutable method swaps in a modifiable copy, and
 * AbstractMessageLite.addAll then appends the values. The Builder hands the lists out only as
 * unmodifiable views, so changes have to go through the addAll methods and copyOnWrite.
 */
package messages;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.MessageLiteOrBuilder;

import java.util.Collections;
import java.util.List;

public final class MeasurementList extends GeneratedMessageLite<MeasurementList, MeasurementList.Builder> implements MessageLiteOrBuilder {
  private static final MeasurementList defaultInstance = new MeasurementList();
  /**
   * Starts as the shared empty list, which cannot be modified. ensurePendingMutable replaces it
   * before the first append.
   */
  private Internal.ProtobufList<Measurement> pending = emptyProtobufList();
  private Internal.ProtobufList<Measurement> measurements = emptyProtobufList();

  private MeasurementList() {}

  private void addAllMeasurements(Iterable<? extends Measurement> values) {
    ensureMeasurementsMutable();
    // Appends in iteration order. Duplicates are not filtered, so adding the same items twice
    // stores them twice.
    com.google.protobuf.AbstractMessageLite.addAll(values, measurements);
  }

  private void addAllPending(Iterable<? extends Measurement> values) {
    ensurePendingMutable();
    com.google.protobuf.AbstractMessageLite.addAll(values, pending);
  }

  public List<Measurement> getMeasurementsList() {
    // Returns the live field, not a copy. On an untouched message this is the shared empty list.
    return measurements;
  }

  public List<Measurement> getPendingList() {
    return pending;
  }

  private void ensureMeasurementsMutable() {
    Internal.ProtobufList<Measurement> list = measurements;
    // Copies only when the list is not yet modifiable, so later addAll calls reuse the same list
    // and together cost one copy.
    if (!list.isModifiable()) {
      measurements = GeneratedMessageLite.mutableCopy(list);
    }
  }

  private void ensurePendingMutable() {
    Internal.ProtobufList<Measurement> list = pending;
    if (!list.isModifiable()) {
      pending = GeneratedMessageLite.mutableCopy(list);
    }
  }

  public static Builder newBuilder() {
    return defaultInstance.createBuilder();
  }

  public static final class Builder extends GeneratedMessageLite.Builder<MeasurementList, Builder> implements MessageLiteOrBuilder {
    public Builder addAllMeasurements(Iterable<? extends Measurement> values) {
      copyOnWrite();
      instance.addAllMeasurements(values);
      return this;
    }

    public Builder addAllPending(Iterable<? extends Measurement> values) {
      copyOnWrite();
      instance.addAllPending(values);
      return this;
    }

    public List<Measurement> getMeasurementsList() {
      // Wrapped read-only so callers cannot change the builder's list without going through
      // copyOnWrite.
      return Collections.unmodifiableList(instance.getMeasurementsList());
    }

    public List<Measurement> getPendingList() {
      return Collections.unmodifiableList(instance.getPendingList());
    }

    private Builder() {
      super(MeasurementList.defaultInstance);
    }
  }

  static {
    GeneratedMessageLite.registerDefaultInstance(MeasurementList.class, defaultInstance);
  }
}
