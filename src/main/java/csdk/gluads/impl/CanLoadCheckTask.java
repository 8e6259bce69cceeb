/*
 * Holds one pending load request, with the rule parameters captured when load was called. When
 * run, it evaluates the canLoadAd function of the proxy's rules script and hands the verdict to a
 * CanLoadCheckCallback.
 */
package csdk.gluads.impl;

import csdk.gluads.IAdvertising;
import csdk.gluads.IAdvertisingListener;

import java.util.Map;

class CanLoadCheckTask implements Runnable {
    final SuppressionRulesProxy proxy;
    final IAdvertising advertising;
    final String adType;
    final String placement;
    final Map params;
    final IAdvertisingListener listener;
    final String rulesParams;

    CanLoadCheckTask(SuppressionRulesProxy proxy, IAdvertising advertising, String adType, String placement, Map params, IAdvertisingListener listener, String rulesParams) {
        this.proxy = proxy;
        this.advertising = advertising;
        this.adType = adType;
        this.placement = placement;
        this.params = params;
        this.listener = listener;
        this.rulesParams = rulesParams;
    }

    @Override
    public void run() {
        // Reads mJsEvaluator, which stays null until the runnable posted by the proxy's
        // constructor has run. The arguments are the ad type, the rules JSON, this request's
        // parameters JSON and the debug flag as text.
        proxy.mJsEvaluator.evaluate(proxy.mSuppressionRulesEvaluatorJsScript, new CanLoadCheckCallback(this), "canLoadAd", adType, proxy.mSuppressionRules, rulesParams, String.valueOf(proxy.mDebug));

    }
}
