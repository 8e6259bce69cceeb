/*
 * Singleton factory for the fixed events authority string from TransportStorageConstants. Both
 * create and get take the static path, and provideAuthority rejects a null value through
 * Preconditions.checkNotNull.
 */
package transport.persistence;

import app.di.Factory;
import app.di.Preconditions;

public final class EventsAuthorityProvider implements Factory<String> {

  public static EventsAuthorityProvider create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provideAuthority() {
    return Preconditions.checkNotNull(
        TransportStorageConstants.getEventsAuthority(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public String get() {
    return provideAuthority();
  }

  private static final class InstanceHolder {
    private static final EventsAuthorityProvider INSTANCE = new EventsAuthorityProvider();
  }
}
