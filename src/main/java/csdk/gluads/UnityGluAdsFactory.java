/*
 * Creates an IAdvertising for Unity and routes its events back to a named game object. Custom
 * properties arrive as JSON text and become a map. The activity is read only when the factory
 * calls the supplier. Each listener callback is sent through UnityPlayer.UnitySendMessage.
 */
package csdk.gluads;

import android.app.Activity;
import android.text.TextUtils;

import com.unity3d.player.UnityPlayer;

import ads.mediation.AdvertisingFactory;
import ads.mediation.NoOpAdEventListener;
import ads.mediation.PlacementEvent;
import ads.mediation.Reward;
import app.data.CommonUtils;
import app.data.JsonConverter;

import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONException;

public class UnityGluAdsFactory {

    public IAdvertising createAdvertising(String receiverName, String customData, String customProperties) {
        // Reads UnityPlayer.currentActivity on each call. A null activity throws Error, which a
        // catch of Exception does not stop.
        Callable<Activity> getActivity = new Callable<Activity>() {
            @Override
            public Activity call() throws Exception {
                Activity currentActivity =  UnityPlayer.currentActivity;
                if (currentActivity == null) {
                    throw new Error("Current activity is null.");
                } else {
                    return currentActivity;
                }
            }
        };
        Map<String, Object> customPropertiesMap = null;
        // Null or empty text leaves the map null instead of being parsed.
        if (!TextUtils.isEmpty(customProperties)) {
            try {
                customPropertiesMap = JsonConverter.parseJsonMap(customProperties);
            } catch (JSONException e) {
                // A JSONException leaves unchecked through CommonUtils.propagate, so bad JSON
                // stops the call before any IAdvertising is made.
                throw CommonUtils.propagate(e);
            }
        }
        AdvertisingFactory factory = new AdvertisingFactory();
        IAdvertising advertising = factory.create(getActivity, CommonUtils.emptyToNull(customData), customPropertiesMap);
        // receiverName is the game object that every callback below is addressed to.
        advertising.setAdvertisingListener(new UnityAdvertisingListener(receiverName));
        return advertising;
    }

    /**
     * Each callback serializes its argument with JsonConverter.toJson and sends it to a method
     * named after the event, such as AndroidAdvertisingOnRewardReceived.
     */
    private static class UnityAdvertisingListener implements IAdvertisingListener {
        private final String gameObjectName;

        private UnityAdvertisingListener(String gameObjectName) {
            this.gameObjectName = gameObjectName;
        }

        @Override
        public void onRewardReceived(Reward reward) {
            UnityPlayer.UnitySendMessage(gameObjectName, "AndroidAdvertisingOnRewardReceived", JsonConverter.toJson(reward));
        }

        @Override
        public void onCustomActionReceived(NoOpAdEventListener noOpAdEventListener) {
            UnityPlayer.UnitySendMessage(gameObjectName, "AndroidAdvertisingOnCustomActionReceived", JsonConverter.toJson(noOpAdEventListener));
        }

        @Override
        public void onPlacementEvent(PlacementEvent placementEvent) {
            UnityPlayer.UnitySendMessage(gameObjectName, "AndroidAdvertisingOnPlacementEvent", JsonConverter.toJson(placementEvent));
        }
    }
}
