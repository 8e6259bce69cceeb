/*
 * Tests the Google sign-in component against a fake GoogleSignIn whose static deviceAccount stands
 * for the signed-in device account. Each test starts MainActivity first, fetches the component and
 * drives login, user info, server auth code and logout through Answer callbacks. It idles the main
 * looper so posted work runs before assertions. The account-switch test also uses the worker
 * thread and captured stdout to check which state changes reach native code, and in what order. An
 * @After step clears the account so no test inherits another's sign-in.
 */
package com.ea.nimble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ea.gp.tacticalfootball.MainActivityTest;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.SignInHubActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class NimbleAndroidGoogleServiceImplTest {

    /** The last answer a request got. */
    static class Answer implements INimbleAndroidGoogleService.RequestCallback {
        /**
         * Overwritten on each callback; both stay null until the component answers.
         */
        Map<String, Object> data;
        Error error;

        @Override
        public void callback(Map<String, Object> data, Error error) {
            this.data = data;
            this.error = error;
        }
    }

    @After
    public void noAccount() {
        // deviceAccount is static, so without this a signed-in account would carry into the next
        // test.
        GoogleSignIn.deviceAccount = null;
    }

    @Test
    public void playGamesSignInGivesTheUserAndServerAuthCodeUntilLogout() throws Exception {
        MainActivityTest.start(new Intent());
        NimbleAndroidGoogleServiceImpl google = NimbleAndroidGoogleServiceImpl.getComponent();
        assertEquals(INimbleAndroidGoogleService.State.LOGGED_OUT, google.getState());
        // Set after the activity has started, which is why the state read just before is still
        // LOGGED_OUT.
        GoogleSignIn.deviceAccount = new GoogleSignInAccount("g-7", "Ann");
        Answer login = new Answer();

        google.login(new ArrayList<>(Arrays.asList("https://www.googleapis.com/auth/drive.appdata", "email")), login);
        // Runs the sign-in work posted to the main looper; without it the state would not yet be
        // LOGGED_IN.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(INimbleAndroidGoogleService.State.LOGGED_IN, google.getState());
        assertNull(login.error);
        Answer user = new Answer();
        google.requestUserInfo(user);
        assertEquals("g-7", user.data.get("playerId"));
        assertEquals("Ann", user.data.get("displayName"));
        Answer code = new Answer();
        google.requestServerAuthCode("server-client-1", code);
        shadowOf(Looper.getMainLooper()).idle();
        // Checks only that some non-empty code came back, not its value.
        assertTrue(Utility.validString((String) code.data.get("serverAuthCode")));

        Answer again = new Answer();
        // Same scopes in a different order still count as already logged in.
        google.login(new ArrayList<>(Arrays.asList("email", "https://www.googleapis.com/auth/drive.appdata")), again);
        assertEquals(NimbleGoogleError.Code.ACCOUNT_ALREADY_LOGGED_IN.intValue(), again.error.getCode());

        google.logout();
        assertEquals(INimbleAndroidGoogleService.State.LOGGED_OUT, google.getState());
        Answer gone = new Answer();
        google.requestUserInfo(gone);
        assertEquals(NimbleGoogleError.Code.ACCOUNT_LOGIN_REQUIRED.intValue(), gone.error.getCode());
    }

    @Test
    public void anAccountSwitchReachesNativeAsLogoutThenLogin() throws Exception {
        MainActivityTest.start(new Intent());
        NimbleAndroidGoogleServiceImpl google = NimbleAndroidGoogleServiceImpl.getComponent();
        GoogleSignIn.deviceAccount = new GoogleSignInAccount("g-7", "Ann");
        google.login(new ArrayList<>(Arrays.asList("email")), new Answer());
        shadowOf(Looper.getMainLooper()).idle();
        // Drains the first login's notifications before stdout is captured, so only the switch's
        // notifications are recorded.
        awaitWorker();
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(printed, true));
        // The worker is still busy with earlier work while the switch happens.
        CountDownLatch busy = new CountDownLatch(1);
        // Holds the worker for up to 5 seconds, so notifications from the switch queue behind this
        // task instead of running during it.
        Utility.runOnWorkerThread(() -> {
            try {
                busy.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        try {
            // Another account signs in on the next fresh sign-in (a server auth code never reuses the last one).
            GoogleSignIn.deviceAccount = new GoogleSignInAccount("g-8", "Bob");
            google.requestServerAuthCode("server-client-1", new Answer());
            shadowOf(Looper.getMainLooper()).idle();
            // Releases the blocked task; awaitWorker then waits for the queued notifications to
            // run.
            busy.countDown();
            awaitWorker();
        } finally {
            System.setOut(stdout);
        }

        assertEquals(INimbleAndroidGoogleService.State.LOGGED_IN, google.getState());
        // Keeps only the notifyStateChange lines, which must show the switch as LOGGED_OUT and
        // then LOGGED_IN.
        assertEquals(Arrays.asList("NimbleNative notifyStateChange LOGGED_OUT", "NimbleNative notifyStateChange LOGGED_IN"),
                Arrays.stream(printed.toString().split("\n")).filter(line -> line.contains("notifyStateChange")).collect(Collectors.toList()));
    }

    /** Waits until the worker thread has run the notifications queued so far. */
    private static void awaitWorker() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        Utility.runOnWorkerThread(done::countDown);
        // Fails the test if the worker has not reached this task within 5 seconds.
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void withoutAnAccountTheInteractiveSignInComesBackCancelled() throws Exception {
        Activity main = MainActivityTest.start(new Intent()).get();
        NimbleAndroidGoogleServiceImpl google = NimbleAndroidGoogleServiceImpl.getComponent();
        Answer login = new Answer();

        // No account is set, so login has to start the interactive sign-in activity, read back
        // below as the next activity started for a result.
        google.login(null, login);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult signIn = shadowOf(main).getNextStartedActivityForResult();
        // Builds the sign-in activity from the captured intent and hands its result code and data
        // back to the main activity, which ends the login as cancelled.
        Activity hub = Robolectric.buildActivity(SignInHubActivity.class, signIn.intent).setup().get();
        shadowOf(main).receiveResult(signIn.intent, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());

        assertEquals(NimbleGoogleError.Code.ACCOUNT_LOGIN_CANCELLED.intValue(), login.error.getCode());
        assertEquals(INimbleAndroidGoogleService.State.LOGGED_OUT, google.getState());
    }

    @Test
    public void withoutTheGamesAppIdTheComponentIsDisabled() throws Exception {
        // Removes the games APP_ID meta-data from the app's package info before launch, so the
        // component is expected to start DISABLED.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.mellelia.eden").applicationInfo.metaData
                .remove("com.google.android.gms.games.APP_ID");

        MainActivityTest.start(new Intent());

        assertEquals(INimbleAndroidGoogleService.State.DISABLED, NimbleAndroidGoogleServiceImpl.getComponent().getState());
    }
}
