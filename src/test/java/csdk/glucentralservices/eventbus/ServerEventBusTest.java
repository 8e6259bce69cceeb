/*
 * Tests the shared server event bus. Each subscriber registers under the global token with a name,
 * a channel list and a handler. Publishing delivers a message to every subscriber of its channel,
 * and the handler receives that subscriber's own name with the message map. The tests also check
 * that an unsubscribing subscriber gets one last message, that a throwing handler's failure is
 * republished on an error channel, and that other modules' wrapper objects reach the same bus.
 * Each test unsubscribes its tokens at the end because the bus is shared between tests.
 */
package csdk.glucentralservices.eventbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.eventbridge.EventBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ServerEventBusTest {

    /**
     * Each delivery appends one line: subscriber name, then channel, action, sender and data, with
     * any missing key printing as "null".
     */
    private static EventHandler recorder(final List<String> got) {
        return (bus, token, name, message) -> got.add(name + " " + message.get("channel") + " "
                + message.get("action") + " " + message.get("sender") + " " + message.get("data"));
    }

    /**
     * No sender key is set here; the expected lines show the bus filling sender from the
     * publishing token's name, and leaving it null for the global token.
     */
    private static Map<String, Object> message(String channel, String action, Map<String, Object> data) {
        Map<String, Object> message = new HashMap<>();
        message.put("channel", channel);
        message.put("action", action);
        message.put("data", data);
        return message;
    }

    @Test
    public void subscribersOfAChannelReceiveItsEventsUntilTheyUnsubscribe() {
        EventBus bus = ServerEventBus.getShared();
        List<String> got = new CopyOnWriteArrayList<>();
        // "@first" listens on two channels, so it is the only one to receive the "#shop" message
        // below.
        Object first = bus.subscribe(bus.globalToken(), "@first", Arrays.asList("#game", "#shop"), recorder(got));
        Object second = bus.subscribe(bus.globalToken(), "@second", Collections.singletonList("#game"), recorder(got));

        // Because this is published with second's token, the sender is "@second", and second also
        // receives its own message; the expected list has "@first" before "@second".
        bus.publish(second, message("#game", "levelUp", Collections.singletonMap("level", 3)));
        bus.publish(bus.globalToken(), message("#shop", "open", null));
        // No subscriber listens on "#other", so this adds nothing to the list.
        bus.publish(bus.globalToken(), message("#other", "ignored", null));
        assertEquals(Arrays.asList(
                "@first #game levelUp @second {level=3}",
                "@second #game levelUp @second {level=3}",
                "@first #shop open null null"), got);

        got.clear();
        // Before removal, "@first" receives a final "#me unsubscribed" message sent by "@eb", and
        // after that only "@second" hears "#game".
        bus.unsubscribe(first);
        bus.publish(bus.globalToken(), message("#game", "levelUp", null));
        assertEquals(Arrays.asList("@first #me unsubscribed @eb null", "@second #game levelUp null null"), got);
        bus.unsubscribe(second);
    }

    @Test
    public void aHandlersFailureIsPublishedAsAnError() {
        EventBus bus = ServerEventBus.getShared();
        List<String> errors = new CopyOnWriteArrayList<>();
        Object monitor = bus.subscribe(bus.globalToken(), "@monitor", Collections.singletonList("#eb.error"), recorder(errors));
        Object failing = bus.subscribe(bus.globalToken(), "@failing", Collections.singletonList("#game"),
                (b, token, name, message) -> {
                    throw new IllegalStateException("boom");
                });

        // The handler throws, and the bus turns the exception into one message on "#eb.error"
        // instead of letting it reach this call.
        bus.publish(bus.globalToken(), message("#game", "start", Collections.singletonMap("id", "a")));

        assertEquals(1, errors.size());
        String error = errors.get(0);
        assertTrue(error, error.startsWith("@monitor #eb.error error @eb {"));
        // The error data names the exception type and message, the failing subscriber, and the
        // original channel and action, with the original data serialized as JSON text.
        for (String part : new String[] {"type=java.lang.IllegalStateException", "message=boom", "name=@failing",
                "channel=#game", "action=start", "data={\"id\":\"a\"}"}) {
            assertTrue(error, error.contains(part));
        }
        bus.unsubscribe(failing);
        bus.unsubscribe(monitor);
    }

    @Test
    public void theModulesWrappersShareTheServerBus() throws Exception {
        assertTrue(EventBridge.active.isConnected());
        assertTrue(app.ads.EventBus.defaultBus.isConnected());
        assertTrue(customersupport.EventBus.SERVER.isConnected());

        List<String> got = new CopyOnWriteArrayList<>();
        // This wrapper hands handlers a typed message with action, sender and data fields rather
        // than a map.
        Object support = customersupport.EventBus.SERVER.subscribe(customersupport.EventBus.globalToken,
                "@csdk.gluCustomerSupport", Collections.singletonList("#csdk.gluCustomerSupport"),
                (bus, token, name, message) -> got.add(name + " " + message.action + " " + message.sender + " " + message.data));
        // The null handler is never called here, since nothing is published on
        // "#csdk.gluAnalytics"; this subscription only serves as the sender token.
        Object analytics = EventBridge.active.subscribe(EventBridge.token, "@csdk.gluAnalytics",
                Collections.singletonList("#csdk.gluAnalytics"), null);

        EventBridge.active.publish(analytics, new EventBridge.EventMessage("#csdk.gluCustomerSupport", "setPushToken",
                null, Collections.singletonMap("val", "token-1")));

        // One message crosses from one wrapper to another, with the sender taken from the
        // publishing token's name.
        assertEquals(Collections.singletonList("@csdk.gluCustomerSupport setPushToken @csdk.gluAnalytics {val=token-1}"), got);
        customersupport.EventBus.SERVER.unsubscribe(support);
        EventBridge.active.unsubscribe(analytics);
    }
}
