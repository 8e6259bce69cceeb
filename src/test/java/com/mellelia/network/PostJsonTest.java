/*
 * Robolectric tests of UnityBridge.postJson against LocalServer's echo endpoint. Each outcome
 * reaches a PostJsonListener that flattens id, status, body, timeout flag, network-error flag and
 * message into one line of results, so each test compares whole strings. The cases are a normal
 * echo, a timeout, a cancel during the call, and a refused connection after the server has
 * stopped.
 */
package com.mellelia.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.unity3d.host.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class PostJsonTest {
    /**
     * Appended from the listener while the test thread reads it, and never shrunk, so a size taken
     * before a call is the index of that call's line.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();
    private final PostJsonListener listener = (id, status, result, timedOut, networkError, message) ->
            results.add(id + " " + status + " " + new String(result.result, StandardCharsets.UTF_8)
                    + " " + timedOut + " " + networkError + " " + message);

    /**
     * Notes the results size, posts the bytes of {"level":3}, runs the main looper until one more
     * line exists and returns that line.
     */
    private String post(String id, String url, int timeout) throws Exception {
        int before = results.size();
        UnityBridge.postJson(listener, id, url, "{\"level\":3}".getBytes(StandardCharsets.UTF_8), "", 0, timeout);
        LocalServer.await(() -> results.size() > before);
        return results.get(before);
    }

    @Test
    public void postSendsJsonAndTheListenerGetsStatusAndBody() throws Exception {
        UnityHost.launch(UnityHost.launchIntent());
        LocalServer server = new LocalServer();
        try {
            // The echo answers 200 with the posted bytes, and the server's log shows the body went
            // out as application/json.
            assertEquals("save 200 {\"level\":3} false false 200", post("save", server.url("/echo"), 5));
            assertEquals("POST /echo null application/json", server.requests.get(0));
        } finally {
            server.stop();
        }
    }

    @Test
    public void timeoutRefusedConnectionAndCancelReachTheListener() throws Exception {
        UnityHost.launch(UnityHost.launchIntent());
        LocalServer server = new LocalServer();
        try {
            // The server holds its answer 3000 ms, past the timeout of 1, so the line shows status
            // 0, an empty body, timedOut true and message 1001.
            assertEquals("slow 0  true false 1001", post("slow", server.url("/echo?delay=3000"), 1));

            int before = results.size();
            UnityBridge.postJson(listener, "dropped", server.url("/echo?delay=3000"), new byte[0], null, 0, 10);
            // Gives the call time to get under way before the cancel.
            Thread.sleep(300);
            UnityBridge.cancel("dropped");
            LocalServer.await(() -> results.size() > before);
            // Cancelled before it connects, the call fails as CANCEL (1002); once it waits for the
            // answer, as the closed socket's OTHER (1100). Either way well before the answer.
            assertTrue(results.get(before), results.get(before).matches("dropped 0  false true 1(002|100)"));
        } finally {
            server.stop();
        }
        // Runs after stop, with the port closed, so the connection is refused: networkError true
        // and message 1009.
        assertEquals("gone 0  false true 1009", post("gone", server.url("/echo"), 5));
    }
}
