// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInClient:
// silent sign-in of the device's account, the intent of the interactive sign-in, sign-out.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Its tasks are already complete when they are returned, and silentSignIn fails with an
 * IllegalStateException, where the library fails with an ApiException.
 */
public class GoogleSignInClient {
    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        TaskCompletionSource<GoogleSignInAccount> source = new TaskCompletionSource<>();
        GoogleSignInAccount account = GoogleSignIn.signIn(options);
        if (account != null) {
            source.setResult(account);
        } else {
            source.setException(new IllegalStateException("Sign-in required: no Google account"));
        }
        return source.getTask();
    }

    public Intent getSignInIntent() {
        return SignInHubActivity.intentFor(activity, options);
    }

    public Task<Void> signOut() {
        GoogleSignIn.signOut();
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }
}
