/*
 * After ShowCmpConsentFormTask's consent info update succeeds, loads and shows the consent form if
 * the SDK reports that one is required. LoadedFormDismissedListener then reports the outcome,
 * reaching the original task through this listener's task field.
 */
package csdk.glucentralservices.util;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

class ConsentInfoSuccessListener implements ConsentInformation.OnConsentInfoUpdateSuccessListener {
    final ShowCmpConsentFormTask task;

    ConsentInfoSuccessListener(ShowCmpConsentFormTask task) {
        this.task = task;
    }

    @Override
    public void onConsentInfoUpdateSuccess() {
        // Consent info updated, check if a form is available.
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                task.activity,
                new LoadedFormDismissedListener(this)
        );
    }
}
