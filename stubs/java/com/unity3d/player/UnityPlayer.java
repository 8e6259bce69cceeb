// Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer). The engine is not
// rebuilt: this view loads the game's native ads library, keeps the current activity, prints what
// the Java side sends to the engine's scripts; pause and resume have no engine to pause, quit lets
// go of the activity.
package com.unity3d.player;

import android.app.Activity;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    // The engine loads the game's native library whose natives the Java side binds
    // (GluAdsNativeBridge) when the player starts.
    static {
        System.loadLibrary("bidstack-cpp-sdk");
    }

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
    }

    /** Delivers msg to the method of a scene object; here one line on standard output. */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + "." + method + " " + message);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void quit() {
        if (currentActivity == getContext()) {
            currentActivity = null;
        }
    }
}
