/*
 * Checks the device values UnityBridge reports: battery from the sticky battery broadcast, storage
 * paths and space, and the re-roll detection id. A second test covers the fallback to internal
 * directories when external storage is unmounted.
 */
package com.mellelia.jackpot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Environment;

import com.unity3d.host.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {

    @Test
    public void deviceReportsBatteryStorageAndTheSameReRollId() throws Exception {
        Activity activity = UnityHost.launch(UnityHost.launchIntent()).get();
        // A sticky broadcast is kept, so later battery queries can read it.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 87)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_NOT_CHARGING)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 315));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity.getExternalFilesDir(null).mkdirs();
        // With ShadowStatFs's 4096-byte blocks, the 256 available blocks are reported as 256*4 =
        // 1024 KiB, and the 512 free blocks are not what is used. The 2048 total blocks give 8192
        // KiB.
        ShadowStatFs.registerStats(activity.getExternalFilesDir(null), 2048, 512, 256);

        assertEquals(87, UnityBridge.getBatteryLevel());
        // BATTERY_STATUS_NOT_CHARGING maps to Discharging.
        assertEquals(ChargingState.Discharging.getKindInt(), UnityBridge.getBatteryStatus());
        // Temperature comes in tenths of a degree, so 315 becomes 31.5.
        assertEquals(31.5f, UnityBridge.getBatteryTemperature(), 0f);
        assertEquals(activity.getExternalFilesDir(null).getAbsolutePath(), UnityBridge.getPersistentDirectoryPath());
        assertEquals(256 * 4, UnityBridge.getDiskFreeSpace());
        assertEquals(2048 * 4, UnityBridge.getDiskTotalSpace());

        List<String> answers = new ArrayList<>();
        Listener listener = (id, status) -> answers.add(status + " " + id);
        // Asked twice, the id comes back the same both times, with status 0 and 64 lowercase hex
        // digits.
        UnityBridge.getResemaraDetectionId(listener);
        UnityBridge.getResemaraDetectionId(listener);
        assertEquals(2, answers.size());
        assertTrue(answers.get(0), answers.get(0).matches("0 [0-9a-f]{64}"));
        assertEquals(answers.get(0), answers.get(1));
    }

    @Test
    public void withoutExternalStorageTheInternalDirectoriesAreUsed() throws Exception {
        Activity activity = UnityHost.launch(UnityHost.launchIntent()).get();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);

        assertNull(UnityBridge.getExternalPersistentDirectoryPath());
        assertEquals(activity.getCacheDir().getPath(), UnityBridge.getCacheDirectory());
        assertEquals(activity.getFilesDir().getAbsolutePath(), UnityBridge.getPersistentDirectoryPath());
        // No battery broadcast was sent in this test, so the level is 0.
        assertEquals(0, UnityBridge.getBatteryLevel());
    }
}
