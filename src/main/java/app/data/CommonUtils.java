/*
 * Static helpers for the data package: creating, reading and copying maps, rethrowing exceptions,
 * posting work to the main thread through one shared Handler, saving maps as JSON in
 * SharedPreferences, and reading device identifiers. Most helpers stand alone. The posting methods
 * validate through checkArgument, and callUnchecked rethrows through propagate.
 */
package app.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

public class CommonUtils {
    /**
     * Built on the main Looper when the class loads, so runnables posted through it run on the UI
     * thread whichever thread posts them.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static String emptyToNull(String str) {
        // Only the empty string becomes null; null and non-empty strings come back unchanged.
        if (str == null || str.length() > 0) {
            return str;
        }
        return null;
    }

    public static String getHashedAndroidId(Context context) {
        // Gives the MD5 of the secure android_id setting as 32 uppercase hex digits, or an empty
        // string if MD5 is unavailable.
        return md5(Settings.Secure.getString(context.getContentResolver(), "android_id")).toUpperCase(Locale.US);
    }

    @NonNull
    public static Map<String, String> toStringMap(@Nullable Map<String, Object> map) {
        Map<String, String> hashMap = newHashMap();
        if (map != null) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                // Each value is cast to String, so a non-String value throws ClassCastException; a
                // null value stays null.
                hashMap.put(entry.getKey(), (String) entry.getValue());
            }
        }
        return hashMap;
    }

    public static <T> T callUnchecked(Callable<T> callable) {
        try {
            return callable.call();
        } catch (Exception e) {
            throw propagate(e);
        }
    }

    public static <K, V> Map<K, V> newHashMap() {
        return new HashMap<>();
    }

    public static boolean isEmptyMap(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static <K, V> V getValue(Map<K, V> map, K key) {
        return getValueOrDefault(map, key, null);
    }

    public static <K, V> V getValueOrDefault(Map<K, V> map, K key, V defaultValue) {
        if (map != null && key != null) {
            V value = map.get(key);
            // containsKey separates a key mapped to null, which returns null, from an absent key,
            // which returns defaultValue; a null map or key also gives defaultValue.
            if (value != null || map.containsKey(key)) {
                return value;
            }
        }
        return defaultValue;
    }

    private static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(text.getBytes());
            // BigInteger drops leading zero bytes, so %032X pads the result back to the full 32
            // hex digits of a 16-byte digest.
            return String.format("%032X", new BigInteger(1, digest.digest()));
        } catch (NoSuchAlgorithmException unused) {
            return "";
        }
    }

    /**
     * Never returns normally; the return type only lets callers write throw propagate(e). Errors
     * and unchecked exceptions are rethrown as they are, and checked ones are wrapped in
     * RuntimeException.
     */
    public static RuntimeException propagate(Throwable th) {
        if (th instanceof Error) {
            throw ((Error) th);
        } else if (th instanceof RuntimeException) {
            throw ((RuntimeException) th);
        } else {
            throw new RuntimeException(th);
        }
    }

    public static void checkArgument(boolean condition, String message) {
        if (!condition) {
            throw message != null ? new IllegalArgumentException(message) : new IllegalArgumentException();
        }
    }

    public static String getAdvertisingId(Context context) {
        try {
            // Any failure, including an unavailable advertising service, gives an empty string.
            return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (Exception unused) {
            return "";
        }
    }

    /**
     * Logs the arguments joined by spaces under the tag, only when enabled.
     */
    public static void logDebug(boolean enabled, String tag, Object... args) {
        if (enabled) {
            Log.d(tag, TextUtils.join(" ", args));
        }
    }

    public static void postToMainThread(Runnable runnable) {
        checkArgument(runnable != null, "runnable == null");
        // Handler.post returns false when the main looper is exiting, and that case becomes an
        // exception.
        if (!mainHandler.post(runnable)) {
            throw new IllegalStateException("Failed to post runnable");
        }
    }

    public static void postDelayedToMainThread(Runnable runnable, long delayMs) {
        checkArgument(runnable != null, "runnable == null");
        if (!mainHandler.postDelayed(runnable, delayMs)) {
            throw new IllegalStateException("Failed to post runnable");
        }
    }

    public static void saveMap(SharedPreferences sharedPreferences, String key, Map<String, Object> map) {
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(key, JsonConverter.toJson(map));
        // apply queues the disk write asynchronously.
        edit.apply();
    }

    public static Map<String, Object> loadMap(SharedPreferences sharedPreferences, String key) {
        String json = sharedPreferences.getString(key, "");
        Map<String, Object> map = new HashMap<>();
        try {
            // A missing key reads as an empty string; any parse failure gives the new empty map.
            return JsonConverter.parseJsonMap(json);
        } catch (Exception e) {
            return map;
        }
    }

    public static <K, V> Map<K, V> copyMap(Map<K, V> map) {
        if (map == null) {
            return null;
        }
        Map<K, V> newHashMap = newHashMap();
        // Shallow copy: keys and values are shared with the source, and null input gives null.
        newHashMap.putAll(map);
        return newHashMap;
    }

    public static String randomUuid() {
        return UUID.randomUUID().toString();
    }
}
