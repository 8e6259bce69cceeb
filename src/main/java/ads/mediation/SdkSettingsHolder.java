/*
 * Holds a FlagNotifier in one shared, publicly reassignable static instance.
 */
package ads.mediation;

import app.offerwall.FlagNotifier;

public class SdkSettingsHolder {
    public static SdkSettingsHolder instance = new SdkSettingsHolder();

    public FlagNotifier settings;
}
