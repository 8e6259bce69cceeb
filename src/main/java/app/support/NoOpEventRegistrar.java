/*
 * EventRegistrar that ignores every call, so subscribers registered through it never receive
 * events; INSTANCE can be shared.
 */
package app.support;

import android.content.IntentFilter;

import java.util.UUID;

public class NoOpEventRegistrar implements EventRegistrar {
    public static final EventRegistrar INSTANCE = new NoOpEventRegistrar();

    @Override
    public void register(UUID key, EventSubscriber subscriber, Iterable<IntentFilter> filters) {

    }

    @Override
    public void unregister(UUID key) {
    }
}
