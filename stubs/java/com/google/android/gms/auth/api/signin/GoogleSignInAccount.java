// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInAccount: a
// Google account, with the scopes granted to this app and, when one was asked for, a server auth
// code.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class GoogleSignInAccount {
    private final String id;
    private final String displayName;
    private final Set<Scope> grantedScopes;
    private final String serverAuthCode;

    /** An account on the device, with nothing granted yet. */
    public GoogleSignInAccount(String id, String displayName) {
        this(id, displayName, Collections.emptySet(), null);
    }

    private GoogleSignInAccount(String id, String displayName, Set<Scope> grantedScopes, String serverAuthCode) {
        this.id = id;
        this.displayName = displayName;
        this.grantedScopes = grantedScopes;
        this.serverAuthCode = serverAuthCode;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Set<Scope> getGrantedScopes() {
        return grantedScopes;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }

    /** This account signed in with these options: their scopes granted, a fresh one-time code if asked for. */
    GoogleSignInAccount signIn(GoogleSignInOptions options) {
        return new GoogleSignInAccount(id, displayName, new LinkedHashSet<>(options.scopes),
                options.serverClientId == null ? null : UUID.randomUUID().toString());
    }

    void putInto(Intent intent) {
        intent.putExtra("account.id", id).putExtra("account.displayName", displayName)
                .putExtra("account.scopes", SignInHubActivity.toExtra(grantedScopes))
                .putExtra("account.serverAuthCode", serverAuthCode);
    }

    static GoogleSignInAccount fromIntent(Intent intent) {
        String id = intent.getStringExtra("account.id");
        if (id == null) {
            return null;
        }
        return new GoogleSignInAccount(id, intent.getStringExtra("account.displayName"),
                SignInHubActivity.fromExtra(intent.getStringArrayExtra("account.scopes")),
                intent.getStringExtra("account.serverAuthCode"));
    }
}
