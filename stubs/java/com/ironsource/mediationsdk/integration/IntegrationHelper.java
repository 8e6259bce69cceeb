// Stand-in for the ironSource SDK's integration check (it logs what the app integrates).
package com.ironsource.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

public final class IntegrationHelper {
    private IntegrationHelper() {
    }

    public static void validateIntegration(Activity activity) {
        Log.i("IntegrationHelper", "ironSource integration of " + activity.getPackageName());
    }
}
