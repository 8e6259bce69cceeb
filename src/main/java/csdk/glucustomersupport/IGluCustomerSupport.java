/*
 * Declares the customer-support operations that UnityMarshallingUtil forwards from Unity, from
 * init with a bridge through login, metadata, language, consent and push token to showing screens
 * and tearing down.
 */
package csdk.glucustomersupport;

import events.CustomerSupportListener;

import customersupport.CustomerSupportBridge;

import java.util.List;
import java.util.Map;

/**
 * Customer-support facade that Unity drives through UnityMarshallingUtil.
 */
public interface IGluCustomerSupport {
    void close();

    void destroy();

    /**
     * CustomerSupportFactory calls this on GluHelpshift with a bridge already attached to the
     * chosen event bus.
     */
    void init(CustomerSupportBridge bridge);

    void login(Map<String, Object> data);

    void logout();

    void queryNotificationCount();

    void setConsentFlags(Map<String, ?> consentFlags);

    void setLanguageCode(String code);

    void setListener(CustomerSupportListener listener);

    void setMetadata(Map<String, Object> customMetadata, List<Object> tags, Map<String, Object> customIssueFields);

    void setPushToken(String pushToken);

    void show(String showType, Map<String, Object> options);
}
