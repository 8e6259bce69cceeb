/*
 * Receives Firebase messages, turns each data key from snake case into camel case, and sends a
 * JSON string with data and notification objects to the Unity receiver via UnitySendMessage.
 * Messages whose origin is helpshift get an extra flag in the data map before it is serialized.
 * onNewToken stores the latest registration token in a static field, and GetDeviceToken returns
 * it.
 */
package com.mellelia.eden;

import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

import messaging.BaseMessagingService;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class PushNotificationService extends BaseMessagingService {
    /**
     * Unity object and method names that UnitySendMessage targets.
     */
    private static final String On_MESSAGE_RECEIVED_METHOD = "OnMessageReceived";
    private static final String RECEIVER_CLASS = "PushNotificationReceiver";

    /**
     * Empty until onNewToken runs; static so GetDeviceToken can read it without an instance.
     */
    static String DeviceToken = "";
     
	public PushNotificationService(){
		Log.d("PushNotificationService","Initialize");
	}
	public static String GetDeviceToken() {
		Log.d("PushNotificationService","GetDeviceToken:"+ DeviceToken);
		return DeviceToken;
	}

    /// スネークケースからUnity用にキャメルケースに変換
    static String toCamelCase(String value) {
        if (value == null) {
            return null;
        }
        if ("".equals(value)) {
            return "";
        }
        // 入力されていたらキャメルケースに変換
        String ret = Arrays.stream(value.split("_"))
                .filter(line -> !"".equals(line))
                .map(line -> Character.toUpperCase(line.charAt(0)) + line.substring(1))
                .collect(Collectors.joining(""));
        // If every piece was empty, as with "___", the empty string is returned.
        return ret.isEmpty() ? ret : Character.toLowerCase(ret.charAt(0)) + ret.substring(1);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.d("PushNotificationService", "onMessageReceived.");

        super.onMessageReceived(message);

        Map data = message.getData();

        // Helpshift由来の通知の場合、フォアグランド抑止フラグを設定する
        String origin = (String)data.get("origin");
        if (origin != null && origin.equals("helpshift")) {
            Log.d("PushNotificationService", "Helpshift Notification received");
            data.put("klab_eden_foreground_disabled", "1");
        }
        
        String dataElements = "";
    // データペイロード
        for (String key : (Set<String>) data.keySet()) {
            // Puts a comma before every pair but the first; dataElements is the "" literal itself
            // only until the first pair is appended.
            if (dataElements != "") {
                dataElements += ",";
            }
            String camelKey = toCamelCase(key);
            // Keys are quoted after conversion, so two keys that convert to the same name, such as
            // a_b and aB, both appear as "aB".
            dataElements += JSONObject.quote(camelKey) + ":" + JSONObject.quote((String)data.get(key));
        }
    // 通知ペイロード
    RemoteMessage.Notification notification = message.getNotification();
    String notificationElements = "";
    
    if (notification != null) {
        String title = notification.getTitle(); // タイトル
        String body = notification.getBody(); // 内容
        // Without a notification, the notification object stays empty.
        notificationElements = "\"title\":" + JSONObject.quote(title) + ",\"body\":" + JSONObject.quote(body);
    }

    // For example, data {user_id: 5} with no notification gives
    // {"data":{"userId":"5"},"notification":{}}.
    String receivedMessage = "{\"data\":{" + dataElements + "},\"notification\":{" + notificationElements + "}}";
        Log.d("PushNotificationService", "onMessageReceived message:"+ receivedMessage );
        UnityPlayer.UnitySendMessage(RECEIVER_CLASS, On_MESSAGE_RECEIVED_METHOD, receivedMessage);

    }

    @Override
    public void onNewToken(String s) {
        Log.d("PushNotificationService", "onNewToken:"+ s);
        super.onNewToken(s);
        // Stored after the superclass has handled the token.
        DeviceToken = s;

    }

}
