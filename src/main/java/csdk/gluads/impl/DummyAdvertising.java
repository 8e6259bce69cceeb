/*
 * An IAdvertising with nothing to serve. Most calls do nothing or return an empty result, such as
 * a null reward or not loaded. load and show instead report a finished event carrying an
 * UnsupportedOperationException to the current listener right away, so callers waiting for
 * completion still get an answer. The listener defaults to the no-op listener, and destroy resets
 * it to that, so later load or show results go nowhere.
 */
package csdk.gluads.impl;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import csdk.gluads.IAdvertising;
import csdk.gluads.IAdvertisingListener;

import ads.mediation.PlacementEvent;
import ads.mediation.PrivacyStatus;
import ads.mediation.Reward;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class DummyAdvertising implements IAdvertising
{
	private final AtomicReference<IAdvertisingListener> listener;

	public DummyAdvertising()
	{
		listener = new AtomicReference<>(NullAdvertisingListener.INSTANCE);
	}

	@Override
	public void destroy()
	{
		// Destroy only drops the listener; there is nothing else to release.
		listener.set(NullAdvertisingListener.INSTANCE);
	}

	@Override
	public void discard(String advertisementType, @NonNull String identifier, @Nullable Map<String, Object> restrictedData) {}

	@Override
	public Reward getReward(@NonNull String advertisementType, @NonNull String placement)
	{
		// No rewards are known, so a lookup always gives null.
		return null;
	}

	@Override
	public void internal_onNewSession() {}

	@Override
	public void internal_setGemsData(@Nullable String gems, @Nullable Map<String, Object> variants) {}

	@Override
	public void internal_updateAdsFrequency(@NonNull Map<String, Object> triggers) {}

	@Override
	public void internal_updateCrossPromotion(@NonNull String placement, @NonNull Map<String, Object> remoteSettings, @Nullable Map<String, Object> store) {}

	@Override
	public void internal_updatePrivacyStatus(PrivacyStatus privacySettings) {}

	@Override
	public void internal_updateRewardList(@NonNull Map<String, Object> rewardList) {}

	@Override
	public boolean isLoaded(@NonNull String advertisementType, @NonNull String placement,
                            @Nullable Map<String, Object> restrictedData)
	{
		// Nothing is ever loaded, regardless of the arguments.
		return false;
	}

	@Override
	public void load(@NonNull String advertisementType, @NonNull String placement, @Nullable Map<String, Object> restrictedData)
	{
		// Called synchronously, so the listener hears loadFinished before load returns; the
		// restricted data is echoed back in the event.
		listener.get().onPlacementEvent(new PlacementEvent(advertisementType, placement, "loadFinished",
                new UnsupportedOperationException("Dummy."), restrictedData));
	}

	@Override
	public void onAdvertisementClick(@NonNull String advertisementType, @NonNull String identifier, @Nullable Map<String, Object> restrictedData) {}

	@Override
	public void onAdvertisementImpression(@NonNull String advertisementType, @NonNull String identifier, @Nullable Map<String, Object> restrictedData) {}

	@Override
	public void onPause() {}

	@Override
	public void onResume() {}

	@Override
	public void setAdvertisingListener(@Nullable IAdvertisingListener listenerArg)
	{
		// Null maps to the no-op listener, so load and show never need a null check.
		listener.set(listenerArg == null ? NullAdvertisingListener.INSTANCE : listenerArg);
	}

	@Override
	public void setCustomProperties(@Nullable Map<String, Object> customProperties) {}

	@Override
	public void setUserIdentifier(@Nullable String userIdentifier, @Nullable Map<String, Object> settings) {}

	@Override
	public void show(@NonNull String advertisementType, @NonNull String placement, @Nullable Map<String, Object> restrictedData)
	{
		// As with load, the failure is reported synchronously as showFinished.
		listener.get().onPlacementEvent(new PlacementEvent(advertisementType, placement, "showFinished",
				new UnsupportedOperationException("Dummy."), restrictedData));
	}
}
