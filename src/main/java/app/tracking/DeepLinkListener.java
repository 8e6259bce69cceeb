/*
 * Callback contract for receiving a DeepLinkEvent.
 */
package app.tracking;

import csdk.gluapptracking.DeepLinkEvent;

public interface DeepLinkListener {
    void onDeepLink(DeepLinkEvent deepLinkEvent);
}
