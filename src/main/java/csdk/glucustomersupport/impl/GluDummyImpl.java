/*
 * Implements the customer support interface with every method left empty, so each call returns at
 * once, nothing reaches the SDK, and no listener is stored or ever notified.
 */
package csdk.glucustomersupport.impl;

import events.CustomerSupportListener;

import csdk.glucustomersupport.IGluCustomerSupport;

import customersupport.CustomerSupportBridge;

import java.util.List;
import java.util.Map;

public class GluDummyImpl implements IGluCustomerSupport {
	@Override public void close() {}

	@Override public void destroy() {}

	@Override public void init(CustomerSupportBridge app) {}

	@Override public void login(Map<String, Object> data) {}

	@Override public void logout() {}

	@Override public void queryNotificationCount() {}

	@Override public void setConsentFlags(Map<String, ?> consentFlags) {}

	@Override public void setLanguageCode(String code) {}

	/**
	 * The listener is dropped, so no session, message count or other event can reach the caller
	 * through this implementation.
	 */
	@Override public void setListener(CustomerSupportListener mListener) {}

	@Override public void setMetadata(Map<String, Object> customUserData, List<Object> tags, Map<String, Object> customIssueFields) {}

	@Override public void setPushToken(String pushToken) {}

	@Override public void show(String type, Map<String, Object> options) {}
}
