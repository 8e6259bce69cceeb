// Stand-in for Tapjoy's privacy policy: GDPR consent, the US Privacy string, below consent age.
package com.tapjoy;

public class TJPrivacyPolicy {
    private volatile String userConsent;
    private volatile String usPrivacy;
    private volatile boolean belowConsentAge;

    TJPrivacyPolicy() {
    }

    public void setUserConsent(String consent) {
        this.userConsent = consent;
    }

    public void setUSPrivacy(String usPrivacy) {
        this.usPrivacy = usPrivacy;
    }

    public void setBelowConsentAge(boolean below) {
        this.belowConsentAge = below;
    }
}
