/*
 * Wraps the shared server event bus behind an abstract bridge and falls back to a disconnected
 * no-op bridge when the bus classes are missing at runtime. The active bridge and its global token
 * are fixed once, during class initialization. ServerBridge adapts handlers by turning each raw
 * map event into an EventMessage. EventMessage is a read-only Map view over its four fields, so a
 * message can be handed to the server bus wherever a map is expected.
 */
package app.eventbridge;

import android.util.Log;

import androidx.annotation.NonNull;

import csdk.glucentralservices.eventbus.EventBus;
import csdk.glucentralservices.eventbus.ServerEventBus;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class EventBridge {

    /**
     * Must stay above active, because static fields initialize in textual order; otherwise
     * createBus would return a DISCONNECTED that is still null.
     */
    public static final EventBridge DISCONNECTED = new DisconnectedBridge();

    public static final EventBridge active = createBus();

    /**
     * For the disconnected bridge this is the bridge object itself.
     */
    public static final Object token = active.globalToken();

    private static EventBridge createBus() {
        try {
            EventBus serverBus = ServerEventBus.getShared();
            return new ServerBridge(serverBus);
        } catch (NoClassDefFoundError e) {
            return DISCONNECTED;
        }
    }

    /**
     * These four names form both the keySet and the containsKey test of every EventMessage.
     */
    private static Set<String> createReservedKeys() {
        Set<String> reservedKeys = new HashSet<>();
        reservedKeys.add("channel");
        reservedKeys.add("action");
        reservedKeys.add("sender");
        reservedKeys.add("data");
        return reservedKeys;
    }

    private static final Set<String> reservedKeys = createReservedKeys();

    protected abstract Object globalToken();

    public abstract Object subscribe(Object owner, String id, Collection<String> channels, EventHandler handler);
    public abstract void unsubscribe(Object subscription);
    public abstract void publish(Object subscription, EventMessage event);
    public abstract boolean isConnected();

    private static class DisconnectedBridge extends EventBridge {
        @Override protected Object globalToken() { return this; }
        @Override public void publish(Object owner, EventMessage event) { }
        @Override public void unsubscribe(Object subscription) { }
        @Override public boolean isConnected() { return false; }

        @Override
        public Object subscribe(Object owner, String id, Collection<String> channels, EventHandler handler) {
            try {
                if (handler != null) {
                    handler.onEvent(this, owner, id, new EventMessage("#me", "unsubscribed", "@eb.disconnected", null));
                }
            } catch (Exception e) {
                Log.e("DisconnectedEventBus", "Failed to destroy handler", e);
            }
            return null;
        }
    }

    private static class ServerBridge extends EventBridge {

        private final EventBus serverBus;

        public ServerBridge(EventBus serverBus) {
            this.serverBus = serverBus;
        }

        @Override
        protected Object globalToken() {
            return serverBus.globalToken();
        }

        @Override
        public void publish(Object owner, EventMessage event) {
            serverBus.publish(owner, event);
        }

        @Override
        public Object subscribe(Object owner, String id, Collection<String> channels, EventHandler handler) {
            // A null handler is passed to the server bus as null. Each field is cast from the raw
            // map, so a non-String channel, action or sender, or a non-map "data" value, throws
            // ClassCastException inside handle.
            csdk.glucentralservices.eventbus.EventHandler serverEh = (handler != null) ? new csdk.glucentralservices.eventbus.EventHandler() {
                @Override public void handle(EventBus serverBus, Object owner, String id, Map<String, Object> event) throws Exception {
                    EventMessage m;
                    if (event != null) {
                        m = new EventMessage();
                        m.channel = (String)event.get("channel");
                        m.action = (String)event.get("action");
                        m.sender = (String)event.get("sender");
                        //noinspection unchecked
                        m.data = (Map<String, Object>) event.get("data");
                    } else {
                        m = null;
                    }
                    handler.onEvent(ServerBridge.this, owner, id, m);
                }
            } : null;
            return serverBus.subscribe(owner, id, channels, serverEh);
        }

        @Override
        public void unsubscribe(Object subscription) {
            serverBus.unsubscribe(subscription);
        }

        @Override
        public boolean isConnected() {
            // Always true, in contrast with the disconnected bridge.
            return true;
        }
    }

    public interface EventHandler {
        void onEvent(EventBridge bus, Object owner, String id, EventMessage event) throws Exception;
    }

    @SuppressWarnings("unused")
    public static class EventMessage implements Map<String, Object> {

        public String channel;
        public String action;
        public String sender;
        public Map<String, Object> data;

        public EventMessage() {}

        public EventMessage(String channel, String action, String sender, Map<String, Object> data) {
            this.channel = channel;
            this.action = action;
            this.sender = sender;
            this.data = data;
        }

        @Override public Object put(String key, Object value) { throw new UnsupportedOperationException(); }
        @Override public void clear() { throw new UnsupportedOperationException(); }
        /**
         * True for each of the four names even when that field is null; any other key is false.
         */
        @Override public boolean containsKey(Object key) { return reservedKeys.contains(key); }
        @Override public boolean containsValue(Object value) { return values().contains(value); }
        @NonNull @Override public Set<Entry<String, Object>> entrySet() {
            // Builds a fresh snapshot set on each call, so later field changes do not reach an
            // entry set obtained earlier.
            Set<Entry<String, Object>> entries = new HashSet<>();
            entries.add(new AbstractMap.SimpleImmutableEntry<>("channel", channel));
            entries.add(new AbstractMap.SimpleImmutableEntry<>("action", action));
            entries.add(new AbstractMap.SimpleImmutableEntry<>("sender", sender));
            entries.add(new AbstractMap.SimpleImmutableEntry<>("data", data));
            return entries;
        }
        @Override public Object get(Object key) {
            if (key == null)
                return null;
            else if (key.equals("channel"))
                return channel;
            else if (key.equals("action"))
                return action;
            else if (key.equals("sender"))
                return sender;
            else if (key.equals("data"))
                return data;
            else
                return null;
        }
        /**
         * size always counts the four reserved keys, so this returns false even when every field
         * is null.
         */
        @Override public boolean isEmpty() { return size() == 0; }
        @NonNull @Override public Set<String> keySet() { return reservedKeys; }
        @Override public void putAll(@NonNull Map<? extends String, ?> m) { throw new UnsupportedOperationException(); }
        @Override public Object remove(Object key) { throw new UnsupportedOperationException(); }
        @Override public int size() { return keySet().size(); }
        /**
         * A fixed-order list of channel, action, sender and data that may contain nulls;
         * containsValue searches this list.
         */
        @NonNull @Override public Collection<Object> values() { return Arrays.asList(channel, action, sender, data); }
    }
}
