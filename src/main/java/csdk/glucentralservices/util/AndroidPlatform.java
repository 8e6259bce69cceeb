/*
 * Gives native code access to Android services: app and device facts, files, assets,
 * SharedPreferences, HTTP requests, downloads, timers, toasts, URL opening, lifecycle events and
 * consent dialogs. Slow work runs on new threads, on the Downloader or on the Timer, and UI work
 * is handed to CommonUtils.post as task objects. None of these methods return their results; the
 * results come back later through the native callback methods, keyed by the caller's requestId or
 * eventId. The CMP region check result is cached in static fields that every instance shares and
 * that ShowCmpConsentFormTask also reads. Construct it with any Context, call
 * registerApplicationEvent to receive resume and pause events, and call destroy last.
 */
package csdk.glucentralservices.util;

import app.net.DownloadResult;
import app.net.Downloader;
import app.net.HttpHelper;
import app.net.HttpResponse;
import app.util4.ActivityTracker;
import app.util4.BiCallback;
import app.util4.CommonUtils;
import csdk.glucentralservices.kvstore.StringStore;
import device.tier.DeviceTier;
import device.tier.GpuInfo;
import device.tier.GpuTierResolver;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.safedk.android.utils.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *  Provides methods to interact with Java.
 */
public class AndroidPlatform
{
    /**
     * Set true by the constructor and cleared by destroy; only the lifecycle callback in
     * registerApplicationEvent reads it, so that resume and pause stop reaching native code after
     * destroy.
     */
    private boolean mIsAvailable = false;

    /**
     * Holds the application context, so keeping this object does not keep an Activity alive. It is
     * package-private so that the task classes can pass it to the consent APIs.
     */
    final Context mContext;

    /**
     * Implemented in native code; the Java side calls these to deliver events and asynchronous
     * results, each tagged with the id the native caller supplied.
     */
    private native void onApplicationEvent(String event);
    private native void onTimerEvent(long id);
    private native void onDownloadResponse(long requestId, int result, String filePath);
    private native void onHTTPResponse(long requestId, int result, byte[] rawData,
                                       Map<String, String> respHeaders);
    /**
     * Package-private rather than private so that the task and listener classes in this package
     * can report their outcomes directly.
     */
    final native void onShowConsentComplete(long requestId, String result);
    final native void onConsentEvent(long requestId, String result);
    final native void deleteConsentCallbacks(long requestId, long eventId);
    final native void onShowWebViewComplete(long requestId, String result, String errMessage);
    private native void onRequestCMPConsentInfoComplete(long requestId, boolean cmpPrivacyOptions);
    final native void onShowCMPConsentFormComplete(long requestId, boolean cmpShouldShow, String purposeConsents, String purposeLegitimateInterests, String vendorConsents, String addtlConsent, String errMessage) ;

    /**
     * Stays null until registerApplicationEvent creates it; destroy releases it only if it was
     * created.
     */
    private ActivityTracker mActivityLifeCycleCallbacks;

    /**
     * Created and started by the first downloadFile call that takes the Downloader path, then
     * reused by later calls; destroy shuts it down if it exists.
     */
    private Downloader mDownloader;

    /**
     * A single timer thread runs every scheduleEvent task in turn. destroy cancels it, and
     * Timer.schedule throws IllegalStateException once the timer is cancelled.
     */
    private final Timer mTimer;

    /**
     * Static cache of the CMP region check. Once mCMPRegionDetected is true, requestCMPConsentInfo
     * answers from mCMPShouldShow without repeating the check. Both fields are written only by
     * onCMPRegionDetected.
     */
    static boolean mCMPRegionDetected;
    static boolean mCMPShouldShow;

    public AndroidPlatform(Context context)
    {
        // Converts whatever context is passed in, Activity or otherwise, to the application
        // context. This gives a lifetime that matches this object's.
        mContext = context.getApplicationContext();
        mIsAvailable = true;
        mTimer = new Timer("GluCentralServices-AndroidPlatform");
        mDownloader = null;
        // Install a newer security provider
        // This is only needed for devices < LOLLIPOP
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            // Both Play services exceptions are swallowed, so construction still succeeds on a
            // device where the provider cannot be installed, and that device keeps its existing
            // provider.
            try
            {
                ProviderInstaller.installIfNeeded(context);
            }
            catch (GooglePlayServicesRepairableException e)
            {
            }
            catch (GooglePlayServicesNotAvailableException e)
            {
            }
        }
    }

    /**
     * Every call starts its own unpooled thread, so N requests in flight mean N threads.
     */
    private void runAsync(final Runnable runnable)
    {
        // Spawn a thread and run immediately (could be replaced with thread pool)
        Thread t = new Thread(runnable);
        t.start();
    }


    /**
     * Returns true when path is already a directory, or when nothing exists at path, creation is
     * allowed and mkdirs succeeds. A regular file at path gives false even with
     * doCreateIfNotExists set.
     */
    public boolean checkPrivateDirectoryExists(final String path, final boolean doCreateIfNotExists)
    {
        final File f = new File(path);
        return f.isDirectory() || (!f.exists() && doCreateIfNotExists && f.mkdirs());
    }


    /**
     * Clears the availability flag first, so that lifecycle events arriving during teardown are
     * dropped, and then stops the downloader, the timer and the lifecycle tracker.
     */
    public void destroy()
    {
        mIsAvailable = false;
        if(mDownloader != null)
        {
            mDownloader.shutdown();
        }
        mTimer.cancel();
        if(mActivityLifeCycleCallbacks != null)
        {
            mActivityLifeCycleCallbacks.release();
        }
    }


    /**
     * The URL is parsed on the calling thread, so a malformed URL throws to the caller before any
     * work starts; otherwise the outcome is always delivered through onDownloadResponse. The
     * Downloader is used only when it is requested and the API level is KITKAT or higher.
     */
    public void downloadFile(final String urlStr, final String filePath,
                             final long timeoutSeconds,
                             final long requestId,
                             boolean useDownloader) throws MalformedURLException
    {
        final URL url = new URL(urlStr);

        if(useDownloader && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {

            if (mDownloader == null)
            {
                mDownloader = new Downloader(mContext);
                mDownloader.start();
            }

            Downloader.DownloadCallback callback = new Downloader.DownloadCallback()
            {
                @Override
                public void onComplete(final boolean success, DownloadResult result)
                {
                    // This path reports only pass or fail: status 200 with the path from the
                    // download result, or status 0 with an empty path.
                    int status = 0;
                    String validFilePath = "";
                    if(success)
                    {
                        status = HttpURLConnection.HTTP_OK;
                        validFilePath = result.filePath;
                    }
                    onDownloadResponse(requestId, status, validFilePath);
                }
            };
            mDownloader.download(urlStr, filePath, callback);
        }
        else
        {
            // Fallback path: on a new thread it creates any missing parent directories and reports
            // the real HTTP status. The file path is reported only for 2xx responses, so a 404
            // gives (404, ""). timeoutSeconds is converted to milliseconds, so 30 becomes 30000.
            runAsync(new Runnable() {
                @Override
                public void run() {
                    final File file = new File(filePath);
                    if (file.getParentFile().exists() ||
                            file.getParentFile().mkdirs()) {
                        int status = HttpHelper.download(url, new File(filePath),
                                                         timeoutSeconds * 1000).statusCode;
                        String validFilePath = "";
                        if (status >= 200 && status < 300) {
                            validFilePath = filePath;
                        }
                        onDownloadResponse(requestId, status, validFilePath);
                    } else {
                        // Status 0 with an empty path means the parent directory could not be
                        // created, so no request was made.
                        onDownloadResponse(requestId, 0, "");
                    }
                }
            });
        }
    }


    /**
     * Random version 4 UUID in its standard 36-character hyphenated text form.
     */
    public String generateUUID()
    {
        UUID uuid = UUID.randomUUID();
        return uuid.toString();
    }


    public String getApplicationID()
    {
        return mContext.getPackageName();
    }


    /**
     * Returns an empty string when the package lookup fails.
     */
    public String getApplicationVersion()
    {
        String versionName = "";
        try
        {
            PackageInfo packageInfo = mContext.getPackageManager()
                    .getPackageInfo(mContext.getPackageName(), 0);
            versionName = packageInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e) { }

        return versionName;
    }


    public int getCpuCoreCount()
    {
        return GpuInfo.getCpuCount();
    }

    public String getCpuName()
    {
        String name;
        // Prefer the first abi since it is the most performance/preferred one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            name = Build.SUPPORTED_ABIS[0];
        } else {
            name = Build.CPU_ABI;
        }
        return name;
    }


    /**
     * Sets bit 256 when the resolver fell back to its default tier, so a fallback tier of 2 is
     * returned as 258. Callers can test the flag with 256 and recover the tier with 255, provided
     * tiers stay below 256.
     */
    public int getDeviceTier()
    {
        final DeviceTier gpuTier = GpuTierResolver.forContext(mContext);

        int tierRet = gpuTier.tier;
        // If we fell back to the default device tier then mark the result.
        if (gpuTier.fallback)
        {
            tierRet |= 256;
        }

        return tierRet;
    }


    /**
     * Returns the GL compression description gathered by GpuInfo, or an empty string when GL info
     * is unavailable.
     */
    public String getETC2IfSupported()
    {
        final GpuInfo.GlInfo info = GpuInfo.getGlInfo();

        // If the info was not retreivable assume none of the extra compressed formats are supported
        if (info == null)
        {
            return "";
        }

        return info.compression;
    }


    public String getFromStringStore(String key)
    {
        return StringStore.get(key);
    }


    /**
     * Both GPU name getters return "Unknown" when GpuInfo cannot supply GL info.
     */
    public String getGpuDeviceName()
    {
        final GpuInfo.GlInfo info = GpuInfo.getGlInfo();

        if (info == null)
        {
            return "Unknown";
        }

        return info.renderer;
    }


    public String getGpuDeviceVendor()
    {
        final GpuInfo.GlInfo info = GpuInfo.getGlInfo();

        if (info == null)
        {
            return "Unknown";
        }

        return info.vendor;
    }


    /**
     * The country check runs first and compares case-insensitively, so zh-TW and even en-HK both
     * give "<language>-hant". Spanish and Portuguese keep their country, so es-MX gives "es-MX"
     * and pt-BR gives "pt-BR". Every other locale gives the bare language, so en-US gives "en".
     */
    public String getLanguage() {
        Locale l = Locale.getDefault();
        // Add special overrides to certain locales
        if(l.getCountry().equalsIgnoreCase("tw") || l.getCountry().equalsIgnoreCase("hk"))
        {
            return l.getLanguage() + "-hant";
        }
        else if(l.getLanguage().equalsIgnoreCase("es") || l.getLanguage().equalsIgnoreCase("pt"))
        {
            return l.getLanguage() + "-" + l.getCountry();
        }
        return l.getLanguage();
    }

    public String getLocale() {
        // BCP 47 tag, e.g. "en-US".
        return Locale.getDefault().toLanguageTag();
    }

    /**
     * Both branches return megabytes, and read failures return 0. Before JELLY_BEAN the first line
     * of /proc/meminfo is read in kB, so "MemTotal: 2048000 kB" gives 2000.0. Later versions
     * divide ActivityManager's byte count twice, so 4294967296 gives 4096.0.
     */
    public double getRamAmount()
    {
        // Old school method that works on all platforms
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
        {
            double totalMem = 0;
            try
            {
                RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
                String load = reader.readLine();

                Pattern p = Pattern.compile("(\\d+)");
                Matcher m = p.matcher(load);
                String value = "";
                // Keeps the last run of digits on the line, which skips any digits in the label
                // before the value.
                while (m.find())
                {
                    value = m.group(1);
                }
                reader.close();

                totalMem = Double.parseDouble(value);
                return (totalMem / 1024.0);
            }
            catch (IOException ex)
            {
                return 0;
            }
        }
        else
        {
            // Easy way for JB+
            try
            {
                final ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
                ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
                activityManager.getMemoryInfo(info);
                double totalMem = info.totalMem;

                return (totalMem / 1024.0 / 1024.0);
            }
            catch(Exception ex)
            {
                return 0;
            }
        }
    }


    /**
     * Puts the shorter side first so the result does not depend on orientation: a 1920x1080
     * landscape display gives "1080x1920".
     */
    public String getScreenSize()
    {
        final Point p = GpuInfo.getDisplaySize(mContext);
        final int minx = Math.min(p.x, p.y);
        final int maxx = Math.max(p.x, p.y);

        return minx + "x" + maxx;
    }


    /**
     * Checks only whether a "tags" entry exists in the private files directory. It stays true
     * until something creates that entry, and this class never does.
     */
    public boolean isNewInstall()
    {
        return (new File(privateFilePath() + "/tags").exists()) == false;
    }


    /**
     * Consumes input from its position to its limit in chunks of up to 1024 bytes, leaving
     * input.position equal to its limit. The 16-byte digest is then written at result's position,
     * so result needs at least 16 bytes remaining or put throws BufferOverflowException.
     */
    public void md5(ByteBuffer input, ByteBuffer result) throws NoSuchAlgorithmException {
        byte[] temp = new byte[1024];
        MessageDigest md = MessageDigest.getInstance("MD5");

        while(input.remaining() > 0)
        {
            int readAmount = Math.min(1024, input.remaining());
            input.get(temp, 0, readAmount);
            md.update(temp, 0, readAmount);
        }

        result.put(md.digest());
    }

    /**
     * The intent is posted rather than started on the calling thread. FLAG_ACTIVITY_NEW_TASK is
     * required because mContext is an application context, not an Activity. If no installed app
     * can handle the URL, the request is silently dropped.
     */
    public void openURL(final String url) {
        CommonUtils.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent().setAction(Intent.ACTION_VIEW).setData(Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivityLogged(mContext, intent);
                } catch (ActivityNotFoundException e) {
                    // no installed app handles this url
                }
            }
        });
    }

    // Logs the call, then starts the activity unless the intent is null
    private static void startActivityLogged(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    /**
     * Posted rather than shown directly, so it can be called from any thread; it uses LENGTH_LONG
     * and the application context.
     */
    public void presentToast(final String text) {
        CommonUtils.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, text, Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Absolute path of the app's internal files directory; isNewInstall builds its check on it.
     */
    public String privateFilePath() {
        return mContext.getFilesDir().toString();
    }


    /**
     * Returns null if the asset cannot be opened for any reason. An IOException while reading
     * still propagates, and the finally block closes the reader in either case. available() only
     * sizes the builder's initial capacity, and the text is decoded with the platform default
     * charset.
     */
    public String readAssetAsString(String name) throws IOException
    {
        AssetManager assets = mContext.getAssets();
        InputStream stream;
        try
        {
            stream = assets.open(name);
        }
        catch (Exception e)
        {
            return null;
        }
        Reader reader = new BufferedReader(new InputStreamReader(stream));
        try
        {
            StringBuilder sb = new StringBuilder(stream.available());
            char[] buf = new char[0x4000];
            for (; ; )
            {
                int len = reader.read(buf);
                if (len < 0)
                {
                    break;
                }
                sb.append(buf, 0, len);
            }

            return sb.toString();
        }
        finally
        {
            reader.close();
        }
    }


    /**
     * Returns a flat array of key and value pairs for the names that are stored as strings; absent
     * names are skipped. For names {a, b, c} with only b set, the result is {"b", value-of-b}. The
     * list capacity is sized for the case where every name is found.
     */
    public String[] readProperties(String prefix, String[] names)
    {
        final SharedPreferences sharedPref = mContext.getSharedPreferences(prefix, Context.MODE_PRIVATE);

        final List<String> values = new ArrayList<String>(names.length * 2);
        for (String key : names)
        {
            final String defaultVal = null;
            String value = sharedPref.getString(key, defaultVal);
            if (value != null)
            {
                values.add(key);
                values.add(value);
            }
        }

        return values.toArray(new String[values.size()]);
    }


    /**
     * A stored boolean comes back as "true" or "false"; a missing key gives "".
     */
    public String readSharedProperty(String key)
    {
        final SharedPreferences defaultSharedPref = mContext.getSharedPreferences("glu-analytics", Context.MODE_PRIVATE);

        if (defaultSharedPref.contains(key))
        {
            // getBoolean throws ClassCastException when the key holds another type, such as a
            // string; that case also falls through to "".
            try
            {
                return defaultSharedPref.getBoolean(key, false) ? "true" : "false";
            }
            catch (ClassCastException ex)
            {
            }
        }

        return "";
    }


    /**
     * Turns tracker actions into native events: onApplicationResumed becomes "resume",
     * onApplicationPaused becomes "pause", and any other action is ignored.
     */
    public void registerApplicationEvent()
    {
        // Lifecycle events
        mActivityLifeCycleCallbacks = new ActivityTracker(mContext, new BiCallback<String, Activity>() {
            @Override
            public void apply(String action, Activity primaryObject) {
                if(!mIsAvailable) {
                    return;
                }

                if ("onApplicationResumed".equals(action)) {
                    onApplicationEvent("resume");
                }
                else if ("onApplicationPaused".equals(action)) {
                    onApplicationEvent("pause");
                }
            }
        });
    }


    /**
     * Deletes the tree depth-first, children before their parent. Only the result of the top-level
     * delete is returned; a child that fails to delete leaves its directory non-empty, and that
     * makes the parent's delete return false.
     */
    public boolean removePrivateData(String path)
    {
        File filePath = new File(path);
        if (filePath.isDirectory() && filePath.list().length > 0)
        {
            for (String child : filePath.list())
            {
                removePrivateData(new File(filePath, child).getPath());
            }
        }
        return filePath.delete();
    }

    /**
     * The first call posts a CmpRegionCheckTask, which caches its answer through
     * onCMPRegionDetected. Later calls report the cached value synchronously on the calling
     * thread. Calls made before the first check finishes each post a check of their own.
     */
    public void requestCMPConsentInfo(final long requestId,
                                      final Activity activity)
    {
        if(activity == null) {
            throw new IllegalArgumentException("activity can't be null");
        }

        if (mCMPRegionDetected)
        {
            // We've already done this one. Just callback
            onRequestCMPConsentInfoComplete(requestId, mCMPShouldShow);
        }
        else
        {
            // We need to request this.
            CommonUtils.post(new CmpRegionCheckTask(
                    this,
                    activity,
                    requestId
            ));
        }
    }


    /**
     * One-shot task: after delayMs milliseconds, onTimerEvent(eventId) runs on the timer thread.
     */
    public void scheduleEvent(final long delayMs, final long eventId)
    {
        final TimerTask task = new TimerTask()
        {
            @Override
            public void run()
            {
                onTimerEvent(eventId);
            }
        };
        mTimer.schedule(task, delayMs);
    }


    /**
     * headers holds names and values alternately, for example {"Accept", "application/json",
     * "X-Id", "7"}. A repeated name keeps its last value. The map is built on the calling thread,
     * and then the request runs on a new thread and reports its status, body and headers through
     * onHTTPResponse.
     */
    public void sendHTTPRequest(final String urlStr, final String method,
                                String[] headers, final String body,
                                final long timeoutSeconds,
                                final long requestId) throws MalformedURLException
    {
        final URL url = new URL(urlStr);
        final Map<String, String> headerMap = new HashMap<String, String>();
        if(headers != null)
        {
            for(int i=0;i<headers.length;i+=2)
            {
                headerMap.put(headers[i], headers[i+1]);
            }
        }
        runAsync(new Runnable() {
            @Override
            public void run() {
                HttpResponse resp = HttpHelper.request(method, url, headerMap, body, timeoutSeconds * 1000);
                onHTTPResponse(requestId, resp.statusCode, resp.body, resp.headers);
            }
        });
    }


    public void setToStringStore(String key, String value)
    {
        StringStore.set(key, value);
    }


    /**
     * The posted task reports through onShowCMPConsentFormComplete, either by way of
     * processCMPConsentResult or directly from its own exception handler. isUnderAge becomes the
     * task's tagForUnderAge.
     */
    public void showCMPConsentForm(final long requestId,
                                   final Activity activity,
                                   final boolean shouldPresentPrivacyOptions,
                                   final boolean isUnderAge)
    {
        if(activity == null) {
            throw new IllegalArgumentException("activity can't be null");
        }

        CommonUtils.post(new ShowCmpConsentFormTask(
                this,
                shouldPresentPrivacyOptions,
                activity,
                requestId,
                isUnderAge
        ));
    }


    /**
     * requestId identifies the overall completion and eventId identifies each consent event. Both
     * ids travel with the task so that its callback can report under each id and then delete both.
     */
    public void showConsent(final long requestId, final long eventId,
                            final Activity activity, final String json)
    {
        if(activity == null) {
            throw new IllegalArgumentException("activity can't be null");
        }

        CommonUtils.post(new ShowConsentTask(
                this,
                activity,
                json,
                requestId,
                eventId
        ));

    }


    /**
     * The task reports its completion through onShowWebViewComplete under requestId; json is
     * passed to the dialog as its data.
     */
    public void showWebView(final long requestId, final Activity activity,
                            final String url, final String json)
    {
        if(activity == null) {
            throw new IllegalArgumentException("activity can't be null");
        }

        CommonUtils.post(new ShowWebViewTask(
                this,
                activity,
                url,
                json,
                requestId
        ));
    }

    /**
     * pairs holds keys and values alternately and so must have an even length. apply runs in the
     * finally block, so pairs written before an exception are still saved; apply commits in memory
     * at once and writes to disk asynchronously.
     */
    public void writeProperties(String prefix, String[] pairs)
    {
        final SharedPreferences.Editor sharedPref = mContext.getSharedPreferences(prefix, Context.MODE_PRIVATE).edit();
        try
        {
            for (int i = 0; i < pairs.length; i += 2)
            {
                sharedPref.putString(pairs[i], pairs[i + 1]);
            }
        }
        finally
        {
            sharedPref.apply();
        }
    }

    /**
     * Fills the static cache before notifying native code, so a requestCMPConsentInfo call made
     * from that callback is answered from the cache. Both region check listeners and the check
     * task's exception handler call this method.
     */
    final void onCMPRegionDetected(long requestId, boolean cmpShouldShow) {
        mCMPShouldShow = cmpShouldShow;
        mCMPRegionDetected = true;

        onRequestCMPConsentInfoComplete(requestId, cmpShouldShow);
    }

    /**
     * The privacy options requirement is read fresh in both branches. On error, all four consent
     * strings are null and the message is "code: message", for example "2: <text>". On success,
     * the four IAB TCF strings come from the default SharedPreferences, with "" for any that are
     * absent.
     */
    final void processCMPConsentResult(final long requestId, @Nullable FormError errorParam) {
        SharedPreferences prefs;
        boolean cmpPrivacyOptions =
                UserMessagingPlatform.getConsentInformation(mContext).getPrivacyOptionsRequirementStatus()
                        == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;

        if (errorParam != null) {
            // Consent gathering failed.
            onShowCMPConsentFormComplete(
                    requestId,
                    cmpPrivacyOptions,
                    null,
                    null,
                    null,
                    null,
                    String.format(
                            "%s: %s",
                            errorParam.getErrorCode(),
                            errorParam.getMessage()
                    )
            );
        } else {
            prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

            onShowCMPConsentFormComplete(
                    requestId,
                    cmpPrivacyOptions,
                    prefs.getString("IABTCF_PurposeConsents", ""),
                    prefs.getString("IABTCF_PurposeLegitimateInterests", ""),
                    prefs.getString("IABTCF_VendorConsents", ""),
                    prefs.getString("IABTCF_AddtlConsent", ""),
                    null
            );
        }
    }
}
