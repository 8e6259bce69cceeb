// Stand-in for Google's User Messaging Platform (UMP) ConsentForm: its dismissal callback.
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
