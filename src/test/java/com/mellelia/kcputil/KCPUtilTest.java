package com.mellelia.kcputil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;
import com.unity3d.host.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class KCPUtilTest {

    @Test
    public void reportCarriesTheRegisteredUserAfterARestartToo() throws Exception {
        List<Uri> posts = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            posts.add(Uri.parse(exchange.getRequestMethod() + "://host" + exchange.getRequestURI()));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            Activity activity = UnityHost.launch(UnityHost.launchIntent()).get();
            shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                    .applicationInfo.metaData.putString("postAddress", "http://127.0.0.1:" + server.getAddress().getPort() + "/report");

            KCPUtil.registerUserId("player-8812", "stage=5;vip=1");
            KCPUtil.sendHttpsRequest();
            // A new process knows the user only from the preferences.
            ReflectionHelpers.setStaticField(KCPUtil.class, "userId", "");
            ReflectionHelpers.setStaticField(KCPUtil.class, "extra", "");
            KCPUtil.sendHttpsRequest();
        } finally {
            server.stop(0);
        }

        assertEquals(2, posts.size());
        for (Uri post : posts) {
            assertEquals("POST", post.getScheme());
            assertEquals("/report", post.getPath());
            assertEquals("player-8812", post.getQueryParameter("KcpUID"));
            assertEquals("stage=5;vip=1", post.getQueryParameter("KcpEXP"));
            assertEquals("com.mellelia.eden", post.getQueryParameter("package"));
        }
    }
}
