// Stand-in for Play Asset Delivery's AssetPackStatus: the status codes of an asset pack, with the
// library's values (callers use them as case labels).
package com.google.android.play.core.assetpacks.model;

public @interface AssetPackStatus {
    int DOWNLOADING = 2;
    int COMPLETED = 4;
    int FAILED = 5;
    int CANCELED = 6;
    int WAITING_FOR_WIFI = 7;
    int NOT_INSTALLED = 8;
}
