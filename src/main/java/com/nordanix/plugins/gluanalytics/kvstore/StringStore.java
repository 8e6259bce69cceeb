/*
 * Maps each Key to a fixed string name and reads or writes that name's value through static get
 * and set methods of another class, found by name via reflection on each call. When that class or
 * method is missing, the call only logs a message, and get returns null. Any other failure prints
 * the stack trace and is otherwise ignored. init and destroy send fixed marker key and value pairs
 * through the same set path.
 */
package com.nordanix.plugins.gluanalytics.kvstore;

import android.util.Log;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class StringStore {

    /**
     * Every Key constant has a name here, so the containsKey checks in get and set fail only for a
     * null key.
     */
    private static final Map<Key, String> keyNames = new HashMap<Key, String>() {
        {
            put(Key.ANALYTICS_ID,         "AnalyticsID");
            put(Key.ANALYTICS_APP_NAME,   "AnalyticsAppName");
            put(Key.ANALYTICS_ENV,        "AnalyticsEnvironment");
            put(Key.REV_ID,               "RevID");
            put(Key.SESSION_ID,           "SessionID");
            put(Key.LOCATION_IP_ADDRESS,  "LocationIPAddress");
            put(Key.LOCATION_ISO_CODE,    "LocationISOCode");
        }
    };

    public enum Key {
        ANALYTICS_ID,            // String, analytics provider ID
        ANALYTICS_APP_NAME,      // String, analytics app key name
        ANALYTICS_ENV,           // String, analytics environment
        REV_ID,                  // String, revid.
        SESSION_ID,              // String, authentication session ID
        LOCATION_IP_ADDRESS,     // String, user IP address
        LOCATION_ISO_CODE,       // String, user ISO code
    };

    public static void destroy() {
        // Teardown goes through the remote set method with a marker key, not through a separate
        // method.
        setRemote("*destroy", "gluanalytics");
    }

    public static String get(final Key key) {
        if (!keyNames.containsKey(key)) {
            logMessage("Invalid Key: " + key);
            return null;
        }

        // Unknown keys return null without any reflective call, and so does a failed remote
        // lookup.
        return getRemote(keyNames.get(key));
    }

    public static void init() {
        setRemote("*init", "gluanalytics");
    }

    public static void set(final Key key,
                           final String value) {
        if (!keyNames.containsKey(key)) {
            logMessage("Invalid Key: " + key);
            return;
        }

        setRemote(keyNames.get(key), value);
    }

    //=============================================================================================
    // Private methods.
    //=============================================================================================

    private static void logMessage(final String message) {
        Log.d(StringStore.class.getSimpleName(), message);
    }

    /**
     * The class and method are looked up again on every call. The null target means a static
     * method is expected, and the cast expects a String or null result.
     */
    private static String getRemote(final String key) {
        String value = null;

        try {
            Class<?> clazz = Class.forName("csdk.glucentralservices.kvstore.StringStore");
            Method method = clazz.getMethod("get", String.class);
            value = (String) method.invoke(null, key);
        } catch (ClassNotFoundException ignored) {
            logMessage("Can't find GCS");
        } catch (NoSuchMethodException ignored) {
            logMessage("Can't find GCS");
        } catch (Exception e) {
            // Any other failure, such as an exception thrown inside the invoked method or a failed
            // cast, prints the stack trace and leaves the value null.
            e.printStackTrace();
        }

        return value;
    }

    /**
     * Failures are swallowed, so the caller cannot tell whether the value was stored.
     */
    private static void setRemote(final String key, final String value) {
        try {
            Class<?> clazz = Class.forName("csdk.glucentralservices.kvstore.StringStore");
            Method method = clazz.getMethod("set", String.class, String.class);
            method.invoke(null, key, value);
        } catch (ClassNotFoundException ignored) {
            logMessage("Can't find GCS");
        } catch (NoSuchMethodException ignored) {
            logMessage("Can't find GCS");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
