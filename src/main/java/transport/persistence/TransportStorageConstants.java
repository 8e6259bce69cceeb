/*
 * Package-private static accessors for the schema version, the events authority, the shared
 * SqliteEventStore and a Context's package name, read by the provider factories.
 */
package transport.persistence;

import android.content.Context;

public abstract class TransportStorageConstants {

  static int getSchemaVersion() {
    return EventStoreSchema.VERSION;
  }

  static String getEventsAuthority() {
    return "com.google.android.datatransport.events";
  }

  static SqliteEventStore getStoreInstance() {
    return SqliteEventStore.INSTANCE;
  }

  static String readPackageName(Context context) {
    return context.getPackageName();
  }
}
