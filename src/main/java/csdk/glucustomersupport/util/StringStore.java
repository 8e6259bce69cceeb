/*
 * Reads a fixed set of customer-support values from the central services string store and
 * registers or deregisters this plugin there. It reaches that store only by reflection, so if the
 * class is absent calls just log and yield null or do nothing.
 */
package csdk.glucustomersupport.util;

import android.util.Log;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class StringStore {
    public enum Key {
        ANALYTICS_ID,
        LOCATION_ISO_CODE,
        IDENTITY_PIN,
        UNDER_AGE_USER,
        PREEXISTING_UNDER_AGE_USER
    }

    /**
     * Maps each Key to the exact key used in the central store; getValue returns null for any Key
     * missing here.
     */
    private static final Map<Key, String> keyNames = new HashMap<Key, String>() {
        {
            put(Key.ANALYTICS_ID, "AnalyticsID");
            put(Key.LOCATION_ISO_CODE, "LocationISOCode");
            put(Key.IDENTITY_PIN, "IdentityPin");
            put(Key.UNDER_AGE_USER, "UnderAge");
            put(Key.PREEXISTING_UNDER_AGE_USER, "PreExistingUnderAge");
        }
    };

    public static void destroy() {
        setInGcs("*destroy", "glucustomersupport");
    }

    public static String getValue(Key key) {
        if (!keyNames.containsKey(key)) {
            log("Invalid Key: " + key);
            return null;
        }
        return fetchFromGcs(keyNames.get(key));
    }

    /**
     * Invokes the static get(String) with a null receiver; lookup failures are logged, other
     * failures print a stack trace, and both return null.
     */
    private static String fetchFromGcs(String keyName) {
        String retVal = null;
        try {
            Class<?> stringStore = Class.forName("csdk.glucentralservices.kvstore.StringStore");
            Method get = stringStore.getMethod("get", String.class);
            retVal = (String) get.invoke(null, keyName);
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            log("Can't find GCS");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retVal;
    }

    public static void init() {
        setInGcs("*init", "glucustomersupport");
    }

    private static void log(String message) {
        Log.d(StringStore.class.getSimpleName(), message);
    }

    private static void setInGcs(String keyName, String keyValue) {
        try {
            Class<?> stringStore = Class.forName("csdk.glucentralservices.kvstore.StringStore");
            Method set = stringStore.getMethod("set", String.class, String.class);
            set.invoke(null, keyName, keyValue);
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            log("Can't find GCS");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
