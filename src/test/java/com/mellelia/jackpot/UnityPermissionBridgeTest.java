/*
 * Checks UnityPermissionBridge's request flow against a listener that logs each answer.
 * UnityHost.Host answers the system permission dialog and returns from the settings screen.
 */
package com.mellelia.jackpot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.unity3d.host.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityPermissionBridgeTest {
    /**
     * JUnit makes a new instance per test, so the list starts empty each time.
     */
    private final List<String> answers = new ArrayList<>();
    private final PermissionListener listener = new PermissionListener() {
        @Override
        public void requestPermissionGranted() {
            answers.add("granted");
        }

        @Override
        public void requestPermissionDenied() {
            answers.add("denied");
        }

        @Override
        public void requestPermissionNeedExplain(int explainType, String permission) {
            answers.add("explain " + explainType);
        }
    };

    @Test
    public void deniedPermissionIsExplainedThenGrantedInTheSettings() throws Exception {
        UnityHost.Host host = new UnityHost.Host(UnityHost.launch(UnityHost.launchIntent()));
        String camera = Manifest.permission.CAMERA;

        UnityPermissionBridge.startRequestPermission(camera, listener);
        host.answerPermissions(false, true);
        UnityPermissionBridge.startRequestPermission(camera, listener);
        UnityPermissionBridge.requestPermission(camera);
        host.answerPermissions(false, true);
        UnityPermissionBridge.requestPermission(camera);
        host.answerPermissions(false, false);
        UnityPermissionBridge.openSettings();
        host.returnFromNext(Activity.RESULT_CANCELED);
        UnityPermissionBridge.openSettings();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(camera);
        host.returnFromNext(Activity.RESULT_CANCELED);
        // The permission is granted by now, so this request answers granted with no dialog step
        // after it.
        UnityPermissionBridge.startRequestPermission(camera, listener);

        // Repeated denials yield explain types 1, 2 and 3 in turn, and the two settings visits end
        // in denied and then granted.
        assertEquals(List.of("explain 1", "explain 2", "denied", "explain 3", "denied", "granted", "granted"), answers);
    }

    @Test
    public void secondRequestWhileTheDialogIsOpenIsDenied() throws Exception {
        UnityHost.Host host = new UnityHost.Host(UnityHost.launch(UnityHost.launchIntent()));

        // The second request arrives while the first dialog is still open and is denied at once,
        // before the dialog answer grants the first.
        UnityPermissionBridge.startRequestPermission(Manifest.permission.CAMERA, listener);
        UnityPermissionBridge.startRequestPermission(Manifest.permission.RECORD_AUDIO, listener);
        host.answerPermissions(true, true);

        assertEquals(List.of("denied", "granted"), answers);
    }
}
