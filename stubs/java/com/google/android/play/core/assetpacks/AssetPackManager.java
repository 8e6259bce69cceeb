// Stand-in for Play Asset Delivery's AssetPackManager: asks the store for asset packs, and says where
// the installed ones lie.
package com.google.android.play.core.assetpacks;

import android.app.Activity;

import com.google.android.gms.tasks.Task;

import java.util.List;

public interface AssetPackManager {
    /** Null while the pack is not installed. */
    AssetPackLocation getPackLocation(String packName);

    Task<AssetPackStates> getPackStates(List<String> packNames);

    Task<AssetPackStates> fetch(List<String> packNames);

    AssetPackStates cancel(List<String> packNames);

    void registerListener(AssetPackStateUpdateListener listener);

    void unregisterListener(AssetPackStateUpdateListener listener);

    /** Result: Activity.RESULT_OK when the user lets the packs download over mobile data. */
    Task<Integer> showCellularDataConfirmation(Activity activity);
}
