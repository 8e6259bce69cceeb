/*
 * Deletes files older than thirty days from a named cache folder under the base directory, at most
 * once every seven days, storing each run's time in the cache store.
 */
package resources;

import java.io.File;

import storage.CacheStore;

/**
 * Deletes old files from a resource cache directory after an interval.
 */
public class ResourceCacheCleaner {

    private final CacheStore settings;
    private final String baseDir;
    private String cacheName;

    private final static long CACHE_CLEAN_UP_THRESHOLD = 604800000L; // 7 days.
    private final static long MAX_RESOURCE_HOLD_TIME = 2592000000L; // 30 days.

    public ResourceCacheCleaner(CacheStore settings, String baseDir,
                                String cacheName) {
        this.settings = settings;
        this.baseDir = baseDir;
        this.cacheName = cacheName;
    }

    private String cacheDirectory() {
        return baseDir + File.separator + "helpshift" + File.separator + "resource_cache" + File.separator + this.cacheName;
    }

    private void saveCleanupTime(long cleanupTime) {
        settings.setLastResourceCacheCleanupTime(cleanupTime);
    }

    public void cleanUp() {
        long currentTime = System.currentTimeMillis();
        long lastClean = settings.getLastResourceCacheCleanupTime();
        // A stored time of zero means no earlier run, so only the time is recorded and the first
        // deletion waits a week.
        if (lastClean == 0) {
            // No value set earlier
            saveCleanupTime(currentTime);
        } else if (currentTime - lastClean >= CACHE_CLEAN_UP_THRESHOLD) {
            // Saving before listing means a missing or empty folder still delays the next attempt
            // by seven days.
            saveCleanupTime(currentTime);
            File[] files = new File(cacheDirectory()).listFiles();
            if (files == null || files.length == 0) return;

            for (File file : files) {
                long lastUsed = file.lastModified();
                // lastModified returns zero when the time can't be read, so such files are kept.
                if (lastUsed != 0 && currentTime -  lastUsed > MAX_RESOURCE_HOLD_TIME) {
                    file.delete();
                }
            }
        }
    }
}
