/*
 * Adapts the shared customer support interface onto static calls on c_2. The constructor reads
 * config, passes appId, domain and an install config to c_2.d, and caches those values in shared
 * preferences so the static internal_Install can repeat the call with only an Application. It then
 * registers an event listener that turns SDK events into analytics events and mListener calls.
 * setMetadata builds mConfig, and each show path has convertOptions clone it and add full-privacy
 * settings before handing it to c_2. setConsentFlags is the only place the stored push token is
 * forwarded, so setPushToken must come first for the token to be sent.
 */
package csdk.glucustomersupport.impl;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import events.SessionStartedEvent;

import app.data.CommonUtils;
import app.data.JsonConverter;
import app.data.PairCallback;
import app.util4.NestedMaps;

import csdk.glucustomersupport.util.StringStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import events.SessionEndedEvent;
import events.MessageCountEvent;

import o4.c_2;
import o4.d_2;
import o4.e;

import sdk.SdkStatus;

public class GluHelpshift extends GluImplBase {
	/**
	 * setMetadata replaces this map and logout prunes it. convertOptions works on a clone, so
	 * per-call show options never stay in it; it is declared as a HashMap so that clone() is
	 * available.
	 */
	HashMap<String, Object> mConfig;
	/**
	 * Only "chat" and "faq" are acted on by the GCC_SHOW_TYPE_DEFAULT case of show; any other
	 * value is only logged.
	 */
	private String mDefaultShowType;
	/**
	 * Passed to c_2.k on every queryNotificationCount call; defaults to true.
	 */
	private boolean mFetchNotificationCountFromServer;

	/**
	 * Set only by setConsentFlags. The GDPR and CCPA flags reach the SDK as "true"/"false" strings
	 * in the next setMetadata call. mUnderAge forces full privacy in convertOptions and blocks
	 * forwarding of the push token.
	 */
	private boolean mGdprApplies;
	private boolean mCcpaApplies;
	private boolean mUnderAge;
	/**
	 * Held here until setConsentFlags forwards it to c_2.j; setPushToken itself sends nothing.
	 */
	private String pushTokenCopy;
	/**
	 * True unless the config key under disabled is true; sendAnalyticsEvent does nothing while
	 * this is false.
	 */
	private boolean sendAnalyticsEvents;

	/**
	 * Country codes are compared case-insensitively with the stored location code. When the config
	 * key is absent, a one-element default list is used.
	 */
	List<Object> countriesThatRequireFullPrivacy;

	private GluHelpShiftActivityLifecycleCallbacks mActivityLifeCycleCallbacks;

	/**
	 * Latest publish ID from conversationStatus events. sendAnalyticsEvent adds it to later events
	 * unless it is empty or "NOT_AVAILABLE".
	 */
	private String mPublishID;

	public GluHelpshift(Callable<Activity> getActivity, Map<String, Object> rawConfig, Map<String, Object> options) {
		super(getActivity, rawConfig, "HELPSHIFT");
		mConfig = new HashMap<>();
		mDefaultShowType = NestedMaps.getString(rawConfig, "csdk.gluCustomerSupport.helpshift.defaultShowType", "chat");
		NestedMaps.getString(rawConfig, "csdk.gluCustomerSupport.helpshift.apiKey", null);
		String domain = NestedMaps.getString(rawConfig, "csdk.gluCustomerSupport.helpshift.domainName", null);
		String appId = NestedMaps.getString(rawConfig, "csdk.gluCustomerSupport.helpshift.appID", null);
		// When true, the install config asks for manual lifecycle tracking, and activity callbacks
		// are registered at the end of this constructor.
		Boolean enableLifecycleTracking = NestedMaps.getBoolean(rawConfig, "csdk.gluCustomerSupport.helpshift.enableManualLifecycleTracking", false);

		mFetchNotificationCountFromServer = NestedMaps.getBoolean(rawConfig, "csdk.gluCustomerSupport.helpshift.fetchNotificationCountFromServer", true);
		mGdprApplies = false;
		mCcpaApplies = false;
		mUnderAge = false;
		// The config key turns sending off, so its value is inverted here.
		sendAnalyticsEvents = !NestedMaps.getBoolean(rawConfig, "csdk.gluCustomerSupport.disabled.sendAnalyticsEvents", false);
		List<Object> defaultList = new ArrayList<>();
		defaultList.add("RU");

		countriesThatRequireFullPrivacy = NestedMaps.getList(rawConfig, "csdk.gluCustomerSupport.helpshift.countriesThatRequireFullPrivacy", defaultList);

		// An exception from any step is logged and swallowed, so construction still finishes and
		// the listener below is still registered. The cache is written only if the calls before it
		// succeed.
		try {
			Map<String, Object> installConfig = getInstallConfig(options, enableLifecycleTracking);
			c_2.d((Application) mActivity.getApplication(), appId, domain, installConfig);
			// Only a two-character code is forwarded: "en" is passed on, while "en-US" or a
			// missing value is skipped.
			String lc = NestedMaps.getString(options, "language", null);
			if(lc != null && lc.length() == 2)
				c_2.o(lc);
			internal_cacheConfig(appId, domain, installConfig);
		}
		catch(Exception e) {
			log("Exception", e.toString());
		}

		// Declared as final locals with constant values so they can serve as case labels in the
		// switch below.
		final String helpshiftOpenEvent = "helpshiftSessionStarted";
		final String helpshiftCloseEvent = "helpshiftSessionEnded";

		// Event names not listed in the switch are ignored. Analytics names given here are
		// prefixed with "C_" by sendAnalyticsEvent.
		c_2.n(new e() {
			@Override public void a(@NonNull String eventName, Map<String,Object> data) {
				switch(eventName) {
// Session events
					case helpshiftOpenEvent:
						log("m", "HelpshiftX session started.");

						sendAnalyticsEvent("SESSION_STARTED", null);

						SessionStartedEvent se = new SessionStartedEvent(null);
						mListener.onSessionStarted(se);
						break;
					case helpshiftCloseEvent:
						log("m", "HelpshiftX session ended.");

						sendAnalyticsEvent("SESSION_ENDED", null);

						SessionEndedEvent sse = new SessionEndedEvent(null);
						mListener.onSessionEnded(sse);
						break;
// Conversation events
					case "conversationStart":
						log(data.get("message"));

						sendAnalyticsEvent("CONVERSATION_START", null);
						break;
					case "messageAdd":

						// Log what happened.
						log(data.get("body"));

						if (data.get("type").equals("attachment")) {
							log("m", "user sent an attachment");
						}

						sendAnalyticsEvent("MESSAGE_ADD", null);
						break;
					case "csatSubmit":
						Map<String, Object> csatData;

						log(data.get("rating"));
						log(data.get("additionalFeedback"));

						// Only the rating is forwarded to analytics; the additional feedback is
						// only logged.
						csatData = CommonUtils.newHashMap();
						csatData.put("rating", data.get("rating"));

						sendAnalyticsEvent("CSAT_SUBMIT", csatData);
						break;
					case "conversationEnd":
						sendAnalyticsEvent("CONVERSATION_ENDED", null);
						break;
					case "conversationStatus":
						// Keep track of the latest issue publish ID.
						log(data.get("latestIssuePublishId"));

						// Stored so that later analytics events carry this ID.
						mPublishID = (String)data.get("latestIssuePublishId");
						break;
					case "conversationRejected":
						log("m", "Conversation rejected.");

						sendAnalyticsEvent("CONVERSATION_REJECTED", null);
						break;
					case "conversationReopened":
						log("m", "Conversation reopened.");

						sendAnalyticsEvent("CONVERSATION_REOPENED", null);
						break;
					case "conversationResolved":
						log("m", "Conversation resolved.");

						sendAnalyticsEvent("CONVERSATION_RESOLVED", null);
						break;
					case "widgetToggle":
						log(data.get("visible"));
						break;
// Message-count event
					case "receivedUnreadMessageCount":
						log("m", "HelpshiftX message count event.");
						// The cast unboxes an Object, so the count must arrive as an Integer; any
						// other type throws.
						int mc = (int)data.get("count");

						MessageCountEvent mce = new MessageCountEvent(mc, null);
						mListener.onQueryNotificationCount(mce);
						break;
				}
			}

			// The second listener callback has an empty body, so those events are ignored.
			@Override public void b(d_2 event) {
			}
		});

		// c_2.i is called once now, then again on each app resume reported by the callbacks; c_2.h
		// is called on each app pause.
		if(enableLifecycleTracking) {
			c_2.i();
			mActivityLifeCycleCallbacks = new GluHelpShiftActivityLifecycleCallbacks(mActivity, new PairCallback<String, Activity>() {
				@Override public void apply(String event, Activity activity) {
					log("ACTIVITY", "event", event, "activity", activity);

					if(GluHelpShiftActivityLifecycleCallbacks.APPLICATION_RESUME.equals(event)) {
						c_2.i();
					}
					else
					if(GluHelpShiftActivityLifecycleCallbacks.APPLICATION_PAUSE.equals(event)) {
						c_2.h();
					}
				}
			});
		}
	}

	/**
	 * The lifecycle callbacks and the bus bridge are detached; the event listener set in the
	 * constructor stays registered.
	 */
	@Override public void destroy() {
		// This field is null when lifecycle tracking was not enabled.
		if(mActivityLifeCycleCallbacks != null) {
			mActivityLifeCycleCallbacks.destroy();
		}
		super.destroy();
	}

	/**
	 * userId must be non-empty, or checkArgument fails. It is then trimmed and capped at 750
	 * characters, for example an 800-character ID keeps its first 750. userName is capped at 255
	 * characters, and userEmail is only trimmed. Values are stored before c_2.f is called.
	 */
	@Override public void login(Map<String, Object> data) {
		//userId is required, and the rest are optional.
		String userId = toString(data.get("GCC_LOGIN_INFO_USERID"));
		String userName = toString(data.get("GCC_LOGIN_INFO_NAME"));
		String userEmail = toString(data.get("GCC_LOGIN_INFO_EMAIL"));
		CommonUtils.checkArgument(!TextUtils.isEmpty(userId), "userID can't be null or empty.");
		userId = userId.trim();
		if (userId.length() > 750) {
			userId = userId.substring(0, 750);
			log("m", "userID is too long, truncated to 750 chars");
		}
		mUserID = userId;

		if (userName != null) {
			userName = userName.trim();
			if (userName.length() > 255) {
				userName = userName.substring(0, 255);
				log("m", "userName is too long, truncated to 255 chars");
			}
		}

		if (userEmail != null) {
			userEmail = userEmail.trim();
		}

		mUserName = userName;
		mUserEmail = userEmail;

		Map<String, String> loginData = new HashMap<>();

		// A whitespace-only userId passes the check above but trims to empty, so it is left out
		// here. If all three values end up empty, c_2.f is skipped.
		if (mUserID != null && !TextUtils.isEmpty(mUserID))
			loginData.put("userId", mUserID);

		if (mUserEmail != null && !TextUtils.isEmpty(mUserEmail))
			loginData.put("userEmail", mUserEmail);

		if (mUserName != null && !TextUtils.isEmpty(mUserName))
			loginData.put("userName", mUserName);

		if (loginData.size() > 0) {
			c_2.f(loginData);
		} else {
			log("m", "HelpShift login called with no data, ignoring.");
		}
    }

    /**
     * Besides clearing the stored identity, this removes customer_id from the cached issue fields,
     * dropping the whole entry if nothing else remains. player_id and user_name in the metadata
     * are set to null rather than removed, so a later show does not carry the old values.
     */
    @Override public void logout() {
		mUserID = null;
		mUserName = null;
		mUserEmail = null;
		Map<String, Object> issueFields = (Map<String, Object>) mConfig.get("customIssueFields");
		if (issueFields != null) {
			issueFields.remove("customer_id");
			if (issueFields.isEmpty())
				mConfig.remove("customIssueFields");
		}
		Map<String, Object> customMetadata = (Map<String, Object>) mConfig.get("customMetadata");
		if (customMetadata != null) {
			customMetadata.put("player_id", null);
			customMetadata.put("user_name", null);
		}
		c_2.g();
	}

    @Override public void queryNotificationCount() {
    	log("m", "queryNotificationCount");
    	c_2.k(mFetchNotificationCountFromServer);
    }

    /**
     * Missing flags default to false, and each call overwrites all three. The GDPR and CCPA values
     * take effect only at the next setMetadata call.
     */
    @Override public void setConsentFlags(Map<String, ?> consentFlags) {
    	mGdprApplies = NestedMaps.getBoolean(consentFlags, "gdprApplies", false);
    	mCcpaApplies = NestedMaps.getBoolean(consentFlags, "ccpaApplies", false);
    	mUnderAge = NestedMaps.getBoolean(consentFlags, "underAgeUser", false);

    	if(!mUnderAge && pushTokenCopy != null) {
			log("m", "setConsentFlags");
			c_2.j(pushTokenCopy);
		}
    }

    @Override public void setLanguageCode(String code) {
    	log("m", "setLanguageCode", "code", code);
		c_2.o(code);
	}


	/**
	 * Rebuilds mConfig from scratch, so metadata, tags and issue fields from earlier calls are
	 * dropped. The caller's issue-field map is copied, not changed. customer_id is added from
	 * mUserID only when the caller did not supply one, so login must run first for it to appear.
	 */
	@Override public void setMetadata(Map<String, Object> customMetadata, List<Object> tags, Map<String, Object> customIssueFields) {
		log("setMetadata", customMetadata, "tags", tags);
		
		Pair metadata = getMetadata(customMetadata, tags);

		Map<String, Object> customIssueFieldsCopy = new HashMap<>();

		if (customIssueFields != null) {
			customIssueFieldsCopy.putAll(customIssueFields);
		}

		//The user id, IF provided, will get added as a custom issue field.
		if (mUserID != null && mUserID.length() > 0 && !customIssueFieldsCopy.containsKey("customer_id")) {
			Map<String, String> customerIdValues = new HashMap<>();
			customerIdValues.put("type", "singleline");
			customerIdValues.put("value", mUserID);
				customIssueFieldsCopy.put("customer_id", customerIdValues);
		}

		Map<String, String> customMeta = (Map<String, String>) metadata.first;
		customMeta.put("gdpr_applies", mGdprApplies ? "true"  : "false");
		customMeta.put("ccpa_applies", mCcpaApplies ? "true"  : "false");

		mConfig = new HashMap<>();
		mConfig.put("customMetadata", customMeta);
		// Tags are stored as an array built from the Set returned in metadata.second.
		mConfig.put("tags", ((Set<?>) metadata.second).toArray());

		if(customIssueFieldsCopy.size() > 0)
			mConfig.put("customIssueFields", customIssueFieldsCopy);
	}

    @Override public void setPushToken(String pushToken) {
    	pushTokenCopy = pushToken;
    	log("m", "setPushToken");
    }

    /**
     * GCC_SHOW_TYPE_DEFAULT recurses once, into the chat or FAQ case. In the FAQ case an ID takes
     * priority over a section: options holding both FAQ_ID "12" and FAQ_SECTION "3" show only FAQ
     * "12".
     */
    @Override public void show(String showType, Map<String, Object> options) {
    	switch(showType) {
	    case "GCC_SHOW_TYPE_FAQ":
			if (options != null && options.containsKey("GCC_SHOW_OPTION_FAQ_ID")) {
				showSingleFAQ(toString(options.get("GCC_SHOW_OPTION_FAQ_ID")), options);
			} else if (options != null && options.containsKey("GCC_SHOW_OPTION_FAQ_SECTION")) {
				showFAQSection(toString(options.get("GCC_SHOW_OPTION_FAQ_SECTION")), options);
			} else {
				showFAQs(options);
			}
	    	break;

	    case "GCC_SHOW_TYPE_DEFAULT":
			if (mDefaultShowType.equals("chat")) {
				show("GCC_SHOW_TYPE_CHAT", options);
			} else if (mDefaultShowType.equals("faq")) {
				show("GCC_SHOW_TYPE_FAQ", options);
			} else {
				log("Unsupported default type", mDefaultShowType);
			}
	    	break;

	    case "GCC_SHOW_TYPE_CHAT":
			showConversation(options);
	    	break;

    	default:
    		log("Unsupported type", showType);
    		break;
    	}
    }

    /**
     * Stores exactly what internal_Install reads, with the install config saved as JSON. apply()
     * writes asynchronously, so the values may not be on disk yet when this returns.
     */
    private void internal_cacheConfig(String appId, String domain, Map<String,Object> installConfig) {
    	Application application = (Application) mActivity.getApplication();
		SharedPreferences.Editor prefs = application.getSharedPreferences("hs_shared", 0).edit();
		prefs.putString("hs_appID", appId);
		prefs.putString("hs_domainName", domain);
		prefs.putString("hs_config", JsonConverter.toJson(installConfig));
		prefs.apply();
    }

	private void clearUserActions() {
		log("m", "clearUserActions");
		c_2.b();
	}

	/**
	 * Only the fullPrivacy and enableFullPrivacy keys are honoured, and a missing or non-boolean
	 * value counts as false. Full privacy is then forced on for under-age users or listed
	 * countries, overriding the caller. For example, {fullPrivacy:false} with location "ru" and
	 * the default list yields true.
	 */
	private Map<String, Object> convertOptions(Map<String, Object> options) {
		//Clone the config so that the conversion doesn't affect mConfig.
		Map<String, Object> convertedOptions = (Map<String, Object>) mConfig.clone();

		//Apply the full privacy options onto the cloned config.
		if (options != null) {
			for (Map.Entry<String, Object> entry : options.entrySet()) {
				Boolean value = toBoolean(entry.getValue());
				switch (entry.getKey()) {
					case "fullPrivacy", "enableFullPrivacy" -> convertedOptions.put("fullPrivacy", (value != null && value.booleanValue()));

					default -> log("Option is not supported:", entry.getKey());
				}
			}
		}

		//Check if user from interested countries
		boolean isUserFromCountriesRequireFullPrivacy = false;

		try {
			// If getValue returns null, toLowerCase throws, and the empty catch leaves the flag
			// false. A non-String list entry is handled the same way.
			String iso = StringStore.getValue(StringStore.Key.LOCATION_ISO_CODE).toLowerCase();
			if(iso != null) {
				for(int j = 0; j < countriesThatRequireFullPrivacy.size(); j++) {
					String requiredCountry = (String)countriesThatRequireFullPrivacy.get(j);
					if(requiredCountry.compareToIgnoreCase(iso) == 0) {
						isUserFromCountriesRequireFullPrivacy = true;
						break;
					}
				}
			}
		} catch (Exception e) {}

		//Enable Full Privacy if it's under age or user is in the list
		if (mUnderAge || (isUserFromCountriesRequireFullPrivacy)) {
			convertedOptions.put("fullPrivacy", true);
		}

		return convertedOptions;
	}

	/**
	 * Recognized options are mapped, some under new names, and unknown keys are dropped. Resource
	 * names are resolved to IDs in the app's own package, and getIdentifier gives 0 for a name it
	 * cannot find. Boolean options count as true when their value is missing or cannot be
	 * converted, and screenOrientation defaults to 0.
	 */
	private Map<String, Object> getInstallConfig(Map<String, Object> options, boolean enableLifecycleTracking) {
		Map<String, Object> installConfig = new HashMap<>();

		if (options != null) {
			for (Map.Entry<String, Object> e : options.entrySet()) {
				Object value = e.getValue();
				Boolean bvalue = toBoolean(value);
				Integer ivalue = toInteger(value);

				switch (e.getKey()) {
					case "notificationSound":
						installConfig.put("notificationSoundId", mActivity.getResources().getIdentifier(toString(value), "raw", mActivity.getPackageName()));
						break;
					case "notificationIcon":
						installConfig.put("notificationIcon", mActivity.getResources().getIdentifier(toString(value), "drawable", mActivity.getPackageName()));
						break;
					case "largeNotificationIcon":
						installConfig.put("notificationLargeIcon", mActivity.getResources().getIdentifier(toString(value), "drawable", mActivity.getPackageName()));
						break;

//			enableInAppNotification - Enable or disable in-app notifications. Default value is true.
					case "enableInAppNotification":
						installConfig.put("enableInAppNotification", bvalue == null || bvalue);
						break;

					case "enableLogging":
						installConfig.put("enableLogging", bvalue == null || bvalue);
						break;
					case "screenOrientation":
						installConfig.put("screenOrientation", ivalue == null ? 0 : ivalue);
						break;

					case "isForChina":
						installConfig.put("isForChina", bvalue == null || bvalue);
						break;

					case "supportNotificationChannelId":
						installConfig.put("notificationChannelId", value);
						break;

				}
			}
		}

		// With null options no enableLogging key is added at all. With non-null options that lack
		// the key, mIsDebug is used.
		if (options != null && !options.containsKey("enableLogging")) {
			installConfig.put("enableLogging", mIsDebug);
		}

		if(enableLifecycleTracking) {
			installConfig.put("manualLifecycleTracking", true);
		}

		return installConfig;
	}
	
	/**
	 * A static path that needs no instance. It returns for a null app, when SdkStatus reports
	 * disabled, or when any cached value is empty, such as before the constructor has ever cached
	 * them. Exceptions from c_2.d are ignored.
	 */
	public static void internal_Install(Application app) {
    	if(app == null)
    		return;
    	if(SdkStatus.isDisabled())
    		return;
		SharedPreferences prefs = app.getSharedPreferences("hs_shared", 0);
		String appId = prefs.getString("hs_appID", "");
		String domain = prefs.getString("hs_domainName", "");
		String configData = prefs.getString("hs_config", "");
		if(appId.length() > 0 && domain.length() > 0 && configData.length() > 0) {
			Map<String,Object> installConfig = JsonConverter.toMap(configData);
			try {
				c_2.d(app, appId, domain, installConfig);
			}
			catch(Exception e) {
			}
		}
    }

	private void logUserAction(String id) {
		log("logUserAction", id);
		c_2.e(id);
	}

	private void showConversation(Map<String, Object> options) {
		log("m", "showConversation");
		c_2.p(mActivity, convertOptions(options));
	}

	private void showFAQSection(String section, Map<String, Object> options) {
		log("m", "showFAQSection", "section", section);
		c_2.r(mActivity, section, convertOptions(options));
	}

	private void showFAQs(Map<String, Object> options) {
		log("m", "showFAQs");
		c_2.t(mActivity, convertOptions(options));
	}
	
	private void showSingleFAQ(String id, Map<String, Object> options) {
		log("m", "showSingleFAQ", "faq", id);
		c_2.v(mActivity, id, convertOptions(options));
	}

	/**
	 * Mutates a non-null caller map. For example, "CSAT_SUBMIT" with {rating:5} is logged as
	 * "C_CSAT_SUBMIT" with the rating, the tier and, when known, the publishID.
	 */
	public void sendAnalyticsEvent(String eventName, Map<String, Object> eventData) {
		if(sendAnalyticsEvents) {
			if(eventData == null) {
				eventData = new HashMap<>();
			}

			eventName = "C_" + eventName;

			if(mPublishID != null && mPublishID.length() > 0 && !mPublishID.equals("NOT_AVAILABLE")) {
				eventData.put("publishID", mPublishID);
			}
			eventData.put("tier", tier);

			mEventHandler.logCareEvent(eventName, eventData);
		}
	}
}
