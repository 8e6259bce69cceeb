/*
 * Robolectric tests of UnityBridge.download against a LocalServer that serves the same 300,000
 * random bytes as map.bin. Each test calls the blocking download with a DownloadListener that logs
 * its send, receive and progress calls in order and samples the in-progress size of the target
 * file. It then checks the returned size, the bytes on disk and the listener's log. Through the
 * server's request log, it also checks the Range header sent when a broken download is resumed.
 */
package com.mellelia.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.unity3d.host.UnityHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class HttpDownloadTest {
    /**
     * start fills this from a Random seeded with 8, so every run serves identical content; its
     * even length means a body cut in half ends at exactly 150,000 bytes.
     */
    private final byte[] map = new byte[300_000];
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Largest size that getCurrentFileSize reported for map.bin during any progress call, kept in
     * an array so the listener can raise it.
     */
    private final long[] sizeWhileRunning = {0};
    private LocalServer server;
    private File directory;

    private final DownloadListener listener = new DownloadListener() {
        @Override
        public void notifyProgressDelegate(String requestId, long downloadedSize) {
            // Read inside the callback, while download has not yet returned, so a size above 0
            // shows that the in-progress size is visible mid-download.
            sizeWhileRunning[0] = Math.max(sizeWhileRunning[0],
                    UnityBridge.getCurrentFileSize(new File(directory, "map.bin").getPath()));
            events.add("progress " + downloadedSize);
        }

        @Override
        public void notifyReceiveDelegate(String requestId) {
            events.add("receive " + requestId);
        }

        @Override
        public void notifySendDelegate(String requestId) {
            events.add("send " + requestId);
        }
    };

    @Before
    public void start() throws Exception {
        UnityHost.launch(UnityHost.launchIntent());
        new Random(8).nextBytes(map);
        server = new LocalServer();
        server.file("map.bin", map);
        directory = new File(RuntimeEnvironment.getApplication().getFilesDir(), "maps");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void downloadPutsTheFileWhereAskedAndReportsProgress() throws Exception {
        long size = UnityBridge.download(listener, "map", server.url("/files/map.bin"),
                directory.getPath(), "map.bin", 5000, map.length, 5000, 2);

        assertEquals(map.length, size);
        assertArrayEquals(map, Files.readAllBytes(new File(directory, "map.bin").toPath()));
        assertEquals("send map", events.get(0));
        assertEquals("receive map", events.get(1));
        // Whatever number of progress calls came before, the last one reports the full 300,000
        // bytes.
        assertEquals("progress " + map.length, events.get(events.size() - 1));
        assertTrue(sizeWhileRunning[0] > 0);
        // Once download has returned, the in-progress size for the same path reads 0 again.
        assertEquals(0, UnityBridge.getCurrentFileSize(new File(directory, "map.bin").getPath()));
    }

    @Test
    public void aBrokenDownloadResumesWithRangeAndAnUnknownFileGivesNothing() throws Exception {
        // The first answer is cut after 150,000 bytes and the link closed, so the resumed request
        // must ask for the rest starting at that offset.
        server.failNext("map.bin", 1, true);
        long size = UnityBridge.download(listener, "map", server.url("/files/map.bin"),
                directory.getPath(), "map.bin", 5000, map.length, 5000, 2);

        assertEquals(map.length, size);
        assertArrayEquals(map, Files.readAllBytes(new File(directory, "map.bin").toPath()));
        // Each log line is method, path, Range header and content type; the first request sends no
        // Range.
        assertEquals("GET /files/map.bin null null", server.requests.get(0));
        assertEquals("GET /files/map.bin bytes=" + map.length / 2 + "- null", server.requests.get(1));

        // gone.bin is unknown to the server, which answers 404; download then returns 0 and leaves
        // no file at the target path.
        assertEquals(0, UnityBridge.download(listener, "gone", server.url("/files/gone.bin"),
                directory.getPath(), "gone.bin", 5000, 10, 5000, 1));
        assertFalse(new File(directory, "gone.bin").exists());
    }

    @Test
    public void aServerIgnoringRangeRewritesThePartialFileFromTheStart() throws Exception {
        server.failNext("map.bin", 1, true);
        // After the same cut, the server answers the Range request with 200 and the whole body.
        // The file can only equal map if the client restarts the write at offset 0, rather than
        // appending 300,000 bytes to the 150,000 it already has.
        server.ignoreRange = true;
        long size = UnityBridge.download(listener, "map", server.url("/files/map.bin"),
                directory.getPath(), "map.bin", 5000, map.length, 5000, 2);

        assertEquals("GET /files/map.bin bytes=" + map.length / 2 + "- null", server.requests.get(1));
        assertEquals(map.length, size);
        assertArrayEquals(map, Files.readAllBytes(new File(directory, "map.bin").toPath()));
    }
}
