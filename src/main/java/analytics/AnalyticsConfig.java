/*
 * Stores analytics settings as strings under fixed names, reading and writing them through the
 * static get and set methods of StringStore, found by reflection. Enum keys are turned into store
 * names through one map. If a lookup or call fails, the error is logged or printed, a read returns
 * null and a write does nothing. init and destroy write star-prefixed control keys instead of
 * settings.
 */
package analytics;

import android.util.Log;

import csdk.glucentralservices.kvstore.StringStore;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads and writes analytics configuration values through GCS, looked up by reflection.
 */

public class AnalyticsConfig {
	public enum ConfigKey {
		ANALYTICS_ID,
		ANALYTICS_APP_NAME,
		ANALYTICS_ENV,
		REV_ID,
		SESSION_ID,
		LOCATION_IP_ADDRESS,
		LOCATION_ISO_CODE
	}

	/**
	 * Every enum constant has an entry, so the containsKey checks below only reject a null key.
	 */
	private static final Map<ConfigKey, String> keyNames =
			new HashMap<ConfigKey, String>() {{
				put(ConfigKey.ANALYTICS_ID, "AnalyticsID");
				put(ConfigKey.ANALYTICS_APP_NAME, "AnalyticsAppName");
				put(ConfigKey.ANALYTICS_ENV, "AnalyticsEnvironment");
				put(ConfigKey.REV_ID, "RevID");
				put(ConfigKey.SESSION_ID, "SessionID");
				put(ConfigKey.LOCATION_IP_ADDRESS, "LocationIPAddress");
				put(ConfigKey.LOCATION_ISO_CODE, "LocationISOCode");
			}};

	public static void destroy() {
		set("*destroy", "gluanalytics");
	}

	/**
	 * Calls the static StringStore.get by reflection and returns null when the method is
	 * missing or the call fails.
	 */
	private static String getValue(String key) {
		String value = null;
		try {
			Class<?> GCS = StringStore.class;
			Method m = GCS.getMethod("get", String.class);
			value = (String) m.invoke(null, key);
		} catch (NoSuchMethodException e) {
			// A missing method is logged at debug level; any other failure prints a stack trace
			// and leaves value null.
			logError("Can't find GCS");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return value;
	}

	public static String get(ConfigKey key) {
		if (!keyNames.containsKey(key)) {
			logError("Invalid Key: " + key);
			return null;
		}

		return getValue(keyNames.get(key));
	}

	public static void init() {
		set("*init", "gluanalytics");
	}

	private static void logError(String message) {
		Log.d(AnalyticsConfig.class.getSimpleName(), message);
	}

	private static void set(String key, String value) {
		try {
			Class<?> GCS = StringStore.class;
			Method m = GCS.getMethod("set", String.class, String.class);
			m.invoke(null, key, value);
		} catch (NoSuchMethodException e) {
			logError("Can't find GCS");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null key is logged and ignored; write failures inside set are swallowed, so callers cannot
	 * tell whether the write happened.
	 */
	public static void setValue(ConfigKey key, String value) {
		if (!keyNames.containsKey(key)) {
			logError("Invalid Key: " + key);
			return;
		}

		set(keyNames.get(key), value);
	}
}
