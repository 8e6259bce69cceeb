// Stand-in for HMS Core's com.huawei.hms.support.api.client.Status: a call's status code and, where
// the user can resolve it, the stand-in's page for that (sign-in, payment), which closes at once with
// the answer that the page gives.
package com.huawei.hms.support.api.client;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.function.Supplier;

public class Status {
    private final int statusCode;
    private final String statusMessage;
    private final Supplier<Intent> resolution;

    /** resolution: the page's answer, the result intent that it gives back; null when none. */
    public Status(int statusCode, String statusMessage, Supplier<Intent> resolution) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
        this.resolution = resolution;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public boolean hasResolution() {
        return resolution != null;
    }

    /** Shows the page; its answer reaches activity's onActivityResult on the main thread, as the system delivers it. */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (resolution == null) {
            throw new IntentSender.SendIntentException("No resolution for status " + statusCode);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            Intent data = resolution.get();
            try {
                Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult",
                        int.class, int.class, Intent.class);
                onActivityResult.setAccessible(true);
                onActivityResult.invoke(activity, requestCode, Activity.RESULT_OK, data);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
