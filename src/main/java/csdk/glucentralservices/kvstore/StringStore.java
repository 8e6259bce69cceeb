/*
 * Keeps one process-wide map of strings behind a lazily created singleton, which is reached only
 * through the static get and set methods. Reads take the shared read lock and writes take the
 * exclusive write lock. A set whose key is a pseudo command, "*init" or "*destroy", is not stored.
 * Its value is instead read as a plugin name and updates the set of initialized plugins, and the
 * map is emptied when that set is empty after a destroy.
 */
package csdk.glucentralservices.kvstore;

import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class StringStore {

    /**
     * Volatile so that a thread passing the unsynchronized check in getInstance sees a fully built
     * object.
     */
    private static volatile StringStore instance;

    private HashMap<String, String> store = new HashMap<>();

    private HashSet<String> initialized = new HashSet<>();

    private ReadWriteLock lock = new ReentrantReadWriteLock();

    private StringStore() {
    }

    /**
     * Double-checked locking: the first read skips the monitor once the instance exists, and the
     * second read inside the lock stops two threads from each creating one.
     */
    private static StringStore getInstance() {
        StringStore localInstance = instance;
        if (localInstance == null) {
            synchronized (StringStore.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new StringStore();
                }
            }
        }

        return localInstance;
    }

    public static String get(String key) {
        return getInstance().read(key);
    }

    private String read(String key) {
        lock.readLock().lock();
        String result = store.get(key);
        lock.readLock().unlock();
        return result;
    }

    public static void set(String key, String value) {
        getInstance().write(key, value);
    }

    /**
     * Runs under the write lock, so a handler can change initialized or clear store while no read
     * is in progress; keys found in commands never reach store.
     */
    private void write(String key, String value) {
        lock.writeLock().lock();
        CommandHandler handler = commands.get(key);
        if (handler == null) {
            store.put(key, value);
        } else {
            handler.handle(value);
        }
        lock.writeLock().unlock();
    }

    private interface CommandHandler {
        void handle(String plugin);
    }

    /**
     * Only these names are accepted by the init and destroy commands; any other value is logged
     * and ignored.
     */
    private final HashSet<String> supportedPlugins = new HashSet<String>() {
        {
            add("flexionalternatestore");
            add("gluads");
            add("gluanalytics");
            add("gluapptracking");
            add("glucentralservices");
            add("gluiap");
            add("glumarketing");
            add("glucustomersupport");
            add("starlightmetrics");
        }
    };

    /**
     * Handlers are matched by exact key, e.g. set("*init", "gluads") marks gluads initialized,
     * while set("*init", "other") only logs.
     */
    private final HashMap<String, CommandHandler> commands = new HashMap<String, CommandHandler>() {
        {
            // Handling pseudo commands
            put("*init", new CommandHandler() {
                @Override
                public void handle(String plugin) {
                    if (!supportedPlugins.contains(plugin)) {
                        Log.d("SS", "Unsupported plugin: " + plugin);
                        return;
                    }

                    // A repeated init of the same plugin is logged and counted once, so a single
                    // destroy undoes it.
                    if (initialized.contains(plugin)) {
                        Log.d("SS", plugin + " is already initialized");
                    } else
                        initialized.add(plugin);
                }
            });

            put("*destroy", new CommandHandler() {
                @Override
                public void handle(String plugin) {
                    if (!supportedPlugins.contains(plugin)) {
                        Log.d("SS", "Unsupported plugin: " + plugin);
                        return;
                    }

                    if (!initialized.contains(plugin)) {
                        Log.d("SS", plugin + " has not been initialized");
                    } else
                        initialized.remove(plugin);

                    // Checked even when this plugin was not initialized, so a destroy for any
                    // supported plugin clears store whenever no plugin remains initialized.
                    if (initialized.size() == 0) {
                        Log.d("SS", "clear");
                        store.clear();
                    }
                }
            });
        }
    };
}
