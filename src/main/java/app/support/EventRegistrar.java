/*
 * Keyed subscription of an EventSubscriber to intents matching given filters.
 */
package app.support;

import android.content.IntentFilter;

import java.util.UUID;

public interface EventRegistrar {
    void register(UUID key, EventSubscriber subscriber, Iterable<IntentFilter> filters);
    void unregister(UUID key);
}
