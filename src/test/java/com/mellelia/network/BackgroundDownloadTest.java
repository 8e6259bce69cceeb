/*
 * Tests UnityBridge background downloads against a local HTTP server that serves three files of
 * random bytes and can fail requests on demand. The download helper builds the URL, target path
 * and expected size for each name, registers the BatchEvents listener, and starts a batch with two
 * tries of 2000 (the arrays' length gives the number of tries, as the test comments show) and two
 * files at a time. Each test waits on the listener's events or the server's request log, then
 * compares the events with the files written under the app's files directory. The cases cover
 * parallel download, resuming, retrying, cancelling, many small files, failed moves, files that
 * share a name, pushes that arrive during a batch, and the notification left while the game is
 * away.
 */
package com.mellelia.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;

import com.unity3d.host.UnityHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class BackgroundDownloadTest {
    private final BatchEvents listener = new BatchEvents();
    private final List<String> events = listener.events;
    private ActivityController<Activity> game;
    private LocalServer server;
    private File files;
    /**
     * One entry per server file, filled in setup and used both to serve the files and to check
     * what was saved.
     */
    private final byte[][] contents = new byte[3][];

    @Before
    public void start() throws Exception {
        game = UnityHost.launch(UnityHost.launchIntent());
        server = new LocalServer();
        files = RuntimeEnvironment.getApplication().getFilesDir();
        Random random = new Random(3);
        for (int i = 0; i < contents.length; i++) {
            // Sizes of 50,000, 100,000 and 150,000 bytes, which add up to the 300,000 total
            // expected for a full batch.
            contents[i] = new byte[50_000 * (i + 1)];
            random.nextBytes(contents[i]);
            server.file("part" + i + ".bin", contents[i]);
        }
        UnityBridge.initialize();
    }

    @After
    public void stop() {
        server.stop();
    }

    private void download(String... names) throws Exception {
        String[] urls = new String[names.length];
        String[] paths = new String[names.length];
        long[] sizes = new long[names.length];
        for (int i = 0; i < names.length; i++) {
            urls[i] = server.url("/files/" + names[i]);
            // A query such as ?delay=3000 is part of the URL only; it is stripped from the saved
            // file name.
            paths[i] = new File(files, "data/" + names[i].replaceAll("\\?.*", "")).getPath();
            // For names beginning with "part", the digit at index 4 picks the content, so
            // "part2.bin" expects 150,000 bytes; any other name expects 10.
            sizes[i] = names[i].startsWith("part") ? contents[names[i].charAt(4) - '0'].length : 10;
        }
        // The data folder must exist beforehand, since a missing save folder makes the move into
        // place fail.
        new File(files, "data").mkdirs();
        UnityBridge.initBackgroundDownload(listener, "Starting", "Downloading", "Waiting");
        UnityBridge.backgroundDownloads(urls, paths, sizes, new int[] {2000, 2000}, new int[] {2000, 2000}, 2,
                new File(files, "tmp").getPath(), false);
    }

    private void assertDownloaded(int... parts) throws Exception {
        for (int part : parts) {
            assertArrayEquals(contents[part], Files.readAllBytes(new File(files, "data/part" + part + ".bin").toPath()));
        }
    }

    @Test
    public void filesDownloadInParallelAndTheListenerHearsOfIt() throws Exception {
        download("part0.bin", "part1.bin", "part2.bin");
        LocalServer.await(() -> !events.isEmpty());

        assertEquals("[complete 3/3 300000/300000]", events.toString());
        assertDownloaded(0, 1, 2);
    }

    @Test
    public void brokenFilesResumeWithRangeFailuresComeBackForRetryAndCancelStops() throws Exception {
        // An empty batch is expected to complete at once with zero counts; its event is removed,
        // so the next batch's event is at index 0.
        download();
        LocalServer.await(() -> listener.ended(0));
        assertEquals("complete 0/0 0/0", events.remove(0));

        server.failNext("part1.bin", 1, true);
        server.failNext("part2.bin", 2, false);
        download("part0.bin", "part1.bin", "part2.bin", "none.bin");
        LocalServer.await(() -> listener.ended(0));

        // part1 resumed where its cut-off body ended; part2 failed both tries, none.bin is unknown.
        assertEquals("[error [" + new File(files, "data/part2.bin") + ", " + new File(files, "data/none.bin")
                + "] [150000, 10] []]", events.toString());
        assertDownloaded(0, 1);
        // The request log shows part1 asked again with a Range starting at 50,000 of its 100,000
        // bytes.
        assertTrue(server.requests.toString(), server.requests.contains("GET /files/part1.bin bytes=50000- null"));

        // A listener is registered again before the stored retry action runs the failed files.
        UnityBridge.initBackgroundDownload(listener, "Starting", "Downloading", "Waiting");
        listener.retry.run();
        LocalServer.await(() -> listener.ended(1));
        // On retry part2 succeeds and only none.bin, which the server does not have, is still
        // reported.
        assertTrue(events.get(1), events.get(1).startsWith("error [" + new File(files, "data/none.bin") + "]"));
        assertDownloaded(2);

        // The delay keeps the request open, so the cancel below reaches a download still in
        // flight.
        download("part0.bin?delay=3000");
        // Waits until the delayed request has been logged by the server before cancelling.
        LocalServer.await(() -> server.requests.size() > 11);
        UnityBridge.cancelBackgroundDownloads();
        LocalServer.await(() -> events.size() > 2);
        // Cancelling is expected to end the batch with a "cancel" event and no completion.
        assertEquals("cancel", events.get(2));
    }

    @Test
    public void aFirstBatchIntoANewTemporaryFolderGetsAndCountsEveryFile() throws Exception {
        // Many small files, six at once, one try each: their threads race to make the deep
        // temporary folder, and to count the files that end together.
        int count = 3000;
        // 3000 files of 10 bytes each give the expected 30,000-byte total.
        String[] urls = new String[count];
        String[] paths = new String[count];
        long[] sizes = new long[count];
        server.file("f.bin", new byte[10]);
        for (int i = 0; i < count; i++) {
            urls[i] = server.url("/files/f.bin");
            paths[i] = new File(files, "data/f" + i + ".bin").getPath();
            sizes[i] = 10;
        }
        new File(files, "data").mkdirs();
        UnityBridge.initBackgroundDownload(listener, "Starting", "Downloading", "Waiting");
        UnityBridge.backgroundDownloads(urls, paths, sizes, new int[] {2000}, new int[] {2000}, 6,
                files + "/cache" + "/batch".repeat(40), false);
        LocalServer.await(() -> !events.isEmpty());

        assertEquals("[complete 3000/3000 30000/30000]", events.toString());
    }

    @Test
    public void aFileThatCannotBeMovedIntoPlaceIsAnError() throws Exception {
        // The save folder does not exist: the rename and the copy both fail on every try.
        File target = new File(files, "absent/part0.bin");
        UnityBridge.initBackgroundDownload(listener, "Starting", "Downloading", "Waiting");
        UnityBridge.backgroundDownloads(new String[] {server.url("/files/part0.bin")}, new String[] {target.getPath()},
                new long[] {contents[0].length}, new int[] {2000, 2000}, new int[] {2000, 2000}, 2,
                new File(files, "tmp").getPath(), false);
        LocalServer.await(() -> !events.isEmpty());

        assertTrue(events.get(0), events.get(0).startsWith("error [" + target + "]"));
        // Nothing may be left at the target after the failed tries.
        assertFalse(target.exists());
    }

    @Test
    public void filesOfOneNameInTwoFoldersDownloadTogetherAndKeepTheirOwnContent() throws Exception {
        File first = new File(files, "data/a/part.bin");
        File second = new File(files, "data/b/part.bin");
        first.getParentFile().mkdirs();
        second.getParentFile().mkdirs();
        UnityBridge.initBackgroundDownload(listener, "Starting", "Downloading", "Waiting");
        // Both files take the same time because of the delay, so the two downloads overlap; their
        // sizes add up to 150,000.
        UnityBridge.backgroundDownloads(new String[] {server.url("/files/part0.bin?delay=300"), server.url("/files/part1.bin?delay=300")},
                new String[] {first.getPath(), second.getPath()}, new long[] {contents[0].length, contents[1].length},
                new int[] {2000}, new int[] {2000}, 2, new File(files, "tmp").getPath(), false);
        LocalServer.await(() -> !events.isEmpty());

        assertEquals("[complete 2/2 150000/150000]", events.toString());
        assertArrayEquals(contents[0], Files.readAllBytes(first.toPath()));
        assertArrayEquals(contents[1], Files.readAllBytes(second.toPath()));
    }

    @Test
    public void aPushTappedDuringADownloadIsForwardedAtOnceAndKeptThroughTheNextBatch() throws Exception {
        // The long delay keeps this batch running while the push arrives and the second batch is
        // requested.
        download("part0.bin?delay=2000");
        LocalServer.await(() -> !server.requests.isEmpty());
        // A new intent with these extras is handled as a tapped push; it is expected to be saved
        // to firebase_messages.json while the first batch is still running.
        game.newIntent(new Intent().putExtra("from", "sender-1").putExtra("google.message_id", "message-1"));
        download("part1.bin?delay=500");

        LocalServer.await(() -> new File(files, "firebase_messages.json").exists());
        // The first batch has not ended yet when the push has been saved, so no listener event
        // exists.
        assertTrue(events.isEmpty());
        // The next batch runs once the first has ended.
        LocalServer.await(() -> listener.ended(0));
        // The listener is registered again for the queued second batch, whose event must follow
        // the first one.
        UnityBridge.initBackgroundDownload(listener, "Starting", "Downloading", "Waiting");
        LocalServer.await(() -> events.size() > 1);
    }

    @Test
    public void aBatchThatEndsWhileTheGameIsAwayLeavesItsNoticeUntilTheGameReturns() throws Exception {
        UnityHost.idle(50);
        // The game is moved to the background before the batch starts, so it ends while the game
        // is away.
        game.pause().stop();
        download("part0.bin");
        LocalServer.await(() -> !events.isEmpty());

        NotificationManager notifications = game.get().getSystemService(NotificationManager.class);
        // The id of the notice that DownloadNotifier is showing, used to find it among the active
        // notifications.
        int id = DownloadNotifier.getInstance().getActiveId();
        // The notice keeps the "Downloading" text after the batch has ended.
        assertTrue(Arrays.stream(notifications.getActiveNotifications()).anyMatch(notice -> notice.getId() == id
                && "Downloading".equals(notice.getNotification().extras.getString("android.text"))));

        // Bringing the game back to the foreground is expected to remove the notice.
        game.start().resume();
        assertFalse(Arrays.stream(notifications.getActiveNotifications()).anyMatch(notice -> notice.getId() == id));
    }
}
