/*
 * Drives AndroidPlatform the way the native core does and checks each result through the lines its
 * native callbacks print to standard output, which the setup redirects into a buffer. Before each
 * test the host activity is launched and a platform is built on it. Afterwards the test restores
 * standard output and the default locale and destroys the platform. Callbacks arrive through the
 * main looper or from other threads, so awaitLines repeatedly idles the Robolectric main looper
 * and polls the buffer until the expected lines appear in order or ten seconds pass. The tests
 * cover HTTP requests and downloads, timers and lifecycle events, device facts, storage, the
 * consent forms, web views, URLs and toasts.
 */
package csdk.glucentralservices.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.consent.ConsentFormDialog;
import app.net.LocalHttps;

import com.mellelia.network.LocalServer;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.host.UnityHost;

import csdk.glucentralservices.eventbus.EventBus;
import csdk.glucentralservices.eventbus.ServerEventBus;
import csdk.glucentralservices.kvstore.StringStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/** Plays the native core: calls AndroidPlatform and reads the lines that the native callbacks print. */
@RunWith(RobolectricTestRunner.class)
public class AndroidPlatformTest {
    /**
     * Kept so the teardown can put the real standard output back.
     */
    private final PrintStream out = System.out;
    /**
     * Receives every callback line; the autoflushing PrintStream makes each printed line visible
     * to printed.toString() at once.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    /**
     * Saved because deviceAndAppFacts changes the default locale, which would otherwise leak into
     * later tests.
     */
    private final Locale locale = Locale.getDefault();
    private Application app;
    private ActivityController<Activity> launcher;
    private Activity activity;
    private AndroidPlatform platform;

    @Before
    public void startGame() throws Exception {
        ServerEventBus.getShared();
        app = RuntimeEnvironment.getApplication();
        launcher = UnityHost.launch(UnityHost.launchIntent());
        activity = launcher.get();
        platform = new AndroidPlatform(activity);
        // The redirect comes after the launch and the platform's construction, so output from
        // those steps never reaches the buffer.
        System.setOut(new PrintStream(printed, true));
    }

    @After
    public void stop() {
        System.setOut(out);
        Locale.setDefault(locale);
        platform.destroy();
    }

    /** Runs the main looper until every line has been printed, in this order. */
    private void awaitLines(String... lines) throws InterruptedException {
        // Ten-second deadline; called with no lines, the loop runs once, because inOrder is then
        // true at once, which just flushes pending main-thread work.
        long end = System.currentTimeMillis() + 10000;
        String text;
        do {
            // Idling runs the tasks already posted to the main looper, and the sleep gives
            // background threads time to print.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            text = printed.toString();
        } while (!inOrder(text, lines) && System.currentTimeMillis() < end);
        // On timeout the assertion fails and shows the whole printed text.
        assertTrue(text, inOrder(text, lines));
    }

    /**
     * Each expected line must match a whole printed line, in order; the "\n" prefix lets the very
     * first line match. Example: text "a\nb\n" with lines a and b: "\na\n" is found at 0, at
     * becomes 1, and "\nb\n" is then found at 2, reusing a's trailing newline as b's leading one.
     */
    private static boolean inOrder(String text, String... lines) {
        int at = 0;
        for (String line : lines) {
            at = ("\n" + text).indexOf("\n" + line + "\n", at);
            if (at < 0) {
                return false;
            }
            at += line.length();
        }
        return true;
    }

    @Test
    public void httpRequestsAndDownloadsReportTheirResults() throws Exception {
        // On "/empty" the server sends a 404 with no body (length -1). Every other path echoes
        // "got METHOD body" after a 200 ms delay, with an X-Game header, and answers 404 for
        // "/missing" or 200 otherwise.
        HttpServer server = LocalHttps.start(exchange -> {
            if (exchange.getRequestURI().getPath().equals("/empty")) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] body = ("got " + exchange.getRequestMethod() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes();
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            int status = exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200;
            exchange.getResponseHeaders().add("X-Game", "jackpot");
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream response = exchange.getResponseBody()) {
                response.write(body);
            }
        });
        try {
            String base = "https://127.0.0.1:" + server.getAddress().getPort();
            // The timeout is in seconds: 2 s outlasts the server's 200 ms delay.
            platform.sendHTTPRequest(base + "/score", "POST", new String[] {"Content-Type", "text/plain"}, "level=3", 2, 1);
            awaitLines();
            // The test never creates "packs", so the file checks below only pass if the download
            // creates the folder.
            File target = new File(platform.privateFilePath(), "packs/one.txt");
            platform.downloadFile(base + "/one.txt", target.getPath(), 2, 2, false);
            File other = new File(platform.privateFilePath(), "packs/two.txt");
            // The only difference from the call above is the final flag; with a 404, the two flag
            // values give different results.
            platform.downloadFile(base + "/two.txt", other.getPath(), 2, 3, true);
            platform.downloadFile(base + "/missing", new File(platform.privateFilePath(), "x").getPath(), 2, 4, false);
            platform.downloadFile(base + "/missing", new File(platform.privateFilePath(), "y").getPath(), 2, 5, true);

            // One await per line because awaitLines checks order, and the concurrent downloads may
            // finish in any order.
            awaitLines("onDownloadResponse 2 200 " + target.getPath());
            awaitLines("onDownloadResponse 3 200 " + other.getPath());
            // The trailing space is part of the whole-line match: a failed download reports an
            // empty path.
            awaitLines("onDownloadResponse 4 404 ");
            // With the flag set, the 404 download reports status 0, and file "y" is left uncreated
            // (checked below).
            awaitLines("onDownloadResponse 5 0 ");
            // A 404 with no body keeps its status.
            platform.sendHTTPRequest(base + "/empty", "GET", null, null, 2, 7);
            UnityHost.idleUntil(() -> printed.toString().contains("onHTTPResponse 7 "), 10000);
            // The two spaces mean an empty body sits between the status and the header map.
            assertTrue(printed.toString(), printed.toString().contains("onHTTPResponse 7 404  {"));
            String response = printed.toString();
            assertTrue(response, response.contains("onHTTPResponse 1 200 got POST level=3 {"));
            // Either spelling of the header name is accepted.
            assertTrue(response, response.contains("X-game=jackpot") || response.contains("X-Game=jackpot"));
            // Both downloads were GETs with no request body, so the server echoes "got GET ".
            assertEquals("got GET ", new String(Files.readAllBytes(target.toPath())));
            assertEquals("got GET ", new String(Files.readAllBytes(other.toPath())));
            assertFalse(new File(platform.privateFilePath(), "y").exists());
        } finally {
            server.stop(0);
        }
        // An empty URL throws MalformedURLException from the call itself instead of producing a
        // callback.
        assertThrows(java.net.MalformedURLException.class, () -> platform.sendHTTPRequest("", "GET", null, null, 1, 6));
    }

    @Test
    public void timersAndApplicationEventsReachTheNativeCore() throws Exception {
        // The shorter 20 ms timer (id 8) fires before the 300 ms one (id 7), which gives the order
        // awaited below; a negative delay is rejected at once.
        platform.scheduleEvent(300, 7);
        platform.scheduleEvent(20, 8);
        assertThrows(IllegalArgumentException.class, () -> platform.scheduleEvent(-1, 9));
        awaitLines("onTimerEvent 8", "onTimerEvent 7");

        EventBus bus = ServerEventBus.getShared();
        List<String> lifecycle = new CopyOnWriteArrayList<>();
        // Subscribing before registering captures every lifecycle action the platform publishes.
        Object token = bus.subscribe(bus.globalToken(), "@ads", Collections.singletonList("#eb.lifecycle"),
                (b, t, name, message) -> lifecycle.add((String) message.get("action")));
        platform.registerApplicationEvent();
        launcher.pause().stop();
        awaitLines("onApplicationEvent pause");
        launcher.restart().start().resume();
        // Listing pause again makes the await require resume after it.
        awaitLines("onApplicationEvent pause", "onApplicationEvent resume");
        // Only pause and resume are published; the stop, restart and start steps add nothing.
        assertEquals(java.util.Arrays.asList("pause", "resume"), lifecycle);
        bus.unsubscribe(token);
    }

    @Test
    public void deviceAndAppFacts() throws Exception {
        assertEquals("com.mellelia.eden", platform.getApplicationID());
        assertEquals("1.0", platform.getApplicationVersion());
        assertEquals(Runtime.getRuntime().availableProcessors(), platform.getCpuCoreCount());
        android.app.ActivityManager.MemoryInfo memory = new android.app.ActivityManager.MemoryInfo();
        // 3L << 30 is 3221225472 bytes, and 3221225472 / 1048576 = 3072, so getRamAmount reports
        // megabytes.
        memory.totalMem = 3L << 30;
        shadowOf((android.app.ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        assertEquals(3072.0, platform.getRamAmount(), 0);
        String[] screen = platform.getScreenSize().split("x");
        // The "WxH" string has its first number no larger than its second.
        assertTrue(Integer.parseInt(screen[0]) <= Integer.parseInt(screen[1]));
        // No GL driver answers here: the tier is the fallback 1, marked with bit 8.
        assertEquals("Unknown", platform.getGpuDeviceName());
        assertEquals(1 | 256, platform.getDeviceTier());

        Locale.setDefault(new Locale("zh", "TW"));
        // A Taiwan Chinese locale gives "zh-hant", Mexican Spanish keeps its region, and US
        // English gives just "en".
        assertEquals("zh-hant", platform.getLanguage());
        Locale.setDefault(new Locale("es", "MX"));
        assertEquals("es-MX", platform.getLanguage());
        assertEquals("es-MX", platform.getLocale());
        Locale.setDefault(Locale.US);
        assertEquals("en", platform.getLanguage());

        // Counts as a new install until a "tags" file exists in the private folder.
        assertTrue(platform.isNewInstall());
        assertTrue(new File(platform.privateFilePath(), "tags").createNewFile());
        assertFalse(platform.isNewInstall());

        String uuid = platform.generateUUID();
        // A version-4 UUID in lowercase hex; the first digit of the third group must be 4.
        assertTrue(uuid, uuid.matches("[0-9a-f]{8}-[0-9a-f]{4}-4[0-9a-f]{3}-[0-9a-f]{4}-[0-9a-f]{12}"));
        assertNotEquals(uuid, platform.generateUUID());

        ByteBuffer digest = ByteBuffer.allocate(16);
        platform.md5(ByteBuffer.wrap("abc".getBytes()), digest);
        // md5 fills the 16-byte buffer; BigInteger with signum 1 keeps the value positive, and
        // %032x restores any leading zeros.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", String.format("%032x", new java.math.BigInteger(1, digest.array())));
    }

    @Test
    public void storageOfFilesPropertiesAssetsAndStrings() throws Exception {
        File dir = new File(platform.privateFilePath(), "saves/slot1");
        // With the flag false the check only reports; with it true the folder is created and true
        // is returned.
        assertFalse(platform.checkPrivateDirectoryExists(dir.getPath(), false));
        assertTrue(platform.checkPrivateDirectoryExists(dir.getPath(), true));
        assertTrue(platform.checkPrivateDirectoryExists(dir.getPath(), false));
        assertTrue(new File(dir, "game.dat").createNewFile());
        // Removes a non-empty tree, files included; a second removal of a path that is gone
        // returns false.
        assertTrue(platform.removePrivateData(new File(platform.privateFilePath(), "saves").getPath()));
        assertFalse(dir.getParentFile().exists());
        assertFalse(platform.removePrivateData(dir.getPath()));

        // Keys and values alternate in the array; the read returns pairs only for keys that exist,
        // in the order they were asked for, skipping "unknown".
        platform.writeProperties("game", new String[] {"name", "Ann", "level", "3"});
        assertArrayEquals(new String[] {"level", "3", "name", "Ann"},
                platform.readProperties("game", new String[] {"level", "unknown", "name"}));
        app.getSharedPreferences("glu-analytics", Context.MODE_PRIVATE).edit()
                .putBoolean("optOut", true).putString("id", "x").apply();
        // The boolean reads back as "true", while both the string entry and the missing key read
        // back as "".
        assertEquals("true", platform.readSharedProperty("optOut"));
        assertEquals("", platform.readSharedProperty("id"));
        assertEquals("", platform.readSharedProperty("unknown"));

        assertTrue(platform.readAssetAsString("consentform.html").contains("function setUpConsentDialog"));
        // A missing asset gives null rather than an exception.
        assertNull(platform.readAssetAsString("unknown.html"));

        // The store that the other modules read by reflection holds what the native core sets.
        platform.setToStringStore("*init", "glucentralservices");
        platform.setToStringStore("userId", "u-1");
        // Initializing an unrecognized plugin name leaves the stored value in place; "*destroy"
        // for this module clears it.
        platform.setToStringStore("*init", "unknownPlugin");
        assertEquals("u-1", StringStore.get("userId"));
        assertEquals("u-1", platform.getFromStringStore("userId"));
        platform.setToStringStore("*destroy", "glucentralservices");
        assertNull(platform.getFromStringStore("userId"));
    }

    /**
     * The dialog's content view holds the WebView as its first child.
     */
    private static WebView webViewOf(Dialog dialog) {
        return (WebView) ((android.view.ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    @SuppressWarnings("deprecation")
    public void htmlConsentFormSendsItsAnswersBack() throws Exception {
        // The first id comes back in onShowConsentComplete and the second in onConsentEvent; both
        // come back in deleteConsentCallbacks.
        platform.showConsent(1, 2, activity, "{\"app_name\":\"Jackpot\",\"purpose\":\"ads\"}");
        awaitLines();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView page = webViewOf(dialog);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("function setUpConsentDialog"));

        WebViewClient client = shadowOf(page).getWebViewClient();
        // Finishing the page makes the client load a javascript: URL calling setUpConsentDialog.
        // The escaped quotes show the info JSON, with plat and a data-URI app icon added, embedded
        // as a string.
        client.onPageFinished(page, "");
        String setUp = shadowOf(page).getLastLoadedUrl();
        assertTrue(setUp, setUp.startsWith("javascript:try{setUpConsentDialog({\"args\":{\"info\":"));
        for (String part : new String[] {"app_name\\\":\\\"Jackpot", "purpose\\\":\\\"ads", "plat\\\":\\\"android", "app_icon\\\":\\\"data:image"}) {
            assertTrue(setUp, setUp.contains(part));
        }
        assertTrue(client.shouldOverrideUrlLoading(page, "consent://consent/?action=load_complete&status=loaded"));
        assertTrue(client.shouldOverrideUrlLoading(page, "consent://consent/?action=event&status=shown"));
        assertTrue(client.shouldOverrideUrlLoading(page, "consent://consent/?action=dismiss&status=accepted"));
        assertFalse(client.shouldOverrideUrlLoading(page, "https://127.0.0.1/policy"));
        // load_complete prints nothing. The event reports its status, and dismiss completes with
        // its status, deletes both callbacks and closes the dialog.
        awaitLines("onConsentEvent 2 shown", "onShowConsentComplete 1 accepted", "deleteConsentCallbacks 1 2");
        assertFalse(dialog.isShowing());

        platform.showConsent(3, 4, activity, "{\"app_name\":\"Jackpot\"}");
        awaitLines();
        WebView second = webViewOf(ShadowDialog.getLatestDialog());
        shadowOf(second).getWebViewClient().shouldOverrideUrlLoading(second, "consent://consent/?action=dismiss&status=");
        // An empty status is replaced by "No information provided.".
        awaitLines("onShowConsentComplete 3 No information provided.", "deleteConsentCallbacks 3 4");
        // A null activity is rejected with IllegalArgumentException from the call itself.
        assertThrows(IllegalArgumentException.class, () -> platform.showConsent(5, 6, null, "{}"));
    }

    @Test
    public void aConsentFormThatFailsToLoadIsClosedWhenItsErrorIsReported() throws Exception {
        // The truncated JSON fails to parse; the completion carries the exception's text, and the
        // dialog is closed after the callbacks are deleted.
        platform.showConsent(7, 8, activity, "{\"app_name\":");
        awaitLines("deleteConsentCallbacks 7 8");
        assertTrue(printed.toString(), printed.toString().contains("onShowConsentComplete 7 org.json.JSONException"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        File missing = new File(app.getFilesDir(), "none.html");
        platform.showConsent(9, 10, activity, "{\"consent_form_url\":\"" + missing.toURI() + "\"}");
        awaitLines("deleteConsentCallbacks 9 10");
        // A form URL pointing at a missing file reports that file's path in the completion.
        assertTrue(printed.toString(), printed.toString().contains("onShowConsentComplete 9 " + missing));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aRemoteConsentFormLoadsWithoutHoldingTheMainThreadAndEndsWithItsActivity() throws Exception {
        LocalServer server = new LocalServer();
        server.file("form.html", "<p>remote form</p>".getBytes(StandardCharsets.UTF_8));
        platform.showConsent(11, 12, activity, "{\"consent_form_url\":\"" + server.url("/files/form.html?delay=500") + "\"}");
        awaitLines();
        WebView page = webViewOf(ShadowDialog.getLatestDialog());
        // The server still holds its answer, and the main thread goes on meanwhile.
        assertNull(shadowOf(page).getLastLoadDataWithBaseURL());
        // Polls until the fetched page is handed to the WebView through loadDataWithBaseURL.
        LocalServer.await(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertEquals("<p>remote form</p>", shadowOf(page).getLastLoadDataWithBaseURL().data);
        server.stop();

        // Once its activity is destroyed, the application no longer holds the dialog.
        launcher.pause().stop().destroy();
        // The application's private callback list is read by reflection to check that no
        // ConsentFormDialog is left registered.
        java.lang.reflect.Field callbacks = Application.class.getDeclaredField("mActivityLifecycleCallbacks");
        callbacks.setAccessible(true);
        assertFalse(((List<?>) callbacks.get(app)).stream().anyMatch(callback -> callback instanceof ConsentFormDialog));
    }

    @Test
    public void googleConsentFormAndPrivacyOptions() throws Exception {
        Locale.setDefault(Locale.GERMANY);
        platform.requestCMPConsentInfo(1, activity);
        // Both requests report true, the second one included.
        awaitLines("onRequestCMPConsentInfoComplete 1 true");
        platform.requestCMPConsentInfo(2, activity);
        awaitLines("onRequestCMPConsentInfoComplete 2 true");

        platform.showCMPConsentForm(3, activity, false, false);
        awaitLines();
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Clicking the positive button completes with true and a run of 1s; the negative button
        // below gives the same length of 0s.
        awaitLines("onShowCMPConsentFormComplete 3 true 11111111111    null");

        platform.showCMPConsentForm(4, activity, true, false);
        awaitLines();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        awaitLines("onShowCMPConsentFormComplete 4 true 00000000000    null");

        // Under age: no form, and no privacy options afterwards.
        platform.showCMPConsentForm(5, activity, false, true);
        // With the last flag set, no dialog is awaited, and the call completes with false and all
        // 0s.
        awaitLines("onShowCMPConsentFormComplete 5 false 00000000000    null");
        platform.showCMPConsentForm(6, activity, true, false);
        // After that, a call with the third flag set fails with the error text "3: Privacy options
        // form is not required." and null fields.
        awaitLines("onShowCMPConsentFormComplete 6 false null null null null 3: Privacy options form is not required.");
        assertThrows(IllegalArgumentException.class, () -> platform.requestCMPConsentInfo(7, null));
    }

    @Test
    public void webViewDialogReportsThePageItClosedOn() throws Exception {
        platform.showWebView(1, activity, "https://127.0.0.1/news", "");
        awaitLines();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("https://127.0.0.1/news", shadowOf(webViewOf(dialog)).getLastLoadedUrl());
        // Pressing back closes the dialog and reports the URL it was showing, with a null error.
        dialog.onBackPressed();
        awaitLines("onShowWebViewComplete 1 https://127.0.0.1/news null");
        assertFalse(dialog.isShowing());

        platform.showWebView(2, activity, "", "");
        // An empty URL completes with a null URL and the error "No URL to show.".
        awaitLines("onShowWebViewComplete 2 null No URL to show.");
    }

    @Test
    public void openUrlAndToast() throws Exception {
        platform.openURL("https://127.0.0.1/help");
        platform.presentToast("Bonus collected");
        awaitLines();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://127.0.0.1/help", view.getDataString());
        // The view intent is recorded on the application and carries FLAG_ACTIVITY_NEW_TASK.
        assertTrue((view.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("Bonus collected", ShadowToast.getTextOfLatestToast());
    }
}
