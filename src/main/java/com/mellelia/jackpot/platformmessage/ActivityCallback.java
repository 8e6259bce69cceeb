/*
 * Forwards URL-scheme launches to the Unity bridge. onCreate checks the current activity's launch
 * intent, and onNewIntent checks each later intent; both go through dispatchUrlScheme. That method
 * asks the package manager which activities would resolve an intent with the same action, data and
 * type, and reads each resolved filter's schemes. If the data string starts with one of those
 * schemes, the original intent goes to UnityBridge.obtainUrlScheme and the search stops; otherwise
 * a debug line is logged. Both entry points read UnityPlayer.currentActivity, so it must be set
 * before they run.
 */
package com.mellelia.jackpot.platformmessage;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Iterator;
import java.util.List;

public class ActivityCallback
{
    /**
     * Private constructor; the class holds only static callbacks.
     */
    private ActivityCallback()
    {
    }

    private static void logMessage(String msg)
    {
        Log.d("JackpotPlatformMessage", msg);
    }

    private static void dispatchUrlScheme(Intent intent)
    {
        if (intent == null)
        {
            return;
        }

        // Intents without data, such as a plain launcher start, return here before any package
        // query.
        if (intent.getData() == null)
        {
            return;
        }

        String uri = intent.getDataString();

        // GET_RESOLVED_FILTER makes each ResolveInfo carry the filter that matched, which the
        // scheme loop reads. From API 23, MATCH_ALL also includes activities that lack the default
        // category.
        int flags =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
            ? PackageManager.MATCH_ALL | PackageManager.GET_RESOLVED_FILTER
            : PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_RESOLVED_FILTER;
        PackageManager pm = UnityPlayer.currentActivity.getApplication().getApplicationContext().getPackageManager();

        // Only action, data and type are copied into the query intent, so the original's component
        // and extras play no part in the match.
        Intent checkIntent = new Intent(intent.getAction());
        checkIntent.setDataAndType(intent.getData(), intent.getType());
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(checkIntent, flags);
        for(ResolveInfo info : resolveInfos)
        {
            IntentFilter filter = info.filter;
            if (filter == null)
            {
                continue;
            }

            Iterator<String> schemeIt = filter.schemesIterator();
            if (schemeIt == null)
            {
                continue;
            }

            while (schemeIt.hasNext())
            {
                String scheme = schemeIt.next();
                if (uri.startsWith(scheme))
                {
                    UnityBridge.obtainUrlScheme(intent);
                    return;
                }
            }
        }

        logMessage("URL scheme does not match.");
    }

    public static void onCreate(Bundle savedInstanceState)
    {
        logMessage("ActivityCallback.onCreate(Bundle)");

        dispatchUrlScheme(UnityPlayer.currentActivity.getIntent());
    }

    public static void onNewIntent(Intent intent)
    {
        logMessage("ActivityCallback.onNewIntent(Intent)");

        dispatchUrlScheme(intent);
    }
}
