/*
 * Takes the canShowAd rule verdict for one CanShowCheckTask. An allowed show goes to the next
 * advertising, and a refused one is reported as a showStarted event carrying an error.
 */
package csdk.gluads.impl;

import ads.mediation.PlacementEvent;

import app.data.ConfigParser;

import callback.EvaluationCallback;

class CanShowCheckCallback implements EvaluationCallback {
    final CanShowCheckTask task;

    CanShowCheckCallback(CanShowCheckTask task) {
        this.task = task;
    }

    @Override
    public void onResult(String result) {
        if (Boolean.valueOf(result)) {
            // Only allowed non-banner shows stamp the time that later reaches the rules as
            // lastAdDismissedTimeInMs. The stamp is set before show is called.
            if (!task.adType.equals("banner")) {
                task.proxy.mLastAdShownTimestamp.set(System.currentTimeMillis());
            }

            task.advertising.show(task.adType, task.placement, task.params);
        } else {
            Exception e = new Exception("Show suppressed");
            task.listener.onPlacementEvent(new PlacementEvent(task.adType, task.placement, "showStarted", e, task.params));
        }
    }

    @Override
    public void onError(String reason) {
        // On an evaluation error the show goes ahead unrecorded, so the timestamp keeps its old
        // value.
        task.proxy.mLog.logError("SUPPRESSION_RULES.CHECK.FAILED", "l", ConfigParser.getString(task.params, "mediationNetwork"), "m", reason);
        task.advertising.show(task.adType, task.placement, task.params);
    }
}
