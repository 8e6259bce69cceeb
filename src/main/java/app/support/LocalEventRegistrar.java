/*
 * Process-wide EventRegistrar backed by LocalBroadcastManager. Each key maps to one receiver that
 * holds its subscriber only weakly and is registered once per filter. A broadcast that reaches a
 * receiver whose subscriber has been collected unregisters that key instead of delivering. The
 * receiver map is guarded by the instance lock, while calls into LocalBroadcastManager happen
 * outside it.
 */
package app.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class LocalEventRegistrar implements EventRegistrar {

    private class SubscriberReceiver extends BroadcastReceiver {

        private final UUID subscriptionKey;
        /**
         * Weak, so the caller must keep its own reference to the subscriber for events to keep
         * arriving.
         */
        private final Reference<EventSubscriber> subscriber;

        public SubscriberReceiver(UUID subscriptionKey, EventSubscriber subscriber) {
            this.subscriptionKey = subscriptionKey;
            this.subscriber = new WeakReference<>(subscriber);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            EventSubscriber subscriber = this.subscriber.get();
            // Passes the registrar along, so the subscriber can unregister from within onEvent.
            if (subscriber != null)
                subscriber.onEvent(LocalEventRegistrar.this, intent);
            else
                LocalEventRegistrar.this.unregister(subscriptionKey);
        }
    }


    /**
     * Volatile for the double-checked creation in getInstance.
     */
    private static volatile EventRegistrar instance = null;

    private final LocalBroadcastManager localBroadcastManager;
    private final Map<UUID, BroadcastReceiver> receivers;

    private LocalEventRegistrar(Context context) {
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
        receivers = new HashMap<>();
    }

    /**
     * Only the first caller's context is used; later contexts are ignored once the instance
     * exists.
     */
    public static EventRegistrar getInstance(Context context) {
        AndroidUtils.checkArgument(context != null, "context can't be null.");

        if (instance == null) {
            synchronized (LocalEventRegistrar.class) {
                if (instance == null)
                    instance = new LocalEventRegistrar(context);
            }
        }
        return instance;
    }

    @Override
    public void register(UUID key, EventSubscriber subscriber, Iterable<IntentFilter> filters) {
        AndroidUtils.checkArgument(key != null,          "key can't be null.");
        AndroidUtils.checkArgument(subscriber != null,   "weakSubscriber can't be null.");
        AndroidUtils.checkArgument(filters != null, "filters can't be null.");

        // Registering an existing key first drops its old receiver, so re-registering replaces the
        // subscription rather than adding to it.
        unregister(key);

        final SubscriberReceiver receiver = new SubscriberReceiver(key, subscriber);
        synchronized (this) {
            receivers.put(key, receiver);
        }

        for (IntentFilter filter : filters) {
            localBroadcastManager.registerReceiver(receiver, filter);
        }
    }

    @Override
    public void unregister(UUID key) {
        AndroidUtils.checkArgument(key != null, "key can't be null.");

        BroadcastReceiver receiver;
        synchronized (this)                     {  receiver = receivers.remove(key); }
        // Unregistering a receiver removes it from every filter it was registered under; an
        // unknown key is ignored.
        if (receiver != null) localBroadcastManager.unregisterReceiver(receiver);
    }

    public static boolean isSupported() {
        return true;
    }
}
