/*
 * Adapts ironSource's single global rewarded-video API to this SDK's per-placement ad calls. load
 * stores the requesting placement in placement, and ironSource's ready or failure callback reports
 * under it; show stores the shown placement as listener2's value through recordImpression, and the
 * close, click, show-failure and reward callbacks report under that value. Caps combine the base
 * class's capping with ironSource's placement caps, and rewards are looked up in a map that
 * internal_updateRewardList keeps current.
 */
package ironsource.adapter;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import ads.mediation.Reward;

import app.data.CommonUtils;
import app.data.RewardResolver;
import app.mediation.StringHolder;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

/**
 * Rewarded ads through the ironSource SDK, as InterstitialAdvertising does interstitials. The
 * reward is the placement's own ("label" + separator + "amount" in its name) or the network's;
 * a missing amount falls back to the "defaultReward" entry of the reward list.
 */
public class RewardedInterstitialAdvertising extends BaseAdvertising {
    /**
     * When true, isLoaded reports availability without checking caps; load still refuses a
     * placement whose own cap is reached.
     */
    private final boolean ignoreFrequencyCapping;
    private final String placementSeparator;
    private final Map<String, Object> rewards = new ConcurrentHashMap<>();
    /**
     * Only the latest load's placement is kept, so a second load before the first completes makes
     * both results report under the second placement.
     */
    private final AtomicReference<String> placement = new AtomicReference<>();
    /**
     * Its held string is the placement of the last shown ad, set by recordImpression.
     */
    private final RewardedEventListener listener2 = new RewardedEventListener();

    public RewardedInterstitialAdvertising(Callable<Activity> activityCallable, Map<String, String> placementMapping, Map<String, Object> capConfig, String placementSeparator, Map<String, Object> rewards, boolean enableImpressionData, boolean isLoadedIgnoreFrequencyCapping, boolean globalFrequencyCapping) {
        super(activityCallable, placementMapping, capConfig, enableImpressionData);
        this.placementSeparator = placementSeparator;
        this.ignoreFrequencyCapping = isLoadedIgnoreFrequencyCapping;
        if (rewards != null) {
            this.rewards.putAll(rewards);
        }
        // With global capping the ad type cap waits for the session that its owner starts.
        if (!globalFrequencyCapping) {
            getCapping().startSession();
        }
        // The listener is global to the ironSource SDK, so destroy clears it before the base class
        // tears down.
        IronSource.setRewardedVideoListener(listener2);
    }

    @Override
    protected String getAdType() {
        return "rewardedInterstitial";
    }

    /**
     * Either this SDK's cap or ironSource's own placement cap is enough to count the placement as
     * capped.
     */
    private boolean isCapped(@NonNull String placement) {
        return getCapping().isCapReached(placement) || IronSource.isRewardedVideoPlacementCapped(placement);
    }

    @Override
    public void destroy() {
        IronSource.setRewardedVideoListener(null);
        super.destroy();
    }

    @Override
    protected void recordImpression(String value) {
        listener2.setValue(value);
        super.recordImpression(value);
    }

    @Override
    public boolean isLoaded(@NonNull String adType, @NonNull String originPlacement, @Nullable Map<String, Object> options) {
        return IronSource.isRewardedVideoAvailable() && (ignoreFrequencyCapping || !isCapped(originPlacement));
    }

    @Override
    public void load(@NonNull String adType, @NonNull String originPlacement, @Nullable Map<String, Object> options) {
        // The "IS_debugger" placement opens ironSource's test suite instead of loading anything.
        if (originPlacement.equals("IS_debugger")) {
            IronSource.launchTestSuite(activity.getApplicationContext());
        } else if (getCapping().isCapReached(originPlacement)) {
            notifyEvent(originPlacement, "loadFinished", new IllegalArgumentException("FrequencyCap limit."), options);
        } else if (isLoaded(adType, originPlacement, options)) {
            notifyEvent(originPlacement, "loadFinished", null, options);
        } else {
            // Set before the request so the ready or failure callback can report under this
            // placement.
            placement.set(originPlacement);
            IronSource.loadRewardedVideo();
        }
    }

    @Override
    public void show(@NonNull String adType, @NonNull String originPlacement, @Nullable Map<String, Object> options) {
        if (originPlacement.equals("IS_debugger")) {
            IronSource.launchTestSuite(activity.getApplicationContext());
        } else if (!isLoaded(getAdType(), originPlacement, options)) {
            notifyEvent(originPlacement, "showStarted", new IllegalStateException("Not ready"), null);
        } else {
            // Must come before showRewardedVideo, so that the close, click and reward callbacks
            // already see this placement as listener2's value.
            recordImpression(originPlacement);
            log.info("REWARDED_INTERSTITIAL.SHOW", "v", originPlacement, "l", "ironSource");
            IronSource.showRewardedVideo(originPlacement);
        }
    }

    @Override
    public Reward getReward(@NonNull String adType, @NonNull String name) {
        // Only map entries become rewards; a missing name or any other value gives null.
        Object reward = rewards.get(name);
        return reward instanceof Map ? RewardResolver.createRewardedInterstitial(name, reward) : null;
    }

    @Override
    public void internal_updateRewardList(@NonNull Map<String, Object> rewardList) {
        // putAll then retainAll replaces the list: old {a, b} and new {b, c} leave {b, c}, with b
        // taking its new value. The lock keeps concurrent updates from interleaving these two
        // steps.
        synchronized (rewards) {
            rewards.putAll(rewardList);
            rewards.keySet().retainAll(rewardList.keySet());
        }
    }

    @Override
    public void setUserIdentifier(@Nullable String userIdentifier, @Nullable Map<String, Object> properties) {
        IronSourceAdapter.setUserId(userIdentifier);
    }

    class RewardedEventListener extends StringHolder implements RewardedVideoListener {
        @Override
        public void onRewardedVideoAdReady() {
            notifyEvent(placement.get(), "loadFinished", null, null);
        }

        @Override
        public void onRewardedVideoAdLoadFailed(IronSourceError error) {
            notifyEvent(placement.get(), "loadFinished", new IllegalStateException("Failed to load ad: " + error), null);
        }

        @Override
        public void onRewardedVideoAdOpened() {
        }

        @Override
        public void onRewardedVideoAdClosed() {
            // The show is counted toward the cap before the finish is reported.
            getCapping().onAdShown(false, getValue());
            notifyEvent(getValue(), "showFinished", null, null);
        }

        @Override
        public void onRewardedVideoAdShowFailed(IronSourceError error) {
            // A show that fails after starting is reported as a showStarted error.
            notifyEvent(getValue(), "showStarted", new IllegalStateException("Failed to show ad: " + error), null);
        }

        @Override
        public void onRewardedVideoAdClicked(Placement adPlacement) {
            notifyEvent(getValue(), "clicked", null, null);
        }

        @Override
        public void onRewardedVideoAdRewarded(Placement adPlacement) {
            // The network's reward is the default. With separator "_", a placement "Gems_50"
            // splits into ["Gems", "50"] and gives label Gems and amount 50; "Gems_x" keeps the
            // network's reward.
            String label = adPlacement.getRewardName();
            int amount = adPlacement.getRewardAmount();
            String[] placementReward = getValue().split(Pattern.quote(placementSeparator));
            if (placementReward.length > 1) {
                try {
                    // The amount is parsed before the label is assigned, so a failed parse changes
                    // neither value.
                    amount = Integer.parseInt(placementReward[1]);
                    label = placementReward[0];
                } catch (NumberFormatException e) {
                    // No numeric amount in the name: keep the network's reward.
                }
            }
            // A zero or negative amount falls back to the "defaultReward" entry when one exists.
            if (amount <= 0) {
                Reward defaultReward = getReward(getAdType(), "defaultReward");
                if (defaultReward != null) {
                    label = defaultReward.label;
                    amount = defaultReward.amount;
                }
            }
            // With still no positive amount, only a warning is logged and the listener gets no
            // reward.
            if (amount <= 0) {
                log.warn("REWARDED_INTERSTITIAL.REWARD", "n", getValue(), "m", "no valid reward amount");
            } else {
                // Each reward gets a fresh random id and names the shown placement, the network
                // and the ad type.
                getListener().onRewardReceived(new Reward(CommonUtils.randomUuid(), getValue(), "ironSource", getAdType(), label, amount));
            }
        }
    }
}
