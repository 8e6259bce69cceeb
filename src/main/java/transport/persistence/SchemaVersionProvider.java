/*
 * Singleton factory exposing EventStoreSchema.VERSION through TransportStorageConstants; get boxes
 * the int, so the result is never null.
 */
package transport.persistence;

import app.di.Factory;

public final class SchemaVersionProvider implements Factory<Integer> {

  public static SchemaVersionProvider create() {
    return InstanceHolder.INSTANCE;
  }

  public static int provideSchemaVersion() {
    return TransportStorageConstants.getSchemaVersion();
  }

  @Override
  public Integer get() {
    return provideSchemaVersion();
  }

  private static final class InstanceHolder {
    private static final SchemaVersionProvider INSTANCE = new SchemaVersionProvider();
  }
}
