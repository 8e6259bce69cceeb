/*
 * Takes the canLoadAd rule verdict for one CanLoadCheckTask and either forwards the load to the
 * task's next advertising or reports it to the task's listener as suppressed.
 */
package csdk.gluads.impl;

import ads.mediation.PlacementEvent;

import app.data.ConfigParser;

import callback.EvaluationCallback;

class CanLoadCheckCallback implements EvaluationCallback {
    final CanLoadCheckTask task;

    CanLoadCheckCallback(CanLoadCheckTask task) {
        this.task = task;
    }

    @Override
    public void onResult(String result) {
        // Boolean.valueOf is true only for the text "true" in any letter case, so any other
        // result, null included, suppresses the load.
        if (Boolean.valueOf(result)) {
            // Bypass this advertising and call the next load()
            task.advertising.load(task.adType, task.placement, task.params);
        } else {
            Exception e = new Exception("Load suppressed");
            task.listener.onPlacementEvent(new PlacementEvent(task.adType, task.placement, "loadStarted", e, task.params));
        }
    }

    @Override
    public void onError(String reason) {
        // An evaluation error doesn't block the ad: the error is logged with the params'
        // mediationNetwork and the load goes ahead as if allowed.
        task.proxy.mLog.logError("SUPPRESSION_RULES.CHECK.FAILED", "l", ConfigParser.getString(task.params, "mediationNetwork"), "m", reason);
        task.advertising.load(task.adType, task.placement, task.params);
    }
}
