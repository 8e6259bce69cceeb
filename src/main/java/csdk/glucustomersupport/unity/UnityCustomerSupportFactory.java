/*
 * Builds a customer-support instance for Unity. It parses the module's JSON config and hands a
 * lazy activity lookup, the user id and the config to CustomerSupportFactory. It then attaches a
 * listener that forwards each session and message-count event as JSON to a named Unity game
 * object.
 */
package csdk.glucustomersupport.unity;

import android.app.Activity;
import android.text.TextUtils;

import events.CustomerSupportFactory;
import events.CustomerSupportListener;
import events.MessageCountEvent;
import events.SessionEndedEvent;
import events.SessionStartedEvent;

import app.data.CommonUtils;
import app.data.JsonConverter;

import com.unity3d.player.UnityPlayer;

import csdk.glucustomersupport.IGluCustomerSupport;

import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONException;

public class UnityCustomerSupportFactory {
  public IGluCustomerSupport createCustomerSupport(final String gameObjectName, final String userId, final String moduleConfigJson) {

    final Callable<Activity> activityProvider = new Callable<Activity>() {
      // Runs only when the instance asks for the activity; throwing Error makes a missing Unity
      // activity fail outright instead of yielding null.
      @Override public Activity call() throws Exception {
        final Activity currentActivity = UnityPlayer.currentActivity;
        if (currentActivity == null) throw new Error("Current activity is null.");
        return currentActivity;
      }
    };

    final Map<String, Object> config;
    // A null or empty config string means no config; malformed JSON is rethrown through
    // CommonUtils.propagate.
    if (!TextUtils.isEmpty(moduleConfigJson)) {
      try {
        config = JsonConverter.parseJsonMap(moduleConfigJson);
      } catch (final JSONException e) {
        throw CommonUtils.propagate(e);
      }
    } else {
      config = null;
    }

    final IGluCustomerSupport instance = new CustomerSupportFactory().create(activityProvider, CommonUtils.emptyToNull(userId), config);
    // The listener is attached before the instance is returned, so the caller never holds an
    // instance without it.
    instance.setListener(new UnityMessageListener(gameObjectName));
    return instance;
  }

  /**
   * Each callback calls one fixed Unity method name on the game object and passes the event
   * serialized to JSON.
   */
  private static class UnityMessageListener implements CustomerSupportListener {

    public UnityMessageListener(final String gameObjectName) {
      this.gameObjectName = gameObjectName;
    }

    @Override public void onSessionEnded(final SessionEndedEvent event) {
      UnityPlayer.UnitySendMessage(gameObjectName, "AndroidCustomerSupportOnHelpshiftSessionEnded", JsonConverter.toJson(event));
    }

    @Override public void onQueryNotificationCount(final MessageCountEvent event) {
      UnityPlayer.UnitySendMessage(gameObjectName, "AndroidCustomerSupportOnQueryNotificationCount", JsonConverter.toJson(event));
    }

    @Override public void onSessionStarted(final SessionStartedEvent event) {
      UnityPlayer.UnitySendMessage(gameObjectName, "AndroidCustomerSupportOnHelpshiftSessionStarted", JsonConverter.toJson(event));
    }

    private final String gameObjectName;
  }

}
