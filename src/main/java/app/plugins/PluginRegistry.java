/*
 * Holds a process-wide string key-value store behind a lazily created singleton, guarded by a
 * read-write lock. Keys "*init" and "*destroy" are commands rather than data: they add a name to
 * or remove it from the set of initialized plugins, accepting only names from a fixed list. When a
 * destroy of a listed name leaves that set empty, all stored values are cleared.
 */
package app.plugins;

import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class PluginRegistry {

    /**
     * volatile lets the unsynchronized first check in getInstance see a fully constructed
     * instance.
     */
    private static volatile PluginRegistry instance;

    private HashMap<String, String> values = new HashMap<>();

    private HashSet<String> initialized = new HashSet<>();

    private ReadWriteLock lock = new ReentrantReadWriteLock();

    /**
     * Names accepted by the init and destroy commands; any other name is only logged.
     */
    private final HashSet<String> supportedPlugins = new HashSet<String>() {{
        add("gluads");
        add("gluanalytics");
        add("gluapptracking");
        add("glucentralservices");
        add("gluiap");
        add("glumarketing");
        add("glucustomersupport");
        add("starlightsecurity");
    }} ;

    // Special keys that are handled instead of being stored
    private final HashMap<String, PluginHandler> handlers = new HashMap<String, PluginHandler>() {
        {
            // A repeated init of the same name is a logged no-op, so the set holds each name at
            // most once.
            put("*init", new PluginHandler() {
                @Override
                public void handle(String val) {
                    if (supportedPlugins.contains(val)) {
                        if (initialized.contains(val)) {
                            Log.d("SS", val + " is already initialized");
                        } else {
                            initialized.add(val);
                        }
                    } else {
                        Log.d("SS", "Unsupported plugin: " + val);
                    }
                }
            });
            put("*destroy", new PluginHandler() {
                @Override
                public void handle(String val) {
                    if (supportedPlugins.contains(val)) {
                        if (!initialized.contains(val)) {
                            Log.d("SS", val + " has not been initialized");
                        } else {
                            initialized.remove(val);
                        }

                        // Checked after every destroy of a listed name, even one that was never
                        // initialized; for example, destroying an uninitialized name while none
                        // are initialized still clears all values.
                        if (initialized.size() == 0) {
                            Log.d("SS", "clear");
                            values.clear();
                        }
                    } else {
                        Log.d("SS", "Unsupported plugin: " + val);
                    }
                }
            });
        }
    };

    private PluginRegistry() { }

    private static PluginRegistry getInstance() {
        if (instance == null) {
            synchronized (PluginRegistry.class) {
                if (instance == null) {
                    instance = new PluginRegistry();
                }
            }
        }

        return instance;
    }

    public static String get(String key) {
        return getInstance().read(key);
    }

    /**
     * Reads share the read lock, so they can run alongside each other but not alongside a store.
     */
    private String read(String key) {
        lock.readLock().lock();
        String out = values.get(key);
        lock.readLock().unlock();

        return out;
    }

    public static void set(String key, String val) {
        getInstance().store(key, val);
    }

    private void store(String key, String val) {
        lock.writeLock().lock();

        // Handlers run under the write lock, so the initialized set and the values change only
        // while no read or other store is in progress.
        PluginHandler handler = handlers.get(key);
        if (handler == null) {
            values.put(key, val);
        } else {
            handler.handle(val);
        }

        lock.writeLock().unlock();
    }

    private interface PluginHandler {
        void handle(String val);
    }
}
