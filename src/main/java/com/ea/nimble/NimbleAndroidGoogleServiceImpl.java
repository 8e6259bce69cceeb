/*
 * Runs Google Play Games sign-in for one registered component, tracking a State and the signed-in
 * Player and telling native code each time the state changes. login, requestServerAuthCode,
 * restore and resume all go through signIn. signIn either reuses the last account, tries a silent
 * sign-in, or launches the interactive sign-in screen, whose result comes back through
 * onActivityResult. handleSignInSuccess turns an account into a Player, and handleSignInResult
 * then updates the state, saves the auto-login flag and scopes, and completes the pending
 * callbacks. restore has to run first, because it registers the activity callbacks that
 * interactive sign-in depends on.
 */
package com.ea.nimble;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Gets activity results through ActivityEventCallbacks, but only after restore has registered it.
 * The other lifecycle hooks do nothing.
 */
public class NimbleAndroidGoogleServiceImpl extends Component implements INimbleAndroidGoogleService, LogSource, IApplicationLifecycle.ActivityEventCallbacks
{
    /**
     * Document-storage keys for this component. They are written on a successful login, cleared by
     * logout, and read back by restore and resume.
     */
    private final static String PERSISTENCE_KEY_ENABLE_AUTO_LOGIN = "autoLogin";
    private final static String PERSISTENCE_KEY_LOGIN_SCOPES = "loginScopes";

    /**
     * Request code for the sign-in activity. onActivityResult ignores any result that carries a
     * different code.
     */
    private static final int RC_SIGN_IN = 43214;

    /**
     * Player from the last successful load, or null when logged out. requestUserInfo reads it.
     */
    private Player mPlayer = null;
    /**
     * Scopes of the current or pending login. login compares against them to spot a scope change,
     * and they are saved on success.
     */
    private ArrayList<String> mScopes = null;
    /**
     * Only one pending login is held. A later login call overwrites the field before the earlier
     * one completes, and handleSignInResult clears it once it has been invoked.
     */
    private RequestCallback mLoginCallback = null;
    /**
     * Pending server-auth-code request, held and cleared the same way as mLoginCallback.
     */
    private RequestCallback mServerAuthCodeCallback = null;
    /**
     * Starts as INITIALIZING. restore moves it to DISABLED or LOGGED_OUT, or starts a silent
     * sign-in.
     */
    private State mState = State.INITIALIZING;

    /**
     * Private, so instances come only from initialize, which registers one under the component id.
     */
    private NimbleAndroidGoogleServiceImpl()
    {
        super();
    }

    /**
     * Looks up the registered instance by the same id that getComponentId returns and casts it.
     */
    public static NimbleAndroidGoogleServiceImpl getComponent()
    {
        return (NimbleAndroidGoogleServiceImpl) Base.getComponent("com.ea.nimble.android.google");
    }

    private void handleSignInError(Error error)
    {
        // The account and player are both null, so handleSignInResult takes its failure branch.
        handleSignInResult(null, null, error);
    }

    /**
     * Single completion point for every sign-in path. Success requires a non-null player with a
     * valid id. On failure, a null error is replaced so callers always see an error: an account
     * with a null player and a null error ends LOGGED_OUT, and the callback gets
     * ACCOUNT_LOGIN_FAILED.
     */
    private void handleSignInResult(final GoogleSignInAccount account, Player player, Error error)
    {
        Log.Helper.LOGFUNC(this);
        if (player == null || !Utility.validString(player.getPlayerId()))
        {
            if (error == null)
            {
                Log.Helper.LOGV(this, "Login succeeded without valid player data");
                error = new NimbleGoogleError(NimbleGoogleError.Code.ACCOUNT_LOGIN_FAILED, "Login succeeded without valid player data");
            }
            Log.Helper.LOGW(this, "Login Error: " + error.toString());

            updateState(State.LOGGED_OUT, null);
        }
        else
        {
            Log.Helper.LOGV(this, "Login successful");

            // Persist auto login flag and scopes
            Persistence persistence = PersistenceService.getPersistenceForNimbleComponent("com.ea.nimble.android.google",
                    Persistence.Storage.DOCUMENT);
            // Setting the flag makes restore and resume attempt a silent sign-in on later
            // launches.
            persistence.setValue(PERSISTENCE_KEY_ENABLE_AUTO_LOGIN, Boolean.TRUE);
            // Saves the scopes so restore can reload them into mScopes.
            persistence.setValue(PERSISTENCE_KEY_LOGIN_SCOPES, mScopes);
            persistence.synchronize();

            updateState(State.LOGGED_IN, player);
        }

        if (mLoginCallback != null)
        {
            // No data is passed, so a null error is the only sign of success.
            mLoginCallback.callback(null, error);
            mLoginCallback = null;
        }

        if (mServerAuthCodeCallback != null)
        {
            // The response stays null when there is no account or the account has no server auth
            // code. With a valid player and no code, the callback receives (null, null).
            Map<String, Object> response = null;
            String serverAuthCode = null;
            if (account != null)
            {
                serverAuthCode = account.getServerAuthCode();
                if (serverAuthCode != null)
                {
                    response = new HashMap<>();
                    response.put("serverAuthCode", serverAuthCode);
                }
            }

            mServerAuthCodeCallback.callback(response, error);
            mServerAuthCodeCallback = null;
        }
    }

    /**
     * Loading the Player is asynchronous, so the outcome reaches handleSignInResult from the task
     * listener, not from this call.
     */
    private void handleSignInSuccess(final GoogleSignInAccount account)
    {
        if (account != null)
        {
            PlayersClient playersClient = Games.getPlayersClient(ApplicationEnvironment.getCurrentActivity(), account);
            if (playersClient != null)
            {
                playersClient.getCurrentPlayer()
                        .addOnCompleteListener(new OnCompleteListener<Player>()
                        {
                            @Override
                            public void onComplete(@NonNull Task<Player> task)
                            {
                                if (task.isSuccessful())
                                {
                                    handleSignInResult(account, task.getResult(), null);
                                }
                                else
                                {
                                    // In case of failure to getting current player, we need to make sure Google APIs is logged out
                                    logout();
                                    // logout has already set LOGGED_OUT and cleared the saved
                                    // flag, so the updateState inside handleSignInError finds no
                                    // change and sends no second notification.
                                    handleSignInError(new NimbleGoogleError(NimbleGoogleError.Code.ACCOUNT_LOGIN_FAILED, "Failed to load Player object"));
                                }
                            }
                        });
            }
            else
            {
                handleSignInError(new NimbleGoogleError(NimbleGoogleError.Code.ACCOUNT_LOGIN_FAILED, "PlayersClient is null"));
            }
        }
        else
        {
            handleSignInError(new NimbleGoogleError(NimbleGoogleError.Code.ACCOUNT_LOGIN_FAILED, "GoogleSignInAccount is null"));
        }
    }

    private static void initialize()
    {
        // Registers the single instance under the id shared with getComponent, getComponentId and
        // the persistence lookups.
        Base.registerComponent(new NimbleAndroidGoogleServiceImpl(), "com.ea.nimble.android.google");
    }

    private void sendStateChange()
    {
        // Sends the native notification from a worker thread instead of the caller's thread.
        Utility.runOnWorkerThread(() -> NimbleAndroidGoogleServiceImpl.this.notifyStateChange());
    }

    /**
     * Builds the options from the default games sign-in and then picks one of three paths: reuse
     * the last account, try a silent sign-in, or start interactive sign-in or report an error,
     * depending on allowInteractive.
     */
    private void signIn(final boolean allowInteractive, ArrayList<String> scopes, String serverClientId)
    {
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);

        // With null scopes, only the default options are requested. Any scope equal to the games
        // scope string is skipped.
        if (scopes != null) {
            String gameScope = Games.SCOPE_GAMES.toString();

            for (String scope : scopes) {
                if (!scope.equals(gameScope)) {
                    builder.requestScopes(new Scope(scope));
                }
            }
        }

        if (serverClientId != null)
        {
            // Asking for a server auth code also rules out the reuse path below, whose condition
            // requires serverClientId to be null.
            builder.requestServerAuthCode(serverClientId);
        }

        final GoogleSignInOptions signInOptions = builder.build();

        // Null when no account has signed in before, and that also sends control to silent
        // sign-in.
        GoogleSignInAccount lastSignedInAccount = GoogleSignIn.getLastSignedInAccount(ApplicationEnvironment.getCurrentActivity());

        // Reuse the last signed-in account without a new sign-in only when
        // - request is not for server auth
        // - user has been signed in before and
        // - the granted scopes contain all the requested scopes
        if (serverClientId == null && lastSignedInAccount != null && GoogleSignIn.hasPermissions(lastSignedInAccount, signInOptions.getScopeArray()))
        {
            Log.Helper.LOGV(this, "Account is already been signed-in before, handling the last signed in account details");
            handleSignInSuccess(lastSignedInAccount);
        }
        else
        {
            final GoogleSignInClient signInClient = GoogleSignIn.getClient(ApplicationEnvironment.getCurrentActivity(), signInOptions);

            // Silent sign-in finishes asynchronously. Both outcomes are handled in the listener.
            signInClient.silentSignIn().addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>()
            {
                @Override
                public void onComplete(@NonNull Task<GoogleSignInAccount> task)
                {
                    if (task.isSuccessful())
                    {
                        Log.Helper.LOGV(this, "silent sign-in is successful, handling the sign in result");
                        handleSignInSuccess(task.getResult());
                    }
                    else
                    {
                        if (allowInteractive)
                        {
                            Log.Helper.LOGV(this, "Cannot perform silent sign-in, performing interactive sign-in");
                            signInClient.getSignInIntent();
                            // The result arrives later in onActivityResult with RC_SIGN_IN. Until
                            // then the pending callbacks stay set.
                            startActivityForResultSafely(ApplicationEnvironment.getCurrentActivity(), signInClient.getSignInIntent(), RC_SIGN_IN);
                        }
                        else
                        {
                            Log.Helper.LOGV(this, "Cannot perform silent sign-in, interactive sign-in disabled");
                            // On this path a failed silent attempt also sets the state to
                            // LOGGED_OUT, through handleSignInResult.
                            handleSignInError(new NimbleGoogleError(NimbleGoogleError.Code.ACCOUNT_LOGIN_FAILED, "Unable to perform silent sign-in"));
                        }
                    }
                }
            });
        }
    }

    // Starts the activity for a result, skipping a null intent
    private static void startActivityForResultSafely(Activity activity, Intent intent, int requestCode)
    {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        // With a null intent nothing is started.
        if (intent == null)
        {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Handles three cases. If the state differs, it stores the new state and player and notifies
     * asynchronously. If it stays LOGGED_IN with a different player id, it treats this as an
     * account switch. Otherwise it does nothing, and mPlayer is not replaced. A null player counts
     * as id "".
     */
    private void updateState(State newState, Player newPlayer)
    {
        Log.Helper.LOGFUNC(this);
        String currentPlayerId = mPlayer != null ? mPlayer.getPlayerId() : "";
        String newPlayerId = newPlayer != null ? newPlayer.getPlayerId() : "";
        // From LOGGED_OUT to LOGGED_IN with player "a", for example, this branch fires once.
        if(mState != newState)
        {
            Log.Helper.LOGV(this,"Internal state changed.");
            mPlayer = newPlayer;
            mState = newState;

            sendStateChange();
        }
        else
        {
            // Account switch case
            if(mState == State.LOGGED_IN && !currentPlayerId.equals(newPlayerId))
            {
                Log.Helper.LOGV(this, "Account switch from %s to %s, logout first before login", currentPlayerId, newPlayerId);
                mPlayer = null;
                mState = State.LOGGED_OUT;
                // Notified inline so the intermediate LOGGED_OUT state is read before the login below.
                notifyStateChange();

                Log.Helper.LOGV(this, "Account switch login");
                mPlayer = newPlayer;
                mState = State.LOGGED_IN;
                sendStateChange();
            }
        }
    }

    @Override
    public State getState()
    {
        Log.Helper.LOGPUBLICFUNC(this);
        return mState;
    }

    @Override
    public void login(ArrayList<String> scopes, RequestCallback loginCallback)
    {
        Log.Helper.LOGPUBLICFUNC(this);
        if(mState != State.LOGGED_IN)
        {
            mScopes = scopes;
            mLoginCallback = loginCallback;

            signIn(true, scopes, null);
        }
        else if(scopes != null && (mScopes == null || !mScopes.containsAll(scopes) || mScopes.size() != scopes.size()))
        {
            Log.Helper.LOGV(this,
                    "Login with new scopes, we logout the previous authentication explicitly to ensure the consistent expectation");
            // Logout explicitly before signing in with the new scopes.
            updateState(State.LOGGED_OUT, null);
            // Only the local state was reset above. The Google sign-in and the saved flag are left
            // alone, so signIn may reuse the last account if it already holds every requested
            // scope.
            mScopes = scopes;
            mLoginCallback = loginCallback;

            signIn(true, scopes, null);
        }
        else
        {
            Log.Helper.LOGW(this, "Already logged-in with the same scopes, return with no operation.");
            // The callback is called synchronously here, before login returns.
            loginCallback.callback(null, new NimbleGoogleError(NimbleGoogleError.Code.ACCOUNT_ALREADY_LOGGED_IN, "Already logged-in with the same scopes, return with no operation."));
        }
    }

    @Override
    public void logout()
    {
        Log.Helper.LOGPUBLICFUNC(this);
        GoogleSignInClient signInClient = GoogleSignIn.getClient(ApplicationEnvironment.getCurrentActivity(), GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);

        // sign out the currently signed-in user
        signInClient.signOut();

        // Clear auto login flag and scopes after sign out
        Persistence persistence = PersistenceService.getPersistenceForNimbleComponent("com.ea.nimble.android.google", Persistence.Storage.DOCUMENT);
        // Writing null clears the flag and scopes that restore and resume check for auto-login.
        persistence.setValue(PERSISTENCE_KEY_ENABLE_AUTO_LOGIN, null);
        persistence.setValue(PERSISTENCE_KEY_LOGIN_SCOPES, null);
        persistence.synchronize();

        mScopes = null;

        updateState(State.LOGGED_OUT, null);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent)
    {
        Log.Helper.LOGPUBLICFUNC(this);
        if (requestCode == RC_SIGN_IN)
        {
            Log.Helper.LOGV(this, "onActivityResult(): resultCode=%d", resultCode);
            GoogleSignInResult signInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
            if (signInResult != null)
            {
                if (signInResult.isSuccess())
                {
                    handleSignInSuccess(signInResult.getSignInAccount());
                }
                else
                {
                    // 12501: sign-in cancelled by the user
                    if (signInResult.getStatus().getStatusCode() == 12501)
                    {
                        handleSignInError(new NimbleGoogleError(NimbleGoogleError.Code.ACCOUNT_LOGIN_CANCELLED, "User canceled the activity with signinResult: " + signInResult.getStatus()));
                    }
                    else
                    {
                        handleSignInError(new NimbleGoogleError(NimbleGoogleError.Code.ACCOUNT_LOGIN_FAILED, "Login failed with GoogleSignInResult " + signInResult.getStatus()));
                    }
                }
            }
            else
            {
                // With no parsed result, RESULT_CANCELED counts as a user cancel and any other
                // code as a failure.
                if (resultCode == Activity.RESULT_CANCELED)
                {
                    handleSignInError(new NimbleGoogleError(NimbleGoogleError.Code.ACCOUNT_LOGIN_CANCELLED, "User canceled the activity with resultCode: " + resultCode));
                }
                else
                {
                    handleSignInError(new NimbleGoogleError(NimbleGoogleError.Code.ACCOUNT_LOGIN_FAILED, "Login failed with activity resultCode " + resultCode));
                }
            }
        }
    }

    @Override
    public void requestServerAuthCode(String clientId, RequestCallback serverAuthCodeCallback)
    {
        Log.Helper.LOGPUBLICFUNC(this);
        if (mState == State.LOGGED_IN)
        {
            mServerAuthCodeCallback = serverAuthCodeCallback;

            Log.Helper.LOGV(this, "requestServerAuthCode, attempting silent sign-in");
            signIn(false, mScopes, clientId);
        }
        else
        {
            Log.Helper.LOGV(this, "requestServerAuthCode, User is not logged in");
            // Responds synchronously, and no sign-in is attempted.
            serverAuthCodeCallback.callback(null, new NimbleGoogleError(NimbleGoogleError.Code.ACCOUNT_LOGIN_REQUIRED, "User is not logged in"));
        }
    }

    @Override
    public void requestUserInfo(RequestCallback callback)
    {
        Log.Helper.LOGPUBLICFUNC(this);
        if (mPlayer != null)
        {
            Map<String, Object> result = new HashMap<String, Object>();
            String playerId = mPlayer.getPlayerId();
            if(Utility.validString(playerId))
            {
                result.put("playerId", playerId);
                // safeString keeps displayName present even when the player gives no name.
                result.put("displayName", Utility.safeString(mPlayer.getDisplayName()));
                Uri iconImageUri = mPlayer.getIconImageUri();
                if(iconImageUri != null)
                {
                    result.put("iconImageUri", iconImageUri.toString());
                }

                // Put title if it is valid.
                String title = mPlayer.getTitle();
                if(Utility.validString(title))
                {
                    result.put("title", title);
                }
                callback.callback(result, null);
            }
            else
            {
                callback.callback(null, new NimbleGoogleError(NimbleGoogleError.Code.INVALID_PLAYER_ID_FROM_GOOGLE, "PlayerId from google is invalid."));
            }
        }
        else
        {
            callback.callback(null, new NimbleGoogleError(NimbleGoogleError.Code.ACCOUNT_LOGIN_REQUIRED, "User info not available."));
        }
    }

    @Override
    public void restore()
    {
        Log.Helper.LOGPUBLICFUNC(this);

        // If app doesn't have Google Games APP_ID defined in the Manifest, disable the component
        if (mState == State.INITIALIZING &&
                !NimbleApplicationConfiguration.configValueExists("com.google.android.gms.games.APP_ID"))
        {
            Log.Helper.LOGV(this, "Feature disabled as Google Games APP_ID not found in the manifest.");
            updateState(State.DISABLED, null);
        }

        if (mState != State.DISABLED)
        {
            // Register for activity event callbacks
            ApplicationLifecycle.getComponent().registerActivityEventCallbacks(this);

            Persistence persistence = PersistenceService.getPersistenceForNimbleComponent("com.ea.nimble.android.google", Persistence.Storage.DOCUMENT);
            // The value was stored as an ArrayList by handleSignInResult, and it is null after
            // logout or before any login.
            mScopes = (ArrayList<String>) persistence.getValue(PERSISTENCE_KEY_LOGIN_SCOPES);

            // If auto-login is enabled, attempt silent sign-in without allowing user interaction.
            boolean enableAutoLogin = persistence.hasKey(PERSISTENCE_KEY_ENABLE_AUTO_LOGIN) ?
                    persistence.getBoolValue(PERSISTENCE_KEY_ENABLE_AUTO_LOGIN) : false;
            if (enableAutoLogin)
            {
                Log.Helper.LOGV(this, "Attempting silent auto-login at launch");
                // Passes null scopes, so only the default options are requested. mScopes keeps the
                // saved list for later comparisons in login.
                signIn(false, null, null);
            }
            else
            {
                Log.Helper.LOGV(this, "Silent auto-login disabled, Updating state as LOGGED_OUT at launch");
                updateState(State.LOGGED_OUT, null);
            }
        }
    }

    @Override
    public void resume()
    {
        Log.Helper.LOGPUBLICFUNC(this);
        if (mState != State.DISABLED)
        {
            Persistence persistence = PersistenceService.getPersistenceForNimbleComponent("com.ea.nimble.android.google", Persistence.Storage.DOCUMENT);

            // If auto-login is enabled, attempt silent sign-in without allowing user interaction.
            boolean enableAutoLogin = persistence.hasKey(PERSISTENCE_KEY_ENABLE_AUTO_LOGIN) ?
                    persistence.getBoolValue(PERSISTENCE_KEY_ENABLE_AUTO_LOGIN) : false;
            if (enableAutoLogin)
            {
                Log.Helper.LOGV(this, "Attempting silent auto-login at resume");
                signIn(false, null, null);
            }
            else
            {
                Log.Helper.LOGV(this, "Silent auto-login disabled, Updating state as LOGGED_OUT at resume");
                updateState(State.LOGGED_OUT, null);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent)
    {
    }

    @Override
    public boolean onBackPressed()
    {
        return true;
    }

    // Native notification of a state change
    private native void notifyStateChange();

    @Override
    public String getComponentId()
    {
        return "com.ea.nimble.android.google";
    }

    @Override
    public String getLogSourceTitle()
    {
        // Tag used in this component's log output.
        return "GoogleService";
    }
}
