/*
 * Opens a URL in a Chrome-family Custom Tab and reports how the tab ended as this activity's
 * result. The static lookup finds an installed Chrome package that offers the custom tabs service
 * and caches its name. onCreate launches the tab with that package, or sets result 10 with the
 * error message if the launch throws. The flag mShouldCloseCustomTab lets the first resume after a
 * launch pass. Any later resume cancels, unless onNewIntent has already received the complete
 * action and returned RESULT_OK.
 */
package com.ea.nimble;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.browser.customtabs.CustomTabsIntent;

import com.safedk.android.utils.Logger;

import java.util.Arrays;
import java.util.List;

public class CustomTabActivity extends Activity
{
    private static final String LOG_TAG = "NimbleCustomTabActivity";
    private static final String[] CHROME_PACKAGES = { "com.android.chrome", "com.chrome.beta", "com.chrome.dev" };

    private boolean mShouldCloseCustomTab = true;

    /**
     * Shared by all instances; once non-null it is returned without a new query, while a null
     * result is looked up again on the next call.
     */
    private static String sCustomTabPackageNameToUse;

    public static String getCustomTabsPackageToUse(Context context)
    {
        if (sCustomTabPackageNameToUse != null)
        {
            return sCustomTabPackageNameToUse;
        }

        PackageManager pm = context.getPackageManager();

        // Browsers that support Custom Tabs expose a service for this action.
        Intent intent = new Intent("android.support.customtabs.action.CustomTabsService");

        List<ResolveInfo> serviceList;
        // From API 33 the query takes a ResolveInfoFlags object instead of an int.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            serviceList = pm.queryIntentServices(intent, PackageManager.ResolveInfoFlags.of(0L));

        } else {
            serviceList = pm.queryIntentServices(intent, 0);
        }

        if (serviceList != null)
        {
            List<String> supportedPackages = Arrays.asList(CHROME_PACKAGES);

            for (ResolveInfo info : serviceList)
            {
                // The first match in the package manager's order wins, not the order of
                // CHROME_PACKAGES.
                if (info.serviceInfo != null && supportedPackages.contains(info.serviceInfo.packageName))
                {
                    sCustomTabPackageNameToUse = info.serviceInfo.packageName;
                    break;
                }
            }
        }

        Log.d(LOG_TAG, "CustomTabsPackageToUse : " + sCustomTabPackageNameToUse);

        return sCustomTabPackageNameToUse;
    }

    public static boolean isCustomTabSupported(Context context)
    {
        return getCustomTabsPackageToUse(context) != null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        String url = extras.getString(CustomTabExtras.URL, "");

        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder(WebView.getCustomTabServiceSession());
        builder.setUrlBarHidingEnabled(true);
        builder.setShareState(CustomTabsIntent.SHARE_STATE_OFF);
        
        CustomTabsIntent customTabsIntent = builder.build();
        // Uses whatever the static lookup cached earlier, so callers are expected to have run it
        // first.
        customTabsIntent.intent.setPackage(sCustomTabPackageNameToUse);

        try
        {
            Log.d(LOG_TAG, "[onCreate] URL: " + url);
            launchUrlLogged(customTabsIntent, this, Uri.parse(url));
        } catch (Exception e)
        {
            System.out.println(e);
            // Result code 10 marks a failed launch, with the exception message as an extra.
            setResult(10, getIntent().putExtra(CustomTabExtras.ERROR, e.getMessage()));
            finish();
            return;
        }

        // Cleared only after a successful launch, so the onResume that follows creation does not
        // finish the activity.
        mShouldCloseCustomTab = false;
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        Log.d(LOG_TAG, "[onNewIntent] Action: " + intent.getAction());

        // Any other action is ignored, and the activity stays open.
        if (CustomTabExtras.ACTION_COMPLETE.equals(intent.getAction()))
        {
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // True on a resume after the first one, meaning the user came back from the tab without a
        // completion intent.
        if (mShouldCloseCustomTab)
        {
            Log.d(LOG_TAG, "[onResume] RESULT_CANCELED");
            setResult(Activity.RESULT_CANCELED);
            finish();
        }

        // Re-armed so the next return from the tab cancels.
        mShouldCloseCustomTab = true;
    }

    // Logs the call and launches the URL, skipping the launch when there is no URI.
    public static void launchUrlLogged(CustomTabsIntent customTabsIntent, Context context, Uri uri)
    {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/browser/customtabs/CustomTabsIntent;->launchUrl(Landroid/content/Context;Landroid/net/Uri;)V");
        if (uri == null)
        {
            return;
        }
        customTabsIntent.launchUrl(context, uri);
    }
}
