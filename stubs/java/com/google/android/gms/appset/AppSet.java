// Stand-in for Google Play services' com.google.android.gms.appset.AppSet: the client of the app
// set id (AppSetIdClient).
package com.google.android.gms.appset;

import android.content.Context;

public final class AppSet {
    private AppSet() {
    }

    public static AppSetIdClient getClient(Context context) {
        return new AppSetIdClient(context.getApplicationContext());
    }
}
