/*
 * A minimal store of arbitrary objects keyed by string; PermissionHelper casts the current
 * activity to this type.
 */
package com.mellelia.jackpot;

public interface KeyValueStore {
    Object get(String key);
    void remove(String key);
    void set(String key, Object value);
}
