// Stand-in for Google Play Games' com.google.android.gms.games.PlayersClient: the player of an
// account, which must be the one signed in.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Completes its task before returning, judging only by the last signed-in account, where the
 * library's client asks the Games service.
 */
public class PlayersClient {
    private final GoogleSignInAccount account;

    PlayersClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<Player> getCurrentPlayer() {
        TaskCompletionSource<Player> source = new TaskCompletionSource<>();
        GoogleSignInAccount signedIn = GoogleSignIn.getLastSignedInAccount(null);
        if (signedIn != null && signedIn.getId().equals(account.getId())) {
            source.setResult(new Player(account.getId(), account.getDisplayName()));
        } else {
            source.setException(new IllegalStateException("The account is not signed in"));
        }
        return source.getTask();
    }
}
