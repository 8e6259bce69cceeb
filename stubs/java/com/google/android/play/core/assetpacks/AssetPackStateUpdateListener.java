// Stand-in for Play Asset Delivery's AssetPackStateUpdateListener: told of each change of a pack's
// state after fetch, on the main thread.
package com.google.android.play.core.assetpacks;

public interface AssetPackStateUpdateListener {
    void onStateUpdate(AssetPackState state);
}
