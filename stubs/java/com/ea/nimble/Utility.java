// Stand-in for the Nimble SDK's com.ea.nimble.Utility: library loading that carries on without a
// missing library, the application's info, a worker thread and string checks.
package com.ea.nimble;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Utility {
    private static final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "NimbleWorker");
        thread.setDaemon(true);
        return thread;
    });

    public static void loadLibrary(String name) {
        try {
            System.loadLibrary(name);
        } catch (UnsatisfiedLinkError e) {
            Log.Helper.LOGES("Utility", "Library %s is not loaded: %s", name, e.getMessage());
        }
    }

    /** The application's info with these PackageManager flags, null before Nimble starts. */
    public static ApplicationInfo getApplicationInfo(int flags) {
        IApplicationEnvironment environment = BaseCore.getInstance().getApplicationEnvironment();
        if (environment == null) {
            return null;
        }
        Context context = environment.getApplicationContext();
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static void runOnWorkerThread(Runnable runnable) {
        worker.execute(runnable);
    }

    public static String safeString(String value) {
        return value == null ? "" : value;
    }

    public static boolean validString(String value) {
        return value != null && !value.isEmpty();
    }
}
