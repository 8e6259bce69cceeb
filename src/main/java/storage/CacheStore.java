package storage;

/**
 * The settings store in which ResourceCacheCleaner keeps the time of its last clean-up.
 */
public interface CacheStore {
    /**
     * @return the time of the last clean-up in milliseconds, 0 when none was recorded
     */
    long getLastResourceCacheCleanupTime();

    void setLastResourceCacheCleanupTime(long cleanupTime);
}
