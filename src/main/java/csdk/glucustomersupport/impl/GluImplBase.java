/*
 * Shared base for customer-support implementations: it resolves the activity and debug settings
 * once at construction, keeps the bridge and listener handed in by init and setListener, and
 * prepares data for subclasses. getMetadata is the central path. It pulls tags and an ltv value
 * out of caller metadata. updateTags turns these into lowercase labels plus a store label and a
 * tier label, and updateMetadata stamps player fields and StringStore values into the map. destroy
 * detaches the bridge and clears StringStore.
 */
package csdk.glucustomersupport.impl;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.InstallSourceInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Pair;

import events.CustomerSupportListener;

import app.data.CommonUtils;
import app.util4.NestedMaps;

import csdk.glucustomersupport.IGluCustomerSupport;
import csdk.glucustomersupport.util.StringStore;

import customersupport.CustomerSupportBridge;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Base implementation of {@link IGluCustomerSupport}.
 */
public abstract class GluImplBase implements IGluCustomerSupport
{
	protected GluImplBase(Callable<Activity> activityProvider, Map<String, Object> config, String grpcStubName)
	{
		// The activity is fetched once here, so getStore later works against this same activity
		// object.
		mActivity = CommonUtils.callUnchecked(activityProvider);
		mIsDebug = NestedMaps.getBoolean(config, "csdk.gluCustomerSupport.debug.all", false);
		mLogName = grpcStubName;

		// Thresholds come from config when the key is present, otherwise from the eight defaults
		// listed; updateTags later converts them to a Double array.
		ltvTiers = NestedMaps.getList(config, "csdk.gluCustomerSupport.ltvTiers", Arrays.<Object>asList(0.01, 50.0, 100.0, 500.0, 2000.0, 10000.0, 25000.0, 50000.0));
		tier = 0;
	}

	// Interface: IGluCustomerSupport

	@Override
	public void close()
	{
		log("m", "close");
	}

	@Override
	public void destroy()
	{
		log("m", "destroy");

		// Detach only when init received a non-null bridge.
		if (mEventHandler != null)
		{
			mEventHandler.detach();
		}

		StringStore.destroy();
	}

	@Override
	public void init(final CustomerSupportBridge bridge)
	{
		mEventHandler = bridge;
		// A null bridge is still stored, but no initialized notice is sent.
		if (mEventHandler != null)
		{
			mEventHandler.sendInitialized("3.1.1-3bf60c7");
		}
	}

	@Override
	public void setListener(CustomerSupportListener listener)
	{
		mListener = listener;
	}

	// Protected: Helpers

	protected Pair<Map<String, Object>, Set<String>> getMetadata(Map<String, Object> metadata, List<Object> tags)
	{
		// Tags are either passed explicitly or embedded in the metadata.
		if (null == tags)
		{
			// With no explicit tags, an "hs-tags" list inside the metadata is used instead; a
			// non-list value there yields no tags.
			tags = (null == metadata) ? null : toList(metadata.get("hs-tags"));
		}

		// Only Double or Long values count; a missing, Integer or String ltv gives null, so no
		// tier label is added.
		Double ltv = (null == metadata) ? null : toDouble(metadata.get("ltv"));

		Set<String> labels = updateTags(tags, ltv);
		// Tags and ltv are read before this call because updateMetadata strips "hs-tags" and
		// writes into the caller's map in place, creating a new map only when metadata is null.
		metadata = updateMetadata(metadata);

		return Pair.create(metadata, labels);
	}

	protected String getStore()
	{
		// Default label, kept when the installer is anything else or when the lookup throws.
		String result = "google";
		final PackageManager packageManager = mActivity.getPackageManager();
		try
		{
			ApplicationInfo appInfo = packageManager.getApplicationInfo(mActivity.getPackageName(), 0);
			final String installerPackageName;
			// Android R and later report the installer through InstallSourceInfo; older versions
			// use the older PackageManager call.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
			{
				InstallSourceInfo installSourceInfo = packageManager.getInstallSourceInfo(appInfo.packageName);
				installerPackageName = installSourceInfo.getInstallingPackageName();
			}
			else
			{
				installerPackageName = packageManager.getInstallerPackageName(appInfo.packageName);
			}

			// Calling equals on the literal also handles a null installer name, which leaves the
			// default.
			if ("com.amazon.venezia".equals(installerPackageName))
			{
				result = "amazon";
			}
		}
		catch (Exception e)
		{
			log("Exception", e);
		}

		return result;
	}

	protected void log(Object ... args)
	{
		CommonUtils.logDebug(mIsDebug, mLogName, args);
	}

	protected Boolean toBoolean(Object value)
	{
		// Accepts a Boolean or the exact strings "true" and "false"; "TRUE" or any other value
		// gives null.
		return value instanceof Boolean ? (Boolean)value : "true".equals(value) ? Boolean.TRUE : "false".equals(value) ? Boolean.FALSE : null;
	}

	protected Double toDouble(Object value)
	{
		// Long values are widened; Integer or String input yields null.
		return value instanceof Double ? (Double)value : value instanceof Long ? ((Long)value).doubleValue() : null;
	}

	protected Integer toInteger(Object value)
	{
		return value instanceof Integer ? (Integer)value : null;
	}

	protected List<Object> toList(Object value)
	{
		return value instanceof List ? (List<Object>)value : null;
	}

	protected String toString(Object value)
	{
		return value instanceof String ? (String)value : null;
	}

	// Private: Internal Helpers

	private Map<String, Object> updateMetadata(Map<String, Object> metadata)
	{
		if (null == metadata)
		{
			metadata = new HashMap<>();
		}

		metadata.put("analytics_id", StringStore.getValue(StringStore.Key.ANALYTICS_ID));
		metadata.put("player_id", mUserID);
		metadata.put("user_name", mUserName);
		metadata.put("country_code", StringStore.getValue(StringStore.Key.LOCATION_ISO_CODE));
		metadata.put("identity_pin", StringStore.getValue(StringStore.Key.IDENTITY_PIN));
		metadata.put("under_age_user", StringStore.getValue(StringStore.Key.UNDER_AGE_USER));
		metadata.put("preexisting_under_age_user", StringStore.getValue(StringStore.Key.PREEXISTING_UNDER_AGE_USER));

		// This won't become a real tag; it is transformed by updateTags.
		metadata.remove("hs-tags");

		// A missing ltv is only logged; the map is still returned, and updateTags adds no tier
		// label.
		if (!metadata.containsKey("ltv"))
		{
			log("m", "ltv is missing");
		}

		return metadata;
	}

	private Set<String> updateTags(List<Object> tags, Double ltv)
	{
		Set<String> labels = new HashSet<>();
		if (null != tags)
		{
			for (Object tag : tags)
			{
				String label = toString(tag);
				if (null != label)
				{
					// Lowercasing merges "Google" and "google" into one label; non-string tags are
					// dropped.
					labels.add(label.toLowerCase());
				}
			}
		}

		// getStore and its package lookup run only when no store label was passed in.
		if (!(labels.contains("google") || labels.contains("amazon")))
		{
			labels.add(getStore());
		}

		if (null != ltv)
		{
			// The tier is the number of thresholds the ltv reaches.
			Double[] tierScores = ltvTiers.toArray(new Double[0]);
			int iTier;
			// The loop stops at the first threshold above ltv. With the defaults, ltv 75 passes
			// 0.01 and 50 but not 100, giving tier2. An ltv of 0 gives tier0, and 60000 passes all
			// eight thresholds, giving tier8.
			for (iTier = 0; iTier < tierScores.length && !(ltv < tierScores[iTier]); ++iTier);

			labels.add("tier" + iTier);
			tier = iTier;
		}

		return labels;
	}

	// Protected: Fields

	protected Activity mActivity;
	protected CustomerSupportBridge mEventHandler;
	protected CustomerSupportListener mListener;
	protected boolean mIsDebug;

	protected String mUserID;
	protected String mUserName;
	protected String mUserEmail;

	// Private: Fields

	private List<Object> ltvTiers;
	private String mLogName;
	/**
	 * Holds the last computed tier; it is 0 until an ltv is seen and is left unchanged by metadata
	 * without ltv.
	 */
	protected int tier;
}
