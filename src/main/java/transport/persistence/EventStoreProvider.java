/*
 * Singleton factory for SqliteEventStore. create returns one instance built lazily by the holder
 * class. get returns the shared store from TransportStorageConstants and fails through
 * Preconditions.checkNotNull if that store is null.
 */
package transport.persistence;

import app.di.Factory;
import app.di.Preconditions;

public final class EventStoreProvider implements Factory<SqliteEventStore> {

  public static EventStoreProvider create() {
    return InstanceHolder.INSTANCE;
  }

  public static SqliteEventStore provideEventStore() {
    return Preconditions.checkNotNull(
        TransportStorageConstants.getStoreInstance(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public SqliteEventStore get() {
    return provideEventStore();
  }

  private static final class InstanceHolder {
    private static final EventStoreProvider INSTANCE = new EventStoreProvider();
  }
}
