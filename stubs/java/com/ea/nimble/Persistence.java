// Stand-in for the Nimble SDK's com.ea.nimble.Persistence: a component's saved values, kept in
// SharedPreferences as Base64 of their serialized form. synchronize() writes them out.
package com.ea.nimble;

import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Persistence {
    public enum Storage {
        DOCUMENT
    }

    private final SharedPreferences preferences;
    private final Map<String, Serializable> values = new HashMap<>();

    Persistence(SharedPreferences preferences) {
        this.preferences = preferences;
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(
                    Base64.decode((String) entry.getValue(), Base64.NO_WRAP)))) {
                values.put(entry.getKey(), (Serializable) in.readObject());
            } catch (IOException | ClassNotFoundException | RuntimeException e) {
                Log.Helper.LOGES("Persistence", "Value of %s is not readable: %s", entry.getKey(), e);
            }
        }
    }

    /** A null value removes the key. */
    public synchronized void setValue(String key, Serializable value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    public synchronized Serializable getValue(String key) {
        return values.get(key);
    }

    public synchronized boolean hasKey(String key) {
        return values.containsKey(key);
    }

    public synchronized boolean getBoolValue(String key) {
        return Boolean.TRUE.equals(values.get(key));
    }

    public synchronized void synchronize() {
        SharedPreferences.Editor editor = preferences.edit().clear();
        for (Map.Entry<String, Serializable> entry : values.entrySet()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(entry.getValue());
            } catch (IOException e) {
                Log.Helper.LOGES("Persistence", "Value of %s is not writable: %s", entry.getKey(), e);
                continue;
            }
            editor.putString(entry.getKey(), Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
        }
        editor.commit();
    }
}
