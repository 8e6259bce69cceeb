/*
 * A listener that ignores every callback; the shared INSTANCE is what these classes hold in place
 * of null, so they call their listener without a null check.
 */
package csdk.gluads.impl;

import androidx.annotation.NonNull;

import csdk.gluads.IAdvertisingListener;

import ads.mediation.NoOpAdEventListener;
import ads.mediation.PlacementEvent;
import ads.mediation.Reward;

public class NullAdvertisingListener implements IAdvertisingListener
{
	public static final IAdvertisingListener INSTANCE = new NullAdvertisingListener();

	@Override
	public void onCustomActionReceived(final @NonNull NoOpAdEventListener noOpAdEventListener) {}

	@Override
	public void onPlacementEvent(final @NonNull PlacementEvent placementEvent) {}

	@Override
	public void onRewardReceived(final @NonNull Reward reward) {}
}
