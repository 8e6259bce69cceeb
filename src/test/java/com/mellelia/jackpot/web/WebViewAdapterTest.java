/*
 * Tests WebViewAdapter, which lays a WebView over the game's view and reports page events to the
 * Unity object named in initialize. Each test launches the host, configures the static Config
 * (allowed URL prefixes and a plugin script with its alert prefix), initializes an adapter and
 * then drives the WebView's client callbacks directly through Robolectric shadows. Messages to
 * Unity are captured by swapping System.out, and the real stream is put back in a finally block.
 * The tests cover page-load reporting, plugin messages carried by alerts, single reporting of
 * failed loads, reload after a failure, links no app can open, and routing of links outside the
 * allowed prefixes to the browser.
 */
package com.mellelia.jackpot.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.mellelia.eden.WebViewSetting;
import com.unity3d.host.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebViewAdapterTest {
    private static final String PAGE = "https://game.example/notice/1";

    @Test
    public void pageLoadAndPluginMessageReachUnity() throws Exception {
        Activity activity = UnityHost.launch(UnityHost.launchIntent()).get();
        // Config is static, so the prefix and script set here stay in place for later tests in the
        // same process.
        Config.addAllowingUrl("https://game.example/");
        // Alerts whose text starts with the given prefix are treated as messages for Unity rather
        // than shown to the player.
        Config.setPluginScript("window.jackpot = function (m) { alert('jackpot-plugin:' + m); };", "jackpot-plugin:");
        WebViewAdapter adapter = new WebViewAdapter();
        ByteArrayOutputStream printed = capture();
        WebView webView;
        boolean[] confirmed = new boolean[1];
        try {
            adapter.initialize("NoticeWebView", true);
            webView = webViewOf(activity);
            // Arms the shadow so that the next loadUrl runs the page-started and page-finished
            // client callbacks; it has to come before loadUrl.
            shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
            adapter.loadUrl(PAGE);
            // Runs work posted to the main looper, which includes injecting the plugin script
            // checked below.
            shadowOf(Looper.getMainLooper()).idle();
            // The receiver records whether the alert was confirmed, so the test can tell that the
            // adapter answered it.
            JsResult result = new JsResult(done -> confirmed[0] = done.getResult());
            // The prefixed alert carries URL-encoded JSON; the adapter is expected to handle it
            // (return true), decode it and confirm the result.
            assertTrue(shadowOf(webView).getWebChromeClient().onJsAlert(webView, PAGE, "jackpot-plugin:%7B%22close%22%3A1%7D", result));
            // An alert without the prefix returns false, leaving the WebView to show it as usual.
            assertFalse(shadowOf(webView).getWebChromeClient().onJsAlert(webView, PAGE, "plain alert", result));
        } finally {
            System.setOut(OUT);
        }

        assertEquals("UnitySendMessage NoticeWebView.HandleStartLoad " + PAGE + "\n"
                + "UnitySendMessage NoticeWebView.HandleSuccessLoad " + PAGE + "\n"
                + "UnitySendMessage NoticeWebView.HandleReceiveMessage {\"close\":1}\n", printed.toString());
        // After the page has loaded, the plugin script is expected to be injected as a javascript:
        // URL and to be the last thing loaded.
        assertEquals("javascript:" + Config.pluginScript(), shadowOf(webView).getLastLoadedUrl());
        assertTrue(confirmed[0]);

        webView.getSettings().setTextZoom(150);
        // setTextZoom is expected to reset the WebView's zoom from the 150 set above back to 100.
        WebViewSetting.setTextZoom();
        assertEquals(100, webView.getSettings().getTextZoom());
    }

    @Test
    public void failedLoadIsReportedOnceAndReloadRetriesIt() throws Exception {
        Activity activity = UnityHost.launch(UnityHost.launchIntent()).get();
        WebViewAdapter adapter = new WebViewAdapter();
        adapter.initialize("NoticeWebView", false);
        adapter.loadUrl(PAGE);
        WebView webView = webViewOf(activity);
        // Capture starts after loadUrl, so only what the error callback sends is compared.
        ByteArrayOutputStream printed = capture();
        try {
            // A main-frame error is expected to produce exactly one HandleFailureLoad for the
            // page.
            shadowOf(webView).getWebViewClient().onReceivedError(webView, mainFrame(PAGE), new WebResourceError() {
                @Override
                public int getErrorCode() {
                    return -2;
                }

                @Override
                public CharSequence getDescription() {
                    return "net::ERR_NAME_NOT_RESOLVED";
                }
            });
        } finally {
            System.setOut(OUT);
        }
        assertEquals("UnitySendMessage NoticeWebView.HandleFailureLoad " + PAGE + "\n", printed.toString());

        // A later loadUrl does not change what reload retries: it is expected to load the failed
        // page again.
        adapter.loadUrl("https://game.example/other");
        adapter.reload();
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void aLinkNoAppOpensOrAFailedImageLeavesThePageAsItIs() throws Exception {
        Activity activity = UnityHost.launch(UnityHost.launchIntent()).get();
        // Starting an activity fails when no installed app handles the intent, as on a device.
        shadowOf(activity.getApplication()).checkActivities(true);
        WebViewAdapter adapter = new WebViewAdapter();
        adapter.initialize("NoticeWebView", false);
        adapter.loadUrl(PAGE);
        WebView webView = webViewOf(activity);
        ByteArrayOutputStream printed = capture();
        try {
            // An unknown scheme is still taken out of the WebView (true), and with checkActivities
            // on, the failed start must neither throw nor send a message.
            assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, mainFrame("unknownapp://open")));
            // An error on a sub-resource (not the main frame), even with a null error, must not be
            // reported.
            shadowOf(webView).getWebViewClient().onReceivedError(webView, request(PAGE + "/banner.png", false), null);
        } finally {
            System.setOut(OUT);
        }
        assertEquals("", printed.toString());
        // Reload still targets the page itself, since neither event above replaced it.
        adapter.reload();
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void linksOutsideTheAllowedUrlsOpenInTheBrowser() throws Exception {
        Activity activity = UnityHost.launch(UnityHost.launchIntent()).get();
        Config.addAllowingUrl("https://game.example/");
        // A malformed entry is accepted but, as the last assertion shows, matches nothing, not
        // even a string that begins with it.
        Config.addAllowingUrl("not a url");
        WebViewAdapter adapter = new WebViewAdapter();
        adapter.initialize("NoticeWebView", true);
        WebView webView = webViewOf(activity);

        // A link under an allowed prefix stays in the WebView (false).
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, mainFrame("https://game.example/help")));
        // A link outside every prefix is taken over (true) and opened as an ACTION_VIEW intent
        // with the same URL.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, mainFrame("https://other.example/")));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://other.example/", opened.getDataString());
        assertFalse(Config.isAllowedUrl("not a url/page"));
    }

    /**
     * Read when the class is initialized, before any test swaps the stream, so it is the real
     * System.out.
     */
    private static final PrintStream OUT = System.out;

    private static ByteArrayOutputStream capture() {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush so each printed message reaches the buffer immediately.
        System.setOut(new PrintStream(printed, true));
        return printed;
    }

    /** The WebView that the adapter put over the game's view. */
    private static WebView webViewOf(Activity activity) {
        // The adapter's container is expected to be the last child of the content view, with the
        // WebView as its first child.
        ViewGroup content = activity.findViewById(android.R.id.content);
        ViewGroup container = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        return (WebView) container.getChildAt(0);
    }

    private static WebResourceRequest mainFrame(String url) {
        return request(url, true);
    }

    private static WebResourceRequest request(String url, boolean mainFrame) {
        // A minimal GET request for driving client callbacks; only the URL and the main-frame flag
        // differ between uses.
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return mainFrame;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return true;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Map.of();
            }
        };
    }
}
