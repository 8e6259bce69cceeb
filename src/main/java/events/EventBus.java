/*
 * Wraps the central services' event bus behind a small abstract API of subscribe, unsubscribe and
 * publish with EventData messages. ServerBus translates EventData to and from the map format the
 * server bus uses; DisabledBus returns null tokens and ignores every call, so callers can
 * subscribe and publish without checking isEnabled. The choice is made once, during class
 * initialization, by trying to reach the shared server bus.
 */
package events;

import csdk.glucentralservices.eventbus.EventHandler;
import csdk.glucentralservices.eventbus.ServerEventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app tracking's view of the central services' event bus: ENABLED is the shared server bus
 * (DISABLED when its library is missing), DISABLED drops everything.
 */
public abstract class EventBus {
    /**
     * Must be initialized before ENABLED, since createBus can return DISABLED; in the other order
     * ENABLED would be null when the library is missing. SHARED is then null in that case too,
     * because DisabledBus has no global token.
     */
    public static final EventBus DISABLED = new DisabledBus();
    public static final EventBus ENABLED = createBus();
    /** The bus's global token, under which the app tracking subscribes and publishes. */
    public static final Object SHARED = ENABLED.globalToken();
    public static final Object DEFAULT_SCOPE = SHARED;

    /**
     * NoClassDefFoundError is what the JVM raises when the central-services classes are absent at
     * run time, and it is caught so the class still loads with DISABLED.
     */
    private static EventBus createBus() {
        try {
            return new ServerBus(ServerEventBus.getShared());
        } catch (NoClassDefFoundError e) {
            return DISABLED;
        }
    }

    protected abstract Object globalToken();

    public abstract boolean isEnabled();

    /** Returns the subscription's token, for publish and unsubscribe. */
    public abstract Object subscribe(Object scope, String id, List<String> channels, EventListener listener);

    public abstract void unsubscribe(Object token);

    public abstract void publish(Object token, EventData event);

    public interface EventListener {
        void handleEvent(EventBus bus, Object origin, String scope, EventData eventData);
    }

    public static class EventData {
        public final String channel;
        public final String action;
        public final String sender;
        public final Map<String, Object> data;

        public EventData(String channel, String action, String sender, Map<String, Object> data) {
            this.channel = channel;
            this.action = action;
            this.sender = sender;
            this.data = data;
        }
    }

    private static class ServerBus extends EventBus {
        private final csdk.glucentralservices.eventbus.EventBus bus;

        ServerBus(csdk.glucentralservices.eventbus.EventBus bus) {
            this.bus = bus;
        }

        @Override
        protected Object globalToken() {
            return bus.globalToken();
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @SuppressWarnings("unchecked")
        @Override
        public Object subscribe(Object scope, String id, List<String> channels, final EventListener listener) {
            // Converts each incoming message map to EventData by its "channel", "action", "sender"
            // and "data" keys, reporting this wrapper as the bus; a value of another type would
            // make the cast throw inside the handler.
            EventHandler handler = (server, origin, name, message) -> listener.handleEvent(this, origin, name,
                    new EventData((String) message.get("channel"), (String) message.get("action"),
                            (String) message.get("sender"), (Map<String, Object>) message.get("data")));
            return bus.subscribe(scope, id, channels, handler);
        }

        @Override
        public void unsubscribe(Object token) {
            bus.unsubscribe(token);
        }

        @Override
        public void publish(Object token, EventData event) {
            // The inverse of the subscribe conversion: the same four keys, with null fields stored
            // as null values.
            Map<String, Object> message = new HashMap<>();
            message.put("channel", event.channel);
            message.put("action", event.action);
            message.put("sender", event.sender);
            message.put("data", event.data);
            bus.publish(token, message);
        }
    }

    /**
     * Returns null for both the global token and subscription tokens, and its unsubscribe and
     * publish ignore whatever token they get.
     */
    private static class DisabledBus extends EventBus {
        @Override
        protected Object globalToken() {
            return null;
        }

        @Override
        public boolean isEnabled() {
            return false;
        }

        @Override
        public Object subscribe(Object scope, String id, List<String> channels, EventListener listener) {
            return null;
        }

        @Override
        public void unsubscribe(Object token) {
        }

        @Override
        public void publish(Object token, EventData event) {
        }
    }
}
