/*
 * Contract for a persisted event queue. Events are stored per TransportContext, loaded in batches
 * and reported as succeeded or failed. persist may return null, and a next-call time is kept per
 * context. Implementations run on worker threads and must be closed.
 */
package transport.persistence;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import transport.Event;
import transport.TransportContext;

import java.io.Closeable;

/**
 * Storage of {@link PersistedEvent}s grouped by {@link TransportContext}.
 */
@WorkerThread
public interface EventStore extends Closeable {
  Iterable<TransportContext> getTransportContexts();

  Iterable<PersistedEvent> loadBatch(final TransportContext context);

  @Nullable
  PersistedEvent persist(final TransportContext context, final Event event);

  boolean hasPendingEvents(final TransportContext context);

  void recordSuccess(final Iterable<PersistedEvent> events);

  void recordFailed(final Iterable<PersistedEvent> events);

  int cleanUp();

  void recordNextCallTime(final TransportContext context, final long nextCallTime);

  long nextCallTime(final TransportContext context);

}
