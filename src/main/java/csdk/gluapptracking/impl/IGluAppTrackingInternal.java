/*
 * Declares the init entry point, which takes an optional tracking callback.
 */
package csdk.gluapptracking.impl;

import events.AppTrackingCallback;

public interface IGluAppTrackingInternal {
    public void init(AppTrackingCallback trackingCallback);
}
