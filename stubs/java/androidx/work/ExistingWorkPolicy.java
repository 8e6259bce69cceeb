// Stand-in for androidx.work.ExistingWorkPolicy: what enqueueUniqueWork does with pending work of
// the same name.
package androidx.work;

public enum ExistingWorkPolicy {
    REPLACE,
    APPEND
}
