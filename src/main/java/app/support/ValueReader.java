/*
 * Reads typed values out of nested maps, such as parsed JSON, addressed by dot-separated paths.
 * Every getter resolves the path with resolvePath and returns its default when nothing is found.
 * It then converts the few accepted representations and throws IllegalArgumentException for any
 * other type. For example, getLong(root, "a.b") on {"a": {"b": "42"}} parses the string and
 * returns 42.
 */
package app.support;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Map;

public class ValueReader {

    /**
     * Defaults to false when the value is absent.
     */
    public static boolean getBoolean(@Nullable Object object, @NonNull String valuePath) {
        return getBoolean(object, valuePath, false);
    }

    /**
     * A string converts only when it is exactly "true" or "false"; "True" or "1" throws.
     */
    public static boolean getBoolean(@Nullable Object object, @NonNull String valuePath, boolean defaultValue) {
        Object value = resolvePath(object, valuePath, null);
        // An absent value, including a null stored at the path, gives defaultValue.
        if (value == null) return defaultValue;

        if (value instanceof Boolean)
            return (boolean)value;
        else if (value instanceof String) {
            String stringValue = (String)value;
            if (TextUtils.equals(stringValue, "true"))
                return true;
            else if (TextUtils.equals(stringValue, "false"))
                return false;
            else
                throw new IllegalArgumentException("Can't convert string to boolean value: " + stringValue + ".");
        } else
            throw new IllegalArgumentException("Unsupported type for boolean value: " + value.getClass());
    }

    public static double getDouble(@Nullable Object object, @NonNull String valuePath) {
        return getDouble(object, valuePath, 0.0);
    }

    /**
     * A String is parsed with Double.parseDouble, so a non-numeric string throws
     * NumberFormatException.
     */
    public static double getDouble(@Nullable Object object, @NonNull String valuePath, double defaultValue) {
        Object value = resolvePath(object, valuePath, null);
        if (value == null) return defaultValue;

        if (value instanceof Number)
            return ((Number)value).doubleValue();

        else if (value instanceof String)
            return Double.parseDouble((String)value);

        else
            throw new IllegalArgumentException("Unsupported type for double value: " + value.getClass());
    }

    /**
     * Returns null when the path resolves to nothing.
     */
    public static List<Object> getList(@Nullable Object object, @NonNull String valuePath) {
        return getList(object, valuePath, null);
    }

    @Nullable
    public static List<Object> getList(@Nullable Object object, @NonNull String valuePath, @Nullable List<Object> defaultValue) {
        Object value = resolvePath(object, valuePath, null);
        if (value == null) return defaultValue;

        // The cast is unchecked, so element types are not verified.
        if (value instanceof List)
            return (List<Object>) value;

        else
            throw new IllegalArgumentException("Unsupported type for list value: " + value.getClass());
    }

    public static long getLong(@Nullable Object object, @NonNull String valuePath) {
        return getLong(object, valuePath, 0L);
    }

    /**
     * Fractional numbers are truncated, so 3.9 yields 3, but the string "3.9" throws
     * NumberFormatException.
     */
    public static long getLong(@Nullable Object object, @NonNull String valuePath, long defaultValue) {
        Object value = resolvePath(object, valuePath, null);
        if (value == null) return defaultValue;

        if (value instanceof Number)
            return ((Number)value).longValue();

        else if (value instanceof String)
            return Long.parseLong((String)value);

        else
            throw new IllegalArgumentException("Unsupported type for long value: " + value.getClass());
    }

    @Nullable
    public static Map<String, Object> getMap(@Nullable Object object, @NonNull String valuePath) {
        return getMap(object, valuePath, null);
    }

    @Nullable
    public static Map<String, Object> getMap(@Nullable Object object, @NonNull String valuePath, @Nullable Map<String, Object> defaultValue) {
        Object value = resolvePath(object, valuePath, null);
        if (value == null) return defaultValue;

        // The cast is unchecked, so key and value types are not verified.
        if (value instanceof Map)
            return (Map<String, Object>)value;

        else
            throw new IllegalArgumentException("Unsupported type for map value: " + value.getClass());
    }

    public static @Nullable String getString(@Nullable Object rootObject, @NonNull String path) {
        return getString(rootObject, path, null);
    }

    public static @Nullable String getString(
            @Nullable Object rootObject,
            @NonNull String path,
            @Nullable String defaultValue) {

        Object value = resolvePath(rootObject, path, null);
        if (value == null) return defaultValue;

        // Numbers and booleans are stringified, so 5 becomes "5"; maps and lists throw.
        if (value instanceof String)
            return (String)value;

        else if (value instanceof Number || value instanceof Boolean)
            return value.toString();

        else
            throw new IllegalArgumentException("Unsupported type for string value: " + value.getClass());
    }

    /**
     * Boxed overload, so a null default can be returned; the conversions match the primitive
     * version.
     */
    public static Long getLong(@Nullable Object object, @NonNull String valuePath, Long defaultValue) {
        Object value = resolvePath(object, valuePath, null);
        if (value == null) return defaultValue;

        if (value instanceof Number)
            return ((Number)value).longValue();

        else if (value instanceof String)
            return Long.parseLong((String)value);

        else
            throw new IllegalArgumentException("Unsupported type for long value: " + value.getClass());
    }

    /**
     * String.split drops trailing empty parts, so "a.b." gives ["a", "b"], while "a..b" keeps an
     * empty middle key.
     */
    private static @NonNull String[] splitPath(@NonNull String path) {
        return path.split("\\.");
    }

    /**
     * Each segment must meet a Map, otherwise the cast throws ClassCastException. A null root or a
     * missing intermediate key yields defaultValue, but a missing last key yields null. The
     * getters pass null as the default, so both cases end in the getter's own default.
     */
    public static @Nullable Object resolvePath(@Nullable Object rootObject, @NonNull String path,
                                               @Nullable Object defaultValue) {

        Object result = rootObject;
        if (result == null) return defaultValue;

        String[] pathParts = splitPath(path);
        for (String pathPart : pathParts) {
            if (result == null) return defaultValue;
            result = ((Map<String, Object>)result).get(pathPart);
        }
        return result;
    }
}
