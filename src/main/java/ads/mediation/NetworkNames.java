/*
 * Lists the mediation network keys as one shared public string array, in fixed order.
 */
package ads.mediation;

public class NetworkNames {
	public static final String[] networks = new String[] {
			"adMob",
			"appLovin",
			"bidMachine",
			"fyber",
			"facebookAudienceNetwork",
			"ironSource",
			"mintegral",
			"tapjoy",
			"unityAds",
			"vungle",
			"anzu",
	};
}
