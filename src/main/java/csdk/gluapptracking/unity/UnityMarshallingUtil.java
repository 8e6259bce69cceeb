package csdk.gluapptracking.unity;

import android.text.TextUtils;

import app.util4.CommonUtils;
import app.util4.JsonHelper;

import csdk.gluapptracking.IGluAppTracking;

import java.util.Map;

import org.json.JSONException;

/**
 * Static bridges for Unity that turn JSON strings into maps before calling the tracker.
 */
public class UnityMarshallingUtil {
    public static void logEvent(IGluAppTracking p1, String p2, String p3) {
        p1.logEvent(p2, toMap(p3));
    }

    public static void setCustomProperties(IGluAppTracking p1, String p2) {
        p1.setCustomProperties(toMap(p2));
    }

    public static void setGlobalProperty(IGluAppTracking p1, String p2, String p3, boolean p4) {
        p1.setGlobalProperty(p2, p3, p4);
    }

    /**
     * Null or empty input gives null, not an empty map. Malformed JSON is rethrown through
     * CommonUtils.propagate.
     */
    private static Map<String, Object> toMap(String json) {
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

    public static void trackRevenue(IGluAppTracking p1, String p2, double p3, String p4) {
        p1.trackRevenue(p2, p3, toMap(p4));
    }

    public static void trackRevenue(IGluAppTracking p1, String p2, String p3, String p4) {
        p1.trackRevenue(p2, p3, toMap(p4));
    }
}
