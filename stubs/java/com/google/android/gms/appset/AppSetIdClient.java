// Stand-in for Google Play services' com.google.android.gms.appset.AppSetIdClient. Play services are
// not rebuilt: while their package is installed, the app set id is one made on this device and kept
// in the preferences "com.google.android.gms.appset"; without them the task fails.
package com.google.android.gms.appset;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.UUID;

public class AppSetIdClient {
    private final Context context;

    AppSetIdClient(Context context) {
        this.context = context;
    }

    public Task<AppSetIdInfo> getAppSetIdInfo() {
        TaskCompletionSource<AppSetIdInfo> result = new TaskCompletionSource<>();
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (status != ConnectionResult.SUCCESS) {
            result.setException(new GooglePlayServicesNotAvailableException(status));
            return result.getTask();
        }
        SharedPreferences prefs = context.getSharedPreferences("com.google.android.gms.appset", Context.MODE_PRIVATE);
        synchronized (AppSetIdClient.class) {
            String id = prefs.getString("id", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString("id", id).commit();
            }
            result.setResult(new AppSetIdInfo(id));
        }
        return result.getTask();
    }
}
