/*
 * Creates a configured tracker for a Unity game and routes deep-link events back into Unity.
 * createAppTracking turns the options JSON into a map and configures an AppTrackingManager bound
 * to the current Unity activity. It then attaches a DeepLinkForwarder that sends each event as
 * JSON to the named GameObject.
 */
package csdk.gluapptracking.unity;

import android.text.TextUtils;

import app.tracking.AppTrackingManager;
import app.tracking.DeepLinkListener;
import app.util4.CommonUtils;
import app.util4.JsonHelper;

import com.unity3d.player.UnityPlayer;

import csdk.gluapptracking.DeepLinkEvent;
import csdk.gluapptracking.IGluAppTracking;

import java.util.Map;

import org.json.JSONException;

public class UnityGluAppTrackingFactory {
    private static class DeepLinkForwarder implements DeepLinkListener {
        private final String targetObject;

        private DeepLinkForwarder(String targetObject) {
            this.targetObject = targetObject;
        }

        @Override
        public void onDeepLink(DeepLinkEvent e) {
            // Calls the AndroidAppTrackingOnDeepLinkEvent method on the GameObject named
            // targetObject, with the JSON-encoded event as its string argument.
            UnityPlayer.UnitySendMessage(targetObject, "AndroidAppTrackingOnDeepLinkEvent", JsonHelper.toJson(e));
        }
    }

    public IGluAppTracking createAppTracking(String targetObject, String appKey, String appOptionsJson) {
        // Null or empty options JSON leaves appOptions null, and malformed JSON is rethrown
        // through CommonUtils.propagate instead of a tracker being returned.
        Map<String, Object> appOptions = null;
        if (!TextUtils.isEmpty(appOptionsJson)) {
            try {
                appOptions = JsonHelper.parseMap(appOptionsJson);
            } catch (JSONException x) {
                throw CommonUtils.propagate(x);
            }
        }
        AppTrackingManager m = new AppTrackingManager(UnityPlayer.currentActivity);
        IGluAppTracking ret = m.configure(appKey, appOptions);
        ret.setAppTrackingListener(new DeepLinkForwarder(targetObject));
        return ret;
    }
}
