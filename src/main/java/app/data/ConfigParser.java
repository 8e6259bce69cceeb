/*
 * Reads typed values out of nested configuration maps addressed by dot-separated paths. Every
 * typed getter calls getValue with a null default and then substitutes its own default, so an
 * absent path and an explicit null value both give that default. Numbers and strings are converted
 * where possible, and any other type throws IllegalArgumentException. The gluAds helpers chain
 * these lookups starting at the "csdk.gluAds" section.
 */
package app.data;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

public class ConfigParser {
    /**
     * Booleans, maps and other non-numeric types throw IllegalArgumentException.
     */
    public static double getDouble(@Nullable Object config, @NonNull String path, double defaultValue) {
        Object value = getValue(config, path, null);
        if (value == null) {
            return defaultValue;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof String) {
            // Strings go through Double.parseDouble, so "abc" throws NumberFormatException.
            return Double.parseDouble((String) value);
        }
        StringBuilder sb = new StringBuilder();
        sb.append("Unsupported type for double value: ");
        sb.append(value.getClass());
        throw new IllegalArgumentException(sb.toString());
    }

    public static long getLong(@Nullable Object config, @NonNull String path, long defaultValue) {
        Object value = getValue(config, path, null);
        if (value == null) {
            return defaultValue;
        }
        if (value instanceof Number) {
            // longValue truncates fractions, so 3.9 gives 3.
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            return Long.parseLong((String) value);
        }
        StringBuilder sb = new StringBuilder();
        sb.append("Unsupported type for long value: ");
        sb.append(value.getClass());
        throw new IllegalArgumentException(sb.toString());
    }

    public static boolean getBoolean(@Nullable Object config, @NonNull String path) {
        // An absent or null value gives false.
        return getBoolean(config, path, false);
    }

    public static boolean getBoolean(@Nullable Object config, @NonNull String path, boolean defaultValue) {
        Object value = getValue(config, path, null);
        if (value == null) {
            return defaultValue;
        }
        // Numbers are not accepted, so the value 1 throws IllegalArgumentException.
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue();
        }
        if (value instanceof String) {
            String text = (String) value;
            // Only the exact lowercase strings match, so "TRUE" or "yes" throws.
            if (TextUtils.equals(text, "true")) {
                return true;
            }
            if (TextUtils.equals(text, "false")) {
                return false;
            }
            StringBuilder sb = new StringBuilder();
            sb.append("Can't convert string to boolean value: ");
            sb.append(text);
            sb.append(".");
            throw new IllegalArgumentException(sb.toString());
        }
        StringBuilder sb = new StringBuilder();
        sb.append("Unsupported type for boolean value: ");
        sb.append(value.getClass());
        throw new IllegalArgumentException(sb.toString());
    }

    @Nullable
    public static Map<String, Object> getMap(@Nullable Object config, @NonNull String path) {
        return getMap(config, path, null);
    }

    @Nullable
    public static Map<String, Object> getMap(@Nullable Object config, @NonNull String path, @Nullable Map<String, Object> defaultValue) {
        Object value = getValue(config, path, null);
        if (value == null) {
            return defaultValue;
        }
        if (value instanceof Map) {
            // Unchecked cast: the map's key and value types are not verified.
            return (Map) value;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("Unsupported type for map value: ");
        sb.append(value.getClass());
        throw new IllegalArgumentException(sb.toString());
    }

    /** Walks nested maps along a dot-separated path. */
    @Nullable
    public static Object getValue(@Nullable Object config, @NonNull String path, @Nullable Object defaultValue) {
        // A null config, such as a missing section handed on by the gluAds helpers, gives
        // defaultValue without splitting the path.
        if (config == null) {
            return defaultValue;
        }
        // "a.b.c" reads get("a"), then get("b"), then get("c"). Every intermediate value must be a
        // Map or a ClassCastException follows. A missing intermediate step returns defaultValue,
        // but a missing final key returns null rather than defaultValue.
        for (String key : splitPath(path)) {
            if (config != null) {
                // Example: for {a:{b:1}}, "a.b" gives 1, "a.x" gives null, "x.b" gives
                // defaultValue, and "a.b.c" throws ClassCastException because 1 is not a Map.
                config = ((Map) config).get(key);
            } else {
                return defaultValue;
            }
        }
        return config;
    }

    public static Map<String, Object> getTabletOrPhoneMap(Map<String, Object> config, String key, boolean isTablet, Map<String, Object> defaultValue) {
        StringBuilder sb = new StringBuilder();
        sb.append(key);
        sb.append(isTablet ? "Tablet" : "Phone");
        // Prefers key + "Tablet" or key + "Phone", e.g. "bannerTablet". It falls back to key
        // alone, then to defaultValue.
        Map<String, Object> deviceMap = getMap(config, sb.toString(), null);
        // A device-specific entry wins even when the plain key also exists; a non-map value under
        // either key throws IllegalArgumentException.
        if (deviceMap != null) {
            return deviceMap;
        }
        return getMap(config, key, defaultValue);
    }

    @NonNull
    private static String[] splitPath(@NonNull String path) {
        // The dot is escaped because split takes a regex; trailing empty parts are dropped, so
        // "a.b." splits to [a, b].
        return path.split("\\.");
    }

    @Nullable
    public static Map<String, Object> getGluAdsConfig(@NonNull Map<String, Object> config) {
        // The dotted path reads config.get("csdk").get("gluAds").
        return getMap(config, "csdk.gluAds");
    }

    @Nullable
    public static Map<String, Object> getComponents(@NonNull Map<String, Object> config) {
        // If the gluAds section is missing, getMap receives a null config and returns null, so no
        // exception arises.
        return getMap(getGluAdsConfig(config), "components");
    }

    @Nullable
    public static Map<String, Object> getDisabled(@NonNull Map<String, Object> config) {
        // Follows the same null path as getComponents: with no gluAds section it returns null.
        return getMap(getGluAdsConfig(config), "disabled");
    }

    public static int getInt(@Nullable Object config, @NonNull String path) {
        // A missing or null value counts as 0.
        return getInt(config, path, 0);
    }

    public static int getInt(@Nullable Object config, @NonNull String path, int defaultValue) {
        Object value = getValue(config, path, null);
        if (value == null) {
            return defaultValue;
        }
        if (value instanceof Number) {
            // intValue narrows, so 2.7 gives 2, and a long outside the int range wraps.
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            // A string such as "2.5" throws NumberFormatException, unlike the Number 2.5, which
            // becomes 2.
            return Integer.parseInt((String) value);
        }
        StringBuilder sb = new StringBuilder();
        sb.append("Unsupported type for int value: ");
        sb.append(value.getClass());
        throw new IllegalArgumentException(sb.toString());
    }

    @Nullable
    public static String getString(@Nullable Object config, @NonNull String path) {
        return getString(config, path, null);
    }

    @Nullable
    public static String getString(@Nullable Object config, @NonNull String path, @Nullable String defaultValue) {
        Object value = getValue(config, path, null);
        if (value == null) {
            return defaultValue;
        }
        if (value instanceof String) {
            return (String) value;
        }
        if ((value instanceof Number) || (value instanceof Boolean)) {
            // Numbers and booleans are rendered with toString, so 5 gives "5" and 5.0 gives "5.0".
            return value.toString();
        }
        StringBuilder sb = new StringBuilder();
        sb.append("Unsupported type for string value: ");
        sb.append(value.getClass());
        throw new IllegalArgumentException(sb.toString());
    }

    public static boolean isImpressionDataEnabled(Map<String, Object> disabledConfig) {
        // Expects the disabled section: impression data is enabled unless "impressionData" there is
        // explicitly true; absent means enabled.
        return !getBoolean(disabledConfig, "impressionData", false);
    }
}
