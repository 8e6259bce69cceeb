/*
 * After the region check's update succeeds, reports that a consent form applies unless the consent
 * status is NOT_REQUIRED; REQUIRED, OBTAINED and UNKNOWN all give true. onCMPRegionDetected caches
 * the answer for later requests and for ShowCmpConsentFormTask.
 */
package csdk.glucentralservices.util;

import com.google.android.ump.ConsentInformation;

class RegionCheckSuccessListener implements ConsentInformation.OnConsentInfoUpdateSuccessListener {
    final CmpRegionCheckTask task;
    final ConsentInformation information;

    RegionCheckSuccessListener(CmpRegionCheckTask task, ConsentInformation information) {
        this.task = task;
        this.information = information;
    }

    @Override
    public void onConsentInfoUpdateSuccess() {
        task.platform.onCMPRegionDetected(
                task.requestId,
                information.getConsentStatus() != ConsentInformation.ConsentStatus.NOT_REQUIRED
        );
    }
}
