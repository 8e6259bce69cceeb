package broadcast;

import android.content.Intent;

/**
 * {@link Subscriber} is the interface used for communication between a {@link Registrar} and the
 * classes that react to broadcasts. {@link Subscriber#onReceive} is called when a
 * {@link Registrar} receives a broadcast.
 */
public interface Subscriber {
	/**
	 * Called when a broadcast {@link Intent} is received.
	 *
	 * @param registrar the {@link Registrar} that received the broadcast
	 * @param intent    the message that is sent through the broadcast
	 */
	void onReceive(Registrar registrar, Intent intent);
}
