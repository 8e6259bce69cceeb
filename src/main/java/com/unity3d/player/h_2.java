/*
 * Turns the result of an asset pack status query into parallel arrays of names, statuses and
 * errors. It posts them as a g instance on the looper of the thread that built this object.
 * Nothing is posted when the callback is null.
 */
package com.unity3d.player;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStates;

import java.util.Iterator;
import java.util.Map;

class h_2
  implements OnCompleteListener
{
  private IAssetPackManagerStatusQueryCallback a;
  private Looper b;
  private String[] c;

  public h_2(IAssetPackManagerStatusQueryCallback callback, String[] packNames) 
  {
    this.a = callback;
    b = Looper.myLooper();
    this.c = packNames;
  }

  @Override
  public void onComplete(Task task)
  {
    if (a == null) {
      return;
    }
    AssetPackStates assetPackStates;

    try
    {
      assetPackStates = (AssetPackStates)task.getResult();
    }
    catch (RuntimeExecutionException exception) 
    {
      // On failure, the exception message is searched for each requested name by substring, in
      // array order. The first name found gets a single entry with status 0 and the error code
      // from i_2.f.
      String message = exception.getMessage();

      String[] packNames = this.c;
      for (String packName : packNames) 
      {
        // The error concerns only the pack named in its message
        if (message.contains(packName))
        {
          int[] statuses = { 0 };

          int[] errorCodes = new int[1];
          errorCodes[0] = i_2.f(exception);
          new Handler(b).post(new g(
            a, 0L, new String[] { packName }, statuses, errorCodes));
          return;
        }
      }
      // When no name appears in the message, every requested pack gets status 0 and that same
      // error code, with total bytes 0. For requested packs x and y, that gives two entries.
      String[] nameArr = this.c;
      int[] allErrorCodes = new int[nameArr.length];
      int[] allStatuses = new int[nameArr.length];

      for (int i = 0; i < packNames.length; i++) 
      {
        allStatuses[i] = 0;
        allErrorCodes[i] = i_2.f(exception);
      }
      new Handler(b).post(new g(a, 0L, this.c, allStatuses, allErrorCodes));
      return;
    }
    Map packStates = assetPackStates.packStates();
    int packNum = packStates.size();
    String[] names = new String[packNum];
    int[] states = new int[packNum];
    int[] errors = new int[packNum];

    int i = 0;

    // Entries follow the map's iteration order. The index i stays in range because the arrays are
    // sized from the same map.
    Iterator iterator = packStates.values().iterator();
    while (iterator.hasNext()) 
    {
      AssetPackState assetPackState = (AssetPackState)iterator.next();
      names[i] = assetPackState.name();
      states[i] = assetPackState.status();
      errors[i] = assetPackState.errorCode();
      i++;
    }
    new Handler(b).post(new g(a, assetPackStates.totalBytes(), names, states, errors));
  }
}
