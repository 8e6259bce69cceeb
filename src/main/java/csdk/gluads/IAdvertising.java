/*
 * Ad facade driven from Unity. UnityGluAdsFactory obtains one and installs a listener on it.
 * UnityMarshallingUtil forwards string arguments to it after turning JSON property text into maps.
 * Ad type and placement are marked non-null, and property maps are marked nullable.
 */
package csdk.gluads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ads.mediation.PrivacyStatus;
import ads.mediation.Reward;

import java.util.Map;

public interface IAdvertising {

    void setCustomProperties(@Nullable Map<String, Object> properties);

    boolean isLoaded(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> properties);

    /**
     * UnityMarshallingUtil.getReward maps a null result to an empty string.
     */
    Reward getReward(@NonNull String adType, @NonNull String placement);

    void load(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> properties);

    void show(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> properties);

    void destroy();

    /**
     * Deprecated, but UnityMarshallingUtil still forwards it, as it does
     * onAdvertisementImpression.
     */
    @Deprecated
    void onAdvertisementClick(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> properties);

    @Deprecated
    void onAdvertisementImpression(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> properties);

    void internal_updateRewardList(@NonNull Map<String, Object> rewardList);

    void internal_updateCrossPromotion(@NonNull String cpId, @NonNull Map<String, Object> campaignInfo, @Nullable Map<String, Object> customProperties);

    void internal_setGemsData(@Nullable String gemsData, @Nullable Map<String, Object> customData);

    void internal_updateAdsFrequency(@NonNull Map<String, Object> configData);

    void internal_onNewSession();

    void discard(@NonNull String adType, @NonNull String placement, @Nullable  Map<String, Object> properties);

    void setUserIdentifier(@Nullable String userId, @Nullable Map<String, Object> properties);

    void onPause();

    void onResume();

    /**
     * The annotation allows a null listener. UnityGluAdsFactory sets one right after creation.
     */
    void setAdvertisingListener(@Nullable IAdvertisingListener listener);

    void internal_updatePrivacyStatus(PrivacyStatus privacyStatus);
}
