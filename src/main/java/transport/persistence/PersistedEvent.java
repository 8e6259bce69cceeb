package transport.persistence;

import com.google.auto.value.AutoValue;

import transport.Event;
import transport.TransportContext;

/**
 * A holder for an {@link Event}, its ID and its {@link TransportContext}.
 */
@AutoValue
public abstract class PersistedEvent {
  /**
   * Factory entry point. The created instance rejects a null context or event with
   * NullPointerException.
   */
  public static PersistedEvent create(
      final long id, final TransportContext transportContext, final Event event) {
    return new AutoValuePersistedEvent(id, transportContext, event);
  }

  public abstract long getId();

  public abstract TransportContext getTransportContext();

  public abstract Event getEvent();

}
