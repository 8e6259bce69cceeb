/*
 * Immutable PersistedEvent value class. The constructor throws NullPointerException for a null
 * context or event. equals matches id, context and event against any PersistedEvent, so an
 * instance of another subclass with equal fields compares equal.
 */
package transport.persistence;

import transport.Event;
import transport.TransportContext;

final class AutoValuePersistedEvent extends PersistedEvent {
  private final long id;
  private final TransportContext transportContext;
  private final Event event;

  AutoValuePersistedEvent(long id, TransportContext transportContext, Event event) {
    this.id = id;
    if (transportContext == null) {
      throw new NullPointerException("Null transportContext");
    }
    this.transportContext = transportContext;
    if (event == null) {
      throw new NullPointerException("Null event");
    }
    this.event = event;
  }

  @Override
  public Event getEvent() {
    return event;
  }

  @Override
  public long getId() {
    return id;
  }

  @Override
  public TransportContext getTransportContext() {
    return transportContext;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof PersistedEvent) {
      PersistedEvent that = (PersistedEvent) o;
      return (this.id == that.getId())
          && (this.transportContext.equals(that.getTransportContext()))
          && (this.event.equals(that.getEvent()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Mixes the three fields with the multiplier 1000003. The long id is folded to an int by
    // XOR-ing its high and low halves, the same result as Long.hashCode.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (int) ((id >>> 32) ^ id);
    h$ *= 1000003;
    h$ ^= transportContext.hashCode();
    h$ *= 1000003;
    h$ ^= event.hashCode();
    return h$;
  }

  @Override
  public String toString() {
    return "PersistedEvent{"
        + "id=" + id + ", "
        + "transportContext=" + transportContext + ", "
        + "event=" + event
        + "}";
  }

}
