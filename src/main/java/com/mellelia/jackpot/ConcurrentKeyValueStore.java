/*
 * Implements KeyValueStore over a ConcurrentHashMap, so get, set and remove can be called from
 * several threads without outside locking.
 */
package com.mellelia.jackpot;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConcurrentKeyValueStore implements KeyValueStore {
    private Map<String, Object> store;

    public ConcurrentKeyValueStore() {
        store = new ConcurrentHashMap<String, Object>();
    }

    public Object get(String key) {
        return store.get(key);
    }

    public void remove(String key) {
        store.remove(key);
    }

    /**
     * ConcurrentHashMap rejects null keys and values, so a null value throws NullPointerException
     * instead of clearing the entry; call remove to clear it.
     */
    public void set(String key, Object value) {
        store.put(key, value);
    }
}
