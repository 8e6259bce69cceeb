/*
 * Carries consent dialog results to native code. onSuccess reports an event under eventId and
 * leaves the callbacks registered, so later events can still arrive. onError ends the request: it
 * reports the exception message, or the result when there is no exception, under requestId, and
 * then deletes both callbacks.
 */
package csdk.glucentralservices.util;

import app.consent.ConsentFormListener;

class ShowConsentCallback implements ConsentFormListener {
    final ShowConsentTask task;

    ShowConsentCallback(ShowConsentTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(String result) {
        task.platform.onConsentEvent(task.eventId, result);
    }

    @Override
    public void onError(String result, Throwable e) {
        if(e != null) {
            task.platform.onShowConsentComplete(task.requestId, e.getMessage());
        } else {
            task.platform.onShowConsentComplete(task.requestId, result);
        }
        task.platform.deleteConsentCallbacks(task.requestId, task.eventId);
    }
}
