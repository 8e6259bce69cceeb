/*
 * Rewarded-interstitial adapter over the AppLovin MAX SDK. load resolves a placement to an ad
 * unit, then either runs a cross-promo target-app check or goes straight to onTargetAppChecked.
 * onTargetAppChecked attaches a RewardListener to the ad unit and calls loadAd. show checks
 * readiness, resolves the reward key and builds encoded custom parameters. Before calling showAd
 * it stores the placement in the ad unit's listener, so later callbacks report against it. A user
 * identifier must be set first, through setUserIdentifier or internal_setGemsData; until then load
 * reports an error and isLoaded returns false.
 */
package app.mediation;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;

import ads.mediation.Reward;
import ads.mediation.StringCodec;

import app.data.CommonUtils;
import app.data.ConfigParser;
import app.data.JsonConverter;
import app.data.RewardKey;
import app.data.RewardResolver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

import org.json.JSONException;

public class RewardedInterstitialAdapter extends MaxAdvertising {
  /**
   * Source label used as the origin of reward-key resolution in show. It starts as "DEFAULT" and
   * becomes "SDK (client)" only when the constructor gets a non-empty reward map;
   * internal_updateRewardList never changes it.
   */
  private final AtomicReference<String> userIdSource;
  /**
   * Reward list keyed by reward name. getReward and the two writers reach it under a lock on the
   * map itself; show passes it to RewardResolver without that lock.
   */
  private final Map<String /* rewardName */, Object /* rewardData */> rewardData;
  /**
   * Holds the sessionId taken from gems data; show serializes it as JSON under the customData key
   * of the custom parameters.
   */
  private final Map<String, Object> extraParams;
  /**
   * Splits placements in two places: in RewardResolver.resolve during show, and in onUserRewarded,
   * where a placement such as "coins|50" can supply the reward label and amount.
   */
  private final String placementSeparator;

  /**
   * Gate for isLoaded and load; no method in this class sets it back to false once it is true.
   */
  private boolean userIdSet = false;
  private boolean revenueTracking;
  /**
   * When true, isLoaded accepts a ready ad even if its placement is frequency-capped.
   */
  private boolean allowUnready;
  private boolean deferInit;

  /**
   * The given reward map is copied entry by entry, so later changes to the caller's map are not
   * seen here. For example, a null map or an empty map leaves the source "DEFAULT", while a map
   * with one entry makes it "SDK (client)".
   */
  RewardedInterstitialAdapter(@NonNull AppLovinSdk sdk,
                              MaxAdvertising source,
                              String placementSeparator,
                              Map<String, Object> rewardData,
                              boolean revenueTracking,
                              boolean allowUnready,
                              boolean deferInit) {
    super(sdk, source);
    this.placementSeparator = placementSeparator;
    this.userIdSource = new AtomicReference<>("DEFAULT");
    this.rewardData = new ConcurrentHashMap<>();
    this.extraParams = CommonUtils.newHashMap();

    if (rewardData != null) {
      synchronized (this.rewardData) {
        this.rewardData.putAll(rewardData);
      }
      userIdSource.set(rewardData.isEmpty() ? "DEFAULT" : "SDK (client)");
    }

    this.revenueTracking = revenueTracking;
    this.allowUnready = allowUnready;
    this.deferInit = deferInit;
    // With deferInit the frequency capper is not started here, so the caller has to start it.
    if (!deferInit) {
      getFrequencyCapper().startSession();
    }
  }

  /**
   * Reports loadFinished at once in two cases: with an error when MAX gives no instance, and with
   * no error when the ad is already ready. Otherwise the result arrives later through the
   * listener's onAdLoaded or onAdLoadFailed.
   */
  @Override
  protected void onTargetAppChecked(String placement, @NonNull Map<String, Object> data) {
    final String adUnit = getAdUnitId(placement);
    final MaxRewardedAd ad = MaxRewardedAd.getInstance(adUnit, getSdk(), getActivity());
    if (ad == null) {
      final IllegalArgumentException error = new IllegalArgumentException(
          "Not able to get instance for ad unit ID" + adUnit + ".");
      reportEvent(placement, "loadFinished", error, data);
      return;
    }

    if (ad.isReady()) {
      reportEvent(placement, "loadFinished", null, data);
      return;
    }

    if (hasCrossPromoValue(adUnit)) {
      addCrossPromoAdUnit(adUnit);
    }

    // A listener is created only when the ad unit has no event buffer yet, and later loads reuse
    // it. Each load adds its placement, and the placements pile up until onAdLoaded or
    // onAdLoadFailed clears them.
    EventBuffer buffer = getEventBuffer(adUnit);
    if (buffer == null) {
      buffer = new RewardListener();
      setEventBuffer(buffer, adUnit);

      ad.setListener((RewardListener) buffer);
    }

    buffer.addPlacement(placement);

    // A test_mode_network value in the call data wins over one derived from a known-network
    // placement. With neither, the SDK setting keeps whatever value it last had.
    final AppLovinSdkSettings settings = getSdk().getSettings();
    final String testNetwork = ConfigParser.getString(data, "test_mode_network");
    if (testNetwork != null) {
      settings.setExtraParameter("test_mode_network", testNetwork);
    } else if (this.isKnownNetwork(placement)) {
      settings.setExtraParameter("test_mode_network", toNetworkConstant(placement));
    }

    ad.loadAd();
  }

  /**
   * Returns null when the name is absent or its entry is not a map; the type argument plays no
   * part.
   */
  @Override
  public Reward getReward(@NonNull String type, @NonNull String name) {
    Object reward = null;
    synchronized (this.rewardData) {
      reward = this.rewardData.get(name);
    }

    if (reward == null || !(reward instanceof Map)) {
      return null;
    }

    return RewardResolver.createRewardedInterstitial(name, reward);
  }

  /**
   * Parses the JSON, moves any non-empty sessionId into extraParams, encodes the rest with
   * StringCodec and sets it as the SDK user identifier. For example, {"sessionId":"s1","a":1}
   * stores s1 and encodes {"a":1}. Empty input changes nothing, and a parse error is only logged,
   * leaving userIdSet as it was.
   */
  @Override
  public void internal_setGemsData(@Nullable String data, @Nullable Map<String, Object> config) {
    log.info("REWARDED_INTERSTITIAL.SET.GEMSDATA",
        "v", data,
        "l", "max");

    if (TextUtils.isEmpty(data)) {
      return;
    }

    try {
      final Map<String, Object> userIdMap = JsonConverter.parseJsonMap(data);

      final String sessionId = ConfigParser.getString(userIdMap, "sessionId");
      if (!TextUtils.isEmpty(sessionId)) {
        userIdMap.remove("sessionId");
        this.extraParams.put("sessionId", sessionId);
      }

      final String userId = StringCodec.encodeMap(userIdMap);
      getSdk().setUserIdentifier(userId);
      this.userIdSet = true;
    } catch (JSONException je) {
      log.info("REWARDED_INTERSTITIAL.SET.GEMSDATA",
          "e", je,
          "l", "max");
    }
  }

  /**
   * Clears and refills under the same lock that getReward takes, so getReward never sees a
   * half-cleared list.
   */
  @Override
  public void internal_updateRewardList(@NonNull Map<String, Object> data) {
    synchronized (this.rewardData) {
      this.rewardData.clear();
      this.rewardData.putAll(data);
    }
  }

  /**
   * True only when all four hold: a user id is set, the placement maps to an ad unit, the MAX ad
   * is ready, and allowUnready is on or the placement is not frequency-capped.
   */
  @Override
  public boolean isLoaded(@NonNull String type,
                          @NonNull String placement,
                          @Nullable Map<String, Object> data) {
    if (!this.userIdSet) {
      return false;
    }

    final String adUnitId = getAdUnitId(placement);
    if (TextUtils.isEmpty(adUnitId)) {
      return false;
    }

    final MaxRewardedAd ad = MaxRewardedAd.getInstance(adUnitId, getSdk(), getActivity());
    return ad != null
        && ad.isReady()
        && (this.allowUnready || !this.isFrequencyCapped(placement));
  }

  @Override
  public void load(@NonNull String type,
                   @NonNull String placement,
                   @Nullable Map<String, Object> data) {
    if (!this.userIdSet) {
      reportEvent(placement, "loadFinished", new IllegalArgumentException("UserId is empty."), data);
      return;
    }

    final String unresolved = resolveAdUnitId(placement, false);
    if (TextUtils.isEmpty(unresolved)) {
      final IllegalArgumentException error = new IllegalArgumentException("No mapping for " + placement + ".");
      reportEvent(placement, "loadFinished", error, data);
      return;
    }

    // Cross-promo units load through requestTargetAppCheck with the campaign name from their cross-promo
    // entry; all others take the MAX load path.
    if (this.hasCrossPromoValue(unresolved)) {
      final Map<String, Object> cpMap = this.getCrossPromoData();
      final String campaignName = ConfigParser.getString(ConfigParser.getMap(cpMap, unresolved),
          "campaign_name");
      this.requestTargetAppCheck(placement, campaignName, data);
    } else {
      this.onTargetAppChecked(placement, data);
    }
  }

  /**
   * Null or empty values are ignored, so an identifier that is already set cannot be cleared
   * through this method.
   */
  @Override
  public void setUserIdentifier(@Nullable String value, @Nullable Map<String, Object> data) {
    log.info("REWARDED_INTERSTITIAL.SET.USERID",
        "v", value,
        "l", "max");

    if (!TextUtils.isEmpty(value)) {
      getSdk().setUserIdentifier(value);
      this.userIdSet = true;
    }
  }

  @Override
  public void show(@NonNull String type,
                   @NonNull String placement,
                   @Nullable Map<String, Object> data) {
    // The "max_debugger" placement opens the mediation debugger and skips the readiness check and
    // every show event.
    if (TextUtils.equals(placement, "max_debugger")) {
      getSdk().showMediationDebugger();
      return;
    }

    if (this.isLoaded(type, placement, data)) {
      this.reportEvent(placement, "showAttempt", null, data);

      final String adUnitId = getAdUnitId(placement);
      final MaxRewardedAd ad = MaxRewardedAd.getInstance(adUnitId, getSdk(), getActivity());

      // Resolve the reward key and its source from the reward list and the call data.
      final RewardKey origin = new RewardKey(this.userIdSource.get(), placement);
      final RewardKey resolved = RewardResolver.resolve(origin, this.rewardData, data, this.placementSeparator);
      final String text = resolved.key;
      final String source = resolved.source;

      log.info("REWARDED_INTERSTITIAL.SHOW",
          "v", text,
          "source", source,
          "l", "max");

      // For example, call data with customData "lvl3" and extraParams {sessionId:s1} give
      // {gameData:"lvl3", customData:"{\"sessionId\":\"s1\"}"}. Note that the call's customData
      // lands under gameData. With neither value, customParams stays null.
      final Map<String, Object> customParamsWrapper = CommonUtils.newHashMap();
      if (data != null) {
        final String gameData = ConfigParser.getString(data, "customData");
        if (!TextUtils.isEmpty(gameData)) {
          customParamsWrapper.put("gameData", gameData);
        }
      }

      if (!this.extraParams.isEmpty()) {
        final String customDataJson = JsonConverter.toJson(this.extraParams);
        customParamsWrapper.put("customData", customDataJson);
      }

      String customParams = null;
      if (!customParamsWrapper.isEmpty()) {
        customParams = StringCodec.encodeMap(customParamsWrapper);
        log.info("REWARDED_INTERSTITIAL.SHOW",
            "n", placement,
            "customParams", JsonConverter.toJson(customParamsWrapper));
      }

      // The listener reads this value in its click, hide, display-failure and reward callbacks, so
      // each show overwrites the placement those callbacks report for this ad unit.
      final StringHolder buffer = getEventBuffer(adUnitId);
      if (buffer != null) {
        buffer.setValue(placement);
      }

      if (this.isCrossPromoAdUnit(adUnitId)) {
        log.info("REWARDED_INTERSTITIAL.SHOW",
            "placement", placement,
            "adUnitID", adUnitId,
            "l", "max");
      }

      // A new revenue listener is set on every show, so revenue is tied to this call's placement
      // and data.
      ad.setRevenueListener(createRevenueListener(placement, data, this.revenueTracking));
      ad.showAd(text, customParams);
    } else {
      this.reportEvent(placement, "showStarted", new IllegalStateException("Not ready"), data);
    }
  }

  @Override
  protected String getAdType() {
    return "rewardedInterstitial";
  }

  /**
   * MAX callback handler for one ad unit. Show-time callbacks use the placement last stored by
   * show; the load callbacks dispatch without a placement and then clear the accumulated
   * placements.
   */
  class RewardListener extends EventBuffer implements MaxRewardedAdListener {

    @Override
    public void onAdClicked(MaxAd ad) {
      final Map<String, Object> cb = CommonUtils.newHashMap();
      cb.putAll(this.defaults);

      if (isCrossPromoAdUnit(ad.getAdUnitId())) {
        cb.put("isCrossPromo", 1);
        final Map<String, Object> cpMap = getCrossPromoData();
        final Map<String, Object> metaMap = ConfigParser.getMap(cpMap, ad.getAdUnitId());
        if (metaMap != null) {
          cb.putAll(metaMap);
        }
      }

      this.forward(this.getValue(), "clicked", null, cb);
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
      final IllegalStateException exception = new IllegalStateException("Failed to show ad: " + error.toString());
      this.reportWithDefaults(this.getValue(), "showFinished", exception);
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
      // Drops the cross-promo entry keyed by the placement the SDK reports for the displayed ad.
      getCrossPromoMap().remove(ad.getPlacement());
    }

    @Override
    public void onAdHidden(MaxAd ad) {
      // The frequency capper is updated before showFinished is reported.
      getFrequencyCapper().onAdShown(isCrossPromoAdUnit(ad.getAdUnitId()), this.getValue());
      this.reportWithDefaults(this.getValue(), "showFinished", null);
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
      // The code, message and waterfall are formatted into one text, and the numeric code alone
      // becomes the message of the cause.
      final String origin = String.format("{code:%s, msg:%s, waterfall:%s}",
          error.getCode(), error.getMessage(), error.getWaterfall());
      final IllegalStateException exception = new IllegalStateException("Failed to show ad: " + origin, new Throwable(String.valueOf(error.getCode())));

      this.reportError("loadFinished", exception);
      this.clearPlacements();
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
      this.dispatchEvent("loadFinished", null, null);
      this.clearPlacements();
    }

    @Override
    public void onRewardedVideoCompleted(MaxAd ad) {
      //do nothing
    }

    @Override
    public void onRewardedVideoStarted(MaxAd ad) {
      //do nothing
    }

    @Override
    public void onUserRewarded(MaxAd ad, MaxReward reward) {
      // The callback's values are used first. A placement split into more than one part replaces
      // them when its second part parses, so with separator "|", "coins|50" gives label coins and
      // amount 50, "a|5|b" gives a and 5, and "coins|x" keeps the callback's values.
      int amount = reward.getAmount();
      String label = reward.getLabel();

      // A placement may carry the label and amount, split by the separator
      final String[] deprecatedReward = ad.getPlacement().split(Pattern.quote(placementSeparator));
      if (deprecatedReward.length > 1) {
        try {
          amount = Integer.parseInt(deprecatedReward[1]);
          label = deprecatedReward[0];
        } catch (NumberFormatException e) {
          // A non-numeric amount keeps the label and amount from the callback.
        }
      }

      // A zero or negative amount falls back to the defaultReward map entry, when one exists,
      // replacing both label and amount; that amount may itself be non-positive, which the next
      // check catches.
      if (amount <= 0) {
        final Reward defaultReward = getReward(getAdType(), "defaultReward");
        if (defaultReward != null) {
          label = defaultReward.label;
          amount = defaultReward.amount;
        }
      }

      if (amount <= 0) {
        log.warn("REWARDED_INTERSTITIAL.REWARD",
            "n", this.getValue(),
            "Skipping reward callback because no valid reward amount can be determined");
      } else {
        log.info("REWARDED_INTERSTITIAL.REWARD",
            "n", this.getValue(),
            "reward", label,
            "amount", amount);

        // Each reward gets a fresh random UUID and carries the placement stored at show time
        // rather than the SDK's placement.
        getAdvertisingListener().onRewardReceived(new Reward(CommonUtils.randomUuid(),
            this.getValue(),
            "max",
            getAdType(),
            label,
            amount));
      }
    }
  }
}
