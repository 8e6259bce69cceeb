// Stand-in for the Anzu SDK's Java side, which the game reaches by reflection: it takes the
// application's context. Its native ads run through the game's native ads library.
package com.anzu.sdk;

import android.content.Context;

public final class Anzu {
    private static Context context;

    private Anzu() {
    }

    public static void SetContext(Context value) {
        context = value;
    }
}
