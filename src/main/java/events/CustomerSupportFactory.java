/*
 * Turns a customer-support config into a working implementation behind a GluImplWrapper that
 * callers can use immediately. ConfigSubscriber settles the final JSON config and its callback
 * builds either the dummy or Helpshift and installs it into the wrapper. createImpl also records
 * the disabled state in SdkStatus and picks which event bus Helpshift's bridge attaches to.
 */
package events;

import android.app.Activity;

import app.data.CommonUtils;
import app.data.JsonConverter;
import app.data.PairCallback;
import app.util4.NestedMaps;

import csdk.glucustomersupport.IGluCustomerSupport;
import csdk.glucustomersupport.impl.GluDummyImpl;
import csdk.glucustomersupport.impl.GluHelpshift;
import csdk.glucustomersupport.impl.GluImplWrapper;

import customersupport.ConfigSubscriber;
import customersupport.CustomerSupportBridge;
import customersupport.EventBus;

import java.util.Map;
import java.util.concurrent.Callable;

import sdk.SdkStatus;

/**
 * Builds customer support from its config. create returns a wrapper at once; the wrapper queues
 * calls until the config, from the event bus or the app, has built Helpshift (or the dummy when
 * the module is disabled). A given user id logs that user in.
 */
public class CustomerSupportFactory {
    public IGluCustomerSupport create(final Callable<Activity> activityProvider, final String userId, Map<String, Object> config) {
        CommonUtils.checkArgument(activityProvider != null, "activityProvider can't be null.");
        // Handed out before any implementation exists; setImpl later supplies the real one.
        final GluImplWrapper wrapper = new GluImplWrapper();
        // A null config is passed as a null JSON string rather than converted; the callback may
        // run after create has returned, so it works only through the final wrapper and
        // activityProvider.
        ConfigSubscriber.start(config == null ? null : JsonConverter.toJson(config), config, new PairCallback<String, String>() {
            @Override
            public void apply(String jsonConfig, String source) {
                // The chosen JSON string is parsed back into a map, so the settled config, not the
                // map passed to create, decides what is built.
                wrapper.setImpl(createImpl(activityProvider, JsonConverter.toMap(jsonConfig)));
            }
        });
        // The login goes through the wrapper, so it reaches whichever implementation setImpl
        // installs later.
        if (userId != null) {
            Map<String, Object> login = CommonUtils.newHashMap();
            login.put("GCC_LOGIN_INFO_USERID", userId);
            wrapper.login(login);
        }
        return wrapper;
    }

    private static IGluCustomerSupport createImpl(Callable<Activity> activityProvider, Map<String, Object> config) {
        boolean disabled = NestedMaps.getBoolean(config, "csdk.disabled.gluCustomerSupport", false);
        // Recorded before branching, so SdkStatus reflects the flag for both the dummy and
        // Helpshift.
        SdkStatus.setDisabled(disabled);
        if (disabled) {
            return new GluDummyImpl();
        }
        GluHelpshift helpshift = new GluHelpshift(activityProvider, config,
                NestedMaps.getMap(config, "csdk.gluCustomerSupport.helpshift.options"));
        // The eventBus flag defaults to false, which keeps Helpshift on the SERVER bus; setting it
        // to true gives the DISCONNECTED one.
        EventBus bus = NestedMaps.getBoolean(config, "csdk.gluCustomerSupport.disabled.eventBus", false)
                ? EventBus.DISCONNECTED : EventBus.SERVER;
        // The bridge is attached before init, using the bus's global token, with helpshift as its
        // target.
        helpshift.init(CustomerSupportBridge.attach(bus, EventBus.globalToken, helpshift));
        return helpshift;
    }
}
