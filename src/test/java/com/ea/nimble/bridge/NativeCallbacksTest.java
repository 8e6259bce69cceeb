/*
 * Checks that the bridge's callback and conductor classes pass each call's arguments to native
 * code under the id they were built with. The loaded Nimble library prints one line per native
 * call to System.out. That output is captured, split into lines and compared in call order once
 * finalize lines are dropped.
 */
package com.ea.nimble.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ea.nimble.Error;
import com.ea.nimble.Utility;
import com.ea.nimble.friends.NimbleFriendsList;
import com.ea.nimble.friends.NimbleUser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeCallbacksTest {

    @Test
    public void friendsAndIdentityResultsReachNativeUnderTheirIds() throws Exception {
        Utility.loadLibrary("Nimble");
        NimbleUser ann = new NimbleUser();
        NimbleUser bob = new NimbleUser();
        NimbleFriendsList friends = new NimbleFriendsList();
        Error failed = new Error(Error.Code.UNKNOWN, "offline");
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // Autoflush makes each printed line reach the buffer at once, and the finally block
        // restores the real stream even if a call throws.
        System.setOut(new PrintStream(printed, true));
        try {
            FriendsNativeCallback friendsCallback = new FriendsNativeCallback(3);
            // A list argument prints as its own bracketed toString inside the argument list.
            friendsCallback.onCallback(new ArrayList<>(List.of(ann, bob)), null);
            // The Error prints as NimbleError(0): offline, so UNKNOWN shows as code 0.
            friendsCallback.onCallback(false, failed);
            friendsCallback.onCallback(friends, null, null);
            // Calling finalize directly must produce nativeFinalize with id 3.
            friendsCallback.finalize();
            IdentityNativeCallback identity = new IdentityNativeCallback(4);
            identity.AccessTokenCallback(null, "token-1", "cache-1", null);
            identity.onCallback(null, new JSONObject().put("pid", "42"), null);
            identity.onCallback(null, "code-1", "token-2", "google", failed);
            // The plain conductor's logout sends one null argument, while the migration
            // conductor's logout sends none.
            new IdentityPlainAuthenticationConductor(5).handleLogout();
            new IdentityMigrationAuthenticationConductor(6).handleLogout();
            new IdentityGenericAuthenticationConductor(7).handleLogin(null);
        } finally {
            System.setOut(stdout);
        }

        // The collector may finalize callbacks at any time, so finalizations are checked apart.
        assertTrue(printed.toString().contains("NimbleNative nativeFinalize 3\n"));
        List<String> lines = new ArrayList<>(List.of(printed.toString().split("\n")));
        // Every finalize line is removed, including any for other objects the collector reached
        // meanwhile.
        lines.removeIf(line -> line.startsWith("NimbleNative nativeFinalize"));
        assertEquals(List.of(
                "NimbleNative sendNativeCallback 3 [[" + ann + ", " + bob + "], null]",
                "NimbleNative sendNativeCallback 3 [false, NimbleError(0): offline]",
                "NimbleNative sendNativeCallback 3 [" + friends + ", null, null]",
                "NimbleNative sendNativeCallback 4 [null, token-1, cache-1, null]",
                "NimbleNative sendNativeCallback 4 [null, {\"pid\":\"42\"}, null]",
                "NimbleNative sendNativeCallback 4 [null, code-1, token-2, google, NimbleError(0): offline]",
                "NimbleNative sendNativeCallback 5 [null]",
                "NimbleNative sendNativeCallback 6 []",
                "NimbleNative sendNativeCallback 7 [null]"), lines);
    }
}
