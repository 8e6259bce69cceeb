// Stand-in for Google Play services' interactive sign-in activity: there is no account picker; it
// signs in the device's account and returns it, or returns "cancelled" (12501) when there is none.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.Scope;

import java.util.LinkedHashSet;
import java.util.Set;

public class SignInHubActivity extends Activity {
    static final String EXTRA_STATUS = "signInStatus";
    static final int STATUS_CANCELED = 12501;

    static Intent intentFor(Context context, GoogleSignInOptions options) {
        return new Intent(context, SignInHubActivity.class).putExtra("scopes", toExtra(options.scopes))
                .putExtra("serverClientId", options.serverClientId);
    }

    /** Scopes as the intents of the sign-in carry them: their URIs. */
    static String[] toExtra(Set<Scope> scopes) {
        String[] uris = new String[scopes.size()];
        int i = 0;
        for (Scope scope : scopes) {
            uris[i++] = scope.toString();
        }
        return uris;
    }

    static Set<Scope> fromExtra(String[] uris) {
        Set<Scope> scopes = new LinkedHashSet<>();
        for (String uri : uris) {
            scopes.add(new Scope(uri));
        }
        return scopes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleSignInAccount account = GoogleSignIn.signIn(new GoogleSignInOptions(
                fromExtra(getIntent().getStringArrayExtra("scopes")), getIntent().getStringExtra("serverClientId")));
        Intent result = new Intent();
        if (account != null) {
            account.putInto(result);
            setResult(RESULT_OK, result.putExtra(EXTRA_STATUS, 0));
        } else {
            setResult(RESULT_CANCELED, result.putExtra(EXTRA_STATUS, STATUS_CANCELED));
        }
        finish();
    }
}
