package broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.data.CommonUtils;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import lombok.val;

/**
 * This class encapsulates {@link LocalBroadcastManager}. A {@link Subscriber} and an iterable of
 * {@link IntentFilter} are passed to {@link #register(Subscriber, Iterable)}; every received
 * {@link Intent} matching one of the filters is handed to the subscriber.
 */
public class LocalRegistrar implements Registrar {
	/**
	 * Receiver most recently registered with the {@link LocalBroadcastManager}.
	 */
	private BroadcastReceiver receiver;
	private final LocalBroadcastManager manager;

	private static volatile Registrar instance;

	public LocalRegistrar(Context context) {
		this.manager = LocalBroadcastManager.getInstance(context);
	}

	public static Registrar getInstance(Context context) {
		CommonUtils.checkArgument(context != null, "context can't be null.");

		// Double-checked locking, which needs the volatile field; only the first caller's context
		// is used, and later contexts are ignored.
		if (instance == null) {
			synchronized (LocalRegistrar.class) {
				if (instance == null) {
					instance = new LocalRegistrar(context);
				}
			}
		}
		return instance;
	}

	/**
	 * @param subscriber replaces the previously registered {@link Subscriber} and is registered
	 *                   for the given {@link IntentFilter} actions
	 */
	@Override
	public void register(Subscriber subscriber, Iterable<IntentFilter> filters) {
		CommonUtils.checkArgument(subscriber != null, "weakSubscriber can't be null.");
		CommonUtils.checkArgument(filters != null, "filters can't be null.");
		// Removes the earlier receiver first, so a new registration replaces the old one instead
		// of adding a second receiver.
		unregister();
		// The receiver holds the subscriber weakly, so registering does not keep the subscriber
		// alive.
		receiver = new WeakSubscriberReceiver(subscriber);
		// The same receiver is registered once per filter; an empty iterable leaves nothing
		// registered.
		for (val intentFilter : filters) {
			this.manager.registerReceiver(receiver, intentFilter);
		}
	}

	/**
	 * Unregisters the current receiver, if any, from the {@link LocalBroadcastManager}.
	 */
	@Override
	public void unregister() {
		// Does nothing if register was never called.
		if (receiver != null) {
			this.manager.unregisterReceiver(receiver);
		}
	}

	/**
	 * {@link BroadcastReceiver} that holds its {@link Subscriber} weakly and forwards received
	 * intents to it.
	 */
	private class WeakSubscriberReceiver extends BroadcastReceiver {
		/**
		 * Holds a reference to the registered {@link Subscriber}.
		 */
		private final Reference<Subscriber> subscriberRef;
		/**
		 * @param subscriber the {@link Subscriber} to forward intents to
		 */
		public WeakSubscriberReceiver(Subscriber subscriber) {
			this.subscriberRef = new WeakReference<>(subscriber);
		}

		/**
		 * Delivers the {@link Intent} to the {@link Subscriber}, or unregisters when the
		 * subscriber is no longer reachable.
		 *
		 * @param context the context the receiver is running in
		 * @param intent  the {@link Intent} posted to the {@link LocalBroadcastManager}
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			val subscriber = subscriberRef.get();
			if (subscriber != null) {
				subscriber.onReceive(LocalRegistrar.this, intent);
			} else {
				// The subscriber has been garbage-collected, so no further intents are delivered.
				unregister();
			}
		}
	}

	/**
	 * @return always true
	 */
	public static boolean isAvailable() {
		return true;
	}
}
