/*
 * Abstract pass-through that sits between a caller and the next IAdvertising. Each request goes
 * down to the next one, and each listener callback goes up to the listener stored here, so
 * subclasses override only what they change. init must run before any forwarded call, since mNext
 * starts null. init also registers this proxy as next's listener, which is what wires events
 * upward. internal_updateCrossPromotion is the one request that is not forwarded; it does nothing
 * at this level.
 */
package csdk.gluads.impl;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import csdk.gluads.IAdvertising;
import csdk.gluads.IAdvertisingListener;

import ads.mediation.NoOpAdEventListener;
import ads.mediation.PlacementEvent;
import ads.mediation.PrivacyStatus;
import ads.mediation.Reward;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public abstract class AdvertisingProxy implements IAdvertising, IAdvertisingListener
{
	/**
	 * Atomic so that the listener can be swapped while callbacks read it from other threads.
	 */
	private final AtomicReference<IAdvertisingListener> mListener;
	private IAdvertising mNext;

	public AdvertisingProxy()
	{
		// Starts as the no-op listener. setAdvertisingListener stores the no-op listener in place of
		// null, so listener() never returns null.
		mListener = new AtomicReference<IAdvertisingListener>(NullAdvertisingListener.INSTANCE);
	}

	@Override
	public void destroy()
	{
		mNext.destroy();
	}

	@Override
	public void discard(
			final @NonNull String advertisementType, final @NonNull String identifier,
			final @Nullable Map<String, Object> restrictedData)
	{
		mNext.discard(advertisementType, identifier, restrictedData);
	}

	@Override
	public Reward getReward(final @NonNull String advertisementType, final @NonNull String identifier)
	{
		return mNext.getReward(advertisementType, identifier);
	}

	/**
	 * Setting the listener here means events from next pass through this proxy's onPlacementEvent
	 * and onRewardReceived, where subclasses can intercept them.
	 */
	public void init(final @NonNull IAdvertising next)
	{
		mNext = next;
		mNext.setAdvertisingListener(this);
	}

	@Override
	public void internal_onNewSession()
	{
		mNext.internal_onNewSession();
	}

	@Override
	public void internal_setGemsData(final @Nullable String gems,
									 final @Nullable Map<String, Object> variants)
	{
		mNext.internal_setGemsData(gems, variants);
	}

	@Override
	public void internal_updateAdsFrequency(final @NonNull Map<String, Object> triggers)
	{
		mNext.internal_updateAdsFrequency(triggers);
	}

	@Override
	public void internal_updateCrossPromotion(final @NonNull String placement,
							  final @NonNull Map<String, Object> remoteSettings,
							  @Nullable final Map<String, Object> store)
	{
	}

	@Override
	public void internal_updatePrivacyStatus(PrivacyStatus privacySettings)
	{
		mNext.internal_updatePrivacyStatus(privacySettings);
	}

	@Override
	public void internal_updateRewardList(final Map<String, Object> rewardList)
	{
		mNext.internal_updateRewardList(rewardList);
	}

	@Override
	public boolean isLoaded(
			final @NonNull String advertisementType, final @NonNull String identifier,
			final @Nullable Map<String, Object> restrictedData)
	{
		return mNext.isLoaded(advertisementType, identifier, restrictedData);
	}

	public IAdvertisingListener listener()
	{
		return mListener.get();
	}

	@Override
	public void load(
			final @NonNull String advertisementType, final @NonNull String identifier,
			final @Nullable Map<String, Object> restrictedData)
	{
		mNext.load(advertisementType, identifier, restrictedData);
	}

	/**
	 * Lets subclasses reach the wrapped instance directly, bypassing their own overrides.
	 */
	public IAdvertising next()
	{
		return mNext;
	}

	@Override
	public void onAdvertisementClick(
			final @NonNull String advertisementType, final @NonNull String identifier,
			final @Nullable Map<String, Object> restrictedData)
	{
		mNext.onAdvertisementClick(advertisementType, identifier, restrictedData);
	}

	@Override
	public void onAdvertisementImpression(
			final @NonNull String advertisementType, final @NonNull String identifier,
			final @Nullable Map<String, Object> restrictedData)
	{
		mNext.onAdvertisementImpression(advertisementType, identifier, restrictedData);
	}

	@Override
	public void onCustomActionReceived(final @NonNull NoOpAdEventListener noOpAdEventListener)
	{
		listener().onCustomActionReceived(noOpAdEventListener);
	}

	@Override
	public void onPause()
	{
		mNext.onPause();
	}

	@Override
	public void onPlacementEvent(final @NonNull PlacementEvent placementEvent)
	{
		// Events from below are passed up unchanged.
		listener().onPlacementEvent(placementEvent);
	}

	@Override
	public void onResume()
	{
		mNext.onResume();
	}

	@Override
	public void onRewardReceived(final @NonNull Reward reward)
	{
		listener().onRewardReceived(reward);
	}

	@Override
	public void setAdvertisingListener(final @Nullable IAdvertisingListener listener) {
		// Keeps listener() from ever returning null.
		mListener.set(listener != null ? listener : NullAdvertisingListener.INSTANCE);
	}

	@Override
	public void setCustomProperties(final @Nullable Map<String, Object> customProperties)
	{
		mNext.setCustomProperties(customProperties);
	}

	@Override
	public void setUserIdentifier(
			final @Nullable String userIdentifier, final @Nullable Map<String, Object> settings)
	{
		mNext.setUserIdentifier(userIdentifier, settings);
	}

	@Override
	public void show(
			final @NonNull String advertisementType, final @NonNull String identifier,
			final @Nullable Map<String, Object> restrictedData)
	{
		mNext.show(advertisementType, identifier, restrictedData);
	}
}
