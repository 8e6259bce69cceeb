/*
 * Adapter on k_2 that wraps one ScarAdapterCore built for a game id. Each request builds an
 * AdLoader, a BannerAdLoader or a QueryInfoLoader on the calling thread and passes its load to
 * l_2.a as a Runnable. AdLoader and QueryInfoLoader instances are stored in b_3 under their
 * placement id once their listener reports a load.
 */
package scar.adapter;

import android.content.Context;
import android.widget.RelativeLayout;

import com.unity3d.scar.adapter.common.d_2;
import com.unity3d.scar.adapter.common.g;
import com.unity3d.scar.adapter.common.h_2;
import com.unity3d.scar.adapter.common.i_2;
import com.unity3d.scar.adapter.common.k_2;
import com.unity3d.scar.adapter.common.l_2;
import com.unity3d.scar.adapter.common.m_2;

import delegates.ScarAdapterDelegate;

import loaders.AdLoader;
import loaders.BannerAdLoader;
import loaders.QueryInfoLoader;

import placements.AdLoadListener;
import placements.AdPlacement;

import requests.RequestInfo;

import scarcore.ScarAdapterCore;

public class UnityScarAdapter extends k_2 {

    private ScarAdapterCore scarAdapter;

    public UnityScarAdapter(d_2<m_2> errorHandler, String gameId) {
        // The error handler goes to the superclass, and the delegate placed in a wraps the same
        // core that every loader here receives.
        super(errorHandler);
        scarAdapter = new ScarAdapterCore(new RequestInfo(gameId));
        a = new ScarAdapterDelegate(scarAdapter);
    }

    @Override
    public void c(final Context activityContext, final AdPlacement placement, final h_2 callback) {
        final AdLoader loader = new AdLoader(activityContext, scarAdapter, placement, d, callback);
        l_2.a(new Runnable() {
            @Override
            public void run() {
                loader.load(new AdLoadListener() {
                    @Override
                    public void onAdLoaded() {
                        // The loader is stored only after onAdLoaded; a load that never reports
                        // success leaves nothing stored for that placement id.
                        b_3.put(placement.getPlacementId(), loader);
                    }
                });
            }
        });
    }

    @Override
    public void e(final Context context, final RelativeLayout layout, final AdPlacement placement,
                  final int widthDp, final int heightDp, final g analyticsModule) {
        final BannerAdLoader loader = new BannerAdLoader(context, layout, scarAdapter, placement, widthDp, heightDp, d, analyticsModule);
        l_2.a(new Runnable() {
            @Override
            public void run() {
                // The banner load gets a null listener, so banner loaders are never stored in b_3.
                loader.load(null);
            }
        });
    }

    @Override
    public void f(final Context activityContext, final AdPlacement placement, final i_2 callback) {
        final QueryInfoLoader loader = new QueryInfoLoader(activityContext, scarAdapter, placement, d, callback);
        l_2.a(new Runnable() {
            @Override
            public void run() {
                loader.load(new AdLoadListener() {
                    @Override
                    public void onAdLoaded() {
                        // Query-info loaders go into the same b_3 under the same placement-id key
                        // as the loaders from c.
                        b_3.put(placement.getPlacementId(), loader);
                    }
                });
            }
        });
    }
}
