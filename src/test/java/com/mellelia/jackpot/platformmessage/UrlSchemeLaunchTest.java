/*
 * Checks that a link which starts the game is held back until Unity's platform side is initialized
 * and then sent once, and that later links are passed on only when they use the game's own scheme.
 * Messages to Unity show up here as lines printed on System.out, so the test captures that stream
 * and compares it.
 */
package com.mellelia.jackpot.platformmessage;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import com.unity3d.host.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class UrlSchemeLaunchTest {

    @Test
    public void launchLinkWaitsForUnityAndOnlyTheGamesSchemeIsPassedOn() throws Exception {
        // Resets the static flag so the host starts as if Unity had not yet initialized, whatever
        // an earlier test in the same process left behind.
        ReflectionHelpers.setStaticField(UnityBridge.class, "isInitialized", false);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush makes each printed message land in the buffer at once, so the snapshot below
        // sees everything sent so far.
        System.setOut(new PrintStream(printed, true));
        String beforeUnity;
        try {
            UnityHost.Host host = new UnityHost.Host(UnityHost.launch(
                    new Intent(Intent.ACTION_VIEW, Uri.parse("jackpot://event/spring?id=3"))));
            // Taken before initialization and expected to be empty, which proves the launch link
            // was held rather than sent.
            beforeUnity = printed.toString();
            UnityBridge.initializePlatform();
            // The second call must not resend the held link: the expected output has it only once.
            UnityBridge.initializePlatform();
            // An https link is not the game's scheme and is expected to produce no message.
            host.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/jackpot")));
            host.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("jackpot://gift/777")));
        } finally {
            // Restores the real stream even when a step throws, so later tests still print
            // normally.
            System.setOut(out);
        }

        assertEquals("", beforeUnity);
        assertEquals("UnitySendMessage PlatformMessageReceiver.OnLaunchWithUrlScheme jackpot://event/spring?id=3\n"
                + "UnitySendMessage PlatformMessageReceiver.OnLaunchWithUrlScheme jackpot://gift/777\n", printed.toString());
        // After both links, the bridge is expected to remember the most recent forwarded one.
        assertEquals("jackpot://gift/777", UnityBridge.getLastOpenUrlString());
    }
}
