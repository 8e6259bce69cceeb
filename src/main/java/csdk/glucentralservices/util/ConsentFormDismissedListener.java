/*
 * Receives the dismissal of the form that ShowCmpConsentFormTask loaded directly, and passes the
 * task's requestId and any error to processCMPConsentResult, which reports either the error or the
 * stored consent strings.
 */
package csdk.glucentralservices.util;

import androidx.annotation.Nullable;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;

class ConsentFormDismissedListener implements ConsentForm.OnConsentFormDismissedListener {
    final ShowCmpConsentFormTask task;

    ConsentFormDismissedListener(ShowCmpConsentFormTask task) {
        this.task = task;
    }

    @Override
    public void onConsentFormDismissed(@Nullable FormError error) {
        task.platform.processCMPConsentResult(task.requestId, error);
    }
}
