// Stand-in for Google Play Games' com.google.android.gms.games.Player: the Games profile of a
// signed-in account (no icon or title here).
package com.google.android.gms.games;

import android.net.Uri;

public class Player {
    private final String playerId;
    private final String displayName;

    Player(String playerId, String displayName) {
        this.playerId = playerId;
        this.displayName = displayName;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getIconImageUri() {
        return null;
    }

    public String getTitle() {
        return null;
    }
}
