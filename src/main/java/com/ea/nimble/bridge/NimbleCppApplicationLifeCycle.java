package com.ea.nimble.bridge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ea.nimble.ApplicationEnvironment;
import com.ea.nimble.ApplicationLifecycle;
import com.ea.nimble.Base;
import com.ea.nimble.Component;
import com.ea.nimble.IApplicationLifecycle;
import com.ea.nimble.Log;
import com.ea.nimble.SynergyEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * This class forwards application lifecycle events and launch intent data to the native
 * application lifecycle.
 */
public class NimbleCppApplicationLifeCycle extends Component implements IApplicationLifecycle.ApplicationLifecycleCallbacks, IApplicationLifecycle.ActivityEventCallbacks, IApplicationLifecycle.ActivityLifecycleCallbacks
{
    /**
     * The id of this component.
     */
    public final static String COMPONENT_ID = "com.ea.nimble.bridge.NimbleCppApplicationLifeCycle";

    /**
     * The most recently received new intent, kept until the next resume.
     */
    private Intent m_newIntent = null;

    //<editor-fold desc="Helpers">
    /**
     * Register the component to Base
     */
    private static void initialize()
    {
        // Each call builds a fresh instance and registers it under COMPONENT_ID.
        NimbleCppApplicationLifeCycle applicationLifeCycle = new NimbleCppApplicationLifeCycle();
        Base.registerComponent(applicationLifeCycle, COMPONENT_ID);
    }

    /**
     * A helper method for breaking down the current and new intent values into a map for passing
     * to the cpp based application lifecycle. The new intent is checked first.
     *
     * @param currentIntent
     *         the currently provided intent
     * @param newIntent
     *         the newly created intent
     *
     * @return the contents of the intents will be returned in the following map.
     * <ul>
     *  <li>keys - [mode]     - "url" if the intent carries url data, "pn" if it carries a push
     *                          notification. Missing if neither intent carries either.</li>
     *  <li>keys - [url]      - If mode is "url" then this key will contain the intent's data
     *                          string.</li>
     *  <li>keys - [key]      - If mode is "url" then this key will contain the intent's "key"
     *                          extra, if present.</li>
     *  <li>keys - [deviceId] - If mode is "pn" and the extras contain "pushId" or "pnType", this
     *                          key will contain the EA device id.</li>
     * </ul>
     */
    private Map<String, String> parseIntentInformation(Intent currentIntent, Intent newIntent)
    {
        // The map stays empty when neither intent has url data or a PushNotification extra.
        Map<String, String> intentDetails = new HashMap<>();

        // Check the new intent
        if (newIntent != null)
        {
            // Check for url data
            if (newIntent.getData() != null)
            {
                intentDetails.put("mode", "url");
                intentDetails.put("url", newIntent.getDataString());
                String key = newIntent.getStringExtra("key");
                if (key != null)
                {
                    intentDetails.put("key", key);
                }
                // Url data wins over push data in the same intent, and a match here means the
                // current intent is never looked at.
                return intentDetails;
            }
            // Check for push notification data
            else if (newIntent.getStringExtra("PushNotification") != null)
            {
                // The PushNotification extra only triggers this branch; the whole extras bundle,
                // that extra included, is copied.
                parsePushNotificationDetails(intentDetails, newIntent.getExtras());
                return intentDetails;
            }
        }

        // Check the current intent
        if (currentIntent != null)
        {
            // Check for url data
            if (currentIntent.getData() != null)
            {
                intentDetails.put("mode", "url");
                intentDetails.put("url", currentIntent.getDataString());
                String key = currentIntent.getStringExtra("key");
                if (key != null)
                {
                    intentDetails.put("key", key);
                }
                return intentDetails;
            }
            // Check for push notification data
            else if (currentIntent.getStringExtra("PushNotification") != null)
            {
                parsePushNotificationDetails(intentDetails, currentIntent.getExtras());
                return intentDetails;
            }
        }

        // Neither intent carried url or push notification data
        return intentDetails;
    }

    /**
     * A helper method for trying to parse the details of the pn fields into a well known generic
     * value map.
     *
     * @param intentDetails
     *         the map to pass along to cpp
     * @param extras
     *         the bundle fed in from the intent.
     */
    private void parsePushNotificationDetails(Map<String, String> intentDetails, Bundle extras)
    {
        // Set before the copy, so an extra named mode replaces pn.
        intentDetails.put("mode", "pn");

        // Copy every extra into the map as a string.
        if (extras != null && !extras.isEmpty())
        {
            for (String key : extras.keySet())
            {
                // A key that fails is logged and skipped; the remaining keys are still copied.
                try
                {
                    Object value = extras.get(key);
                    // Null values are left out of the map entirely.
                    if (value != null)
                    {
                        intentDetails.put(key, value.toString());
                    }
                    else
                    {
                        Log.Helper.LOGW(this, "parsePushNotificationDetails(): Found null value for key: " + key);
                    }
                }
                catch ( Exception ex )
                {
                    Log.Helper.LOGE(this, "parsePushNotificationDetails(): Unable to acquire value for key [" + key + "] with error: " + ex.toString());
                }
            }

            // Checked after the copy, so deviceId overwrites any extra of that name; with no
            // extras it is never added.
            if (intentDetails.containsKey("pushId") || intentDetails.containsKey("pnType"))
            {
                // Include the deviceId
                intentDetails.put("deviceId", SynergyEnvironment.getComponent().getEADeviceId());
            }
        }
    }

    //</editor-fold>

    //<editor-fold desc="JNI">
    /**
     * Notifies the native resources of a launch coming from the provided intent data.
     *
     * @param stringMap
     *         the parsed values of the intent data
     */
    public native void onApplicationLaunch(Map<String, String> stringMap);

    /**
     * Notifies the native resources of a resume coming from the provided intent data.
     *
     * @param stringMap
     *         the parsed values of the intent data
     */
    public native void onApplicationResume(Map<String, String> stringMap);

    /**
     * Notifies the native resources of a newly provided launch method.
     *
     * @param stringMap
     *         the parsed values of the intent data
     */
    public native void onUpdateLaunchMethod(Map<String, String> stringMap);

    /**
     * Notifies the native resources of a suspend or pause.
     */
    @Override
    public native void onApplicationSuspend();

    /**
     * Notifies the native resources of a quit or exit.
     */
    @Override
    public native void onApplicationQuit();
    //</editor-fold>

    //<editor-fold desc="JNI Wrapper">
    //<editor-fold desc="Activity Lifecycle Callbacks">
    @Override
    public void onActivityResumed(Activity activity)
    {
        // Pass a pending new intent to native code as an updated launch method.
        if (m_newIntent != null)
        {
            // The current intent is passed as null, so only the pending one is parsed. Only the
            // latest new intent is kept, and whichever of this and onApplicationResume runs first
            // consumes it; the other sees null.
            onUpdateLaunchMethod(parseIntentInformation(null, m_newIntent));
            m_newIntent = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {
    }

    @Override
    public void onActivityStarted(Activity activity)
    {
    }

    @Override
    public void onActivityStopped(Activity activity)
    {
    }

    @Override
    public void onActivityPaused(Activity activity)
    {
    }

    /**
     * Currently not used in the application lifecycle
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState)
    {

    }

    /**
     * Currently not used in the application lifecycle
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {

    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {
    }
    //</editor-fold>

    //<editor-fold desc="Application Lifecycle Callbacks">
    @Override
    public void onApplicationLaunch(android.content.Intent intent)
    {
        // Calls the native Map overload, not this method again; the launch intent is treated as
        // the current intent.
        onApplicationLaunch(parseIntentInformation(intent, null));
    }

    @Override
    public void onApplicationResume()
    {
        // A current activity must exist, as its intent is read without a null check. A pending new
        // intent takes precedence over it.
        onApplicationResume(parseIntentInformation(ApplicationEnvironment.getCurrentActivity().getIntent(), m_newIntent));

        // Clear out the memory of the Saved Intent
        m_newIntent = null;
    }
    //</editor-fold>
    //</editor-fold>

    //<editor-fold desc="Window Focus Callbacks">
    /**
     * The currently not used Window focus callback for application lifecycle management.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
    }

    /**
     * The currently not used Back pressed callback for application lifecycle management.
     *
     * @return always true.
     */
    @Override
    public boolean onBackPressed()
    {
        return true;
    }
    //</editor-fold>

    //<editor-fold desc="Component Callbacks">
    @Override
    public void onNewIntent(Activity activity, Intent intent)
    {
        // Keep the new Intent until the next resume.
        m_newIntent = intent;
    }
    @Override
    public void setup()
    {
        // Register the component as a handler for all application lifecycle events
        ApplicationLifecycle.getComponent().registerApplicationLifecycleCallbacks(this);
        ApplicationLifecycle.getComponent().registerActivityEventCallbacks(this);
        ApplicationLifecycle.getComponent().registerActivityLifecycleCallbacks(this);
    }

    @Override
    public String getComponentId()
    {
        return COMPONENT_ID;
    }
    //</editor-fold>
}
