/*
 * Routes each per-ad call to the handler mapped to its advertisement type, and fans lifecycle and
 * configuration updates out to every handler. It also acts as the handlers' listener. Their events
 * come back through onPlacementEvent, go to the event bridge, and are then filtered before
 * reaching the outer listener. Privacy readiness is tracked twice: AdsSubscriber counts stage
 * broadcasts and calls handleOnInit, while a per-network stage map is checked before a privacy
 * status is pushed to registered consumers. setComponentHandlers must run before initialize or any
 * routed call, since handlers starts null, and initialize must run before events arrive, since
 * mEventHandler is used without a check.
 */
package csdk.gluads.impl;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import csdk.gluads.IAdvertising;
import csdk.gluads.IAdvertisingListener;

import ads.mediation.NoOpAdEventListener;
import ads.mediation.PlacementEvent;
import ads.mediation.PrivacyStatus;
import ads.mediation.Reward;

import app.ads.GluAdsBridge;

import java.util.Collection;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import app.data.ActivityTracker;
import app.data.CommonUtils;
import app.data.ConfigParser;
import app.data.Consumer;
import app.data.PairCallback;

import broadcast.Registrar;

import ads.mediation.NetworkNames;

public class AdvertisingImpl implements IAdvertising, IAdvertisingListener
{
	private final AtomicReference<IAdvertisingListener> listener;
	private Runnable mOnDestroy;
	private Map<String, IAdvertising> handlers;
	private GluAdsBridge mEventHandler;
	private Context mContext;
	/**
	 * When non-negative, added to load and show data as an age keyword.
	 */
	private Integer userAge;
	private ActivityTracker mGluActivityLifecycleCallbacks;
	private AdsSubscriber mSubscriber;
	/**
	 * Run at most once per init cycle; hasInitRun guards it on both paths that can trigger it.
	 */
	private Runnable mOnInit;
	private boolean hasInitRun;
	/**
	 * Network name to stage string; internal_updatePrivacyStatus scores these values.
	 */
	private final Map<String, String> mPrivacyStages;
	private final Map<String, Consumer<PrivacyStatus>> mPrivacyStatusUpdateHandlers;
	/**
	 * Consumers run once on the first complete privacy status, after which the field is nulled.
	 */
	private Map<String, Consumer<PrivacyStatus>> mInitHandlers;
	private final Registrar mBroadcastManager;

	public AdvertisingImpl(Registrar broadcastManager, Context context)
	{
		mContext = context;
		listener = new AtomicReference<>(NullAdvertisingListener.INSTANCE);
		mInitHandlers = Collections.synchronizedMap(CommonUtils.<String, Consumer<PrivacyStatus>>newHashMap());

		mPrivacyStatusUpdateHandlers = Collections.synchronizedMap(CommonUtils.<String, Consumer<PrivacyStatus>>newHashMap());

		mPrivacyStages = Collections.synchronizedMap(CommonUtils.<String, String>newHashMap());
		// Each network starts in the "uninitialzed" stage, which blocks privacy updates until the
		// network reports a stage.
		for (int i=0; i < NetworkNames.networks.length; i++) {
			mPrivacyStages.put(NetworkNames.networks[i], "uninitialzed");
		}

		mBroadcastManager = broadcastManager;
		// The subscriber expects one stage per map key, which is the number of distinct network
		// names.
		mSubscriber = AdsSubscriber.subscribe(mBroadcastManager, this, mPrivacyStages.size());
		hasInitRun = false;
	}

	@Override
	public void destroy()
	{
		// Cleared so that a later initialize can run its onInit again.
		hasInitRun = false;
		mBroadcastManager.unregister();
		listener.set(NullAdvertisingListener.INSTANCE);

		final Collection<IAdvertising> values = handlers.values();
		for (final IAdvertising handler : values) {
			handler.destroy();
		}
		// This empties the very map passed to setComponentHandlers, because it is stored without
		// copying.
		handlers.clear();

		final Runnable onDestroy = mOnDestroy;
		if (onDestroy != null) {
			onDestroy.run();
		}

		// Assumes initialize has run, since that is where the tracker is created.
		mGluActivityLifecycleCallbacks.dispose();
		mGluActivityLifecycleCallbacks = null;
		mContext = null;
	}

	@Override
	public void discard(final @NonNull String advertisementType, final @NonNull String placement,
						final @Nullable Map<String, Object> restricted)
	{
		CommonUtils.checkArgument(advertisementType != null, "advertisementType can't be null.");
		final IAdvertising handler = handlers.get(advertisementType);
		if (handler != null) {
			handler.discard(advertisementType, placement, restricted);
		}
	}

	@NonNull
	public Map<String, IAdvertising> getComponentHandlers()
	{
		return handlers;
	}

	@Override
	public Reward getReward(final @NonNull String advertisementType, final @NonNull String placement)
	{
		CommonUtils.checkArgument(advertisementType != null, "advertisementType can't be null.");
		CommonUtils.checkArgument(placement != null, "placement can't be null.");
		final IAdvertising handler = handlers.get(advertisementType);
		return handler != null ? handler.getReward(advertisementType, placement) : null;
	}

	/**
	 * Called by AdsSubscriber when privacy is ready. If initialize has not stored onInit yet,
	 * nothing runs here, and initialize later checks isPrivacyReady itself.
	 */
	public void handleOnInit() {
		if (mOnInit!= null && !hasInitRun) {
			mOnInit.run();
			hasInitRun = true;
		}
	}

	public void initialize(final Runnable onInit, final Runnable onDestroy, final GluAdsBridge eventHandler) {
		mOnDestroy = onDestroy;
		mEventHandler = eventHandler;
		// Each handler reports back through this object, so its events pass through
		// onPlacementEvent.
		for (final IAdvertising handler : handlers.values()) {
			handler.setAdvertisingListener(this);
		}

		mOnInit = onInit;
		// Covers the case where privacy became ready before initialize stored onInit.
		if (mSubscriber != null && mSubscriber.isPrivacyReady() && !hasInitRun){
			mOnInit.run();
			hasInitRun = true;
		}


		// Maps app-level resume and pause to the onResume and onPause fan-out.
		mGluActivityLifecycleCallbacks = new ActivityTracker(mContext, new PairCallback<String, Activity>()
		{
			@Override
			public void apply(String event, Activity activity)
			{
				if ("onApplicationResumed".equals(event)) {
					AdvertisingImpl.this.onResume();
				} else if ("onApplicationPaused".equals(event)) {
					AdvertisingImpl.this.onPause();
				}
			}
		});
	}

	@Override
	public void internal_onNewSession()
	{
		for (final IAdvertising handler : handlers.values()) {
			handler.internal_onNewSession();
		}
	}

	@Override
	public void internal_setGemsData(final @Nullable String gems, final @Nullable Map<String, Object> variants)
	{
		for (final IAdvertising handler : handlers.values()) {
			handler.internal_setGemsData(gems, variants);
		}
	}

	@Override
	public void internal_updateAdsFrequency(final @NonNull Map<String, Object> triggers)
	{
		for (IAdvertising handler : handlers.values()) {
			handler.internal_updateAdsFrequency(triggers);
		}
	}

	@Override
	public void internal_updateCrossPromotion(final @NonNull String advertisementType,
							  final @NonNull Map<String, Object> remoteSettings, @Nullable final Map<String, Object> store)
	{
		// Only interstitial and rewarded interstitial handlers receive cross-promotion settings;
		// other types are ignored.
		if (TextUtils.equals(advertisementType, "rewardedInterstitial")
				|| TextUtils.equals(advertisementType, "interstitial")) {

			final IAdvertising handler = handlers.get(advertisementType);
			if (handler != null) {
				handler.internal_updateCrossPromotion(advertisementType, remoteSettings, store);
			}
		}
	}

	/**
	 * Each network is worth 3 points. Disabled and unsupported networks leave the total, started
	 * scores 2 and added scores 3. Any other stage scores 0 but stays in the total, so it blocks.
	 * For example, added, disabled and started across 3 networks give a total of 6 and a score of
	 * 5, so this throws naming the started one.
	 */
	@Override
	public void internal_updatePrivacyStatus(PrivacyStatus privacyStatus)
	{
		int total;
		int c = 0;
		String missing = "";
		// Iterating a synchronized map's entry set requires holding the map's lock.
		synchronized (mPrivacyStages) {
			total = 3 * mPrivacyStages.size();
			Set<Entry<String, String>> entrySet = mPrivacyStages.entrySet();
			for (Entry<String, String> entry : entrySet) {
				final String status = entry.getValue();
				if (status.equals("uninitialzed")) {
					missing += entry.getKey() + " uninitialzed ";
				} else if (status.equals("disabled") || status.equals("unsupported")) {
					total -= 3;
				} else if (status.equals("started")) {
					c += 2; missing += entry.getKey() + " started ";
				} else if (status.equals("added")) {
					c += 3;
				}
			}
		}

		if (c != total) {
			throw new UnsupportedOperationException("Not all privacy status have been collected: " + missing);
		} else {
			if (mInitHandlers != null) {
				Map<String, Consumer<PrivacyStatus>> inits = mInitHandlers;
				// Nulled before the loop, so these consumers run only on the first complete
				// status.
				mInitHandlers = null;

				for (Consumer<PrivacyStatus> consumer : inits.values()) {
					consumer.apply(privacyStatus);
				}
			}

			// Update consumers run on every complete status, not just the first.
			for (Consumer<PrivacyStatus> consumer : mPrivacyStatusUpdateHandlers.values()) {
				if (consumer != null) {
					consumer.apply(privacyStatus);
				}
			}

		}
	}

	@Override
	public void internal_updateRewardList(final @NonNull Map<String, Object> rewards)
	{
		for (IAdvertising handler : handlers.values()) {
			handler.internal_updateRewardList(rewards);
		}
	}

	@Override
	public boolean isLoaded(
			final @NonNull String advertisementType, final @NonNull String placement,
			final @Nullable Map<String, Object> restricted)
	{
		CommonUtils.checkArgument(advertisementType != null, "advertisementType can't be null.");
		CommonUtils.checkArgument(placement != null, "placement can't be null.");
		final IAdvertising handler = handlers.get(advertisementType);
		return handler != null ? handler.isLoaded(advertisementType, placement, restricted) : false;
	}

	@Override
	public void load(
			final @NonNull String advertisementType, final @NonNull String placement,
			final @Nullable Map<String, Object> restricted)
	{
		CommonUtils.checkArgument(advertisementType != null, "advertisementType can't be null.");
		CommonUtils.checkArgument(placement != null, "placement can't be null.");
		final IAdvertising handler = handlers.get(advertisementType);
		if (handler != null) {
			// The handler gets a copy of restricted with the age keyword added when an age is set.
			handler.load(advertisementType, placement, putIfUserAgeIsPresent(restricted));
		} else {
			// An unknown type is reported as a failed loadFinished event rather than thrown,
			// unlike click and impression.
			listener.get().onPlacementEvent(new PlacementEvent(advertisementType, placement,
					"loadFinished", new UnsupportedOperationException("Unknown advertisementType: "
					+ advertisementType + "."), restricted));
		}
	}

	@Override
	public void onAdvertisementClick(
			final @NonNull String advertisementType, final @NonNull String placement,
			final @Nullable Map<String, Object> restricted)
	{
		CommonUtils.checkArgument(advertisementType != null, "advertisementType can't be null.");
		CommonUtils.checkArgument(placement != null, "identifier can't be null.");
		final IAdvertising handler = handlers.get(advertisementType);
		if (handler != null) {
			handler.onAdvertisementClick(advertisementType, placement, restricted);
		} else {
			throw new UnsupportedOperationException("Unknown advertisementType: "
					+ advertisementType + ".");
		}
	}

	@Override
	public void onAdvertisementImpression(
			final @NonNull String advertisementType, final @NonNull String placement,
			final @Nullable Map<String, Object> restricted)
	{
		CommonUtils.checkArgument(advertisementType != null, "advertisementType can't be null.");
		CommonUtils.checkArgument(placement != null, "identifier can't be null.");
		final IAdvertising handler = handlers.get(advertisementType);
		if (handler != null) {
			handler.onAdvertisementImpression(advertisementType, placement, restricted);
		} else {
			throw new UnsupportedOperationException("Unknown advertisementType: "
					+ advertisementType + ".");
		}
	}

	@Override
	public void onCustomActionReceived(final @NonNull NoOpAdEventListener noOpAdEventListener)
	{
		listener.get().onCustomActionReceived(noOpAdEventListener);
	}

	@Override
	public void onPause()
	{
		for (IAdvertising handler : handlers.values()) {
			handler.onPause();
		}
	}

	@Override
	public void onPlacementEvent(final @NonNull PlacementEvent placementEvent)
	{
		// The served-by network is read and cleared only on showStarted. It is attached only when
		// the event already has an extra map.
		if (TextUtils.equals(placementEvent.name, "showStarted")) {
			String servedByAdNetwork = mSubscriber.GetServedByAdNetworkAndClear();
			if (!(TextUtils.isEmpty(servedByAdNetwork))) {
				if ((placementEvent.extra != null)) {
					placementEvent.extra.put("servedByAdNetwork", servedByAdNetwork);
				}
			}
		}
		// Every event reaches the bridge, including those filtered out of the outer listener
		// below.
		mEventHandler.onAdEvent(placementEvent);
		// Show attempts and revenue reports stop at the bridge.
		if (!TextUtils.equals(placementEvent.name, "showAttempt") && !TextUtils.equals(placementEvent.name, "singularAdRevenueReport")) {
			boolean showStartedRevenue = TextUtils.equals(placementEvent.name, "showStarted") && TextUtils.equals(placementEvent.advertisementType, "banner") && CommonUtils.getValue(placementEvent.extra, "publisher_revenue") != null;
			// Banner revenue reports on show start and events without a placement are not forwarded.
			if (placementEvent.placement != null && !showStartedRevenue) {
				// Native ad events keep their extra map; all others are passed on without it.
				if (TextUtils.equals(placementEvent.advertisementType, "nativeAd")) {
					listener.get().onPlacementEvent(placementEvent);
				} else {
					listener.get().onPlacementEvent(dropPlacementEventExtraIfNotRequired(placementEvent));
				}
			}
		}
	}

	@Override
	public void onResume()
	{
		for (IAdvertising handler : handlers.values()) {
			handler.onResume();
		}
	}

	@Override
	public void onRewardReceived(final @NonNull Reward reward)
	{
		// The bridge is told first, then the outer listener.
		mEventHandler.onRewardReceived(reward);
		listener.get().onRewardReceived(reward);
	}

	@Override
	public void setAdvertisingListener(final @Nullable IAdvertisingListener listener)
	{
		this.listener.set(listener != null ? listener : NullAdvertisingListener.INSTANCE);
	}

	/**
	 * Registers the network's update consumer and records its stage in one step.
	 */
	public void setAdvertisingPrivacyStage(String adNetwork, String stage, Consumer<PrivacyStatus> handler) {
		mPrivacyStatusUpdateHandlers.put(adNetwork, handler);
		mPrivacyStages.put(adNetwork, stage);
	}

	public void setComponentHandlers(final @NonNull Map<String, IAdvertising> componentHandlers)
	{
		CommonUtils.checkArgument(componentHandlers != null, "handlers can't be null.");
		this.handlers = componentHandlers;
	}

	@Override
	public void setCustomProperties(final @Nullable Map<String, Object> properties)
	{
		// The privacy status is rebuilt only when all three flags are present. If it throws
		// because stages are incomplete, the handlers never see these properties.
		if (isPrivacyPolicyUpdate(properties)) {
			updatePrivacyStatus(properties);
		}
		for (IAdvertising handler : handlers.values()) {
			handler.setCustomProperties(properties);
		}
	}

	/**
	 * Has no effect on the one-shot run once the first complete status has been delivered.
	 */
	public void setInitHandler(String adNetwork, Consumer<PrivacyStatus> handler)
	{
		mInitHandlers.put(adNetwork, handler);
	}

	@Override
	public void setUserIdentifier(
			final @Nullable String userIdentifier, final @Nullable Map<String, Object> settings)
	{
		for (IAdvertising handler : handlers.values()) {
			handler.setUserIdentifier(userIdentifier, settings);
		}
	}

	@Override
	public void show(final @NonNull String advertisementType, final @NonNull String placement,
					 final @Nullable Map<String, Object> restricted)
	{
		CommonUtils.checkArgument(advertisementType != null, "advertisementType can't be null.");
		CommonUtils.checkArgument(placement != null, "placement can't be null.");
		final IAdvertising handler = handlers.get(advertisementType);
		if (handler != null) {
			handler.show(advertisementType, placement,putIfUserAgeIsPresent(restricted));
		} else {
			listener.get().onPlacementEvent(new PlacementEvent(advertisementType, placement,
					"showFinished", new UnsupportedOperationException("Unknown advertisementType: "
					+ advertisementType + "."), restricted));
		}
	}

	public void updatePrivacyStage(String adNetwork, String stage) {
		mPrivacyStages.put(adNetwork, stage);
	}

	public void updateUserAge(@Nullable Integer age) {
		userAge = age;
	}

	private boolean containsKey(@Nullable final Map<String, Object> properties, final String key) {
		return properties != null && properties.containsKey(key);
	}

	private boolean isPrivacyPolicyUpdate(@Nullable final Map<String, Object> properties)
	{
		return containsKey(properties, "gdprApplies") &&
				containsKey(properties, "ccpaApplies") &&
				containsKey(properties, "underAgeUser");
	}

	private void updatePrivacyStatus(final Map<String, Object> properties) {
		final Boolean gdprApplies = ConfigParser.getBoolean(properties, "gdprApplies");
		final Boolean gdprConsent = ConfigParser.getBoolean(properties, "hasConsent");
		final Boolean ccpaApplies = ConfigParser.getBoolean(properties, "ccpaApplies");
		final Boolean ccpaOptOut = ConfigParser.getBoolean(properties, "ccpaOptOut");
		final Boolean underAgeUser = ConfigParser.getBoolean(properties, "underAgeUser");

		final PrivacyStatus privacySettings = new PrivacyStatus(gdprApplies, gdprConsent, ccpaApplies, ccpaOptOut, underAgeUser);
		internal_updatePrivacyStatus(privacySettings);
	}

	/**
	 * For example, age 25 yields a new map holding the caller's entries plus keyword_age
	 * "m_age:25". The caller's map is left unchanged. With no age or a negative age, restricted is
	 * returned as is, which may be null.
	 */
	private Map<String, Object> putIfUserAgeIsPresent(@Nullable Map<String, Object> restricted)
	{
		Map<String, Object> props = restricted;
		if (userAge!= null && userAge.intValue() >=0){
			props = CommonUtils.newHashMap();
			if (restricted!=null) {
				props.putAll(restricted);
			}
			props.put("keyword_age", String.format(Locale.ENGLISH, "m_age:%d", userAge));
		}
		return props;
	}

	private PlacementEvent dropPlacementEventExtraIfNotRequired(final PlacementEvent placementEvent)
	{
		if (placementEvent.extra == null) {
			return placementEvent; // Already has no extra.
		}

		// Copy of the event without its extra map.
		return new PlacementEvent(placementEvent.advertisementType, placementEvent.placement, placementEvent.name, placementEvent.error, null, placementEvent.data);
	}
}
