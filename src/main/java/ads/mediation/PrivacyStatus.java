package ads.mediation;

/**
 * The user's privacy state as the ad networks take it: GDPR and its consent, CCPA and its
 * opt-out, and an under-age user. The other fields are the same facts under the names that each
 * network's code reads.
 */
public class PrivacyStatus {
    public final boolean gdprApplies;
    public final boolean hasConsent;
    public final boolean ccpaApplies;
    public final boolean ccpaOptOut;
    public final boolean underAgeUser;

    // GDPR consent: MAX reads hasUserConsent, ironSource consent (given when consentSet), Anzu and
    // BidStack consentGiven.
    public final boolean hasUserConsent;
    public final boolean consent;
    public final boolean consentSet;
    public final boolean consentGiven;
    // CCPA opt-out: doNotSell (given when doNotSellSet).
    public final boolean doNotSell;
    public final boolean doNotSellSet;
    // Under-age user.
    public final boolean ageRestricted;
    public final boolean childDirected;
    public final boolean childAgePrivacy;
    // No tracking for ads: no consent where GDPR applies, an opt-out where CCPA applies, or a
    // user under age.
    public final boolean limitAdTracking;

    public PrivacyStatus(boolean gdprApplies, boolean hasConsent, boolean ccpaApplies, boolean ccpaOptOut, boolean underAgeUser) {
        this.gdprApplies = gdprApplies;
        this.hasConsent = hasConsent;
        this.ccpaApplies = ccpaApplies;
        this.ccpaOptOut = ccpaOptOut;
        this.underAgeUser = underAgeUser;
        this.hasUserConsent = hasConsent;
        this.consent = hasConsent;
        this.consentSet = gdprApplies;
        this.consentGiven = hasConsent;
        this.doNotSell = ccpaOptOut;
        this.doNotSellSet = ccpaApplies;
        this.ageRestricted = underAgeUser;
        this.childDirected = underAgeUser;
        this.childAgePrivacy = underAgeUser;
        this.limitAdTracking = (gdprApplies && !hasConsent) || (ccpaApplies && ccpaOptOut) || underAgeUser;
    }
}
