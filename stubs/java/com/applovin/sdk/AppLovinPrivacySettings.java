// Stand-in for the AppLovin SDK's privacy settings: the user's consent, do-not-sell and age flags.
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinPrivacySettings {
    private static volatile Boolean hasUserConsent;
    private static volatile Boolean doNotSell;
    private static volatile Boolean ageRestrictedUser;

    private AppLovinPrivacySettings() {
    }

    public static void setHasUserConsent(boolean value, Context context) {
        hasUserConsent = value;
    }

    public static void setDoNotSell(boolean value, Context context) {
        doNotSell = value;
    }

    public static void setIsAgeRestrictedUser(boolean value, Context context) {
        ageRestrictedUser = value;
    }

    /** Null until the app sets it. */
    public static Boolean hasUserConsent(Context context) {
        return hasUserConsent;
    }

    public static Boolean isDoNotSell(Context context) {
        return doNotSell;
    }

    public static Boolean isAgeRestrictedUser(Context context) {
        return ageRestrictedUser;
    }
}
