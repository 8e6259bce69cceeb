/*
 * Delivers URL-scheme launch strings to the Unity object PlatformMessageReceiver through its
 * OnLaunchWithUrlScheme method, and keeps the latest one in private shared preferences.
 * obtainUrlScheme always stores the URL first. It then sends the URL at once if initializePlatform
 * has run, or otherwise holds it in lastUrlString. initializePlatform later sends and clears that
 * held string, so a URL that arrives before initialization is still delivered once.
 */
package com.mellelia.jackpot.platformmessage;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class UnityBridge
{
    private static boolean isInitialized = false;
    /**
     * Holds only the latest pending URL; a second URL that arrives before initialization
     * overwrites the first.
     */
    private static String lastUrlString;

    public static final String PREF_NAME = "com.mellelia.jackpot.platformmessage";
    public static final String PREF_KEY_LAST_OPEN_URL_STRING = "PREF_KEY_LAST_OPEN_URL_STRING";

    public static void initializePlatform()
    {
        isInitialized = true;
        if(null != lastUrlString)
        {
            UnityPlayer.UnitySendMessage("PlatformMessageReceiver", "OnLaunchWithUrlScheme", lastUrlString);
            lastUrlString = null;
        }
    }

    public static String getLastOpenUrlString()
    {
        SharedPreferences preferences = UnityPlayer.currentActivity.getSharedPreferences(PREF_NAME, 0);
        // Returns "" when no URL has ever been stored.
        return preferences.getString(PREF_KEY_LAST_OPEN_URL_STRING, "");
    }

    public static void obtainUrlScheme(Intent intent)
    {
        if (intent == null)
        {
            return;
        }

        if (intent.getData() == null)
        {
            return;
        }

        String uri = intent.getDataString();
        Log.d("JackpotPlatformMessage", "UnityBridge : Launch With Url Scheme : " + uri);
        SharedPreferences preferences = UnityPlayer.currentActivity.getSharedPreferences(PREF_NAME, 0);
        preferences.edit().putString(PREF_KEY_LAST_OPEN_URL_STRING, uri).apply();

        if (isInitialized)
        {
            UnityPlayer.UnitySendMessage("PlatformMessageReceiver", "OnLaunchWithUrlScheme", uri);
        }
        else
        {
            lastUrlString = uri;
        }
    }
}
