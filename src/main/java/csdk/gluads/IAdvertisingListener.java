/*
 * Callbacks from an IAdvertising. UnityGluAdsFactory's listener forwards each event as JSON to a
 * Unity game object.
 */
package csdk.gluads;

import androidx.annotation.NonNull;

import ads.mediation.NoOpAdEventListener;
import ads.mediation.PlacementEvent;
import ads.mediation.Reward;

public interface IAdvertisingListener {

    void onRewardReceived(@NonNull Reward reward);

    @Deprecated
    void onCustomActionReceived(@NonNull NoOpAdEventListener event);

    void onPlacementEvent(@NonNull PlacementEvent placementEvent);
}
