/*
 * Abstract Map.Entry base. Its equals matches any Map.Entry whose key and value compare equal, and
 * its hash XORs the key and value hashes, counting a null as 0. toString renders the entry as
 * key=value.
 */
package com.google.common.collect;

import java.util.Map;

import base.ObjectUtil;

abstract class b<K, V> implements Map.Entry<K, V> {
    public boolean equals(Object object) {
        boolean z = true;
        if (!(object instanceof Map.Entry)) {
            return false;
        }
        Map.Entry entry = (Map.Entry) object;
        if (!ObjectUtil.equal(getKey(), entry.getKey()) || !ObjectUtil.equal(getValue(), entry.getValue())) {
            z = false;
        }
        return z;
    }

    public int hashCode() {
        K key = getKey();
        V value = getValue();
        // The XOR means an entry whose key and value are equal, or both null, hashes to 0.
        return ((key == null ? 0 : key.hashCode()) ^ (value == null ? 0 : value.hashCode()));
    }

    public String toString() {
        String valueOf = String.valueOf(getKey());
        String valueOf2 = String.valueOf(getValue());
        // The capacity covers both rendered parts plus the one-character "=" separator.
        return new StringBuilder(valueOf.length() + 1 + valueOf2.length()).append(valueOf).append("=").append(valueOf2).toString();
    }

    public abstract K getKey();

    public abstract V getValue();

    b() {
    }
}
