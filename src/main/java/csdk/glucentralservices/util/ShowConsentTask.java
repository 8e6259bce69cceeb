/*
 * Runnable posted by showConsent that opens a consent form dialog on the given activity with the
 * JSON config, and wires in a ShowConsentCallback that holds this task for its platform and ids.
 * If building or showing the dialog throws, the task ends the request itself: it reports the
 * exception message under requestId and deletes the callbacks, just as onError does.
 */
package csdk.glucentralservices.util;

import android.app.Activity;

import app.consent.ConsentFormDialog;

class ShowConsentTask implements Runnable {
    final AndroidPlatform platform;
    final Activity activity;
    final String config;
    final long requestId;
    final long eventId;

    ShowConsentTask(AndroidPlatform platform,
                    Activity activity,
                    String config,
                    long requestId,
                    long eventId) {
        this.platform = platform;
        this.activity = activity;
        this.config = config;
        this.requestId = requestId;
        this.eventId = eventId;
    }

    @Override
    public void run() {
        ShowConsentCallback callback = new ShowConsentCallback(this);
        try {
            ConsentFormDialog dialog = new ConsentFormDialog(activity);
            dialog.showConsentForm(config, callback);
        } catch (Exception e) {
            platform.onShowConsentComplete(requestId, e.getMessage());
            platform.deleteConsentCallbacks(requestId, eventId);
        }
    }
}
