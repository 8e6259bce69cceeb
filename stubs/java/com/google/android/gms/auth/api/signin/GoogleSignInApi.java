// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInApi: reads
// the result that SignInHubActivity returned.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    /** Null when the sign-in activity gave no result. */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || !data.hasExtra(SignInHubActivity.EXTRA_STATUS)) {
            return null;
        }
        return new GoogleSignInResult(GoogleSignInAccount.fromIntent(data),
                new Status(data.getIntExtra(SignInHubActivity.EXTRA_STATUS, SignInHubActivity.STATUS_CANCELED)));
    }
}
