// Stand-in for androidx.browser's androidx.browser.customtabs.CustomTabsSession: a session with the
// browser's custom tabs service.
package androidx.browser.customtabs;

public final class CustomTabsSession {
    CustomTabsSession() {
    }
}
