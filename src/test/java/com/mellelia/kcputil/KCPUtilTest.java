/*
 * Checks that KCPUtil posts a report to the address set in the manifest's postAddress meta-data,
 * with the registered user ID, extra data and package name as query parameters. A local server
 * records each request. After one report, the static fields are cleared and a second report must
 * still carry the same values, so registration has to persist them beyond those fields.
 */
package com.mellelia.kcputil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;

import com.mellelia.network.LocalServer;
import com.unity3d.host.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class KCPUtilTest {

    @Test
    public void reportCarriesTheRegisteredUserAfterARestartToo() throws Exception {
        LocalServer server = new LocalServer();
        try {
            Activity activity = UnityHost.launch(UnityHost.launchIntent()).get();
            // Writes postAddress into the installed package's meta-data, so reports go to the
            // local server's /report path.
            shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                    .applicationInfo.metaData.putString("postAddress", server.url("/report"));

            // Registration has to come before sendHttpsRequest, since each report carries the
            // registered values.
            KCPUtil.registerUserId("player-8812", "stage=5;vip=1");
            KCPUtil.sendHttpsRequest();
            // A new process knows the user only from the preferences.
            ReflectionHelpers.setStaticField(KCPUtil.class, "userId", "");
            ReflectionHelpers.setStaticField(KCPUtil.class, "extra", "");
            KCPUtil.sendHttpsRequest();
        } finally {
            server.stop();
        }

        // One request for each sendHttpsRequest call.
        assertEquals(2, server.requests.size());
        for (String request : server.requests) {
            // Each recorded request starts with the method and the request target, separated by
            // spaces.
            String[] parts = request.split(" ");
            // A dummy scheme and host are put in front so Uri can parse the path and query of the
            // request target.
            Uri post = Uri.parse("http://host" + parts[1]);
            assertEquals("POST", parts[0]);
            assertEquals("/report", post.getPath());
            assertEquals("player-8812", post.getQueryParameter("KcpUID"));
            assertEquals("stage=5;vip=1", post.getQueryParameter("KcpEXP"));
            assertEquals("com.mellelia.eden", post.getQueryParameter("package"));
        }
    }
}
