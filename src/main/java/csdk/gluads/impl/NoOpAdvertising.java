/*
 * Implements IAdvertising so that every call does nothing: the void methods return at once,
 * getReward answers null and isLoaded answers false. QueuingAdvertising installs one in destroy.
 * Calls made after destruction then reach no real delegate, and because the field is non-null they
 * aren't queued either. A later delegateTo also has no effect.
 */
package csdk.gluads.impl;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import csdk.gluads.IAdvertising;
import csdk.gluads.IAdvertisingListener;

import ads.mediation.PrivacyStatus;
import ads.mediation.Reward;

import java.util.Map;

class NoOpAdvertising implements IAdvertising {

    @Override
    public void destroy() {

    }

    @Override
    public void discard(@NonNull String adType, @NonNull String placementName, @Nullable Map<String, Object> params) {

    }

    @Override
    public Reward getReward(@NonNull String adType, @NonNull String placementName) {
        // Null means no reward, the same answer QueuingAdvertising gives before it has a delegate.
        return null;
    }

    @Override
    public void internal_onNewSession() {

    }

    @Override
    public void internal_setGemsData(@Nullable String bundleId, @Nullable Map<String, Object> gemsData) {

    }

    @Override
    public void internal_updateAdsFrequency(@NonNull Map<String, Object> frequencyMap) {

    }

    @Override
    public void internal_updateCrossPromotion(@NonNull String bundleId, @NonNull Map<String, Object> gameProperties, @Nullable Map<String, Object> frequencies) {

    }

    @Override
    public void internal_updatePrivacyStatus(PrivacyStatus data) {

    }

    @Override
    public void internal_updateRewardList(@NonNull Map<String, Object> rewardMap) {

    }

    @Override
    public boolean isLoaded(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> params) {
        // Always false, so a caller that gates show on isLoaded never shows through this object.
        return false;
    }

    @Override
    public void load(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> params) {

    }

    @Override
    public void onAdvertisementClick(@NonNull String adType, @NonNull String placementName, @Nullable Map<String, Object> extras) {

    }

    @Override
    public void onAdvertisementImpression(@NonNull String adType, @NonNull String placementName, @Nullable Map<String, Object> extras) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void setAdvertisingListener(@Nullable IAdvertisingListener advertisingListener) {

    }

    @Override
    public void setCustomProperties(@Nullable Map<String, Object> customProperties) {

    }

    @Override
    public void setUserIdentifier(@Nullable String userId, @Nullable Map<String, Object> adConsentDto) {

    }

    /**
     * No event is raised, and setAdvertisingListener keeps no listener, so a caller waiting for a
     * show result hears nothing back.
     */
    @Override
    public void show(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> params) {

    }
}
