/*
 * Receives asset pack state updates for every fetch that f starts while this listener stays
 * stored. An update with status 4, 5 or 0 removes that pack from the pending set reached through
 * i_2.b. Once that set is empty, the stored listener is unregistered and its slot is cleared. Each
 * update is then posted on looper b to the collected callbacks.
 */
package com.unity3d.player;

import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;

import java.util.HashSet;
import java.util.Set;

class c_2 implements AssetPackStateUpdateListener
{
  /**
   * These are the callbacks to notify. f adds to this set while holding this object's lock, which
   * onStateUpdate also holds.
   */
  private HashSet a;
  final i_2 c;
  private Looper b;

  @Override
  public void onStateUpdate(AssetPackState state)
  {
    synchronized (i_2.e())
    {
    synchronized (this) 
    {
      // Packs in status 4, 5 or 0 are no longer pending
      if (state.status() == 4 ||
          state.status() == 5 ||
          state.status() == 0) 
      {
        synchronized (i_2.e()) {
          i_2.b(c).remove(state.name());
          if (i_2.b(c).isEmpty()) 
          {
            Object listener = i_2.c(c);
            if (listener instanceof c_2) {
              i_2.a(c).unregisterListener((c_2)listener);
            }
            i_2.d(c, null);
          }
        }
      }
      if (a.size() == 0) {
        return;
      }
      // A clone is posted so that callbacks added after this point are not part of this update's
      // set.
      new Handler(b).post(new b(
        (Set)a.clone(),
        state.name(),
        state.status(),
        state.totalBytesToDownload(),
        state.bytesDownloaded(),
        state.transferProgressPercentage(),
        state.errorCode()));
    }
    }
  }

  public c_2(i_2 assetPackManager, IAssetPackManagerDownloadStatusCallback callback, android.os.Looper looper) 
  {
    this.c = assetPackManager;
    a = new HashSet();
    a.add(callback);
    this.b = looper;
  }

  static HashSet a(c_2 updateListener)
  {
    return updateListener.a;
  }
}
