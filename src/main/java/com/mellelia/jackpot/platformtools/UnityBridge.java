/*
 * Static helpers that report device, install and network facts and open a share sheet; most entry
 * points read UnityPlayer.currentActivity at call time. Most methods branch on
 * Build.VERSION.SDK_INT to pick an API that exists on the running release, and fall back to a
 * value such as -1, "" or 0 when a lookup fails. getAdInfo alone works on its own thread and
 * returns nothing directly: its outcome reaches the Unity object AdInfoResultReceiver as a success
 * or failure message. shareContents builds an optional file URI and a list of excluded packages,
 * then excludeApplication and one of the two chooser builders turn them into the intent it starts.
 */
package com.mellelia.jackpot.platformtools;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.InstallSourceInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Parcelable;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UnityBridge
{
    /**
     * Unity object and method names for the getAdInfo result; the failure message carries a short
     * reason string.
     */
    private static final String GET_AD_INFO_RECEIVER = "AdInfoResultReceiver";
    private static final String GET_AD_INFO_RESULT_SUCCESS = "OnSuccessGetAdInfo";
    private static final String GET_AD_INFO_RESULT_FAILED = "OnFailureGetAdInfo";

    /**
     * Picks the version-code reader that exists on the running API level; both readers return -1
     * when the Play services package is absent.
     */
    public static long GetGooglePlayServicesVersion()
    {
        Activity currentActivity = UnityPlayer.currentActivity;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
        {
            return getPlayServiceVersionApiLevelBelow28(currentActivity);
        }
        else
        {
            return getPlayServiceVersion(currentActivity);
        }
    }

    /**
     * Returns the installer's package name, or "" when the package lookup fails. From API 30 it
     * uses getInstallSourceInfo, and earlier releases use getInstallerPackageName; a null
     * InstallSourceInfo also maps to "".
     */
    public static String GetMarketInfo()
    {
        Activity currentActivity = UnityPlayer.currentActivity;
        String packageName = currentActivity.getApplicationContext().getPackageName();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
        {
            String installerPackageName;

            try
            {
                PackageManager packageManager = currentActivity.getPackageManager();
                InstallSourceInfo installSourceInfo = packageManager.getInstallSourceInfo(packageName);
                installerPackageName = installSourceInfo != null
                    ? installSourceInfo.getInstallingPackageName()
                    : "";
            }
            catch (PackageManager.NameNotFoundException e)
            {
                installerPackageName = "";
            }

            return installerPackageName;
        }
        else
        {
            return getInstallerPackageNameApiLevelBelow30(currentActivity, packageName);
        }
    }

    private static Intent excludeApplication(Activity activity, Uri uri, String text, String title, String[] excludePackages)
    {
        Context context = activity.getApplicationContext();

        Intent intent = new Intent(Intent.ACTION_SEND);
        if (uri != null)
        {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // Placing the URI in ClipData as well lets the read grant below cover it for the
            // receiving app.
            intent.setClipData(ClipData.newRawUri(null, uri));
        }
        else
        {
            intent.setType("text/plain");
        }
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // setFlags replaces all flags, leaving only the read grant set.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        List<ResolveInfo> resolveInfo;

        // From API 23, MATCH_ALL lists every matching activity; earlier releases return only those
        // with the default category.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            resolveInfo = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_ALL);
        }
        else
        {
            resolveInfo = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        }

        Intent chooserIntent;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            chooserIntent = getChooserIntentOverAndroidN(resolveInfo, intent, title, excludePackages);
        }
        else
        {
            chooserIntent = getChooserIntentUnderAndroidM(resolveInfo, intent, title, excludePackages);
        }

        return chooserIntent;
    }

    /**
     * getAdvertisingIdInfo is a blocking call, so it runs on a new thread and this method returns
     * at once. Success sends the ID. Limited ad tracking sends "TrackingDisable", each named
     * exception sends its own reason, and any other Exception sends "UnknownError".
     */
    public static void getAdInfo()
    {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(UnityPlayer.currentActivity.getApplicationContext());
                    if (!adInfo.isLimitAdTrackingEnabled())
                    {
                        String advertisingId = adInfo.getId();
                        UnityPlayer.UnitySendMessage(GET_AD_INFO_RECEIVER, GET_AD_INFO_RESULT_SUCCESS, advertisingId);
                    }
                    else
                    {
                        UnityPlayer.UnitySendMessage(GET_AD_INFO_RECEIVER, GET_AD_INFO_RESULT_FAILED, "TrackingDisable");
                    }
                } catch (GooglePlayServicesNotAvailableException e) {
                    UnityPlayer.UnitySendMessage(GET_AD_INFO_RECEIVER, GET_AD_INFO_RESULT_FAILED, "GooglePlayServicesNotAvailable");
                } catch (IOException e) {
                    UnityPlayer.UnitySendMessage(GET_AD_INFO_RECEIVER, GET_AD_INFO_RESULT_FAILED, "GooglePlayServicesDisconnect");
                } catch (GooglePlayServicesRepairableException e) {
                    UnityPlayer.UnitySendMessage(GET_AD_INFO_RECEIVER, GET_AD_INFO_RESULT_FAILED, "GooglePlayServicesRepairable");
                } catch(Exception e) {
                    UnityPlayer.UnitySendMessage(GET_AD_INFO_RECEIVER, GET_AD_INFO_RESULT_FAILED, "UnknownError");
                }
            }
        };

        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Returns the SIM operator code only when the SIM is ready and the code is all digits, or "0"
     * otherwise. For example, "44010" is returned as is, while an empty operator string fails the
     * regex, which needs at least one digit.
     */
    public static String getCarrierCode()
    {
        String carrierCode = "0";

        Context applicationContext = UnityPlayer.currentActivity.getApplicationContext();
        TelephonyManager telephonyManager = (TelephonyManager)applicationContext.getSystemService(applicationContext.TELEPHONY_SERVICE);

        if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            String simOperator = telephonyManager.getSimOperator();
            Matcher matcher = Pattern.compile("^[0-9]+$").matcher(simOperator);
            if (matcher.matches()) {
                carrierCode = simOperator;
            }
        }

        return carrierCode;
    }

    /**
     * Returns the operator name when the SIM is ready, or "" otherwise.
     */
    public static String getCarrierName()
    {
        String carrierName = "";

        Context applicationContext = UnityPlayer.currentActivity.getApplicationContext();
        TelephonyManager telephonyManager = (TelephonyManager)applicationContext.getSystemService(applicationContext.TELEPHONY_SERVICE);

        if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            carrierName = telephonyManager.getSimOperatorName();
        }

        return carrierName;
    }

    /**
     * Keeps the shared intent and asks the chooser to hide each resolved component whose package
     * is in excludePackages; the chooser decides what remains. An empty excludePackages gives an
     * empty array, so nothing is hidden, and this builder never returns null.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private static Intent getChooserIntentOverAndroidN(List<ResolveInfo> resolveInfo, Intent intent, String title, String[] excludePackages) {
        List<ComponentName> excludeComponents = new ArrayList<ComponentName>();

        for (ResolveInfo info : resolveInfo) {
            ComponentName componentName = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            for (String excludePackage : excludePackages) {
                if (excludePackage.equals(info.activityInfo.packageName)) {
                    excludeComponents.add(componentName);
                }
            }
        }

        Intent chooserIntent = Intent.createChooser(intent, title);
        chooserIntent.putExtra(
            Intent.EXTRA_EXCLUDE_COMPONENTS,
            excludeComponents.toArray(new Parcelable[0]));

        return chooserIntent;
    }

    /**
     * Builds one explicit intent for each resolved activity outside excludePackages. Each is a
     * clone of the shared intent, so setComponent changes only that copy.
     */
    private static Intent getChooserIntentUnderAndroidM(List<ResolveInfo> resolveInfo, Intent intent, String title, String[] excludePackages) {
        List<Intent> intents = new ArrayList<Intent>();

        for (ResolveInfo info : resolveInfo) {
            Intent targeted = (Intent) intent.clone();
            String packageName = info.activityInfo.packageName;
            boolean isExclude = false;

            for (String excludePackage : excludePackages) {
                if (excludePackage.equals(packageName)) {
                    isExclude = true;
                    break;
                }
            }

            if (isExclude) {
                continue;
            }

            targeted.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
            intents.add(targeted);
        }

        // The first remaining target becomes the chooser's main intent, and the rest are offered
        // as initial intents. With no remaining target there is nothing to offer.
        if (intents.isEmpty()) {
            return null;
        }
        Intent chooserIntent = Intent.createChooser(intents.remove(0), title);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[0]));

        return chooserIntent;
    }

    /**
     * An IllegalArgumentException from getInstallerPackageName, which it raises for a package that
     * is not installed, maps to "".
     */
    private static String getInstallerPackageNameApiLevelBelow30(Context context, String packageName)
    {
        String installerPackageName = "";

        try
        {
            PackageManager packageManager = context.getPackageManager();
            installerPackageName = packageManager.getInstallerPackageName(packageName);
        } catch(IllegalArgumentException e) {
            installerPackageName = "";
        }

        return installerPackageName;
    }

    /**
     * Returns 0 below API 28, when no TelephonyManager or SignalStrength is available, or when the
     * level is 0 or less; otherwise levels 1 to 4 map to 25 to 100.
     */
    public static int getMobileSignal()
    {
        int quality = 0;
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P)
        {
            TelephonyManager telephonyManager = (TelephonyManager)UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager == null)
            {
                return quality;
            }

            SignalStrength signalStrength = telephonyManager.getSignalStrength();
            if (signalStrength == null)
            {
                return quality;
            }

            int level = signalStrength.getLevel();

            // 電波なしの場合は0にマッピングする
            if (level <= 0)
            {
                quality = 0;
            }
            // それ以外の場合は0～4の5段階
            // Android SDKの定義にならい、以下の数式が Level の元となっている
            // |            0 |            1 |            2 |            3 |              4 |
            // |--------------|--------------|--------------|--------------|----------------|
            // | 0          0 |         0.25 |         0.50 |          0.75|         1.0    |
            // | 0%           |         25%  |         50%  |         75%  |        100%    |
            else
            {
                final float MaxLevel = 4.0f;
                // For example, level 3 gives 3 / 4.0 = 0.75, and times 100 gives 75; the float
                // division keeps the fraction before the int cast.
                quality = (int)((level / MaxLevel) * 100);
            }
        }

        return quality;
    }

    /**
     * Reads the long version code through getLongVersionCode, which exists from API 28.
     */
    @TargetApi(Build.VERSION_CODES.P)
    public static long getPlayServiceVersion(Context context)
    {
        long version = -1;
        try
        {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            version = packageInfo.getLongVersionCode();
        }
        catch(PackageManager.NameNotFoundException ex)
        {
            version = -1;
        }

        return version;
    }

    /**
     * Reads the int versionCode field, widened to long so both readers share a return type.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static long getPlayServiceVersionApiLevelBelow28(Context context)
    {
        long version = -1;
        try
        {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            version = packageInfo.versionCode;
        }
        catch(PackageManager.NameNotFoundException ex)
        {
            version = -1;
        }

        return version;
    }

    /**
     * Returns a level on the device's own scale, 0 to WifiManager.getMaxSignalLevel(), not 0 to
     * 100 like the older path; 0 when the active network is not Wi-Fi.
     */
    @TargetApi(31)
    private static int getWifiSignalLevel()
    {
        int rssi = 0;

        Context context = UnityPlayer.currentActivity;
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getTransportInfo is a WifiInfo only when the active network uses Wi-Fi, and the check
        // below relies on that before the cast; a null capabilities object also gives 0.
        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
        if (networkCapabilities == null || !(networkCapabilities.getTransportInfo() instanceof WifiInfo)) {
            return 0;
        }
        WifiInfo wifiInfo = (WifiInfo)networkCapabilities.getTransportInfo();
        rssi = wifiInfo.getRssi();

        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);

        return wifiManager.calculateSignalLevel(rssi);
    }

    /**
     * Uses the static calculateSignalLevel with 101 levels, so the result runs from 0 to 100; for
     * example, an RSSI at or above the top of its range gives 100.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static int getWifiSignalLevelApiLevelBelow31()
    {
        WifiManager wifiManager = (WifiManager)UnityPlayer.currentActivity.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int quality = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 101);

        return quality;
    }

    /**
     * The result depends on the API level: below 31 it is a 0 to 100 percentage, and from 31 it is
     * a level on the device's own count. Values from different releases therefore cannot be
     * compared directly.
     */
    public static int getWifiStrength()
    {
        int signalLeve = 0;
        if (Build.VERSION.SDK_INT >= 31)
        {
            signalLeve = getWifiSignalLevel();
        }
        else
        {
            signalLeve = getWifiSignalLevelApiLevelBelow31();
        }

        return signalLeve;
    }

    /**
     * A minApkVersion of 0 or less checks against the library's default minimum, and a positive
     * value checks that version. Only ConnectionResult.SUCCESS counts as available; every other
     * code, including ones the user could resolve, gives false.
     */
    public static boolean isGooglePlayServicesAvailable(int minApkVersion)
    {
        boolean available = false;

        Activity currentActivity = UnityPlayer.currentActivity;
        int resultCode;
        if (minApkVersion <= 0)
        {
            // Use default version.
            resultCode = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(currentActivity);
        }
        else
        {
            // Use specific version.
            resultCode = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(currentActivity, minApkVersion);
        }

        switch (resultCode)
        {
            case ConnectionResult.SUCCESS:
                available = true;
                break;
            default:
                available = false;
                break;
        }

        return available;
    }

    /**
     * Opens a share chooser for text and an optional file. The title falls back to text when null,
     * and each flag adds one or two package names to hide. When filePath is set, FileProvider maps
     * it to a content URI under the authority <package>.platformtools.fileprovider. getUriForFile
     * needs that authority declared and the file inside one of its configured paths, or it throws.
     * Without a file, a text-only share is made.
     */
    public static void shareContents(String text, String filePath, String title, boolean excludeTwitter, boolean excludeFacebook, boolean excludeWeibo)
    {
        final Activity activity = UnityPlayer.currentActivity;
        if (activity == null) {
            Log.d("PatformTools", "No current activity." + filePath);
            return;
        }

        Uri uri = null; // テキスト（画像無し）共有の場合はnullで十分
        if (filePath != null && !filePath.isEmpty()) {
            File file = new File(filePath);
            String authority = activity.getApplicationInfo().packageName + ".platformtools" + ".fileprovider";
            uri = FileProvider.getUriForFile(activity, authority, file);
        }

        final List<String> excludePackageList = new ArrayList<>();
        if (excludeTwitter) {
            excludePackageList.add("com.twitter.android");
        }

        if (excludeFacebook) {
            excludePackageList.add("com.facebook.katana");
        }

        if (excludeWeibo)
        {
            // Weico(ウェイコ)のパッケージ名
            excludePackageList.add("com.weico.international");

            // 「新浪微博(Weibo)」のパッケージ名
            excludePackageList.add("com.sina.weibo");
        }

        Intent chooserIntent = excludeApplication(activity, uri, text, ((title != null) ? title : text), excludePackageList.toArray(new String[excludePackageList.size()]));
        // Null comes only from the pre-API-24 builder when every target was excluded; in that case
        // nothing is started.
        if (chooserIntent != null)
        {
            activity.startActivity(chooserIntent);
        }
    }
}
