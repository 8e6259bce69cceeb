/*
 * Static entry points for Unity to drive the PermissionHelper singleton; requestPermission uses
 * code 10002, which JackpotActivity reports as denial while a rationale may still be shown.
 */
package com.mellelia.jackpot;

import com.unity3d.player.UnityPlayer;

public class UnityPermissionBridge {
    public static void finish() {
        PermissionHelper.getInstance().clearListener();
        // The current activity must implement KeyValueStore, as JackpotActivity does, or the cast
        // fails.
        KeyValueStore store = (KeyValueStore)UnityPlayer.currentActivity;
        if (store.get("Permission") != null) {
            store.remove("Permission");
        }

    }

    public static void openSettings() {
        PermissionHelper.getInstance().openAppSettings();
    }

    public static void requestPermission(String permission) {
        PermissionHelper.getInstance().requestSystemPermission(permission, 10002);
    }

    public static void startRequestPermission(String permission, PermissionListener listener) {
        PermissionHelper.getInstance().checkPermission(permission, listener);
    }
}
