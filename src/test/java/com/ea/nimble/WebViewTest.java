/*
 * Exercises WebView.showAuthView with a login page in the activity's own web view and with a
 * custom tab that hands the URL to a browser. Every result lands in one shared list through the
 * callback, so each test checks all results in call order. A redirect match gives the full URL
 * reached, and a cancel gives an empty string.
 */
package com.ea.nimble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.ea.gp.tacticalfootball.MainActivityTest;
import com.unity3d.host.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

    /** Opens the login as the native side does and starts the activity that it asked for. */
    static ActivityController<WebView> showAuthView(Activity game, String url, String redirect, List<String> urls) {
        WebView.showAuthView(url, redirect, urls::add);
        // The game activity is asked to start the login, so its next started intent is taken and
        // run through create, start and resume.
        return Robolectric.buildActivity(WebView.class, shadowOf(game).getNextStartedActivity()).setup();
    }

    @Test
    public void inAppWebViewReturnsTheRedirectOrCancel() throws Exception {
        Activity game = MainActivityTest.start(new Intent()).get();
        List<String> urls = new ArrayList<>();

        WebView login = showAuthView(game, "https://login.example/auth?client=1", "https://game.example/done", urls).get();
        android.webkit.WebView page = ReflectionHelpers.getField(login, "m_webView");
        assertEquals("https://login.example/auth?client=1", shadowOf(page).getLastLoadedUrl());
        android.webkit.WebViewClient client = shadowOf(page).getWebViewClient();
        // A URL that does not start with the redirect adds nothing to urls, as the final list
        // shows.
        client.shouldOverrideUrlLoading(page, "https://login.example/next");
        // The redirect followed by a query still counts, and the whole URL, code included, is what
        // gets reported.
        client.shouldOverrideUrlLoading(page, "https://game.example/done?code=42");
        assertTrue(login.isFinishing());

        showAuthView(game, "https://login.example/auth?client=2", "https://game.example/done", urls).get().onBackPressed();
        // With an empty redirect the call reports an empty string by itself, with no page
        // interaction.
        showAuthView(game, "https://login.example/auth?client=3", "", urls);

        assertEquals(List.of("https://game.example/done?code=42", "", ""), urls);
    }

    @Test
    public void customTabReturnsTheRedirectThroughTheBrowserOrCancel() throws Exception {
        // With a service answering the custom-tabs action registered, the login is expected to
        // start CustomTabActivity for a result rather than show its own page.
        ComponentName chrome = new ComponentName("com.android.chrome", "org.chromium.chrome.browser.customtabs.CustomTabsConnectionService");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateService(
                new android.content.pm.ServiceInfo() {{ packageName = chrome.getPackageName(); name = chrome.getClassName(); }});
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForService(chrome,
                new IntentFilter("android.support.customtabs.action.CustomTabsService"));
        Activity game = MainActivityTest.start(new Intent()).get();
        List<String> urls = new ArrayList<>();

        // One round ends on the redirect URL, and the other (null) ends as a return without one.
        for (String end : new String[] {"com.mellelia.eden://login?code=7", null}) {
            WebView login = showAuthView(game, "https://login.example/auth", "com.mellelia.eden://login", urls).get();
            Intent tabIntent = shadowOf(login).getNextStartedActivityForResult().intent;
            ActivityController<CustomTabActivity> tab = Robolectric.buildActivity(CustomTabActivity.class, tabIntent).setup();
            Intent browser = shadowOf(tab.get()).getNextStartedActivity();
            assertEquals("com.android.chrome", browser.getPackage());
            assertEquals("https://login.example/auth", browser.getDataString());
            tab.pause().stop();
            if (end != null) {
                // The redirect arrives as a VIEW intent through the game's launcher; the activity
                // it opens passes it on, and that passed-on intent reaches the tab as a new
                // intent.
                Activity redirect = UnityHost.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(end))).get();
                tab.newIntent(shadowOf(redirect).getNextStartedActivity());
            } else {
                // Coming back to the tab with no redirect counts as a cancel.
                tab.restart().start().resume();
            }
            assertTrue(tab.get().isFinishing());
            // The tab's result is handed back to the login, which turns it into the callback
            // value.
            shadowOf(login).receiveResult(tabIntent, shadowOf(tab.get()).getResultCode(), shadowOf(tab.get()).getResultIntent());
        }

        assertEquals(List.of("com.mellelia.eden://login?code=7", ""), urls);
    }
}
