package app.tracking;

/**
 * The user's privacy flags as the trackers read them. The constructor takes the flags under the
 * names that Unity's custom properties use: a CCPA opt-out limits data sharing, an under-age user
 * is a child, and a teen counts as opted out of tracking.
 */
public class PrivacyStatus {
    public final boolean gdprApplies;
    public final boolean hasConsent;
    public final boolean ccpaApplies;
    public final boolean ccpaLimitDataSharing;
    public final boolean isChild;
    public final boolean isOptedOut;
    public final boolean eaTargetedMarketing;

    public PrivacyStatus(boolean gdprApplies, boolean hasConsent, boolean ccpaApplies, boolean ccpaOptOut,
            boolean underAgeUser, boolean teen, boolean eaTargetedMarketing) {
        this.gdprApplies = gdprApplies;
        this.hasConsent = hasConsent;
        this.ccpaApplies = ccpaApplies;
        this.ccpaLimitDataSharing = ccpaOptOut;
        this.isChild = underAgeUser;
        this.isOptedOut = teen;
        this.eaTargetedMarketing = eaTargetedMarketing;
    }
}
