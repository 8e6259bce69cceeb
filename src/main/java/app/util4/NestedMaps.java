/*
 * Reads typed values out of trees of nested String-keyed maps by a dot-separated key path, such as
 * a.b for {a={b=true}}. Each typed getter resolves the path with getValue and substitutes its
 * default when the result is null. Each intermediate value must be a Map and the final one must
 * match the getter's type, or a ClassCastException is thrown.
 */
package app.util4;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Map;

public class NestedMaps {

    public static boolean getBoolean(@Nullable Object value, @NonNull String keyPath) {
        return getBoolean(value, keyPath, false);
    }

    public static boolean getBoolean(@Nullable Object value, @NonNull String keyPath, boolean defaultValue) {
        value = getValue(value, keyPath);
        return (value != null) ? ((Boolean) value).booleanValue() : defaultValue;
    }

    public static double getDouble(@Nullable Object value, @NonNull String keyPath) {
        return getDouble(value, keyPath, 0d);
    }

    public static double getDouble(@Nullable Object value, @NonNull String keyPath, double defaultValue) {
        value = getValue(value, keyPath);
        // Any Number is accepted and widened, e.g. a Long 3 gives 3.0.
        return (value != null) ? ((Number) value).doubleValue() : defaultValue;
    }

    public static List<Object> getList(@Nullable Object value, @NonNull String keyPath) {
        return getList(value, keyPath, null);
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public static List<Object> getList(@Nullable Object value, @NonNull String keyPath, @Nullable List<Object> defaultValue) {
        value = getValue(value, keyPath);
        return (value != null) ? ((List<Object>) value) : defaultValue;
    }

    @Nullable
    public static Map<String, Object> getMap(@Nullable Object value, @NonNull String keyPath) {
        return getMap(value, keyPath, null);
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public static Map<String, Object> getMap(@Nullable Object value, @NonNull String keyPath,
                                     @Nullable Map<String, Object> defaultValue) {
        value = getValue(value, keyPath);
        return (value != null) ? ((Map<String, Object>) value) : defaultValue;
    }

    public static Object getValue(@Nullable Object value, @NonNull String keyPath) {
        return getValue(value, keyPath, null);
    }

    /**
     * Returns defaultValue when value is null or when an earlier key found nothing; otherwise it
     * returns the value at the last key, which may be null. Example: {a={b=1}} with a.b gives 1,
     * with x.b gives defaultValue, and with a.x gives null.
     */
    @SuppressWarnings("unchecked")
    @Nullable
    public static Object getValue(@Nullable Object value, @NonNull String keyPath, @Nullable Object defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        for (String key : splitPath(keyPath)) {
            if (value != null) {
                value = ((Map<String, Object>) value).get(key);
            } else {
                return defaultValue;
            }
        }
        return value;
    }

    @Nullable
    public static String getString(@Nullable Object value, @NonNull String keyPath) {
        return getString(value, keyPath, null);
    }

    @Nullable
    public static String getString(@Nullable Object value, @NonNull String keyPath, @Nullable String defaultValue) {
        value = getValue(value, keyPath);
        return (value != null) ? ((String) value) : defaultValue;
    }

    @NonNull
    private static String[] splitPath(@NonNull String keyPath) {
        // The regex matches a literal dot, so keys cannot contain dots; a.b.c splits into a, b and
        // c.
        return keyPath.split("\\.");
    }
}
