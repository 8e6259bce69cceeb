// Stand-in for Tapjoy's privacy policy: GDPR consent, the US Privacy string, below consent age, as
// the app sets them; nothing here reads them.
package com.tapjoy;

public class TJPrivacyPolicy {
    TJPrivacyPolicy() {
    }

    public void setUserConsent(String consent) {
    }

    public void setUSPrivacy(String usPrivacy) {
    }

    public void setBelowConsentAge(boolean below) {
    }
}
