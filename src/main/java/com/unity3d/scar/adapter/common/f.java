/*
 * Contract for an ad adapter. k_2 implements a, b and d, and leaves c, e and f to its subclasses;
 * these three take a t5.c_2 request along with a listener.
 */
package com.unity3d.scar.adapter.common;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Generic interface for ad adapters.
 */
public interface f {

    void a(Context context, boolean testMode, u5.b listener);

    void c(Context context, t5.c_2 adRequest, h_2 listener);

    void b(Context context, String adUnitId, t5.d_2 adType, u5.b listener);

    void e(Context context, RelativeLayout layout, t5.c_2 adRequest, int width,
                    int height, g listener);

    // Show the ad stored for the given placement
    void d(Activity activity, String adUnitId, String placement);

    void f(Context context, t5.c_2 adRequest, i_2 queryInfoListener);
}
