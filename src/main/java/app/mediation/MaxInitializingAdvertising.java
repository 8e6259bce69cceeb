/*
 * Answers IAdvertising calls while the MAX SDK is still starting. load and show report a
 * loadFinished or showFinished event carrying an "SDK is initializing." error, isLoaded is false,
 * and most other calls do nothing. It keeps the latest user identifier or gems data. Once the SDK
 * is ready, createAdvertising builds the real adapter for its ad type and replays those values
 * into it. Ad types other than rewardedInterstitial and interstitial get a DummyAdvertising.
 */
package app.mediation;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.sdk.AppLovinSdk;

import csdk.gluads.IAdvertising;
import csdk.gluads.impl.DummyAdvertising;

import app.ads.EventBus;

import ads.mediation.PrivacyStatus;
import ads.mediation.Reward;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

public class MaxInitializingAdvertising extends MaxAdvertising
{
    private final String adType;
    private final String placementSeparator;
    private final Map<String, Object> rewards;

    /**
     * Kept until createAdvertising. Each setter sets the other field to an empty string, so after
     * either call both are non-null and a rewardedInterstitial receives both.
     */
    private AtomicReference<String> userIdentifier;
    private AtomicReference<String> gemsData;

    private final boolean reportRevenue;

    private boolean globalFrequencyCapping;
    private boolean ignoreFrequencyCapping;
    private EventBus eventBus;

    public MaxInitializingAdvertising(String adType, Callable<Activity> callable, Map<String, String> adUnitIds, Map<String, Object> limits, String placementSeparator, Map<String, Object> rewards, boolean reportRevenue, boolean ignoreFrequencyCapping, boolean globalFrequencyCapping, boolean testMode, EventBus eventBus)
    {
        super(adType, callable, adUnitIds, limits, testMode);

        this.adType = adType;
        this.placementSeparator = placementSeparator;
        // ConcurrentHashMap rejects null keys and values, so rewards must contain neither. Later
        // changes to the caller's map do not reach the adapters.
        this.rewards = new ConcurrentHashMap<String, Object>();

        if (rewards != null)
        {
            synchronized (this.rewards)
            {
                this.rewards.putAll(rewards);
            }
        }

        this.userIdentifier = new AtomicReference<String>();
        this.gemsData = new AtomicReference<String>();
        this.reportRevenue = reportRevenue;
        this.ignoreFrequencyCapping = ignoreFrequencyCapping;
        this.globalFrequencyCapping = globalFrequencyCapping;
        this.eventBus = eventBus;
    }

    @Override
    protected String getAdType()
    {
        return adType;
    }

    /**
     * Builds the adapter from this object and the ready SDK. Only the rewardedInterstitial branch
     * replays the stored identifier, then the gems data. The eventBus is attached in both adapter
     * branches, but only when non-null.
     */
    public IAdvertising createAdvertising(AppLovinSdk sdk)
    {
        IAdvertising advertising = null;

        switch (getAdType())
        {
            case "rewardedInterstitial":
                RewardedInterstitialAdapter rewarded = new RewardedInterstitialAdapter(sdk, this, placementSeparator, rewards, reportRevenue, ignoreFrequencyCapping, globalFrequencyCapping);
                advertising = rewarded;

                String userIdentifier = this.userIdentifier.get();

                if (userIdentifier != null)
                {
                    rewarded.setUserIdentifier(userIdentifier, null);
                }

                String gemsData = this.gemsData.get();

                if (gemsData != null)
                {
                    rewarded.internal_setGemsData(gemsData, null);
                }

                if (eventBus != null)
                {
                    rewarded.attach(eventBus);
                }
                break;

            case "interstitial":
                InterstitialAdapter interstitial = new InterstitialAdapter(sdk, this, reportRevenue, ignoreFrequencyCapping);

                advertising = interstitial;

                if (eventBus != null)
                {
                    interstitial.attach(eventBus);
                }
                break;

            default:
                advertising = new DummyAdvertising();
                break;
        }

        return advertising;
    }

    @Override
    public void load(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> options)
    {
        // An error is already set, so reportEvent skips its frequency-cap branch and the listener
        // always gets a failed loadFinished.
        reportEvent(placement, "loadFinished", new IllegalArgumentException("SDK is initializing."), options);
    }

    @Override
    public void show(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> options)
    {
        reportEvent(placement, "showFinished", new IllegalArgumentException("SDK is initializing."), options);
    }

    @Override
    public void discard(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> options)
    {

    }

    /**
     * Replaces any earlier identifier and sets gemsData to an empty string.
     */
    @Override
    public void setUserIdentifier(@Nullable String userIdentifier, @Nullable Map<String, Object> options)
    {
        this.gemsData.set("");
        this.userIdentifier.set(userIdentifier);
    }

    /**
     * placementSeparator and rewards are null here and globalFrequencyCapping stays false. A
     * rewardedInterstitial built from this instance receives those values.
     */
    public MaxInitializingAdvertising(String adType, Callable<Activity> callable, Map<String, String> adUnitIds, Map<String, Object> limits, boolean reportRevenue, boolean ignoreFrequencyCapping, boolean testMode, EventBus eventBus)
    {
        super(adType, callable, adUnitIds, limits, testMode);

        this.adType = adType;
        this.placementSeparator = null;
        this.rewards = null;

        this.userIdentifier = new AtomicReference<String>();
        this.gemsData = new AtomicReference<String>();
        this.reportRevenue = reportRevenue;
        this.ignoreFrequencyCapping = ignoreFrequencyCapping;
        this.eventBus = eventBus;
    }

    /**
     * A null gems leaves gemsData null, so createAdvertising skips it, while the empty identifier
     * set here is still replayed.
     */
    @Override
    public void internal_setGemsData(@Nullable String gems, @Nullable Map<String, Object> options)
    {
        this.userIdentifier.set("");
        this.gemsData.set(gems);
    }

    @Override
    public boolean isLoaded(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> options)
    {
        return false;
    }

    /**
     * Does nothing, so the FrequencyCapper's session counts and caps are not updated through this
     * object.
     */
    @Override
    public void internal_onNewSession() {}

    @Override
    public void internal_updateAdsFrequency(@NonNull Map<String, Object> limits) {}

    @Override
    public  void onResume() {}

    @Override
    public void onPause() {}

    @Override
    public void internal_updatePrivacyStatus(PrivacyStatus status) {}

    @Override
    public void internal_updateRewardList(@NonNull Map<String, Object> rewardList) {}

    @Override
    public Reward getReward(@NonNull String adType, @NonNull String placement)
    {
        return null;
    }

    @Override
    public void setCustomProperties(@Nullable Map<String, Object> properties) {}

    @Override
    public void onAdvertisementImpression(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> options) {}

    @Override
    public void onAdvertisementClick(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> options) {}

    @Override
    public void destroy() {}
}
