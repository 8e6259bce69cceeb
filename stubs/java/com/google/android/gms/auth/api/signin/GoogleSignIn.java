// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignIn. Sign-in is
// not rebuilt: it signs in the device's account, which only tests set, or refuses when there is
// none.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.api.Scope;

import java.util.Arrays;

public final class GoogleSignIn {
    /** The Google account on this device; null: none, and every sign-in is refused. */
    public static GoogleSignInAccount deviceAccount;

    private static GoogleSignInAccount lastSignedIn;

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedIn;
    }

    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        return account.getGrantedScopes().containsAll(Arrays.asList(scopes));
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    /** Signs the device's account in with these options; null when there is no account. */
    static synchronized GoogleSignInAccount signIn(GoogleSignInOptions options) {
        lastSignedIn = deviceAccount == null ? null : deviceAccount.signIn(options);
        return lastSignedIn;
    }

    static synchronized void signOut() {
        lastSignedIn = null;
    }
}
