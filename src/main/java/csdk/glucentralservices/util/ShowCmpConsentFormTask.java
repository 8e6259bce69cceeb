/*
 * Runnable posted by showCMPConsentForm that picks one of three consent flows and routes each
 * outcome through a listener into processCMPConsentResult. With privacyOptions set, it opens the
 * privacy options form. Otherwise, if the cached region check says a form applies and the user is
 * not tagged under age, it loads and shows the form directly. In every other case it first
 * refreshes consent info with the under-age tag, and ConsentInfoSuccessListener then shows the
 * form.
 */
package csdk.glucentralservices.util;

import android.app.Activity;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

class ShowCmpConsentFormTask implements Runnable {
    final AndroidPlatform platform;
    final boolean privacyOptions;
    final Activity activity;
    final long requestId;
    final boolean tagForUnderAge;

    ShowCmpConsentFormTask(AndroidPlatform platform,
                           boolean privacyOptions,
                           Activity activity,
                           long requestId,
                           boolean tagForUnderAge) {
        this.platform = platform;
        this.privacyOptions = privacyOptions;
        this.activity = activity;
        this.requestId = requestId;
        this.tagForUnderAge = tagForUnderAge;
    }

    @Override
    public void run() {
        try {
            if (privacyOptions) {
                UserMessagingPlatform.showPrivacyOptionsForm(
                        activity,
                        new PrivacyOptionsDismissedListener(this)
                );
            } else {
                // Reads the static cache written by onCMPRegionDetected. If no region check has
                // finished, mCMPShouldShow is still false and the refresh path below is taken.
                if (AndroidPlatform.mCMPShouldShow && !tagForUnderAge) {
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                            activity,
                            new ConsentFormDismissedListener(this)
                    );
                } else {
                    // The refresh carries the caller's under-age tag, unlike the region check,
                    // which always sends false, so the SDK evaluates consent for this user before
                    // any form is shown.
                    ConsentRequestParameters params =
                            new ConsentRequestParameters.Builder()
                                    .setTagForUnderAgeOfConsent(tagForUnderAge)
                                    .build();

                    ConsentInformation consentInformation =
                            UserMessagingPlatform.getConsentInformation(
                                    platform.mContext
                            );

                    consentInformation.requestConsentInfoUpdate(
                            activity,
                            params,
                            new ConsentInfoSuccessListener(this),
                            new ConsentInfoFailureListener(this)
                    );
                }
            }
        } catch (Exception e) {
            // An exception while starting any flow skips processCMPConsentResult: privacy options
            // are reported as false without being queried, all consent strings are null, and the
            // message may be null.
            platform.onShowCMPConsentFormComplete(requestId, false, null, null, null, null, e.getMessage());
        }
    }
}
