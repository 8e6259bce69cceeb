// Stand-in for Google's User Messaging Platform (UMP) ConsentInformation: consent is required where
// the device's country is in the EEA, the UK or Switzerland, unless the user is tagged under age.
// The status is kept in the app's preferences "ump_consent".
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Decides whether consent is needed from the default locale's country, not from Google's servers,
 * and offers no canRequestAds, isConsentFormAvailable or reset, which the library's
 * ConsentInformation has.
 */
public class ConsentInformation {
    private static final List<String> CONSENT_REGION = Arrays.asList("AT", "BE", "BG", "CH", "CY", "CZ",
            "DE", "DK", "EE", "ES", "FI", "FR", "GB", "GR", "HR", "HU", "IE", "IS", "IT", "LI", "LT", "LU",
            "LV", "MT", "NL", "NO", "PL", "PT", "RO", "SE", "SI", "SK");

    public @interface ConsentStatus {
        int UNKNOWN = 0;
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    public enum PrivacyOptionsRequirementStatus { UNKNOWN, NOT_REQUIRED, REQUIRED }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    private final SharedPreferences state;

    ConsentInformation(Context context) {
        state = context.getApplicationContext().getSharedPreferences("ump_consent", Context.MODE_PRIVATE);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         final OnConsentInfoUpdateSuccessListener success,
                                         OnConsentInfoUpdateFailureListener failure) {
        boolean inRegion = CONSENT_REGION.contains(Locale.getDefault().getCountry().toUpperCase(Locale.ROOT));
        boolean asked = inRegion && !params.isTagForUnderAgeOfConsent();
        int status = !asked ? ConsentStatus.NOT_REQUIRED
                : getConsentStatus() == ConsentStatus.OBTAINED ? ConsentStatus.OBTAINED : ConsentStatus.REQUIRED;
        state.edit().putInt("status", status).putBoolean("privacyOptions", asked).apply();
        // Success is always reported and the failure listener is never called, where the library
        // passes network or configuration errors to it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                success.onConsentInfoUpdateSuccess();
            }
        });
    }

    public int getConsentStatus() {
        return state.getInt("status", ConsentStatus.UNKNOWN);
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        if (!state.contains("privacyOptions")) {
            return PrivacyOptionsRequirementStatus.UNKNOWN;
        }
        return state.getBoolean("privacyOptions", false)
                ? PrivacyOptionsRequirementStatus.REQUIRED : PrivacyOptionsRequirementStatus.NOT_REQUIRED;
    }

    void setObtained() {
        state.edit().putInt("status", ConsentStatus.OBTAINED).apply();
    }
}
