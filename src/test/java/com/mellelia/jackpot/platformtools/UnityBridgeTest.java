/*
 * Exercises UnityBridge helpers against a Robolectric device: sharing text and an image through a
 * chooser, reading Wi-Fi strength from the active network, and fetching ad info from a background
 * thread. Device state such as installed share targets, network capabilities, packages and
 * preferences is set up through Robolectric shadows before each call. Results are read back from
 * the started chooser intent, from a content provider query, and from the UnitySendMessage lines
 * printed to System.out.
 */
package com.mellelia.jackpot.platformtools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.provider.OpenableColumns;

import com.unity3d.host.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {

    @Test
    public void shareLeavesOutTheChosenAppsAndItsImageCanBeRead() throws Exception {
        Activity activity = UnityHost.launch(UnityHost.launchIntent()).get();
        // Two apps that accept any SEND type are registered, so the chooser has a target that is
        // expected to be excluded and one that is expected to stay offered.
        for (String app : new String[] { "com.twitter.android", "com.example.messenger" }) {
            ComponentName share = new ComponentName(app, app + ".Share");
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addDataType("*/*");
            shadowOf(activity.getPackageManager()).addActivityIfNotPresent(share);
            shadowOf(activity.getPackageManager()).addIntentFilterForActivity(share, filter);
        }
        // The image sits under the cache directory because the expected content URI maps that
        // directory to the cache/ path segment.
        File shot = new File(activity.getCacheDir(), "shots/result.png");
        shot.getParentFile().mkdirs();
        // "image" is five bytes in UTF-8, which is the SIZE the provider must report below.
        Files.write(shot.toPath(), "image".getBytes(StandardCharsets.UTF_8));

        // With these arguments only the first registered app is expected in the exclusion list.
        UnityBridge.shareContents("I won", shot.getPath(), null, true, false, false);

        // The chooser is the activity that the share call started; the send intent it wraps is
        // read from EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("I won", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertArrayEquals(new ComponentName[] { new ComponentName("com.twitter.android", "com.twitter.android.Share") },
                chooser.getParcelableArrayExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, ComponentName.class));
        Uri stream = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        assertEquals("content://com.mellelia.eden.platformtools.fileprovider/cache/shots/result.png", stream.toString());
        // Querying through the content resolver checks that the provider actually serves the
        // shared file's name and length, not just that a URI was built.
        try (Cursor shared = activity.getContentResolver().query(stream, null, null, null, null)) {
            assertTrue(shared.moveToFirst());
            assertEquals("result.png", shared.getString(shared.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            assertEquals(5, shared.getLong(shared.getColumnIndexOrThrow(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void adInfoAndWifiStrengthFollowTheDevice() throws Exception {
        Activity activity = UnityHost.launch(UnityHost.launchIntent()).get();
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        // With no Wi-Fi transport on the active network, the strength is expected to be 0.
        assertEquals(0, UnityBridge.getWifiStrength());
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // An RSSI of -70 on a Wi-Fi transport is expected to map to a strength of 2.
        shadowOf(wifi).setTransportInfo(new WifiInfo.Builder().setRssi(-70).build());
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        assertEquals(2, UnityBridge.getWifiStrength());

        // The first request runs before the Play services package is installed, so it is expected
        // to fail with GooglePlayServicesNotAvailable.
        String sent = adInfo();
        PackageInfo services = new PackageInfo();
        services.packageName = "com.google.android.gms";
        shadowOf(activity.getPackageManager()).installPackage(services);
        sent += adInfo();
        // Setting limit_ad_tracking in this preferences file is expected to turn the next reply
        // into TrackingDisable.
        activity.getSharedPreferences("com.google.android.gms.ads.identifier", Context.MODE_PRIVATE)
                .edit().putBoolean("limit_ad_tracking", true).commit();
        sent += adInfo();

        // Each adInfo call contributes one line, so the three replies appear in the order they
        // were requested.
        String[] lines = sent.split("\n");
        assertEquals("UnitySendMessage AdInfoResultReceiver.OnFailureGetAdInfo GooglePlayServicesNotAvailable", lines[0]);
        // 36 characters of hex digits and hyphens is the length of a UUID string.
        assertTrue(lines[1], lines[1].matches("UnitySendMessage AdInfoResultReceiver.OnSuccessGetAdInfo [0-9a-f-]{36}"));
        assertEquals("UnitySendMessage AdInfoResultReceiver.OnFailureGetAdInfo TrackingDisable", lines[2]);
    }

    /** What getAdInfo sends to Unity from its thread. */
    private static String adInfo() throws Exception {
        // Captures what getAdInfo sends; because it replies from its own thread, this polls every
        // 10 ms for up to 300 rounds (about 3 seconds) until something is printed, returning an
        // empty string if nothing arrives by then.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            UnityBridge.getAdInfo();
            for (int i = 0; i < 300 && printed.size() == 0; i++) {
                Thread.sleep(10);
            }
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }
}
