/*
 * Lets Unity callers pass properties as JSON strings. Each bridge method converts the string with
 * toMap and otherwise forwards the call to the given tracker unchanged, while setGlobalProperty
 * needs no conversion and forwards directly.
 */
package csdk.gluapptracking.unity;

import android.text.TextUtils;

import app.util4.CommonUtils;
import app.util4.JsonHelper;

import csdk.gluapptracking.IGluAppTracking;

import java.util.Map;

import org.json.JSONException;

public class UnityMarshallingUtil {
    public static void logEvent(IGluAppTracking tracking, String eventName, String propertiesJson) {
        tracking.logEvent(eventName, toMap(propertiesJson));
    }

    public static void setCustomProperties(IGluAppTracking tracking, String propertiesJson) {
        tracking.setCustomProperties(toMap(propertiesJson));
    }

    public static void setGlobalProperty(IGluAppTracking tracking, String key, String value, boolean overwrite) {
        tracking.setGlobalProperty(key, value, overwrite);
    }

    private static Map<String, Object> toMap(String json) {
        // Null or empty JSON yields a null map, which is passed to the tracker as is. Invalid JSON
        // is rethrown via CommonUtils.propagate, so the tracker method is not called.
        if (TextUtils.isEmpty(json)) {
            return null;
        } else {
            try {
                return JsonHelper.parseMap(json);
            } catch (JSONException x) {
                throw CommonUtils.propagate(x);
            }
        }
    }

    /**
     * The two trackRevenue overloads differ only in the second argument: a numeric amount here, a
     * currency string in the next.
     */
    public static void trackRevenue(IGluAppTracking tracking, String productId, double amount, String propertiesJson) {
        tracking.trackRevenue(productId, amount, toMap(propertiesJson));
    }

    public static void trackRevenue(IGluAppTracking tracking, String productId, String currency, String propertiesJson) {
        tracking.trackRevenue(productId, currency, toMap(propertiesJson));
    }
}
