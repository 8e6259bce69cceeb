/*
 * Helper exposing an event store reader, a cleanup hook, and failure recording with start time and
 * callback.
 */
package transport.persistence;

import metrics.EventStoreReader;
import metrics.TransportReport;

public interface EventStoreHelper {

  EventStoreReader getEventStore();

  void cleanUpHelper();

  void recordFailure(final long startTimeEpoch, final TransportReport.TransportCallback callback, String failure);
}
