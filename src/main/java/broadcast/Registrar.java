package broadcast;

import android.content.IntentFilter;

/**
 * The {@link Registrar} interface is a simple interface that lets objects register on and unregister
 * from broadcasts. Each received intent that matches one of the registered {@link IntentFilter}
 * is handed to {@link Subscriber#onReceive}.
 */
public interface Registrar {
	/**
	 * @param subscriber is a {@link Subscriber} that is registered to receive intents
	 * @param filters    used for registrations
	 */
	public void register(Subscriber subscriber, Iterable<IntentFilter> filters);

	/**
	 * Removes the registered subscriber (registered with {@link #register}).
	 */
	public void unregister();
}
