/*
 * Puts the central-services event bus behind a small publish/subscribe API with two versions.
 * ServerBus forwards every call to the shared server bus. DisconnectedBus does nothing except tell
 * each new subscriber at once that it is unsubscribed. SERVER is picked once at class load and
 * falls back to DISCONNECTED when the server bus classes cannot be loaded, so callers check
 * isConnected. Messages travel as EventMessage, a read-only Map view of four fields that can be
 * published directly. Incoming server maps are copied back into EventMessage before they reach an
 * EventHandler.
 */
package customersupport;

import android.util.Log;

import androidx.annotation.NonNull;

import csdk.glucentralservices.eventbus.ServerEventBus;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Wrapper of the central services event bus; falls back to a disconnected bus when that one
 * is not available.
 */
public abstract class EventBus {
    /**
     * Must be initialized before SERVER, because createBus can return it.
     */
    public static final EventBus DISCONNECTED = new DisconnectedBus();
    public static final EventBus SERVER = createBus();

    /**
     * Taken from SERVER. On the disconnected fallback this is the DISCONNECTED instance itself.
     */
    public static final Object globalToken = SERVER.token();

    /**
     * The fixed key names every EventMessage reports through its Map methods.
     */
    private static final Set<String> allowedKeys = buildAllowedKeys();

    private static EventBus createBus() {
        try {
            return new ServerBus(ServerEventBus.getShared());
        } catch (NoClassDefFoundError cnf) {
            return DISCONNECTED;
        }
    }

    private static Set<String> buildAllowedKeys() {
        Set<String> allowedKeys = new HashSet<String>();
        allowedKeys.add("channel");
        allowedKeys.add("action");
        allowedKeys.add("sender");
        allowedKeys.add("data");

        return allowedKeys;
    }

    protected abstract Object token();

    public abstract boolean isConnected();

    public abstract void publish(Object token, EventMessage message);
    public abstract Object subscribe(Object token, String sender, Collection<String> channels, EventHandler callback);
    public abstract void unsubscribe(Object token);

    private static class ServerBus extends EventBus {
        private final csdk.glucentralservices.eventbus.EventBus bus;

        public ServerBus(csdk.glucentralservices.eventbus.EventBus bus) {
            this.bus = bus;
        }

        @Override
        protected Object token() {
            return bus.globalToken();
        }

        @Override
        public void publish(Object token, EventMessage message) {
            // EventMessage implements Map, so it is passed to the server bus as-is without
            // copying.
            bus.publish(token, message);
        }

        @SuppressWarnings("unchecked")
        @Override
        public Object subscribe(Object token, String sender, Collection<String> channels, final EventHandler callback) {
            // A null callback stays null, so the server bus receives no handler.
            csdk.glucentralservices.eventbus.EventHandler wrapper = null;
            if (callback != null) {
                wrapper = new csdk.glucentralservices.eventbus.EventHandler() {
                    @Override
                    public void handle(csdk.glucentralservices.eventbus.EventBus server,
                                       Object token, String name, Map<String, Object> message) throws Exception {
                        // Copies the four known keys into a new EventMessage and drops any other
                        // key. A null map stays a null message. The data cast is unchecked, so a
                        // non-map value fails here with ClassCastException.
                        EventMessage cMessage = null;
                        if (message != null) {
                            cMessage = new EventMessage();
                            cMessage.channel = (String) message.get("channel");
                            cMessage.action = (String) message.get("action");
                            cMessage.sender = (String) message.get("sender");
                            cMessage.data = (Map<String, Object>) message.get("data");
                        }

                        // Passes this wrapper rather than the server bus, so handlers reply
                        // through the same API.
                        callback.handle(ServerBus.this, token, name, cMessage);
                    }
                };
            }

            return bus.subscribe(token, sender, channels, wrapper);
        }

        @Override
        public void unsubscribe(Object token) {
            bus.unsubscribe(token);
        }

        @Override
        public boolean isConnected() {
            return true;
        }
    }

    private static class DisconnectedBus extends EventBus {
        @Override
        protected Object token() {
            // No server exists, so the bus itself serves as its global token.
            return this;
        }

        @Override
        public void publish(Object token, EventMessage message) {
            // nothing to do
        }

        @Override
        public Object subscribe(Object token, String sender, Collection<String> channels, EventHandler callback) {
            if (callback != null) {
                try {
                    // Calls the handler synchronously, before subscribe returns, on channel "#me"
                    // with action "unsubscribed" and null data. Handlers filtering by channel
                    // ignore it.
                    callback.handle(
                            this,
                            token,
                            sender,
                            new EventBus.EventMessage("#me", "unsubscribed", "@eb.disconnected", null));
                } catch (Exception e) {
                    // Exceptions from the handler are logged and swallowed, so subscribing never
                    // fails.
                    Log.e("DisconnectedEventBus", "Failed to destroy handler", e);
                }
            }

            // Callers of the disconnected bus therefore always hold a null subscription token.
            return null;
        }

        @Override
        public void unsubscribe(Object token) {
            // nothing to do
        }

        @Override
        public boolean isConnected() {
            return false;
        }
    }

    public interface EventHandler {
        void handle(EventBus bus, Object token, String name, EventMessage message) throws Exception;
    }

    /**
     * A Map view of exactly four keys. Reads go to the public fields, and every mutating Map
     * method throws, while the fields themselves stay assignable.
     */
    public static class EventMessage implements Map<String, Object> {
        public String channel;
        public String action;
        public String sender;
        public Map<String, Object> data;

        public EventMessage() { }

        public EventMessage(String channel, String action, String sender, Map<String, Object> data) {
            this.channel = channel;
            this.action = action;
            this.sender = sender;
            this.data = data;
        }

        @Override
        public Object put(String key, Object value) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void clear() {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean containsKey(Object key) {
            // True for all four names even when the field is null. It never checks the value.
            return allowedKeys.contains(key);
        }

        @Override
        public boolean containsValue(Object value) {
            return values().contains(value);
        }

        @NonNull
        @Override
        public Set<Entry<String, Object>> entrySet() {
            // Builds a new set on each call, so changes to the fields after this call are not
            // reflected in the returned entries.
            Set<Entry<String, Object>> entries = new HashSet<Entry<String, Object>>();
            entries.add(new AbstractMap.SimpleImmutableEntry<String, Object>("channel", channel));
            entries.add(new AbstractMap.SimpleImmutableEntry<String, Object>("action", action));
            entries.add(new AbstractMap.SimpleImmutableEntry<String, Object>("sender", sender));
            entries.add(new AbstractMap.SimpleImmutableEntry<String, Object>("data", data));

            return entries;
        }

        @Override
        public Object get(Object key) {
            if (key == null) {
                return null;
            }

            if (key.equals("channel")) {
                return channel;
            } else if (key.equals("action")) {
                return action;
            } else if (key.equals("sender")) {
                return sender;
            } else if (key.equals("data")) {
                return data;
            }

            return null;
        }

        @Override
        public boolean isEmpty() {
            // Always false, because size counts key names, not non-null values.
            return size() == 0;
        }

        @NonNull
        @Override
        public Set<String> keySet() {
            return allowedKeys;
        }

        @Override
        public void putAll(@NonNull Map<? extends String, ?> map) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Object remove(Object key) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int size() {
            return keySet().size();
        }

        @NonNull
        @Override
        public Collection<Object> values() {
            // Fixed order: channel, action, sender, data. containsValue searches this list.
            return Arrays.<Object>asList(
                    channel, action, sender, data);
        }
    }
}
