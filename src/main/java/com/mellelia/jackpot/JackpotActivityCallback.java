/*
 * Default lifecycle callback that JackpotActivity invokes by reflection; its hooks are static.
 * onResume turns logging on only for debuggable builds; for a non-debuggable build it checks for
 * an attached debugger, an emulator product name or, through the native jackpot-core library, an
 * su binary, and when any holds it pauses Unity, replaces the screen with a black overlay, shows a
 * toast from a WorkManager job and finishes the activity five seconds later. The native library is
 * loaded in the static initializer, before isSuBinaryPresent can run.
 */
package com.mellelia.jackpot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.unity3d.player.UnityPlayer;

public class JackpotActivityCallback {
    private JackpotActivityCallback() {
        // do nothing
    }

    public static void onCreate(Bundle bundle) {
        // currently do nothing
    }

    public static void onNewIntent(Intent intent) {
        // currently do nothing
    }

    public static void onResume() {
        Log.d("JackpotActivityCallback.onResume()");

        // Run on every resume, so the logging flag follows the build's debuggable bit from the
        // first resume onward.
        boolean isDebuggable = isDebuggable();
        Log.setLoggable(isDebuggable);

        Log.d("debuggable: " + isDebuggable);

        if (!isDebuggable) {
            showBlockingToast();
        }
    }

    public static void onStop() {
        // currently do nothing
    }

    static void finish2() {
        finishCurrentActivity();
    }

    private static Activity getCurrentActivity() {
        return UnityPlayer.currentActivity;
    }

    private static ViewGroup createOverlay(Context context) {
        FrameLayout view = new FrameLayout(getCurrentActivity());

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        view.setLayoutParams(params);
        view.setBackgroundColor(0xFF000000); // black

        return view;
    }

    private static boolean isDebuggable() {
        Activity activity = getCurrentActivity();
        ApplicationInfo info = activity.getApplicationInfo();
        return (0 != (info.flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }

    private static void finishCurrentActivity() {
        Activity activity = getCurrentActivity();
        activity.finish();
    }

    private static void showBlockingToast() {
        // Returns early unless at least one check holds; the native check is evaluated last and
        // only when the three Java checks are all false.
        if (!Debug.isDebuggerConnected() &&
                !Build.PRODUCT.equals("google_sdk") && !Build.PRODUCT.equals("sdk") &&
                !isSuBinaryPresent()) {
            return;
        }

        Activity activity = getCurrentActivity();
        // getUnityPlayer exists only on JackpotActivity, so other activity types skip the pause.
        if (activity instanceof JackpotActivity) {
            JackpotActivity jackpotActivity = (JackpotActivity)activity;
            jackpotActivity.getUnityPlayer().pause();
        }

        ViewGroup view = createOverlay(getCurrentActivity());
        getCurrentActivity().setContentView(view);

        Context context = activity.getApplicationContext();
        String message = context.getResources().getText(R$string.toastMessageId).toString();
        // Handed to ToastWorker, which runs it five seconds after showing the toast to finish the
        // current activity.
        Runnable finishCallback = new Runnable() {
            @Override
            public void run() {
                finish2();
            }
        };
        OneTimeWorkRequest request = ToastWorker.createRequest(message, finishCallback);
        WorkManager workManager = WorkManager.getInstance(context);
        workManager.enqueueUniqueWork("ToastWorker", ExistingWorkPolicy.REPLACE, request);
    }

    private static native boolean isSuBinaryPresent();

    static {
        System.loadLibrary("jackpot-core");
    }
}
