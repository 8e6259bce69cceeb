/*
 * Reports the end of the form opened by ConsentInfoSuccessListener. It reaches the originating
 * ShowCmpConsentFormTask through that listener and passes its requestId and any error to
 * processCMPConsentResult.
 */
package csdk.glucentralservices.util;

import androidx.annotation.Nullable;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;

class LoadedFormDismissedListener implements ConsentForm.OnConsentFormDismissedListener {
    final ConsentInfoSuccessListener listener;

    LoadedFormDismissedListener(ConsentInfoSuccessListener listener) {
        this.listener = listener;
    }

    @Override
    public void onConsentFormDismissed(@Nullable FormError error) {
        listener.task.platform.processCMPConsentResult(listener.task.requestId, error);
    }
}
