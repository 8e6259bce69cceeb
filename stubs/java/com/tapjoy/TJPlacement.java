// Stand-in for a Tapjoy placement: its content (the offer wall) comes from TapjoyServer once the SDK
// is connected; shown, it stays on screen until the user leaves it.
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
            contentAvailable = TapjoyServer.hasContent(name);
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
            TapjoyServer.show(this);
            listener.onContentShow(this);
        });
    }

    void click() {
        Tapjoy.main.post(() -> listener.onClick(this));
    }

    void dismiss() {
        Tapjoy.main.post(() -> listener.onContentDismiss(this));
    }
}
