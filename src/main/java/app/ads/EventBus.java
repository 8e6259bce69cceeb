/*
 * Defines an abstract publish/subscribe bus used by the ads code, with two implementations.
 * ServerBus forwards each call to the shared server event bus and rewraps incoming maps as
 * EventMessage. DisconnectedBus drops all traffic. The static initializer builds the disconnected
 * bus first, then picks the default bus, takes its global token and builds the reserved key set.
 * That order matters because createDefaultBus returns DISCONNECTED when the server library's
 * classes are missing at run time. Subscribers implement a single handle callback that receives
 * the bus, the tokens and the message.
 */
package app.ads;

import android.util.Log;

import androidx.annotation.NonNull;

import csdk.glucentralservices.eventbus.ServerEventBus;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class EventBus {
    /**
     * Shared no-op bus, also used as the default bus when the server library is absent.
     */
    public static final EventBus DISCONNECTED;
    public static final EventBus defaultBus;
    /**
     * Token of the default bus; for the disconnected bus it is the bus object itself.
     */
    public static final Object globalToken;
    /**
     * The four field names that EventMessage exposes as map keys, shared by every message.
     */
    private static final Set<String> reservedKeys;

    // Falls back to the disconnected bus when the central services library is not present.
    private static EventBus createDefaultBus() {
        try {
            csdk.glucentralservices.eventbus.EventBus serverBus = ServerEventBus.getShared();
            return new ServerBus(serverBus);
        }
        catch (NoClassDefFoundError ex) {
            return DISCONNECTED;
        }
    }

    private static Set<String> createReservedKeys() {
        Set<String> result = new HashSet<>();
        result.add("channel");
        result.add("action");
        result.add("sender");
        result.add("data");
        return result;
    }

    /**
     * Returns the token later passed to publish and unsubscribe; the disconnected bus returns
     * null.
     */
    public abstract Object subscribe(Object consumerToken, String subscriberName, Collection<String> channels, EventSubscriber subscriber);

    public abstract void unsubscribe(Object consumerToken);

    public abstract void publish(Object consumerToken, EventMessage eventMessage);

    public abstract boolean isConnected();

    protected abstract Object token();

    public interface EventSubscriber {
        void handle(EventBus eventBus, Object consumerToken, String subscriberToken, EventMessage eventMessage) throws Exception;
    }

    /**
     * Read-only Map view over four public fields, so a message can be handed to the server bus as
     * a plain map. Mutating Map methods throw UnsupportedOperationException, while the fields
     * themselves stay public and writable.
     */
    public static class EventMessage implements Map<String, Object> {
        public String channel;
        public String action;
        public String sender;
        public Map<String, Object> data;

        public EventMessage() {
        }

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
            // Answers by key name alone, so "data" counts as present even when the data field is
            // null.
            return reservedKeys.contains(key);
        }

        @Override
        public boolean containsValue(Object value) {
            // Uses List.contains over the four field values, so a null argument matches whenever
            // any field is null.
            return values().contains(value);
        }

        @NonNull
        @Override
        public Set<Entry<String, Object>> entrySet() {
            // A fresh set of immutable entries is built on each call, so later changes to the
            // fields do not show through an entry set that was already returned.
            Set<Entry<String, Object>> result = new HashSet<>();
            result.add(new AbstractMap.SimpleImmutableEntry<>("channel", this.channel));
            result.add(new AbstractMap.SimpleImmutableEntry<>("action", this.action));
            result.add(new AbstractMap.SimpleImmutableEntry<>("sender", this.sender));
            result.add(new AbstractMap.SimpleImmutableEntry<>("data", this.data));
            return result;
        }

        @Override
        public Object get(Object key) {
            if (key == null) {
                return null;
            } else if (key.equals("channel")) {
                return channel;
            } else if (key.equals("action")) {
                return action;
            } else if (key.equals("sender")) {
                return sender;
            } else if (key.equals("data")) {
                return data;
            } else {
                return null;
            }
        }

        @Override
        public boolean isEmpty() {
            // size is always the reserved key count of four, so this is always false.
            return size() == 0;
        }

        @NonNull
        @Override
        public Set<String> keySet() {
            // Returns the shared static set itself, so a change made through it would alter the
            // keys and size of every message.
            return reservedKeys;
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
            // Order is channel, action, sender, data; Arrays.asList accepts null elements.
            return Arrays.asList(channel, action, sender, data);
        }
    }

    private static class ServerBus extends EventBus {
        private final csdk.glucentralservices.eventbus.EventBus serverBus;

        public ServerBus(csdk.glucentralservices.eventbus.EventBus serverBus) {
            this.serverBus = serverBus;
        }

        @Override
        protected Object token() {
            return this.serverBus.globalToken();
        }

        @Override
        public void publish(Object consumerToken, EventMessage eventMessage) {
            this.serverBus.publish(consumerToken, eventMessage);
        }

        @Override
        public Object subscribe(Object consumerToken, String subscriberName, Collection<String> channels, EventSubscriber subscriber) {
            // A null subscriber is passed on to the server bus as a null handler.
            csdk.glucentralservices.eventbus.EventHandler handler = subscriber != null
                    ? new csdk.glucentralservices.eventbus.EventHandler() {
                        @Override
                        public void handle(csdk.glucentralservices.eventbus.EventBus eventBus, Object consumerToken, String eventToken, Map<String, Object> event) throws Exception {
                            EventMessage message = null;
                            // A null event from the server bus reaches the subscriber as a null
                            // message.
                            if (event != null) {
                                message = new EventMessage();
                                // These casts expect strings and a string-keyed map; any other
                                // types raise ClassCastException inside handle.
                                message.channel = (String)event.get("channel");
                                message.action = (String)event.get("action");
                                message.sender = (String)event.get("sender");
                                message.data = (Map<String, Object>)event.get("data");
                            }
                            // The wrapper, not the server bus, is passed to the subscriber so it
                            // can call back through this API.
                            subscriber.handle(ServerBus.this, consumerToken, eventToken, message);
                        }
                    }
                    : null;
            return this.serverBus.subscribe(consumerToken, subscriberName, channels, handler);
        }

        @Override
        public void unsubscribe(Object consumerToken) {
            this.serverBus.unsubscribe(consumerToken);
        }

        @Override
        public boolean isConnected() {
            // Reports connected for as long as the wrapper exists, without asking the server bus.
            return true;
        }
    }

    private static class DisconnectedBus extends EventBus {

        @Override
        public Object subscribe(Object consumerToken, String subscriberName, Collection<String> channels, EventSubscriber subscriber) {
            // Instead of registering, the subscriber is told at once that it is unsubscribed, with
            // the subscriber name passed as the token; exceptions it throws are logged and not
            // rethrown.
            if (subscriber != null) {
                try {
                    EventMessage unsubscribeMessage = new EventMessage("#me", "unsubscribed", "@eb.disconnected", null);
                    subscriber.handle(this, consumerToken, subscriberName, unsubscribeMessage);
                } catch (Exception e) {
                    Log.e("DisconnectedEventBus", "Failed to destroy handler", e);
                }
            }
            return null;
        }

        @Override
        protected Object token() {
            return this;
        }

        @Override
        public void unsubscribe(Object consumerToken) {}

        @Override
        public void publish(Object consumerToken, EventMessage eventMessage) {}

        @Override
        public boolean isConnected() { return  false; }
    }

    static {
        // Must be assigned before createDefaultBus runs, because that method may return it.
        DISCONNECTED = new DisconnectedBus();
        defaultBus = createDefaultBus();
        globalToken = defaultBus.token();
        reservedKeys = createReservedKeys();
    }
}
