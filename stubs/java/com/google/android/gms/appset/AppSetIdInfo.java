// Stand-in for Google Play services' com.google.android.gms.appset.AppSetIdInfo: the app set id.
package com.google.android.gms.appset;

public class AppSetIdInfo {
    private final String id;

    public AppSetIdInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
