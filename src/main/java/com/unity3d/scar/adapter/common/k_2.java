package com.unity3d.scar.adapter.common;

import android.app.Activity;
import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Abstract superclass for ad adapters.
 * Initialization and loading by id are forwarded to {@code a};
 * ads to show are looked up by placement.
 */
abstract public class k_2 implements f {

    protected u5.c_2 a;

    /**
     * Ads to show, keyed by placement. d() looks them up here.
     */
    protected Map<String, t5.a_2> b_3 = new ConcurrentHashMap<>();
    protected t5.a_2 c;
    protected d_2<m_2> d;

    public k_2(d_2<m_2> errorHandler) {
        this.d = errorHandler;
    }

    @Override
    public void a(Context context, boolean testMode, u5.b listener) {
        a.a(context, testMode, listener);
    }

    @Override
    public void b(Context context, String placement, t5.d_2 adType, u5.b listener) {
        a.b(context, placement, adType, listener);
    }

    @Override
    public void d(final Activity activity, final String adUnitId, String placement)
    {
        final t5.a_2 ad = b_3.get(placement);
        // A missing placement is reported through d as a no-ad error, and nothing is shown.
        if (ad == null) {
            d.handleError(
                    b.f(
                            placement, adUnitId, "Could not find ad for placement '" + placement + "'."));
            return;
        }
        // c keeps the ad most recently passed to show. The runnable shows the ad captured
        // at this call.
        c = ad;
        l_2.a(new Runnable() {
            @Override public void run() {
                ad.show(activity);
            }
        });
    }
}
