/*
 * Drives interstitials through IronSource's global interstitial API. load asks the SDK for an ad
 * unless the local cap is hit or an ad is already ready, and show displays it for a placement. The
 * SDK callbacks carry no placement, so two stored values tie them back: the placement saved by
 * load labels load results, and the one saved by recordImpression labels show, click and close
 * events. Closing an ad counts it against the frequency cap and clears the show placement.
 */
package ironsource.adapter;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

import app.mediation.StringHolder;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

public class InterstitialAdvertising extends BaseAdvertising {
    private boolean ignoreFrequencyCapping;
    private AtomicReference<String> placement = new AtomicReference<>();
    /**
     * Created in a field initializer, which runs after the base constructor but before the
     * constructor body registers it; this one instance receives every interstitial callback and
     * holds the show placement.
     */
    private AtomicReference<InterstitialEventListener> listener2 = new AtomicReference<>(new InterstitialEventListener());

    public InterstitialAdvertising(Callable<Activity> activityCallable, Map<String, String> placementMapping, Map<String, Object> capConfig, boolean enableImpressionData, boolean isLoadedIgnoreFrequencyCapping) {
        super(activityCallable, placementMapping, capConfig, enableImpressionData);
        IronSource.setInterstitialListener(listener2.get());
        ignoreFrequencyCapping = isLoadedIgnoreFrequencyCapping;
    }

    private boolean isCapped(@NonNull String placement) {
        // A placement counts as capped if either this adapter's capper or IronSource's own
        // placement capping reports it.
        return getCapping().isCapReached(placement) || IronSource.isInterstitialPlacementCapped(placement);
    }

    @Override
    protected String getAdType() {
        return "interstitial";
    }

    @Override
    public void destroy() {
        IronSource.setInterstitialListener(null);
        super.destroy();
    }

    @Override
    protected void recordImpression(String value) {
        InterstitialEventListener l = listener2.get();
        if (l != null) {
            l.setValue(value);
        }
        super.recordImpression(value);
    }

    String getPlacement() {
        return placement.get();
    }

    void setPlacement2(String value) {
        placement.set(value);
    }

    @Override
    public boolean isLoaded(@NonNull String adType, @NonNull String originPlacement, @Nullable Map<String, Object> options) {
        // Example: an ad is ready but the local cap is reached. This returns false, unless
        // ignoreFrequencyCapping is set, in which case it returns true.
        return IronSource.isInterstitialReady() && (ignoreFrequencyCapping || !isCapped(originPlacement));
    }

    @Override
    public void load(@NonNull String adType, @NonNull String originPlacement, @Nullable Map<String, Object> options) {
        // The "IS_debugger" placement opens IronSource's test suite instead of loading, and no
        // loadFinished event follows.
        if (originPlacement.equals("IS_debugger")) {
            IronSource.launchTestSuite(activity.getApplicationContext());
            return;
        }
        // This check uses only the local capper and ignores ignoreFrequencyCapping, so a capped
        // placement fails to load even when isLoaded would skip the caps.
        if (getCapping().isCapReached(originPlacement)) {
            notifyEvent(originPlacement, "loadFinished",
                    new IllegalArgumentException("FrequencyCap limit."), options);
        } else if (isLoaded(adType, originPlacement, options)) {
            notifyEvent(originPlacement, "loadFinished", null, options);
        } else {
            // The placement is stored before loadInterstitial so onInterstitialAdReady and
            // onInterstitialAdLoadFailed can name it.
            setPlacement2(originPlacement);
            IronSource.loadInterstitial();
        }
    }

    @Override
    public void show(@NonNull String adType, @NonNull String originPlacement, @Nullable Map<String, Object> options) {
        if (originPlacement.equals("IS_debugger")) {
            IronSource.launchTestSuite(activity.getApplicationContext());
        } else if (!isLoaded(getAdType(), originPlacement, options)) {
            notifyEvent(originPlacement, "showStarted", new IllegalStateException("Not ready"), null);
        } else {
            // Recorded before showInterstitial, so the impression, show-failure, click and close
            // callbacks it triggers report this placement.
            recordImpression(originPlacement);
            log.info("INTERSTITIAL.SHOW", "v", originPlacement, "l", "ironSource");
            IronSource.showInterstitial(originPlacement);
        }
    }

    class InterstitialEventListener extends StringHolder implements InterstitialListener {
        @Override
        public void onInterstitialAdReady() {
            // Load results use the placement saved by load(), not the show placement.
            notifyEvent(getPlacement(), "loadFinished", null, null);
        }

        @Override
        public void onInterstitialAdLoadFailed(IronSourceError error) {
            IllegalStateException e = new IllegalStateException("Failed to load ad: " + error.toString());
            notifyEvent(getPlacement(), "loadFinished", e, null);
        }

        @Override
        public void onInterstitialAdOpened() {
        }

        @Override
        public void onInterstitialAdClosed() {
            // The show is counted in the capper before showFinished is sent, and only then is the
            // held placement cleared.
            getCapping().onAdShown(false, getValue());
            notifyEvent(getValue(), "showFinished", null, null);
            setValue("");
        }

        @Override
        public void onInterstitialAdShowSucceeded() {
        }

        @Override
        public void onInterstitialAdShowFailed(IronSourceError error) {
            IllegalStateException e = new IllegalStateException("Failed to show ad: " + error.toString());
            notifyEvent(getValue(), "showStarted", e, null);
        }

        @Override
        public void onInterstitialAdClicked() {
            notifyEvent(getValue(), "clicked", null, null);
        }
    }
}
