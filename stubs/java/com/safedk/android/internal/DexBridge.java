// Stand-in for the SafeDK SDK's com.safedk.android.internal.DexBridge. SafeDK (an ad-SDK monitor)
// is not rebuilt: the hook that it runs before the Application's onCreate only logs.
package com.safedk.android.internal;

import android.content.Context;

public class DexBridge {
    public static void appClassOnCreateBefore(Context context) {
        android.util.Log.d("SafeDK", "appClassOnCreateBefore " + context.getPackageName());
    }
}
