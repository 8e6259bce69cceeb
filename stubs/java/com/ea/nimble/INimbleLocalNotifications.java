// Stand-in for the Nimble SDK's com.ea.nimble.INimbleLocalNotifications: the local-notifications
// component's hooks for the game's badge provider and notification customizer.
package com.ea.nimble;

public interface INimbleLocalNotifications {
    void setBadgeProvider(INimbleBadgeProvider badgeProvider);

    void setCustomizer(INimbleLocalNotificationCustomizer customizer);
}
