// Stand-in for the AppLovin SDK's utilities: the consent that the IAB TCF "additional consent"
// string (IABTCF_AddtlConsent in the default preferences, "1~id.id...") gives a Google ad partner.
package com.applovin.sdk;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.Arrays;

public final class AppLovinSdkUtils {
    private AppLovinSdkUtils() {
    }

    /** Whether the partner is in the consented list; null when no such string is stored. */
    public static Boolean getAdditionalConsentStatus(int atpId, Context context) {
        String value = PreferenceManager.getDefaultSharedPreferences(context).getString("IABTCF_AddtlConsent", null);
        if (value == null || !value.contains("~")) {
            return null;
        }
        String[] parts = value.split("~");
        return parts.length > 1 && Arrays.asList(parts[1].split("\\.")).contains(String.valueOf(atpId));
    }
}
