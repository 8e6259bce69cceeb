/*
 * Checks the device check on launch. With Build.PRODUCT set to "sdk", a toast is shown and the
 * activity finishes some seconds later, while a default device gets neither.
 */
package com.mellelia.jackpot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Build;
import android.os.Looper;

import com.unity3d.host.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class JackpotActivityCallbackTest {

    @Test
    public void emulatorIsBlockedWithAToastAndTheActivityEnds() throws Exception {
        String product = Build.PRODUCT;
        // Build.PRODUCT is static, so it is restored in finally for the tests that follow.
        ReflectionHelpers.setStaticField(Build.class, "PRODUCT", "sdk");
        try {
            Activity activity = UnityHost.launch(UnityHost.launchIntent()).get();
            // Polls at most 300 times and stops as soon as a toast appears.
            for (int i = 0; i < 300 && ShadowToast.getTextOfLatestToast() == null; i++) {
                UnityHost.idle(10);
            }
            assertEquals("This app cannot run on this device.", ShadowToast.getTextOfLatestToast());
            assertFalse(activity.isFinishing());

            // Advancing the main looper by 5 seconds runs the delayed finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertTrue(activity.isFinishing());
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "PRODUCT", product);
        }
    }

    @Test
    public void deviceWithoutSuBinaryIsNotBlocked() throws Exception {
        Activity activity = UnityHost.launch(UnityHost.launchIntent()).get();
        // Waits as long as the first test does at most, so a toast would have had time to appear.
        UnityHost.idle(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
