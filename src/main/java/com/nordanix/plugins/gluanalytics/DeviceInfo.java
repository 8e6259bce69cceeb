/*
 * Collects package, locale, carrier, OS, device, SDK version and ABI facts into a map for
 * analytics. It also offers helpers for the advertising id, the Android id and a clock offset.
 * buildAnalyticsData picks the ABI source by API level and drops null values before returning,
 * while the id helpers log failures and return null instead of throwing. All members are static,
 * and the private constructor blocks instances.
 */
package com.nordanix.plugins.gluanalytics;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;

import app.support.AndroidUtils;
import app.support.JsonLogger;
import app.support.JsonUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceInfo {
    private static final JsonLogger log = JsonLogger.forClass(DeviceInfo.class);

    private DeviceInfo() {
    }

    /**
     * Build.SUPPORTED_ABIS exists from API 21; a null array becomes an empty list.
     */
    @TargetApi(21)
    @androidx.annotation.NonNull
    private static List<String> getSupportedAbis() {
        String[] abis = Build.SUPPORTED_ABIS;
        return abis == null ? Collections.emptyList() : Arrays.asList(abis);
    }

    /**
     * Pre-21 path using the two legacy ABI fields, skipping any that are null.
     */
    @androidx.annotation.NonNull
    private static List<String> getCpuAbis() {
        List<String> abis = new ArrayList<>();
        if (Build.CPU_ABI != null) {
            abis.add(Build.CPU_ABI);
        }
        if (Build.CPU_ABI2 != null) {
            abis.add(Build.CPU_ABI2);
        }
        return abis;
    }

    /**
     * If the package lookup fails, it is logged and both version keys are left out; the rest of
     * the map is still filled.
     */
    public static Map<String, Object> buildAnalyticsData(Context ctx) {
        Map<String, Object> result;
        result = JsonUtils.newMap();

        try {
            PackageInfo pkg = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            result.put("applicationVersion", pkg.versionName);
            result.put("applicationVersionCode", AndroidUtils.getVersionCode(ctx));
        } catch (PackageManager.NameNotFoundException ex) {
            log.severe("BUILD_ANALYTICS_DATA.ERROR", "m", "no package version", "e", ex);
        }

        result.put("localeCountryCode", Locale.getDefault().getCountry());
        result.put("localeLanguageCode", Locale.getDefault().getLanguage());
        // The telephony service can be missing, in which case no carrier key is added.
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            result.put("carrierName", tm.getNetworkOperatorName());
        }

        result.put("osVersion", Build.VERSION.RELEASE);
        result.put("deviceModel", Build.MODEL);
        result.put("deviceManufacturer", Build.MANUFACTURER);
        result.put("deviceName", Build.PRODUCT);
        result.put("longSdkVersion", "7.1.1-83f8610");

        // Keeps the leading run of digits and dots, so a string like 1.2.3-abc gives 1.2.3. If the
        // string began with anything else, sdkVersion would be left out.
        Matcher m = Pattern.compile("^[\\d\\.]+").matcher("7.1.1-83f8610");
        if (m.find()) {
            result.put("sdkVersion", m.group());
        }

        result.put("supportedABIs", Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? getSupportedAbis() : getCpuAbis());

        // Null values, such as a missing versionName or locale field, are dropped rather than
        // stored.
        return withoutNullValues(result);
    }

    /**
     * Copies into a new map; source is not modified.
     */
    private static Map<String, Object> withoutNullValues(Map<String, Object> source) {
        Map<String, Object> result = JsonUtils.newMap();
        for (Map.Entry<String, Object> e : source.entrySet()) {
            if (e.getValue() != null) {
                result.put(e.getKey(), e.getValue());
            }
        }
        return result;
    }

    public static class AdvertisingIdInfo {
        public final String advertisingId;
        public final boolean limitAdTrackingEnabled;

        public AdvertisingIdInfo(String advertisingId, boolean limitAdTrackingEnabled) {
            this.advertisingId = advertisingId;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }
    }

    /**
     * The lookup blocks on a service call, so its duration is logged in nanoseconds. The library
     * throws when called on the main thread, and that or any other failure returns null.
     */
    public static AdvertisingIdInfo fetchAdvertisingIdInfo(Context ctx) {
        if (!isAdvertisingIdAvailable()) {
            return null;
        }

        try {
            final long start = System.nanoTime();
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(ctx);
            final long delta = System.nanoTime() - start;
            log.info("getAdvertisingIdInfo.timer", "delta", delta);
            return new AdvertisingIdInfo(adInfo.getId(), adInfo.isLimitAdTrackingEnabled());
        } catch (Exception ex) {
            log.info("getAdvertisingIdInfo.exception", "e", ex);
            return null;
        }
    }

    public static String getAndroidId(Context ctx) {
        try {
            // Any failure reading the setting is logged and returns null.
            return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ex) {
            log.severe("BUILD_ANALYTICS_DATA.ERROR", "m", "no Android ID", "e", ex);
            return null;
        }
    }

    // Fills values with wall-clock and uptime seconds and returns their difference (boot time in epoch seconds).
    public static long getClockOffsetSeconds(Long[] values) {
        // values needs at least two slots. Example: a wall clock of 1,000,000 s and an uptime of
        // 3,600 s give 996,400. Each reading is truncated separately, so the result can be off by
        // one second.
        values[0] = System.currentTimeMillis() / 1000L;
        values[1] = SystemClock.elapsedRealtime() / 1000L;
        return values[0] - values[1];
    }

    private static boolean isAdvertisingIdAvailable() {
        return true;
    }
}
