/*
 * Listens for broadcasts whose action is an ad network name, or that name prefixed with a
 * privacy-stage added, disabled or unsupported marker, and keeps two pieces of state from them.
 * The first is the last network that served an ad. The second is whether enough privacy stages
 * have reported. The private constructor leaves subscribe as the only way to build one, and it
 * registers the filter before returning. Once the counts line up, onReceive calls back into the
 * listener, which must be an AdvertisingImpl, to run init.
 */
package csdk.gluads.impl;

import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import csdk.gluads.IAdvertisingListener;

import ads.mediation.NetworkNames;

import broadcast.Registrar;
import broadcast.Subscriber;

import logging.Logger;
import logging.LoggerFactory;

import java.util.Collections;

public class AdsSubscriber implements Subscriber
{
	private final Logger mLog = LoggerFactory.getLogger(getClass());
	private final IAdvertisingListener mAdsListener;
	private String mServedByAdNetwork;
	private boolean privacyReady;
	private  final int mNumPrivacyStages;
	/**
	 * Count of networks that reported their privacy stage as added.
	 */
	private int privacyCounter = 0;
	/**
	 * Networks that reported disabled or unsupported; each lowers the number of added stages
	 * needed.
	 */
	private int privacyCounterDisabledUnsupported = 0;
	private AdsSubscriber(IAdvertisingListener listener, int numPrivacyStages)
	{
		mAdsListener = listener;
		mNumPrivacyStages = numPrivacyStages;
		privacyReady = false;
		privacyCounter = 0;
	}

	public static AdsSubscriber subscribe(Registrar mBroadcastManager, IAdvertisingListener listener, int numPrivacyStages)
	{
		IntentFilter intentFilter = new IntentFilter();
		for (int i = 0; i < NetworkNames.networks.length; i++) {
			intentFilter.addAction(NetworkNames.networks[i]);
			intentFilter.addAction("privacy.stage.added." + NetworkNames.networks[i]);
			intentFilter.addAction("privacy.stage.disabled." + NetworkNames.networks[i]);
			intentFilter.addAction("privacy.stage.unsupported." + NetworkNames.networks[i]);
		}
		final AdsSubscriber regInit = new AdsSubscriber(listener, numPrivacyStages);
		mBroadcastManager.register(regInit, Collections.singleton(intentFilter));
		return regInit;
	}

	/**
	 * Resets to an empty string after reading, so a served-by network is reported for at most one
	 * showStarted event.
	 */
	public String GetServedByAdNetworkAndClear()
	{
		String ret = mServedByAdNetwork;
		mServedByAdNetwork = "";
		return ret;
	}

	public boolean isPrivacyReady() {
		return privacyReady;
	}

	@Override
	public void onReceive(Registrar registrar, Intent intent)
	{
		final String action = intent.getAction();

		if (!TextUtils.isEmpty(action)) {
			// These are substring checks, so any action containing the marker counts, not only the
			// four-part forms registered in subscribe.
			if(action.contains("privacy.stage.")) {
				if (action.contains("added")) {
					privacyCounter++;
				} else if (action.contains("disabled") || action.contains("unsupported")) {
					privacyCounterDisabledUnsupported++;
				}
				mLog.log("ADVERTISING.BROADCAST.PRIVACY.STATUS: " + action);

				// For example, with 5 stages and 1 disabled, readiness fires when the 4th added
				// arrives. The check can match again on later broadcasts, and handleOnInit is what
				// keeps init to one run.
				if (privacyCounter == (mNumPrivacyStages - privacyCounterDisabledUnsupported)) {
					mLog.log("ADVERTISING.BROADCAST.PRIVACY.READY");
					((AdvertisingImpl) (mAdsListener)).handleOnInit();
					privacyReady = true;
				}
			}else{
				// Any other non-empty action is taken as the name of the network that served the
				// ad.
				mServedByAdNetwork = action;
			}
		} else {
			mLog.log("ADVERTISING.BROADCAST.ERROR", "m", "unsupported-action", "v", action);
		}
	}
}
