// Stand-in for Play Billing's AccountIdentifiers: the obfuscated ids that the app gave to the purchase.
package com.android.billingclient.api;

public final class AccountIdentifiers {
    private final String accountId;
    private final String profileId;

    AccountIdentifiers(String accountId, String profileId) {
        this.accountId = accountId;
        this.profileId = profileId;
    }

    /** The obfuscated account id. */
    public String a() {
        return accountId;
    }

    /** The obfuscated profile id. */
    public String b() {
        return profileId;
    }
}
