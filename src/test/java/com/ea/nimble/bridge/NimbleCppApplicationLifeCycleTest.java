/*
 * Drives the game activity through launch, a push-notification intent, suspend, resume and quit,
 * and checks the on… calls it makes into native Nimble. nativeCalls turns each printed call into a
 * comparable string by sorting its map entries, so the check does not depend on the order the map
 * printed them in.
 */
package com.ea.nimble.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ea.gp.tacticalfootball.MainActivityTest;
import com.ea.nimble.SynergyEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NimbleCppApplicationLifeCycleTest {

    /** The calls into native Nimble that the stand-in library printed, each map's entries sorted. */
    static List<String> nativeCalls(ByteArrayOutputStream printed) {
        List<String> calls = new ArrayList<>();
        for (String line : printed.toString().split("\n")) {
            // Only lines for the on… calls are kept, and any other native call the library prints
            // is skipped.
            if (line.startsWith("NimbleNative on")) {
                // Splitting on " {", "}" and ", " turns "onX {url=u, mode=url, key=k}" into [onX,
                // url=u, mode=url, key=k]; String.split drops the trailing empty piece.
                String[] call = line.substring("NimbleNative ".length()).split(" \\{|\\}|, ");
                // Sorting from index 1 keeps the method name first and gives key=k, mode=url,
                // url=u.
                Arrays.sort(call, 1, call.length);
                calls.add(String.join(" ", call));
            }
        }
        return calls;
    }

    @Test
    public void launchPushResumeSuspendAndQuitReachNativeNimble() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(printed, true));
        String deviceId;
        try {
            ActivityController<Activity> game = MainActivityTest.start(new Intent(Intent.ACTION_VIEW, Uri.parse("game://promo/5"))
                    .putExtra("key", "k-1"));
            // The expected list puts the push's onUpdateLaunchMethod after the following suspend
            // and before resume, and resume still reports the original URL launch.
            game.newIntent(new Intent().putExtra("PushNotification", "1").putExtra("pushId", "p-9"));
            game.pause().stop();
            game.restart().resume();
            game.pause().stop().destroy();
            // The device id is read here so the expected push map can include it.
            deviceId = SynergyEnvironment.getComponent().getEADeviceId();
        } finally {
            System.setOut(stdout);
        }

        assertEquals(List.of(
                "onApplicationLaunch key=k-1 mode=url url=game://promo/5",
                "onApplicationSuspend",
                "onUpdateLaunchMethod PushNotification=1 deviceId=" + deviceId + " mode=pn pushId=p-9",
                "onApplicationResume key=k-1 mode=url url=game://promo/5",
                "onApplicationSuspend",
                "onApplicationQuit"), nativeCalls(printed));
    }

    @Test
    public void launchWithoutUrlOrPushGivesAnEmptyMap() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(printed, true));
        try {
            MainActivityTest.start(new Intent().putExtra("pushId", "p-1"));
        } finally {
            System.setOut(stdout);
        }

        // An empty map prints as {} and splits to the bare name; a pushId without the
        // PushNotification extra is expected to give no entries.
        assertTrue(nativeCalls(printed).contains("onApplicationLaunch"));
    }
}
