// Stand-in for the Nimble SDK's com.ea.nimble.INimbleBadgeProvider: sets the app icon's badge for
// Nimble's local notifications; null from setBadgeCount means success.
package com.ea.nimble;

public interface INimbleBadgeProvider {
    int getBadgeCount();

    Error setBadgeCount(int count, String packageName, String iconName);
}
