/*
 * Handles a failed consent info update started by ShowCmpConsentFormTask: the error goes to
 * processCMPConsentResult, which reports it to native code with null consent strings and a "code:
 * message" text.
 */
package csdk.glucentralservices.util;

import androidx.annotation.NonNull;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;

class ConsentInfoFailureListener implements ConsentInformation.OnConsentInfoUpdateFailureListener {
    final ShowCmpConsentFormTask task;

    ConsentInfoFailureListener(ShowCmpConsentFormTask task) {
        this.task = task;
    }

    @Override
    public void onConsentInfoUpdateFailure(@NonNull FormError error) {
        task.platform.processCMPConsentResult(task.requestId, error);
    }
}
