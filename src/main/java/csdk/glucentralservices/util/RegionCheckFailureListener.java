/*
 * When the region check's consent info update fails, records the region as checked with no form to
 * show. Later requestCMPConsentInfo calls therefore answer false without checking again.
 */
package csdk.glucentralservices.util;

import androidx.annotation.NonNull;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;

class RegionCheckFailureListener implements ConsentInformation.OnConsentInfoUpdateFailureListener {
    final CmpRegionCheckTask task;

    RegionCheckFailureListener(CmpRegionCheckTask task) {
        this.task = task;
    }

    @Override
    public void onConsentInfoUpdateFailure(@NonNull FormError error) {
        task.platform.onCMPRegionDetected(task.requestId, false);
    }
}
