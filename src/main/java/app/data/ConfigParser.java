package app.data;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

/**
 * Typed lookups in nested config maps. A missing object or path step yields the caller's default,
 * and a present value of an unsupported type throws IllegalArgumentException.
 */
public class ConfigParser {
    public static double getDouble(@Nullable Object obj, @NonNull String str, double d) {
        Object value = getValue(obj, str, null);
        if (value == null) {
            return d;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof String) {
            // Numeric strings are parsed; malformed text throws NumberFormatException.
            return Double.parseDouble((String) value);
        }
        StringBuilder sb = new StringBuilder();
        sb.append("Unsupported type for double value: ");
        sb.append(value.getClass());
        throw new IllegalArgumentException(sb.toString());
    }

    public static long getLong(@Nullable Object obj, @NonNull String str, long j) {
        Object value = getValue(obj, str, null);
        if (value == null) {
            return j;
        }
        if (value instanceof Number) {
            // Fractions are truncated, e.g. 2.9 becomes 2.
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

    public static boolean getBoolean(@Nullable Object obj, @NonNull String str) {
        return getBoolean(obj, str, false);
    }

    public static boolean getBoolean(@Nullable Object obj, @NonNull String str, boolean z) {
        Object value = getValue(obj, str, null);
        if (value == null) {
            return z;
        }
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue();
        }
        if (value instanceof String) {
            String str2 = (String) value;
            // Only exact lowercase "true" and "false" convert; "True" or "1" throws.
            if (TextUtils.equals(str2, "true")) {
                return true;
            }
            if (TextUtils.equals(str2, "false")) {
                return false;
            }
            StringBuilder sb = new StringBuilder();
            sb.append("Can't convert string to boolean value: ");
            sb.append(str2);
            sb.append(".");
            throw new IllegalArgumentException(sb.toString());
        }
        StringBuilder sb2 = new StringBuilder();
        sb2.append("Unsupported type for boolean value: ");
        sb2.append(value.getClass());
        throw new IllegalArgumentException(sb2.toString());
    }

    @Nullable
    public static Map<String, Object> getMap(@Nullable Object obj, @NonNull String str) {
        return getMap(obj, str, null);
    }

    @Nullable
    public static Map<String, Object> getMap(@Nullable Object obj, @NonNull String str, @Nullable Map<String, Object> map) {
        Object value = getValue(obj, str, null);
        if (value == null) {
            return map;
        }
        if (value instanceof Map) {
            // Unchecked cast: key and value types inside the map are not checked.
            return (Map) value;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("Unsupported type for map value: ");
        sb.append(value.getClass());
        throw new IllegalArgumentException(sb.toString());
    }

    /** Walks nested maps along a dot-separated path. */
    @Nullable
    public static Object getValue(@Nullable Object obj, @NonNull String str, @Nullable Object obj2) {
        if (obj == null) {
            return obj2;
        }
        // "a.b.c" reads get("a"), then get("b"), then get("c"). Every intermediate value must be a
        // Map or a ClassCastException follows. A missing intermediate step returns obj2, but a
        // missing final key returns null rather than obj2.
        for (String str2 : splitPath(str)) {
            if (obj != null) {
                obj = ((Map) obj).get(str2);
            } else {
                return obj2;
            }
        }
        return obj;
    }

    public static Map<String, Object> getTabletOrPhoneMap(Map<String, Object> map, String str, boolean z, Map<String, Object> map2) {
        StringBuilder sb = new StringBuilder();
        sb.append(str);
        sb.append(z ? "Tablet" : "Phone");
        // Prefers str + "Tablet" or str + "Phone", e.g. "bannerTablet". It falls back to str
        // alone, then to map2.
        Map<String, Object> map3 = getMap(map, sb.toString(), null);
        if (map3 != null) {
            return map3;
        }
        return getMap(map, str, map2);
    }

    @NonNull
    private static String[] splitPath(@NonNull String str) {
        return str.split("\\.");
    }

    @Nullable
    public static Map<String, Object> getGluAdsConfig(@NonNull Map<String, Object> map) {
        return getMap(map, "csdk.gluAds");
    }

    @Nullable
    public static Map<String, Object> getComponents(@NonNull Map<String, Object> map) {
        // Null when "csdk.gluAds" is absent, because a null source map yields the null default.
        return getMap(getGluAdsConfig(map), "components");
    }

    @Nullable
    public static Map<String, Object> getDisabled(@NonNull Map<String, Object> map) {
        return getMap(getGluAdsConfig(map), "disabled");
    }

    public static int getInt(@Nullable Object obj, @NonNull String str) {
        return getInt(obj, str, 0);
    }

    public static int getInt(@Nullable Object obj, @NonNull String str, int i) {
        Object value = getValue(obj, str, null);
        if (value == null) {
            return i;
        }
        if (value instanceof Number) {
            // Numbers are narrowed: fractions truncate and a long outside int range wraps.
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            return Integer.parseInt((String) value);
        }
        StringBuilder sb = new StringBuilder();
        sb.append("Unsupported type for int value: ");
        sb.append(value.getClass());
        throw new IllegalArgumentException(sb.toString());
    }

    @Nullable
    public static String getString(@Nullable Object obj, @NonNull String str) {
        return getString(obj, str, null);
    }

    @Nullable
    public static String getString(@Nullable Object obj, @NonNull String str, @Nullable String str2) {
        Object value = getValue(obj, str, null);
        if (value == null) {
            return str2;
        }
        if (value instanceof String) {
            return (String) value;
        }
        if ((value instanceof Number) || (value instanceof Boolean)) {
            // Rendered with toString, so Double 3.0 gives "3.0" and true gives "true".
            return value.toString();
        }
        StringBuilder sb = new StringBuilder();
        sb.append("Unsupported type for string value: ");
        sb.append(value.getClass());
        throw new IllegalArgumentException(sb.toString());
    }

    public static boolean isImpressionDataEnabled(Map<String, Object> map) {
        // Expects the disabled section: impression data is enabled unless "impressionData" there is
        // explicitly true; absent means enabled.
        return !getBoolean(map, "impressionData", false);
    }
}
