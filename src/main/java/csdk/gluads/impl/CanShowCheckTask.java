/*
 * Holds one pending show request, with the rule parameters captured when show was called. When
 * run, it evaluates the canShowAd function of the proxy's rules script and passes the verdict to a
 * CanShowCheckCallback.
 */
package csdk.gluads.impl;

import csdk.gluads.IAdvertising;
import csdk.gluads.IAdvertisingListener;

import java.util.Map;

class CanShowCheckTask implements Runnable {
    final SuppressionRulesProxy proxy;
    final String adType;
    final IAdvertising advertising;
    final String placement;
    final Map params;
    final IAdvertisingListener listener;
    final String rulesParams;

    CanShowCheckTask(SuppressionRulesProxy proxy, String adType, IAdvertising advertising, String placement, Map params, IAdvertisingListener listener, String rulesParams) {
        this.proxy = proxy;
        this.adType = adType;
        this.advertising = advertising;
        this.placement = placement;
        this.params = params;
        this.listener = listener;
        this.rulesParams = rulesParams;
    }


    @Override
    public void run() {
        // SuppressionRulesProxy posts this task to the main thread, where mJsEvaluator is also
        // created by a runnable from the proxy's constructor. The call needs that runnable to have
        // run first.
        proxy.mJsEvaluator.evaluate(proxy.mSuppressionRulesEvaluatorJsScript, new CanShowCheckCallback(this), "canShowAd", adType, proxy.mSuppressionRules, rulesParams, String.valueOf(proxy.mDebug));
    }
}
