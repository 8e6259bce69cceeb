/*
 * Runnable posted by requestCMPConsentInfo that requests a consent info update with the under-age
 * tag off. Its two listeners then tell AndroidPlatform.onCMPRegionDetected whether a consent form
 * applies. The failure listener, and any exception thrown while starting the request, both report
 * false, and that false is cached like any other answer.
 */
package csdk.glucentralservices.util;

import android.app.Activity;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

class CmpRegionCheckTask implements Runnable {
    final AndroidPlatform platform;
    final Activity activity;
    final long requestId;

    CmpRegionCheckTask(AndroidPlatform platform, Activity activity, long requestId) {
        this.platform = platform;
        this.activity = activity;
        this.requestId = requestId;
    }

    @Override
    public void run() {
        try {
            ConsentRequestParameters params =
                    new ConsentRequestParameters.Builder()
                            .setTagForUnderAgeOfConsent(false)
                            .build();

            ConsentInformation consentInformation =
                    UserMessagingPlatform.getConsentInformation(
                            platform.mContext
                    );
            // Both listeners hold this task to reach platform and requestId. The
            // ConsentInformation is also handed to the success listener so that it can read the
            // consent status after the update.
            consentInformation.requestConsentInfoUpdate(
                    activity,
                    params,
                    new RegionCheckSuccessListener(this, consentInformation),
                    new RegionCheckFailureListener(this)
            );
        } catch (Exception e) {
            platform.onCMPRegionDetected(requestId, false);
        }
    }
}
