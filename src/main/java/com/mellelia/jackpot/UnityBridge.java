/*
 * Static device and app helpers called from Unity, each reaching Android through
 * UnityPlayer.currentActivity. Battery readings come from the sticky battery-changed broadcast,
 * storage paths prefer external app directories when mounted and writable and fall back to
 * internal ones, and disk figures use that same persistent path. The rest report locale, time
 * zone, OS release and memory, show toasts, start a device-id fetch and open another app's link.
 */
package com.mellelia.jackpot;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.widget.Toast;

import com.safedk.android.utils.Logger;
import com.unity3d.player.UnityPlayer;

import java.io.File;

public class UnityBridge {
    private UnityBridge() {}

    private static Intent getBatteryIntent() {
        Context context = UnityPlayer.currentActivity.getApplication().getApplicationContext();
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

        // A null receiver registers nothing and just returns the last sticky battery broadcast, or
        // null if none exists; every battery getter treats null as no data.
        return context.registerReceiver(null, filter);
    }

    public static int getBatteryLevel() {
        Intent intent = getBatteryIntent();
        if (intent == null) {
            return 0;
        }

        // Raw level, not divided by EXTRA_SCALE; a missing extra gives 0.
        return intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
    }

    public static int getBatteryStatus() {
        ChargingState status = ChargingState.Unknown;

        Intent intent = getBatteryIntent();
        if (intent == null) {
            return status.getKindInt();
        }

        // -1 when the extra is absent; it and any unlisted status, BATTERY_STATUS_UNKNOWN
        // included, leave the result Unknown. NOT_CHARGING is reported as Discharging.
        int kind = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        switch (kind) {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                status = ChargingState.Charging;
                break;
            case BatteryManager.BATTERY_STATUS_FULL:
                status = ChargingState.Full;
                break;
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                status = ChargingState.Discharging;
                break;
        }

        return status.getKindInt();
    }

    public static float getBatteryTemperature() {
        Intent intent = getBatteryIntent();
        if (intent == null) {
            return 0;
        }

        int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        // The extra is in tenths, so 312 becomes 31.2f.
        return temperature / 10.0f;
    }

    public static int getBatteryVoltage() {
        Intent intent = getBatteryIntent();
        if (intent == null) {
            return 0;
        }

        int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
        return voltage;
    }

    /**
     * External cache is used only if storage is mounted, the directory exists and a probe
     * directory can be created and deleted in it; otherwise the internal cache path is returned.
     */
    public static String getCacheDirectory() {
        String path = "";

        if (isExternalStorageAvailable()) {
            if (isExternalStorageWritable()) {
                File dir = UnityPlayer.currentActivity.getExternalCacheDir();
                if (dir != null && dir.exists()){
                    path = dir.getAbsolutePath();
                    if (isWritable(path)) {
                        return path;
                    }
                }
            }
        }

        path = UnityPlayer.currentActivity.getCacheDir().getPath();
        return path;
    }

    /**
     * Any exception from the locale lookup leaves the empty-string default.
     */
    public static String getDefaultLocaleCountry() {
        String country = "";
        try {
            String defaultCountry = java.util.Locale.getDefault().getCountry();
            if (defaultCountry != null) {
                country = defaultCountry;
            }
        } catch (Exception ignore) {
            // do nothing
        }
        return country;
    }

    public static String getDefaultLocaleLanguage() {
        String language = "";
        try {
            String defaultLanguage = java.util.Locale.getDefault().getLanguage();
            if (defaultLanguage != null) {
                language = defaultLanguage;
            }
        } catch (Exception ignore) {
            // do nothing
        }
        return language;
    }

    /**
     * Unlike the two getters above, this has no exception guard; the string joins language and
     * country, e.g. en_US.
     */
    public static String getDefaultLocaleString() {
        return java.util.Locale.getDefault().toString();
    }

    /**
     * Returns the zone ID, e.g. Asia/Tokyo, rather than an offset.
     */
    public static String getDeviceTimeZone() {
        return java.util.TimeZone.getDefault().getID();
    }

    public static long getDiskFreeSpace() {
        String path = getPersistentDirectoryPath();
        long diskFreeSpace = 0;
        try {
            StatFs statFs = new StatFs(path);
            long blockSize = statFs.getBlockSizeLong();
            long numOfBlocks = statFs.getAvailableBlocksLong();
            // Result in KiB: 4096-byte blocks with 1,000,000 available give 4,096,000,000 / 1024 =
            // 4,000,000. Failures return 0 and are logged only when Log is enabled.
            diskFreeSpace = (blockSize * numOfBlocks) / 1024;
        } catch (Exception e) {
            Log.e(e.getMessage(), e);
        }
        return diskFreeSpace;
    }

    public static long getDiskTotalSpace() {
        String path = getPersistentDirectoryPath();
        long diskTotalSpace = 0;
        try {
            StatFs statFs = new StatFs(path);
            long blockSize = statFs.getBlockSizeLong();
            long numOfBlocks = statFs.getBlockCountLong();
            // Same KiB scaling as getDiskFreeSpace, over all blocks rather than available ones.
            diskTotalSpace = (blockSize * numOfBlocks) / 1024;
        } catch (Exception e) {
            Log.e(e.getMessage(), e);
        }
        return diskTotalSpace;
    }

    /**
     * Returns null when external storage is not mounted or the files directory is missing, which
     * getPersistentDirectoryPath uses to fall back to internal storage.
     */
    public static String getExternalPersistentDirectoryPath() {
        if (isExternalStorageAvailable()) {
            if (isExternalStorageWritable()) {
                File dir = UnityPlayer.currentActivity.getExternalFilesDir(null);
                if (dir != null && dir.exists()){
                    return dir.getAbsolutePath();
                }
            }
        }
        return null;
    }

    public static String getInternalPersistentDirectoryPath() {
        String path = UnityPlayer.currentActivity.getFilesDir().getAbsolutePath();
        return path;
    }

    /**
     * Creates and removes a subdirectory named __verify_write; true only if all four steps
     * succeed. If that name already exists, mkdir fails and the path reads as not writable.
     */
    public static boolean isWritable(String path) {
        String nowhere = path + File.separator + "__verify_write";
        File queue = new File(nowhere);
        return queue.mkdir() && queue.exists() && queue.isDirectory() && queue.delete();
    }

    public static void showToastMessage(String message, boolean showsAlways) {
        Activity activity = UnityPlayer.currentActivity;
        // showsAlways selects the long duration, otherwise the short one.
        int duration = showsAlways ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        Toast.makeText(activity, message, duration).show();
    }

    /**
     * External files directory first, internal files directory as fallback; both disk-space
     * getters measure this path.
     */
    static String getPersistentDirectoryPath() {
        String path = UnityBridge.getExternalPersistentDirectoryPath();
        if (path == null) {
            path = UnityBridge.getInternalPersistentDirectoryPath();
        }
        return path;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    private static boolean isExternalStorageAvailable() {
        return (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()));
    }

    private static boolean isExternalStorageWritable() {
        return (!Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState()));
    }

    /**
     * Starts the fetch before returning the fetcher to the caller.
     */
    public static DeviceIdFetcher getResemaraDetectionId(Listener listener) {
        DeviceIdFetcher fetcher = new DeviceIdFetcher(listener);
        fetcher.fetchDeviceId();
        return fetcher;
    }

    private static long getTotalMemory() {
        Activity activity = UnityPlayer.currentActivity;

        ActivityManager manager = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(memoryInfo);

        // Total device memory in bytes from ActivityManager.MemoryInfo; getFreeMemory reads
        // availMem from the same structure.
        return memoryInfo.totalMem;
    }

    private static long getUsedMemory() {
        Context context = UnityPlayer.currentActivity.getApplication().getApplicationContext();
        ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

        // Queries only this process's pid, so the loop sums a single entry's total PSS.
        int index = android.os.Process.myPid();
        android.os.Debug.MemoryInfo[] useage = manager.getProcessMemoryInfo(new int[] { index });

        long total = 0;
        for (android.os.Debug.MemoryInfo info : useage) {
            total += info.getTotalPss();
        }
        return total;
    }

    private static long getFreeMemory() {
        Activity activity = UnityPlayer.currentActivity;

        ActivityManager manager = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(memoryInfo);

        return memoryInfo.availMem;
    }

    /**
     * scheme is used as a package name: getApplicationInfo throws when no such package is
     * installed, which returns false. Otherwise url is opened with ACTION_VIEW in a new task; any
     * exception, including one from starting the activity, also returns false.
     */
    private static boolean LaunchApp(String url,String scheme)
    {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = UnityPlayer.currentActivity.getApplication().getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(scheme, PackageManager.GET_META_DATA);
            //OK InstalledApp
            Uri uri = Uri.parse(url);
            Intent launchIntent = new Intent(Intent.ACTION_VIEW, uri);
            // MULTIPLE_TASK together with NEW_TASK asks for a fresh task on each launch instead of
            // reusing an existing one.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            safeStartActivity(UnityPlayer.currentActivity, launchIntent);
            return true;
        } catch (Exception e){
            return false;
        }
    }

    // Logs the call through SafeDK and starts the activity unless the intent is null
    public static void safeStartActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
