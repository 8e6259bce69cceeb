/*
 * Stands in for an IAdvertising that isn't available yet. Until delegateTo supplies the delegate,
 * each void call is wrapped as a Consumer and appended to a FIFO queue, and delegateTo then
 * replays the queue against the delegate in arrival order. Calls keep going into the queue while
 * it is non-empty, so a call made during replay still runs after the earlier queued ones.
 * getReward and isLoaded never queue and answer null or false while there is no delegate. This
 * object's monitor guards both fields, but delegate calls are made outside it, and destroy swaps
 * in a NoOpAdvertising and drops the queue.
 */
package csdk.gluads.impl;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import csdk.gluads.IAdvertising;
import csdk.gluads.IAdvertisingListener;

import ads.mediation.PrivacyStatus;
import ads.mediation.Reward;

import app.data.CommonUtils;
import app.data.Consumer;

import java.util.ArrayDeque;
import java.util.Map;
import java.util.Queue;

/**
 * This is the proxy that handles the IAdvertising calls while the next delegate can not handle them
 */
public class QueuingAdvertising implements IAdvertising {

    /**
     * Null until delegateTo sets it. It is never set back to null, only replaced by a
     * NoOpAdvertising in destroy.
     */
    private IAdvertising mAdvertising;
    /**
     * Holds pending calls in arrival order. During replay the head stays in place while it runs
     * and is removed only afterwards.
     */
    private final Queue<Consumer<IAdvertising>> mQueue = new ArrayDeque<>();


    private void internal_show(@NonNull IAdvertising advertising, @NonNull String adType, @NonNull String placement,
                               @Nullable Map<String, Object> params) {
        advertising.show(adType, placement, params);
    }

    /**
     * Must be called while holding this object's monitor. Queueing whenever the queue is
     * non-empty, not only when the delegate is missing, stops a new call from overtaking calls
     * still waiting to be replayed.
     */
    private boolean unsafe_shouldQueue() {
        return mAdvertising == null || !mQueue.isEmpty();
    }

    /**
     * Attaches the delegate and replays the queue on the calling thread. Only the first call has
     * any effect, and no call made after destroy does.
     */
    public void delegateTo(@NonNull final IAdvertising delegate) {

        boolean first;
        synchronized (this) {
            // A second delegate is ignored. So is any delegate after destroy, because destroy
            // leaves a NoOpAdvertising here.
            if (mAdvertising != null) {
                return;
            }

            mAdvertising = delegate;
            first = true;
        }

        // Each pass peeks at the head under the lock, runs it outside the lock, and removes it at
        // the start of the next pass. Example with queue [A, B]: pass one runs A; pass two polls A
        // and runs B; pass three polls B, finds the queue empty and returns. After that, calls go
        // straight to the delegate.
        while (true) {
            final IAdvertising advertising;
            final Consumer<IAdvertising> consumer;

            synchronized (this) {
                // Discard the first element
                if (!first) {
                    // Skipped on the first pass because nothing has run yet. Polling only after
                    // the head has finished keeps the queue non-empty while it runs, so calls
                    // arriving meanwhile are appended rather than run directly. This includes
                    // calls the running consumer makes on this object, since the monitor is
                    // reentrant.
                    mQueue.poll();
                }

                if (mQueue.isEmpty()) {
                    return;
                }

                first = false;
                advertising = mAdvertising;
                consumer = mQueue.peek();
            }

            // Runs outside the lock, so other threads aren't blocked by a slow delegate call;
            // meanwhile they can only append to the queue.
            consumer.apply(advertising);
        }
    }

    @Override
    public void destroy() {
        // Clean the queue
        IAdvertising advertising;
        synchronized (this) {
            advertising = mAdvertising;
            // A NoOpAdvertising rather than null keeps later calls from queueing and makes later
            // delegateTo calls return at once. Calls still in the queue are dropped and never
            // replayed.
            mAdvertising = new NoOpAdvertising();
            mQueue.clear();
        }

        // Only call the destroy on the mAdvertising object
        if (advertising != null) {
            // Called outside the lock. If destroy comes before any delegate was set, there is
            // nothing to destroy.
            advertising.destroy();
        }
    }

    @Override
    public void discard(@NonNull final String adType, @NonNull final String placement, @Nullable final Map<String, Object> params) {
        IAdvertising advertising;
        synchronized (this) {
            // Every void method here follows this pattern: decide under the lock, then either
            // queue and return, or call the delegate after leaving the lock.
            if (unsafe_shouldQueue()) {
                // Queue the new task
                final Map<String, Object> paramsCopy = CommonUtils.copyMap(params);
                mQueue.add(new Consumer<IAdvertising>() {
                    @Override
                    public void apply(IAdvertising advertising1) {
                        advertising1.discard(adType, placement, paramsCopy);
                    }
                });
                return;
            }

            advertising = mAdvertising;
        }

        advertising.discard(adType, placement, params);
    }

    @Override
    public Reward getReward(@NonNull final String adType, final @NonNull String placement) {
        // A queued call cannot return a result, so this reports null until a delegate is set.
        IAdvertising advertising;
        synchronized (this) {
            advertising = mAdvertising;
            if (advertising == null) {
                return null;
            }
        }

        return advertising.getReward(adType, placement);
    }

    @Override
    public void internal_onNewSession() {
        IAdvertising advertising;
        synchronized (this) {
            if (unsafe_shouldQueue()) {
                // Queue the new task
                mQueue.add(new Consumer<IAdvertising>() {
                    @Override
                    public void apply(IAdvertising advertising) {
                        advertising.internal_onNewSession();
                    }
                });
                return;
            }

            advertising = mAdvertising;
        }

        advertising.internal_onNewSession();
    }

    @Override
    public void internal_setGemsData(@Nullable final String bundleId, @Nullable final Map<String, Object> gemsData) {
        IAdvertising advertising;
        synchronized (this) {
            if (unsafe_shouldQueue()) {
                // Queue the new task
                final Map<String, Object> gemsDataCopy = CommonUtils.copyMap(gemsData);
                mQueue.add(new Consumer<IAdvertising>() {
                    @Override
                    public void apply(IAdvertising advertising1) {
                        advertising1.internal_setGemsData(bundleId, gemsDataCopy);
                    }
                });
                return;
            }

            advertising = mAdvertising;
        }

        advertising.internal_setGemsData(bundleId, gemsData);
    }

    @Override
    public void internal_updateAdsFrequency(@NonNull final Map<String, Object> frequencyMap) {
        IAdvertising advertising;
        synchronized (this) {
            if (unsafe_shouldQueue()) {
                // Queue the new task
                mQueue.add(new Consumer<IAdvertising>() {
                    @Override
                    public void apply(IAdvertising advertising) {
                        advertising.internal_updateAdsFrequency(frequencyMap);
                    }
                });
                return;
            }

            advertising = mAdvertising;
        }

        advertising.internal_updateAdsFrequency(frequencyMap);
    }

    @Override
    public void internal_updateCrossPromotion(@NonNull final String bundleId, @NonNull Map<String, Object> gameProperties, @Nullable Map<String, Object> frequencies) {
        IAdvertising advertising;
        synchronized (this) {
            if (unsafe_shouldQueue()) {
                // Queue the new task
                final Map<String, Object> gamePropertiesCopy = CommonUtils.copyMap(gameProperties);
                final Map<String, Object> frequenciesCopy = CommonUtils.copyMap(frequencies);
                mQueue.add(new Consumer<IAdvertising>() {
                    @Override
                    public void apply(IAdvertising advertising1) {
                        advertising1.internal_updateCrossPromotion(bundleId, gamePropertiesCopy, frequenciesCopy);
                    }
                });
                return;
            }

            advertising = mAdvertising;
        }

        advertising.internal_updateCrossPromotion(bundleId, gameProperties, frequencies);
    }

    @Override
    public void internal_updatePrivacyStatus(final PrivacyStatus privacyStatus) {
        IAdvertising advertising;
        synchronized (this) {
            if (unsafe_shouldQueue()) {
                // Queue the new task
                mQueue.add(new Consumer<IAdvertising>() {
                    @Override
                    public void apply(IAdvertising advertising) {
                        advertising.internal_updatePrivacyStatus(privacyStatus);
                    }
                });
                return;
            }

            advertising = mAdvertising;
        }

        advertising.internal_updatePrivacyStatus(privacyStatus);
    }

    @Override
    public void internal_updateRewardList(@NonNull final Map<String, Object> rewardMap) {
        IAdvertising advertising;
        synchronized (this) {
            if (unsafe_shouldQueue()) {
                // Queue the new task
                mQueue.add(new Consumer<IAdvertising>() {
                    @Override
                    public void apply(IAdvertising advertising) {
                        advertising.internal_updateRewardList(rewardMap);
                    }
                });
                return;
            }

            advertising = mAdvertising;
        }

        advertising.internal_updateRewardList(rewardMap);
    }

    @Override
    public boolean isLoaded(@NonNull final String adType, @NonNull final String placement, @Nullable Map<String, Object> params) {
        IAdvertising advertising;
        // Doesn't consult the queue. Before delegateTo it answers false. Once the delegate is set,
        // it asks the delegate directly even while queued loads are still replaying, so a load
        // that is queued but not yet run reads as not loaded.
        synchronized (this) {
            advertising = mAdvertising;
            if (advertising == null) {
                return false;
            }
        }

        return advertising.isLoaded(adType, placement, params);
    }

    @Override
    public void load(@NonNull final String adType, @NonNull final String placement, @Nullable final Map<String, Object> params) {
        IAdvertising advertising;
        synchronized (this) {
            // A load made while replay is running still queues, so it reaches the delegate after
            // every earlier queued call.
            if (unsafe_shouldQueue()) {
                // Queue the new task
                final Map<String, Object> paramsCopy = CommonUtils.copyMap(params);
                mQueue.add(new Consumer<IAdvertising>() {
                    @Override
                    public void apply(IAdvertising advertising1) {
                        advertising1.load(adType, placement, paramsCopy);
                    }
                });
                return;
            }

            advertising = mAdvertising;
        }

        advertising.load(adType, placement, params);
    }

    @Override
    public void onAdvertisementClick(@NonNull final String adType, @NonNull final String placementName, @Nullable final Map<String, Object> extras) {
        IAdvertising advertising;
        synchronized (this) {
            if (unsafe_shouldQueue()) {
                // Queue the new task
                final Map<String, Object> extrasCopy = CommonUtils.copyMap(extras);
                mQueue.add(new Consumer<IAdvertising>() {
                    @Override
                    public void apply(IAdvertising advertising1) {
                        advertising1.onAdvertisementClick(adType, placementName, extrasCopy);
                    }
                });
                return;
            }

            advertising = mAdvertising;
        }

        advertising.onAdvertisementClick(adType, placementName, extras);
    }

    @Override
    public void onAdvertisementImpression(@NonNull final String adType, @NonNull final String placementName, @Nullable final Map<String, Object> extras) {
        IAdvertising advertising;
        synchronized (this) {
            if (unsafe_shouldQueue()) {
                // Queue the new task
                final Map<String, Object> extrasCopy = CommonUtils.copyMap(extras);
                mQueue.add(new Consumer<IAdvertising>() {
                    @Override
                    public void apply(IAdvertising advertising1) {
                        advertising1.onAdvertisementImpression(adType, placementName, extrasCopy);
                    }
                });
                return;
            }

            advertising = mAdvertising;
        }

        advertising.onAdvertisementImpression(adType, placementName, extras);
    }

    @Override
    public void onPause() {
        IAdvertising advertising;
        synchronized (this) {
            // Lifecycle calls queue too, so a pause and resume made before the delegate arrives
            // are replayed in their original order.
            if (unsafe_shouldQueue()) {
                // Queue the new task
                mQueue.add(new Consumer<IAdvertising>() {
                    @Override
                    public void apply(IAdvertising advertising) {
                        advertising.onPause();
                    }
                });
                return;
            }

            advertising = mAdvertising;
        }

        advertising.onPause();
    }

    @Override
    public void onResume() {
        IAdvertising advertising;
        synchronized (this) {
            if (unsafe_shouldQueue()) {
                // Queue the new task
                mQueue.add(new Consumer<IAdvertising>() {
                    @Override
                    public void apply(IAdvertising advertising) {
                        advertising.onResume();
                    }
                });
                return;
            }

            advertising = mAdvertising;
        }

        advertising.onResume();
    }

    @Override
    public void setAdvertisingListener(@Nullable final IAdvertisingListener advertisingListener) {
        IAdvertising advertising;
        synchronized (this) {
            // When queued, any call queued before this one, a load for example, is replayed before
            // the delegate has this listener.
            if (unsafe_shouldQueue()) {
                // Queue the new task
                mQueue.add(new Consumer<IAdvertising>() {
                    @Override
                    public void apply(IAdvertising advertising1) {
                        advertising1.setAdvertisingListener(advertisingListener);
                    }
                });
                return;
            }

            advertising = mAdvertising;
        }

        advertising.setAdvertisingListener(advertisingListener);
    }

    @Override
    public void setCustomProperties(@Nullable final Map<String, Object> customProperties) {
        IAdvertising advertising;
        synchronized (this) {
            if (unsafe_shouldQueue()) {
                // Queue the new task
                final Map<String, Object> customPropertiesCopy = CommonUtils.copyMap(customProperties);
                mQueue.add(new Consumer<IAdvertising>() {
                    @Override
                    public void apply(IAdvertising advertising1) {
                        advertising1.setCustomProperties(customPropertiesCopy);
                    }
                });
                return;
            }

            advertising = mAdvertising;
        }

        advertising.setCustomProperties(customProperties);
    }

    @Override
    public void setUserIdentifier(@Nullable final String userId, @Nullable Map<String, Object> adConsent) {
        IAdvertising advertising;
        synchronized (this) {
            if (unsafe_shouldQueue()) {
                // Queue the new task
                final Map<String, Object> adConsentCopy = CommonUtils.copyMap(adConsent);
                mQueue.add(new Consumer<IAdvertising>() {
                    @Override
                    public void apply(IAdvertising advertising) {
                        advertising.setUserIdentifier(userId, adConsentCopy);
                    }
                });
                return;
            }

            advertising = mAdvertising;
        }

        advertising.setUserIdentifier(userId, adConsent);
    }

    @Override
    public void show(@NonNull final String adType, @NonNull final String placement, @Nullable Map<String, Object> params) {
        // Unlike the other methods, show takes the copyMap result before locking and uses it on
        // both paths. Even a direct call therefore passes that result rather than the caller's
        // map.
        final Map<String, Object> paramsCopy = CommonUtils.copyMap(params);

        IAdvertising advertising;
        synchronized (this) {
            if (unsafe_shouldQueue()) {
                // Queue the new task only
                mQueue.add(new Consumer<IAdvertising>() {
                    @Override
                    public void apply(IAdvertising advertising1) {
                        internal_show(advertising1, adType, placement, paramsCopy);
                    }
                });
                return;
            }

            advertising = mAdvertising;
        }

        internal_show(advertising, adType, placement, paramsCopy);
    }
}
