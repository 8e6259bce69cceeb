/*
 * Entry points called from Unity with JSON strings; each converts its arguments to maps or lists
 * and forwards them to the module. setMetadata reshapes custom fields before forwarding. The show
 * variants pick a show type and add a FAQ section or FAQ id to the options. The user-action calls
 * do nothing.
 */
package csdk.glucustomersupport.unity;

import csdk.glucustomersupport.IGluCustomerSupport;

import app.data.CommonUtils;
import app.data.JsonConverter;

import java.util.Map;

/**
 * Helper utilities to marshall data from Unity to Java API.
 */
public class UnityMarshallingUtil
{
	public static void close(IGluCustomerSupport module)
	{
		module.close();
	}

	public static void login(IGluCustomerSupport module, final String metadataJson)
	{
		module.login(JsonConverter.toMap(metadataJson));
	}

	public static void logout(IGluCustomerSupport module)
	{
		module.logout();
	}

	public static void queryNotificationCount(IGluCustomerSupport module)
	{
		module.queryNotificationCount();
	}

	public static void setLanguageCode(IGluCustomerSupport module, final String languageCode)
	{
		module.setLanguageCode(languageCode);
	}

	/**
	 * Converts each field given as "<field_type>:<field_value>" into:
	 *   {
	 *     <field_name>: {
	 *       type: <field_type>,
	 *       value: <field_value>
	 *     }
	 *   }
	 *
	 * Fields without a colon are skipped.
	 */
	public static void setMetadata(IGluCustomerSupport module, final String metadataJson, final String tagsJson, final String fieldsJson)
	{
		final Map<String, Object> fields = JsonConverter.toMap(fieldsJson);
		final Map<String, Object> config = CommonUtils.newHashMap();
		for (Map.Entry<String, Object> field : fields.entrySet())
		{
			final Map<String, Object> data = CommonUtils.newHashMap();

			// The limit of 2 keeps later colons in the value: "dropdown:a:b" gives type "dropdown"
			// and value "a:b". Each field value must be a String because it is cast.
			String split[] = ((String) field.getValue()).split(":", 2);
			// A value with no colon splits into a single element, so that field is left out of
			// config entirely.
			if (2 != split.length)
			{
				continue;
			}

			String type = split[0];
			String value = split[1];

			data.put("type", type);
			data.put("value", value);
			config.put(field.getKey(), data);
		}

		module.setMetadata(JsonConverter.toMap(metadataJson), JsonConverter.parseList(tagsJson), config);
	}

	public static void showConversation(IGluCustomerSupport module, final String optionsJson)
	{
		// Options JSON is converted to a map and passed on unchanged; only the show type differs
		// between the show methods.
		module.show("GCC_SHOW_TYPE_CHAT", JsonConverter.toMap(optionsJson));
	}

	public static void showDefault(IGluCustomerSupport module, final String optionsJson)
	{
		module.show("GCC_SHOW_TYPE_DEFAULT", JsonConverter.toMap(optionsJson));
	}

	public static void showFAQSection(IGluCustomerSupport module, final String sectionId, final String optionsJson)
	{
		Map<String, Object> options = JsonConverter.toMap(optionsJson);
		// The section id travels inside the options under this key, with the same FAQ show type
		// that showFAQs uses.
		options.put("GCC_SHOW_OPTION_FAQ_SECTION", sectionId);
		module.show("GCC_SHOW_TYPE_FAQ", options);
	}

	public static void showFAQs(IGluCustomerSupport module, final String optionsJson)
	{
		module.show("GCC_SHOW_TYPE_FAQ", JsonConverter.toMap(optionsJson));
	}

	public static void showSingleFAQ(IGluCustomerSupport module, final String id, final String optionsJson)
	{
		Map<String, Object> options = JsonConverter.toMap(optionsJson);
		// Differs from showFAQSection only in the option key, which carries a single FAQ id.
		options.put("GCC_SHOW_OPTION_FAQ_ID", id);
		module.show("GCC_SHOW_TYPE_FAQ", options);
	}

	/**
	 * The module is never called, so this and logUserAction have no effect.
	 */
	public static void clearUserActions(IGluCustomerSupport module)
	{
		// NOP
	}

	public static void logUserAction(IGluCustomerSupport module, final String value)
	{
		// NOP
	}
}
