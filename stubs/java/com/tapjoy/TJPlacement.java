// Stand-in for a Tapjoy placement: its content (the offer wall) is there once the SDK is connected;
// shown, it opens, and the user leaves it at once.
package com.tapjoy;

public class TJPlacement {
    private final String name;
    private final TJPlacementListener listener;
    private volatile boolean contentAvailable;

    TJPlacement(String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public String getName() {
        return name;
    }

    public boolean isContentAvailable() {
        return contentAvailable;
    }

    public void requestContent() {
        Tapjoy.main.post(() -> {
            if (!Tapjoy.isConnected()) {
                listener.onRequestFailure(this, new TJError(-1, "Tapjoy is not connected."));
                return;
            }
            contentAvailable = true;
            listener.onRequestSuccess(this);
            listener.onContentReady(this);
        });
    }

    public void showContent() {
        Tapjoy.main.post(() -> {
            if (!contentAvailable) {
                return;
            }
            contentAvailable = false;
            listener.onContentShow(this);
            listener.onContentDismiss(this);
        });
    }
}
