/*
 * Supplies app icon badge counts. setBadgeCount pushes the number to the launcher through
 * BadgeUpdater, then stores it in the private "badge" preferences under "count", where
 * getBadgeCount reads it back. isDefaultLauncher separately resolves the home activity to tell
 * whether the Pixel launcher is the current one.
 */
package notifications;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.ea.nimble.ApplicationEnvironment;
import com.ea.nimble.Error;
import com.ea.nimble.INimbleBadgeProvider;
import com.ea.nimble.Log;

import badge.BadgeUpdater;

public class ShortcutBadgeProvider implements INimbleBadgeProvider
{
    // Returns whether the current home launcher is the Pixel launcher.
    public static boolean isDefaultLauncher()
    {
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        // ACTION_MAIN with CATEGORY_HOME is the intent a home launcher answers, so resolving it
        // finds the current launcher.
        intent.addCategory(Intent.CATEGORY_HOME);
        final PackageManager packageManager = ApplicationEnvironment.getComponent().getApplicationContext().getPackageManager();

        ResolveInfo resolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // With no home launcher, or no default one chosen (resolution then falls to the system
        // chooser in package "android"), this is not the Pixel launcher.
        if(resolveInfo==null || resolveInfo.activityInfo==null || "android".equals(resolveInfo.activityInfo.packageName))
        {
            return false;
        }

        String currentHomePackage = resolveInfo.activityInfo.packageName;
        String currentHomeIntent = resolveInfo.activityInfo.name;

        // Pixel: "com.google.android.apps.nexuslauncher"
        return  currentHomePackage.equals("com.google.android.apps.nexuslauncher");
    }

    @Override
    public int getBadgeCount()
    {
        SharedPreferences sp = ApplicationEnvironment.getComponent().getApplicationContext().getSharedPreferences("badge", Context.MODE_PRIVATE);
        // Yields 0 when no count has been stored yet.
        int oldCount = sp.getInt("count", 0);
        return oldCount;
    }

    @Override
    public Error setBadgeCount(int newCount, String packgeName, String iconName)
    {
        Log.Helper.LOGD(this, "Using 3rd Party ShortcutBadger setBadgeCount");

        SharedPreferences sp = ApplicationEnvironment.getComponent().getApplicationContext().getSharedPreferences("badge", Context.MODE_PRIVATE);

        try
        {
            // The launcher update comes first, so if it throws, the stored count keeps its
            // previous value and getBadgeCount still reports the last successful count.
            BadgeUpdater.applyCount(ApplicationEnvironment.getComponent().getApplicationContext(), newCount);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("count", newCount);
            // commit writes synchronously, so the new count is saved before null, meaning success,
            // is returned.
            editor.commit();
            return null;
        }
        catch (Exception e)
        {
            Log.Helper.LOGE(this, "Unable to set badge with error: " + e.getMessage());
            // Any exception becomes an UNKNOWN Error carrying its message instead of propagating
            // to the caller.
            return new Error(Error.Code.UNKNOWN, "Unable to set badge with error: " + e.getMessage());
        }
    }
}
