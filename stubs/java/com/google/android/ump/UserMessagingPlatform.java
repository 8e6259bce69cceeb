// Stand-in for Google's User Messaging Platform (UMP): its consent form is a plain dialog with
// "Consent" and "Do not consent"; the choice is written as the IAB TCF purpose consents
// (IABTCF_PurposeConsents) in the default shared preferences.
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

public class UserMessagingPlatform {
    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context);
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity,
                                                         final ConsentForm.OnConsentFormDismissedListener listener) {
        if (getConsentInformation(activity).getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
            showForm(activity, listener);
        } else {
            dismissLater(listener, null);
        }
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        if (getConsentInformation(activity).getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
            showForm(activity, listener);
        } else {
            dismissLater(listener, new FormError(FormError.INVALID_OPERATION, "Privacy options form is not required."));
        }
    }

    private static void dismissLater(final ConsentForm.OnConsentFormDismissedListener listener, final FormError error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentFormDismissed(error);
            }
        });
    }

    private static void showForm(final Activity activity, final ConsentForm.OnConsentFormDismissedListener listener) {
        DialogInterface.OnClickListener choice = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only IABTCF_PurposeConsents is written, with one digit for each of the 11 TCF
                // purposes, all granted or all refused; the UMP SDK writes the whole TC string,
                // including IABTCF_TCString, with a separate choice per purpose.
                String purposes = which == DialogInterface.BUTTON_POSITIVE ? "11111111111" : "00000000000";
                PreferenceManager.getDefaultSharedPreferences(activity).edit()
                        .putString("IABTCF_PurposeConsents", purposes).apply();
                getConsentInformation(activity).setObtained();
                listener.onConsentFormDismissed(null);
            }
        };
        new AlertDialog.Builder(activity)
                .setTitle("Privacy")
                .setMessage("This app and its partners use your data to personalise ads and measure them.")
                .setPositiveButton("Consent", choice)
                .setNegativeButton("Do not consent", choice)
                .setCancelable(false)
                .show();
    }
}
