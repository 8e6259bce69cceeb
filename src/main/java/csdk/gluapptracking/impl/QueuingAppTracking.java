/*
 * Buffers tracking calls made before a real tracker exists and replays them in call order once
 * delegateTo supplies one. Every method except the two empty activity hooks takes the lock on this
 * and checks unsafe_shouldQueue. It then either appends a callback that repeats the call with its
 * captured arguments, or reads mAppTracking and calls it after releasing the lock. delegateTo sets
 * the delegate once, then drains the queue head by head and applies each callback outside the
 * lock. mAppTracking and mQueue are the shared state, and they are only read or changed while
 * holding the lock on this.
 */
package csdk.gluapptracking.impl;

import androidx.annotation.NonNull;

import app.tracking.DeepLinkListener;
import app.tracking.PrivacyStatus;
import app.util4.ValueCallback2;

import csdk.gluapptracking.IGluAppTracking;

import java.util.ArrayDeque;
import java.util.Map;
import java.util.Queue;

public class QueuingAppTracking implements IGluAppTracking {
    /**
     * Null until delegateTo first runs, and set at most once, because any later delegateTo call
     * returns early.
     */
    private IGluAppTracking mAppTracking;
    /**
     * Pending calls in arrival order. During a drain the head is the callback currently being
     * applied, so the queue stays non-empty until the last one has finished.
     */
    private final Queue<ValueCallback2<IGluAppTracking>> mQueue = new ArrayDeque<>();

    // Must be called while holding the lock on this.
    private boolean unsafe_shouldQueue() {
        // Queues not only before delegation but also while a drain is still running, so a call
        // arriving mid-drain goes behind the older pending calls instead of overtaking them on the
        // direct path.
        return mAppTracking == null || (!mQueue.isEmpty());
    }

    /**
     * Installs the delegate and replays buffered calls on the calling thread, returning only when
     * the queue is empty. Example: with A and B queued, the loop applies A, then polls A and
     * applies B. A call C queued meanwhile is applied after B is polled, and polling C leaves the
     * queue empty, so the loop breaks.
     */
    public void delegateTo(@NonNull IGluAppTracking delegate) {
        // On the first pass nothing has been applied yet, so the head must not be removed.
        boolean first = true;
        ValueCallback2<IGluAppTracking> callback;
        IGluAppTracking localTracking;
        synchronized (this) {
            if (mAppTracking != null) {
                // Tracker was previously delegated. Ignore the call.
                return;
            }
            mAppTracking = delegate;
        }
        // loop until queue is exhausted
        do {
            synchronized (this) {
                // the head stays queued while it is applied, so calls made meanwhile keep queuing;
                // remove it only once it has been applied
                if (!first) {
                    mQueue.poll();
                }
                // If queue is empty, no more actions need to be performed
                if (mQueue.isEmpty()) {
                    // This check runs under the same lock as the enqueue in the forwarding
                    // methods. A call is either seen here and replayed, or it arrives after the
                    // break, finds an empty queue and calls the delegate directly, so no queued
                    // call is left behind.
                    break;
                }
                // hold reference to these while locked
                localTracking = mAppTracking;
                callback = mQueue.peek();
            }
            // apply outside the lock
            callback.apply(localTracking);
            first = false;
        } while (true);
    }

    @Override
    public void destroy() {
        final IGluAppTracking tracking;
        synchronized (this) {
            if (unsafe_shouldQueue()) {
                mQueue.add(new ValueCallback2<IGluAppTracking>() {
                    @Override
                    public void apply(IGluAppTracking tracker) {
                        tracker.destroy();
                    }
                });
                return;
            }
            // The field is copied under the lock and the delegate is called through the copy after
            // release. The delegate call is not guarded by this lock, so calls from several
            // threads can reach the delegate at the same time.
            tracking = mAppTracking;
        }
        tracking.destroy();
    }

    @Override
    public void internal_SetRevID(final String revId) {
        final IGluAppTracking tracking;
        synchronized (this) {
            if (unsafe_shouldQueue()) {
                mQueue.add(new ValueCallback2<IGluAppTracking>() {
                    @Override
                    public void apply(IGluAppTracking tracker) {
                        tracker.internal_SetRevID(revId);
                    }
                });
                return;
            }
            tracking = mAppTracking;
        }
        tracking.internal_SetRevID(revId);
    }

    @Override
    public void internal_SetUserID(final String userId) {
        final IGluAppTracking tracking;
        synchronized (this) {
            if (unsafe_shouldQueue()) {
                mQueue.add(new ValueCallback2<IGluAppTracking>() {
                    @Override
                    public void apply(IGluAppTracking tracker) {
                        tracker.internal_SetUserID(userId);
                    }
                });
                return;
            }
            tracking = mAppTracking;
        }
        tracking.internal_SetUserID(userId);
    }

    @Override
    public void internal_logAdRevenueInUSD(final double revenue) {
        final IGluAppTracking tracking;
        synchronized (this) {
            if (unsafe_shouldQueue()) {
                mQueue.add(new ValueCallback2<IGluAppTracking>() {
                    @Override
                    public void apply(IGluAppTracking tracker) {
                        tracker.internal_logAdRevenueInUSD(revenue);
                    }
                });
                return;
            }
            tracking = mAppTracking;
        }
        tracking.internal_logAdRevenueInUSD(revenue);
    }

    @Override
    public void internal_trackRevenue(final String productId, final String currency, final double priceLocal, final double priceInUSD, final Map<String, Object> properties) {
        final IGluAppTracking tracking;
        synchronized (this) {
            if (unsafe_shouldQueue()) {
                mQueue.add(new ValueCallback2<IGluAppTracking>() {
                    @Override
                    public void apply(IGluAppTracking tracker) {
                        tracker.internal_trackRevenue(productId,currency,priceLocal,priceInUSD,properties);
                    }
                });
                return;
            }
            tracking = mAppTracking;
        }
        tracking.internal_trackRevenue(productId,currency,priceLocal,priceInUSD,properties);
    }

    @Override
    public void internal_updatePrivacyStatus(final PrivacyStatus privacyStatus) {
        final IGluAppTracking tracking;
        synchronized (this) {
            if (unsafe_shouldQueue()) {
                mQueue.add(new ValueCallback2<IGluAppTracking>() {
                    @Override
                    public void apply(IGluAppTracking tracker) {
                        tracker.internal_updatePrivacyStatus(privacyStatus);
                    }
                });
                return;
            }
            tracking = mAppTracking;
        }
        tracking.internal_updatePrivacyStatus(privacyStatus);
    }

    @Override
    public void logEvent(@NonNull final String eventName) {
        final IGluAppTracking tracking;
        synchronized (this) {
            if (unsafe_shouldQueue()) {
                mQueue.add(new ValueCallback2<IGluAppTracking>() {
                    @Override
                    public void apply(IGluAppTracking tracker) {
                        tracker.logEvent(eventName);
                    }
                });
                return;
            }
            tracking = mAppTracking;
        }
        tracking.logEvent(eventName);
    }

    @Override
    public void onActivityPause() {

    }

    @Override
    public void onActivityResume() {

    }

    @Override
    public void onPause() {
        final IGluAppTracking tracking;
        synchronized (this) {
            if (unsafe_shouldQueue()) {
                mQueue.add(new ValueCallback2<IGluAppTracking>() {
                    @Override
                    public void apply(IGluAppTracking tracker) {
                        tracker.onPause();
                    }
                });
                return;
            }
            tracking = mAppTracking;
        }
        tracking.onPause();
    }

    @Override
    public void onResume() {
        final IGluAppTracking tracking;
        synchronized (this) {
            if (unsafe_shouldQueue()) {
                mQueue.add(new ValueCallback2<IGluAppTracking>() {
                    @Override
                    public void apply(IGluAppTracking tracker) {
                        tracker.onResume();
                    }
                });
                return;
            }
            tracking = mAppTracking;
        }
        tracking.onResume();
    }


    @Override
    public void setAppTrackingListener(final DeepLinkListener glulabOnAttributionChangedListener) {
        final IGluAppTracking tracking;
        synchronized (this) {
            if (unsafe_shouldQueue()) {
                mQueue.add(new ValueCallback2<IGluAppTracking>() {
                    @Override
                    public void apply(IGluAppTracking tracker) {
                        tracker.setAppTrackingListener(glulabOnAttributionChangedListener);
                    }
                });
                return;
            }
            tracking = mAppTracking;
        }
        tracking.setAppTrackingListener(glulabOnAttributionChangedListener);
    }

    @Override
    public void setCustomProperties(final Map<String, Object> props) {
        final IGluAppTracking tracking;
        synchronized (this) {
            if (unsafe_shouldQueue()) {
                mQueue.add(new ValueCallback2<IGluAppTracking>() {
                    @Override
                    public void apply(IGluAppTracking tracker) {
                        tracker.setCustomProperties(props);
                    }
                });
                return;
            }
            tracking = mAppTracking;
        }
        tracking.setCustomProperties(props);
    }

    @Override
    public void setGlobalProperty(final String key, final String value, final boolean overwrite) {
        final IGluAppTracking tracking;
        synchronized (this) {
            if (unsafe_shouldQueue()) {
                mQueue.add(new ValueCallback2<IGluAppTracking>() {
                    @Override
                    public void apply(IGluAppTracking tracker) {
                        tracker.setGlobalProperty(key, value, overwrite);
                    }
                });
                return;
            }
            tracking = mAppTracking;
        }
        tracking.setGlobalProperty(key, value, overwrite);
    }

    @Override
    public void setPushToken(@NonNull final String token) {
        final IGluAppTracking tracking;
        synchronized (this) {
            if (unsafe_shouldQueue()) {
                mQueue.add(new ValueCallback2<IGluAppTracking>() {
                    @Override
                    public void apply(IGluAppTracking tracker) {
                        tracker.setPushToken(token);
                    }
                });
                return;
            }
            tracking = mAppTracking;
        }
        tracking.setPushToken(token);
    }

    @Override
    public void trackRevenue(final String productId, final double amount, final Map<String, Object> properties) {
        final IGluAppTracking tracking;
        synchronized (this) {
            if (unsafe_shouldQueue()) {
                mQueue.add(new ValueCallback2<IGluAppTracking>() {
                    @Override
                    public void apply(IGluAppTracking tracker) {
                        tracker.trackRevenue(productId, amount, properties);
                    }
                });
                return;
            }
            tracking = mAppTracking;
        }
        tracking.trackRevenue(productId, amount, properties);
    }

    @Override
    public void trackRevenueInUsd(final String productId, final double amountInUsd, final Map<String, Object> properties) {
        final IGluAppTracking tracking;
        synchronized (this) {
            if (unsafe_shouldQueue()) {
                mQueue.add(new ValueCallback2<IGluAppTracking>() {
                    @Override
                    public void apply(IGluAppTracking tracker) {
                        tracker.trackRevenueInUsd(productId, amountInUsd, properties);
                    }
                });
                return;
            }
            tracking = mAppTracking;
        }
        tracking.trackRevenueInUsd(productId, amountInUsd, properties);
    }


    @Override
    public void logEvent(@NonNull final String eventName, @NonNull final Map<String, Object> properties) {
        final IGluAppTracking tracking;
        synchronized (this) {
            if (unsafe_shouldQueue()) {
                mQueue.add(new ValueCallback2<IGluAppTracking>() {
                    @Override
                    public void apply(IGluAppTracking tracker) {
                        tracker.logEvent(eventName, properties);
                    }
                });
                return;
            }
            tracking = mAppTracking;
        }
        tracking.logEvent(eventName, properties);
    }

    @Override
    public void trackRevenue(final String productId, final String currency, final Map<String, Object> properties) {
        final IGluAppTracking tracking;
        synchronized (this) {
            if (unsafe_shouldQueue()) {
                mQueue.add(new ValueCallback2<IGluAppTracking>() {
                    @Override
                    public void apply(IGluAppTracking tracker) {
                        tracker.trackRevenue(productId, currency, properties);
                    }
                });
                return;
            }
            tracking = mAppTracking;
        }
        tracking.trackRevenue(productId, currency, properties);
    }
}
