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
        String[] scopes = new String[options.scopes.size()];
        int i = 0;
        for (Scope scope : options.scopes) {
            scopes[i++] = scope.toString();
        }
        return new Intent(context, SignInHubActivity.class).putExtra("scopes", scopes)
                .putExtra("serverClientId", options.serverClientId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Set<Scope> scopes = new LinkedHashSet<>();
        for (String scope : getIntent().getStringArrayExtra("scopes")) {
            scopes.add(new Scope(scope));
        }
        GoogleSignInAccount account = GoogleSignIn.signIn(
                new GoogleSignInOptions(scopes, getIntent().getStringExtra("serverClientId")));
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
