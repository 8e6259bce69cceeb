/*
 * context and callback are shared statics. context is set by init or by start, and the callback by
 * registerCallback. The Handler reads both only when a crash happens, so a callback registered any
 * time before the crash is used, and a crash with either one unset reaches only the previous
 * handler. Data can also be built on request with no exception. appendLogQueryParameter turns any
 * Data into query parameters, which a callback can use to build the report page's URL.
 */
package util001.notification;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Crash reporting. Once started, an exception that no thread catches is recorded in a Data, the
 * registered Callback turns it into an intent (the report page), that intent is started, and the
 * exception then goes on to the handler that was in place before.
 */
public final class ErrReport {
    private static final String TAG = "ErrReport";

    /**
     * Read both by Data and by the handler; while it is null, reports are skipped and Data leaves
     * its package fields empty.
     */
    private static Context context;
    /**
     * Null until registerCallback is called; a crash before then produces no report page.
     */
    private static Callback callback;

    private ErrReport() {
    }

    public interface Callback {
        Intent createErrorReportIntent(Data data);
    }

    /**
     * What a report holds: the app and device, and for a crash the thread and the exception.
     */
    public static class Data {
        public final long time;
        public final String packageName;
        public final String versionName;
        /**
         * 0 when the package info cannot be read.
         */
        public final long versionCode;
        public final String osVersion;
        public final String device;
        public final String threadName;
        public final String exception;
        public final String message;
        public final String stackTrace;

        /** A report made on request, with no exception. */
        public Data() {
            this(null, null);
        }

        public Data(Thread thread, Throwable throwable) {
            time = System.currentTimeMillis();
            PackageInfo info = packageInfo();
            packageName = context == null ? null : context.getPackageName();
            versionName = info == null ? null : info.versionName;
            versionCode = info == null ? 0 : info.getLongVersionCode();
            osVersion = Build.VERSION.RELEASE;
            // The manufacturer and the model, joined by one space.
            device = Build.MANUFACTURER + " " + Build.MODEL;
            threadName = thread == null ? null : thread.getName();
            exception = throwable == null ? null : throwable.getClass().getName();
            message = throwable == null ? null : throwable.getMessage();
            if (throwable == null) {
                stackTrace = null;
            } else {
                StringWriter writer = new StringWriter();
                // printStackTrace writes the whole trace, causes included, into the string.
                throwable.printStackTrace(new PrintWriter(writer));
                stackTrace = writer.toString();
            }
        }

        private static PackageInfo packageInfo() {
            if (context == null) {
                return null;
            }
            try {
                return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
    }

    public static void init(Context appContext) {
        context = appContext;
    }

    public static void registerCallback(Callback reportCallback) {
        callback = reportCallback;
    }

    /** Catches the uncaught exceptions from now on; a second call changes nothing. */
    public static void start(Context appContext) {
        context = appContext;
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // This check keeps a second start from wrapping the Handler in another one. It looks only
        // at the current default, so a handler set by other code after an earlier start gets
        // wrapped.
        if (previous instanceof Handler) {
            return;
        }
        Thread.setDefaultUncaughtExceptionHandler(new Handler(previous));
    }

    /** Puts the report's fields on the report URL, each as one query parameter. */
    public static Uri.Builder appendLogQueryParameter(Data data, Uri.Builder builder) {
        // time and versionCode are always added, since they are numbers. The other fields are
        // skipped when null, so a Data() report carries no thread, exception, message or stack
        // trace.
        append(builder, "time", String.valueOf(data.time));
        append(builder, "package", data.packageName);
        append(builder, "versionName", data.versionName);
        append(builder, "versionCode", String.valueOf(data.versionCode));
        append(builder, "os", data.osVersion);
        append(builder, "device", data.device);
        append(builder, "thread", data.threadName);
        append(builder, "exception", data.exception);
        append(builder, "message", data.message);
        append(builder, "stackTrace", data.stackTrace);
        return builder;
    }

    private static void append(Uri.Builder builder, String name, String value) {
        // A null field is left out instead of being added as an empty value.
        if (value != null) {
            builder.appendQueryParameter(name, value);
        }
    }

    private static final class Handler implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler previous;

        Handler(Thread.UncaughtExceptionHandler previous) {
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            // A RuntimeException from the callback or from startActivity is logged, so the
            // previous handler still gets the crash; Errors are not caught here.
            try {
                report(thread, throwable);
            } catch (RuntimeException e) {
                Log.e(TAG, "Could not report the crash", e);
            }
            // Passes the crash on to the handler that was the default when start ran.
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            } else {
                // With no earlier handler, the trace goes to standard error.
                throwable.printStackTrace();
            }
        }

        private void report(Thread thread, Throwable throwable) {
            // The callback is read once into a local, so a registerCallback on another thread
            // cannot change it between the check and the call.
            Callback reportCallback = callback;
            if (reportCallback == null || context == null) {
                return;
            }
            Intent intent = reportCallback.createErrorReportIntent(new Data(thread, throwable));
            // A null intent means no report page is shown.
            if (intent != null) {
                // When context is not an Activity, Android requires FLAG_ACTIVITY_NEW_TASK on the
                // intent; setting it is left to the callback.
                context.startActivity(intent);
            }
        }
    }
}
