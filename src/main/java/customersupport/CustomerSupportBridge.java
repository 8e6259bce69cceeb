/*
 * Connects an IGluCustomerSupport instance to an event bus. attach subscribes a bridge as sender
 * "@csdk.gluCustomerSupport" on the customer-support and lifecycle channels. handle turns
 * customer-support actions into calls on the support object. The publishing methods all send with
 * the token stored by attach, so attach must come first, and detach last.
 */
package customersupport;

import csdk.glucustomersupport.IGluCustomerSupport;

import app.data.CommonUtils;
import app.util4.NestedMaps;

import customersupport.EventBus.EventHandler;
import customersupport.EventBus.EventMessage;

import java.util.Arrays;
import java.util.Map;

/**
 * Bridge between an instance of {@code IGluCustomerSupport} and the specific Event Bus.
 */
public class CustomerSupportBridge implements EventHandler {
    private final EventBus bus;
    private final IGluCustomerSupport support;
    /**
     * Token returned by bus.subscribe; it is null when the bus is the disconnected one.
     */
    private Object subscription;

    private CustomerSupportBridge(EventBus bus, IGluCustomerSupport support) {
        this.bus = bus;
        this.support = support;
    }

    public static CustomerSupportBridge attach(EventBus bus, Object token, IGluCustomerSupport support) {
        CustomerSupportBridge bridge = new CustomerSupportBridge(bus, support);
        bridge.subscription = bus.subscribe(
                token,
                "@csdk.gluCustomerSupport",
                Arrays.asList("#csdk.gluCustomerSupport", "#lifecycle.evt"),
                bridge);

        return bridge;
    }

    @Override
    public void handle(EventBus bus, Object token, String name, EventMessage message) {
        Map<String, Object> data = message.data;

        // Lifecycle messages reach this handler but match no branch, so they are ignored.
        if ("#csdk.gluCustomerSupport".equals(message.channel)) {
            switch (message.action) {
                // Accepted so that it does not fall into the default case; it has no effect here.
                case "destroy": {
                    break;
                }
                case "setPushToken": {
                    support.setPushToken(NestedMaps.getString(data, "val"));
                    break;
                }
                case "updateGDPRConsentStatus": {
                    // Passes the whole data map, not a single value, to the support object.
                    support.setConsentFlags(data);
                    break;
                }
                default: {
                    // Any other customer-support action is rejected. As an unchecked exception it
                    // escapes handle to the bus that delivered the message.
                    throw new UnsupportedOperationException();
                }
            }
        }
    }

    public void detach() {
        Map<String, Object> data = CommonUtils.newHashMap();
        data.put("name", "GluCustomerSupport");
        // Published before unsubscribing, because publish still needs the live subscription token.
        bus.publish(subscription, new EventMessage("#sdk.evt", "destroyed", null, data));

        bus.unsubscribe(subscription);
    }

    public void sendInitialized(String version) {
        Map<String, Object> data = CommonUtils.newHashMap();
        data.put("name", "GluCustomerSupport");
        data.put("version", version);
        bus.publish(subscription, new EventMessage("#sdk.evt", "initialized", null, data));
    }

    /**
     * The care event data is nested under "data" beside its "st2" label, not merged into the
     * message map.
     */
    public void logCareEvent(String st2, Map<String, Object> data) {
        Map<String, Object> params = CommonUtils.newHashMap();
        params.put("st2", st2);
        params.put("data", data);
        bus.publish(subscription, new EventMessage("#csdk.gluCentralServices.evt", "logCareEvent", null, params));
    }
}
