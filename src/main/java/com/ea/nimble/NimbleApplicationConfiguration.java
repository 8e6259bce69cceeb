/*
 * Reads typed values from the application's manifest meta-data bundle. Every getter fetches
 * ApplicationInfo with GET_META_DATA on each call. The caller's default is returned only when the
 * info or the bundle is unavailable. A key missing from an existing bundle gives the Bundle's own
 * default instead: false, 0.0, 0 or null. For example, getConfigValueAsString("x", "d") with a
 * bundle but no "x" returns null.
 */
package com.ea.nimble;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class NimbleApplicationConfiguration
{
    private static final String LOG_TITLE = "AppConfig";

    /**
     * True whenever the key is present, whatever its value. False when there is no application
     * info or meta-data bundle.
     */
    public static boolean configValueExists(String key)
    {
        Log.Helper.LOGPUBLICFUNCS(LOG_TITLE);
        ApplicationInfo appInfo = Utility.getApplicationInfo(PackageManager.GET_META_DATA);
        if (appInfo != null)
        {
            Bundle metaData = appInfo.metaData;
            if (metaData != null)
            {
                return metaData.containsKey(key);
            }
        }

        return false;
    }

    /**
     * The one-argument getters delegate with a fixed default, which only matters when the bundle
     * cannot be read.
     */
    public static boolean getConfigValueAsBoolean(String key)
    {
        Log.Helper.LOGPUBLICFUNCS(LOG_TITLE);
        return getConfigValueAsBoolean(key, false);
    }

    public static double getConfigValueAsDouble(String key)
    {
        Log.Helper.LOGPUBLICFUNCS(LOG_TITLE);
        return getConfigValueAsDouble(key, 0.0);
    }

    public static int getConfigValueAsInt(String key)
    {
        Log.Helper.LOGPUBLICFUNCS(LOG_TITLE);
        return getConfigValueAsInt(key, 0);
    }

    public static String getConfigValueAsString(String key)
    {
        Log.Helper.LOGPUBLICFUNCS(LOG_TITLE);
        return getConfigValueAsString(key, "");
    }

    public static boolean getConfigValueAsBoolean(String key, boolean defaultValue)
    {
        Log.Helper.LOGPUBLICFUNCS(LOG_TITLE);
        ApplicationInfo appInfo = Utility.getApplicationInfo(PackageManager.GET_META_DATA);
        if (appInfo != null)
        {
            Bundle metaData = appInfo.metaData;
            if (metaData != null)
            {
                // Bundle.getBoolean returns false when the key is absent or holds a value of
                // another type.
                return metaData.getBoolean(key);
            }
        }

        // Logged only when the bundle itself is unavailable, not when the key is missing.
        Log.Helper.LOGES(LOG_TITLE, "Config value of key '%s' cannot be retrieved.", key);
        return defaultValue;
    }

    public static double getConfigValueAsDouble(String key, double defaultValue)
    {
        Log.Helper.LOGPUBLICFUNCS(LOG_TITLE);
        ApplicationInfo appInfo = Utility.getApplicationInfo(PackageManager.GET_META_DATA);
        if (appInfo != null)
        {
            Bundle metaData = appInfo.metaData;
            if (metaData != null)
            {
                // Bundle.getDouble returns 0.0 for an absent key or a value of another type.
                return metaData.getDouble(key);
            }
        }

        Log.Helper.LOGES(LOG_TITLE, "Config value of key '%s' cannot be retrieved.", key);
        return defaultValue;
    }

    public static int getConfigValueAsInt(String key, int defaultValue)
    {
        Log.Helper.LOGPUBLICFUNCS(LOG_TITLE);
        ApplicationInfo appInfo = Utility.getApplicationInfo(PackageManager.GET_META_DATA);
        if (appInfo != null)
        {
            Bundle metaData = appInfo.metaData;
            if (metaData != null)
            {
                // Bundle.getInt returns 0 for an absent key or a value of another type.
                return metaData.getInt(key);
            }
        }

        Log.Helper.LOGES(LOG_TITLE, "Config value of key '%s' cannot be retrieved.", key);
        return defaultValue;
    }

    public static String getConfigValueAsString(String key, String defaultValue)
    {
        Log.Helper.LOGPUBLICFUNCS(LOG_TITLE);
        ApplicationInfo appInfo = Utility.getApplicationInfo(PackageManager.GET_META_DATA);
        if (appInfo != null)
        {
            Bundle metaData = appInfo.metaData;
            if (metaData != null)
            {
                // An absent key returns null here, even though the one-argument overload passes ""
                // as the default.
                return metaData.getString(key);
            }
        }

        Log.Helper.LOGES(LOG_TITLE, "Config value of key '%s' cannot be retrieved.", key);
        return defaultValue;
    }
}
