package broadcast;

import android.content.IntentFilter;

/**
 * No-op {@link Registrar} that ignores every call.
 */
public class NoOpRegistrar implements Registrar {
	/**
	 * Shared instance; the class holds no state, so one instance serves every caller.
	 */
	public final static Registrar INSTANCE = new NoOpRegistrar();

	@Override
	public void register(Subscriber subscriber, Iterable<IntentFilter> filters) {

	}

	@Override
	public void unregister() {

	}
}
