/*
 * Runs Android runtime-permission checks for the activity that UnityPlayer currently holds, and
 * reports each result to a PermissionListener as granted, denied or needing an explanation. One
 * helper per activity is kept in that activity's KeyValueStore under the key "Permission".
 * checkPermission stores the listener and then either reports at once or asks the system using
 * request code 10001. The notify methods are public and deliver to whichever listener was stored
 * last.
 */
package com.mellelia.jackpot;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.PermissionChecker;

import com.safedk.android.utils.Logger;
import com.unity3d.player.UnityPlayer;

public class PermissionHelper {

    /**
     * Holds one listener at a time: each checkPermission call replaces it, so overlapping checks
     * report to the latest caller.
     */
    private PermissionListener listener;

    PermissionHelper() {}

    /**
     * The current activity must implement KeyValueStore, or the cast throws ClassCastException.
     * The helper is created on first use and stored in that activity, so a new activity instance
     * starts with a fresh helper and no listener.
     */
    public static PermissionHelper getInstance() {
        KeyValueStore store = ((KeyValueStore) UnityPlayer.currentActivity);
        if (store.get("Permission") == null) {
            store.set("Permission", new PermissionHelper());
        }

        return (PermissionHelper) store.get("Permission");
    }

    /**
     * After this call every notify method does nothing until checkPermission stores a new
     * listener.
     */
    public void clearListener() {
        listener = null;
    }

    public void notifyDenied(){
        if(listener != null) listener.requestPermissionDenied();
    }

    public void notifyGranted(){
        if(listener != null) listener.requestPermissionGranted();
    }

    public void notifyNeedExplain(PermissionExplainType e, String permission){
        if(listener != null) listener.requestPermissionNeedExplain(e.getType(), permission);
    }

    public void openAppSettings() {
        final Activity activity = UnityPlayer.currentActivity;
        final Intent appSettingsIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI points the settings screen at this app's own details page.
        final Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        appSettingsIntent.setData(uri);
        // Request code 10003 lets the activity's result callback recognise the return from
        // settings.
        startActivityForResult(activity, appSettingsIntent, 10003);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void requestSystemPermission(String permission, int requestCode) {
        // Asynchronous: the user's answer goes to the activity's permission-result callback, not
        // back to this method.
        UnityPlayer.currentActivity.requestPermissions(new String[]{ permission }, requestCode);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void checkPermission(String permission, PermissionListener psl){
        final Activity activity = UnityPlayer.currentActivity;
        // Stored before any branch, so every outcome below, including the early grant on old
        // versions, reaches this listener.
        listener = psl;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //Under M no need to request permission
            notifyGranted();
            return;
        }

        int permissionCheck = PermissionChecker.checkSelfPermission(activity.getApplicationContext(), permission);
        if(permissionCheck != PackageManager.PERMISSION_GRANTED){
            // This is true after the user has denied the permission once without choosing never
            // ask again; a first request or a permanent denial gives false, and both go straight
            // to the system dialog.
            boolean rationale = activity.shouldShowRequestPermissionRationale(permission);
            if(rationale == true){
                notifyNeedExplain(PermissionExplainType.AppFinish, permission); //finish
            }else{
                // Request code 10001 is what matches the system's later answer to this request.
                requestSystemPermission(permission, 10001);
            }
        }else{
            notifyGranted();
        }
    }

    // Logs the call, then starts the activity unless the intent is null.
    public static void startActivityForResult(Activity paramActivity, Intent paramIntent, int paramInt) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (paramIntent == null) {
            return;
        }
        paramActivity.startActivityForResult(paramIntent, paramInt);
    }
}
