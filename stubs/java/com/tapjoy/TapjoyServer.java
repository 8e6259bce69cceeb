// Stand-in for Tapjoy's server and for the user at the offer wall: the placements of the app that
// have content (an offer wall), as the script or test sets them up; a placement without content
// answers its request with no content. The wall on screen stays there until the user clicks in it or
// closes it.
package com.tapjoy;

import java.util.HashSet;
import java.util.Set;

public final class TapjoyServer {
    private static final Set<String> placements = new HashSet<>();
    private static TJPlacement onScreen;

    private TapjoyServer() {
    }

    /** The placement has an offer wall to show. */
    public static synchronized void addPlacement(String name) {
        placements.add(name);
    }

    static synchronized boolean hasContent(String name) {
        return placements.contains(name);
    }

    static synchronized void show(TJPlacement placement) {
        onScreen = placement;
    }

    /** The user taps an offer on the wall. */
    public static void click() {
        TJPlacement placement;
        synchronized (TapjoyServer.class) {
            placement = onScreen;
        }
        if (placement != null) {
            placement.click();
        }
    }

    /** The user leaves the wall. */
    public static void close() {
        TJPlacement placement;
        synchronized (TapjoyServer.class) {
            placement = onScreen;
            onScreen = null;
        }
        if (placement != null) {
            placement.dismiss();
        }
    }
}
