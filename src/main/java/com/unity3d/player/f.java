/*
 * Handles the result of an asset pack state request and starts downloads for packs that are still
 * in progress. A failed task reports pack c with status 0 and the error from i_2.f. A returned
 * pack with no error and a status other than 4, 5 or 0 joins the shared c_2 listener, is marked
 * pending and is fetched. Every other pack is reported once through a(), posted on the looper of
 * the thread that built this object.
 */
package com.unity3d.player;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStates;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

class f implements OnCompleteListener
{
  private IAssetPackManagerDownloadStatusCallback a;
  private Looper b;
  private String c;

  @Override
  public void onComplete(Task task)
  {
    AssetPackStates assetPackStates;
    try {
      assetPackStates = (AssetPackStates)task.getResult();
    }
    catch (RuntimeExecutionException exception) 
    {
      a(c, 0, i_2.f(exception), 0);
      return;
    }
    Map packStates = assetPackStates.packStates();
    // An empty result posts nothing, so this object never calls the callback in that case.
    if (packStates.size() == 0) {
      return;
    }
    
    Iterator iterator = packStates.values().iterator();
    while (iterator.hasNext()) {

      AssetPackState assetPackState = (AssetPackState)iterator.next();
      // A pack without error that is still in progress gets a state listener and is fetched
      if (assetPackState.errorCode() == 0 &&
          assetPackState.status() != 4 &&
          assetPackState.status() != 5 &&
          assetPackState.status() != 0)
      {
        i_2 assetPackManager = i_2.e();
        String str = assetPackState.name();
        IAssetPackManagerDownloadStatusCallback cb = a;
        Looper callbackLooper = b;
        // This is the same lock c_2.onStateUpdate takes, so an update cannot unregister or clear
        // the listener between the null check, the callback add and the fetch.
        synchronized (i_2.e()) {
          Object listener = i_2.c(assetPackManager);
          if (listener == null) {
            c_2 updateListener = new c_2(assetPackManager, cb, callbackLooper);
            i_2.a(assetPackManager).registerListener(updateListener);
            i_2.d(assetPackManager, updateListener);
          } else {
            c_2 updateListener = (c_2)listener;
            synchronized (updateListener) {
              c_2.a(updateListener).add(cb);
            }
          }
          i_2.b(assetPackManager).add(str);
          i_2.a(assetPackManager).fetch(Collections.singletonList(str));
        }
        continue;
      }
      // The total passed here is totalBytes() of the whole result, not the size of this one pack.
      a(assetPackState.name(), assetPackState.status(), assetPackState.errorCode(), assetPackStates.totalBytes());
    }
  }

  public f(IAssetPackManagerDownloadStatusCallback callback, String packName) 
  {
    this.a = callback;
    b = Looper.myLooper();
    this.c = packName;
  }

  private void a(String packName, int status, int errCode, long totalSize)
  {
    long bytesDownloaded;
    // Only status 4 counts as fully downloaded. Status 4 with totalSize 1000 posts 1000 of 1000
    // bytes; any other status posts 0.
    switch (status)
    {
    case 0: 
    case 1: 
    case 2: 
    case 3: 
    case 5: 
    case 6: 
    case 7: 
    default: 
      bytesDownloaded = 0L;
      break;
    case 4: 
      bytesDownloaded = totalSize;
    }
    new Handler(b).post(new b(
      Collections.singleton(a), packName, status, totalSize, bytesDownloaded, 0, errCode));
  }
}
