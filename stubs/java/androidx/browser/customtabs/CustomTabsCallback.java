// Stand-in for androidx.browser's androidx.browser.customtabs.CustomTabsCallback: the browser's
// navigation events for a session (none arrive without a browser service).
package androidx.browser.customtabs;

public class CustomTabsCallback {
}
