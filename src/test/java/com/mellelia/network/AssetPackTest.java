/*
 * Tests on-demand asset pack delivery through UnityBridge against a temporary folder that holds a
 * "stage" pack and a "sound" pack. Setup writes the pack files, points the play.assetpacks.dir
 * property at the folder and initializes the bridge. Downloads are started through the private JNI
 * entry by reflection, and their outcome is read from the BatchEvents listener registered with
 * initBackgroundDownload. The tests check completion totals and pack locations, reading the file
 * count from another thread while a request starts, and the error and empty location for a pack
 * that does not exist.
 */
package com.mellelia.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.unity3d.host.UnityHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AssetPackTest {
    private final BatchEvents listener = new BatchEvents();
    private final List<String> events = listener.events;
    /**
     * 150,000 bytes; together with the 7 bytes of "map one" this makes the 150,007 total expected
     * on completion.
     */
    private final byte[] music = new byte[150_000];
    private File store;

    @Before
    public void start() throws Exception {
        UnityHost.launch(UnityHost.launchIntent());
        store = Files.createTempDirectory("store").toFile();
        // A fixed seed gives the same bytes on every run.
        new Random(4).nextBytes(music);
        new File(store, "stage/maps").mkdirs();
        new File(store, "sound").mkdirs();
        Files.write(new File(store, "stage/maps/one.map").toPath(), "map one".getBytes());
        Files.write(new File(store, "sound/theme.ogg").toPath(), music);
        // The packs are expected to be looked up in this folder; the property is cleared after
        // each test so it cannot leak into other tests.
        System.setProperty("play.assetpacks.dir", store.getPath());
        UnityBridge.initialize();
    }

    @After
    public void stop() {
        System.clearProperty("play.assetpacks.dir");
    }

    /** Unity reaches the private entry through JNI. */
    private static void downloadOndemand(String... packs) throws Exception {
        // The entry point is private, so it is looked up and made accessible; the boolean argument
        // is always passed as false here.
        Method download = UnityBridge.class.getDeclaredMethod("downloadPlayAssetDeliveryOndemand", String[].class, boolean.class);
        download.setAccessible(true);
        download.invoke(null, packs, false);
    }

    @Test
    public void packsDownloadOnDemandAndTheirLocationsAreKnown() throws Exception {
        UnityBridge.initBackgroundDownload(listener, "Starting", "Downloading", "Waiting");
        downloadOndemand("stage", "sound");
        // The listener's first event marks the end of the request.
        LocalServer.await(() -> !events.isEmpty());

        assertEquals("[complete 2/2 150007/150007]", events.toString());
        // Locations come back in the order the names are asked for, so index 0 is "sound" even
        // though "stage" was requested first.
        List<String> locations = UnityBridge.getAssetPackLocations(new String[] {"sound", "stage"});
        assertArrayEquals(music, Files.readAllBytes(new File(locations.get(0), "theme.ogg").toPath()));
        assertEquals("map one", new String(Files.readAllBytes(new File(locations.get(1), "maps/one.map").toPath())));
    }

    @Test
    public void theCountCanBeReadWhileARequestStarts() throws Exception {
        // Twenty thousand names make starting the request take long enough for the polling thread
        // to overlap it.
        String[] names = new String[20_000];
        Arrays.setAll(names, i -> "pack" + i);
        AtomicReference<Throwable> thrown = new AtomicReference<>();
        AtomicBoolean polling = new AtomicBoolean(true);
        // Unity polls the count on its own thread while the packs are requested.
        Thread unity = new Thread(() -> {
            while (polling.get()) {
                try {
                    // The result is ignored; only a RuntimeException counts, and just the first
                    // one is kept.
                    UnityBridge.getDownloadedFileCount();
                } catch (RuntimeException e) {
                    thrown.compareAndSet(null, e);
                }
            }
        });
        unity.start();
        for (int request = 0; request < 3; request++) {
            // Remembering the event count lets the wait below detect the end of this request
            // rather than an earlier one.
            int ended = events.size();
            UnityBridge.initBackgroundDownload(listener, "Starting", "Downloading", "Waiting");
            downloadOndemand(names);
            LocalServer.await(() -> listener.ended(ended));
        }
        polling.set(false);
        unity.join();

        // The polling thread has been joined, so any exception it caught is visible here.
        assertNull(thrown.get());
    }

    @Test
    public void anUnknownPackFailsTheRequestAndHasNoLocation() throws Exception {
        // "bonus" is not in the store, so this request is expected to fail.
        downloadOndemand("stage", "bonus");
        // A second request while the first is there: no listener to tell of it, and no harm.
        downloadOndemand("stage");
        // The listener is registered only after both requests; the failure is still expected to
        // reach it.
        UnityBridge.initBackgroundDownload(listener, "Starting", "Downloading", "Waiting");
        LocalServer.await(() -> !events.isEmpty());

        // The failed request's pack names, in the order they were requested, appear in the error's
        // third list.
        assertEquals("[error [] [] [stage, bonus]]", events.toString());
        // An unknown pack is expected to have an empty string as its location rather than no entry
        // at all.
        assertEquals(Arrays.asList(""), UnityBridge.getAssetPackLocations(new String[] {"bonus"}));
    }
}
