/*
 * Runs when the privacy options form opened by ShowCmpConsentFormTask closes, and forwards the
 * requestId and any error to processCMPConsentResult, which adds the current privacy-options
 * requirement to the report.
 */
package csdk.glucentralservices.util;

import androidx.annotation.Nullable;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;

class PrivacyOptionsDismissedListener implements ConsentForm.OnConsentFormDismissedListener {
    final ShowCmpConsentFormTask task;

    PrivacyOptionsDismissedListener(ShowCmpConsentFormTask task) {
        this.task = task;
    }

    @Override
    public void onConsentFormDismissed(@Nullable FormError error) {
        task.platform.processCMPConsentResult(task.requestId, error);
    }
}
