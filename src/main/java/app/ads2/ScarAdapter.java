/*
 * Turns ad requests into loader objects for three kinds of request (interstitial, banner and query
 * info) and hands each load to l_2.a as a Runnable. Each loader gets the context, the ad unit
 * parsed from the request's ad unit id, the request, the inherited d and the caller's callback.
 * Interstitial and query-info loaders are put into b_3 under the request's ad unit id once their
 * load reports success. Banner loaders are not kept. The constructor gives one SignalHolder of
 * QueryInfo values to an AdSignalProvider stored in the inherited field a.
 */
package app.ads2;

import android.content.Context;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.query.QueryInfo;
import com.unity3d.scar.adapter.common.d_2;
import com.unity3d.scar.adapter.common.g;
import com.unity3d.scar.adapter.common.h_2;
import com.unity3d.scar.adapter.common.i_2;
import com.unity3d.scar.adapter.common.k_2;
import com.unity3d.scar.adapter.common.l_2;
import com.unity3d.scar.adapter.common.m_2;

import adload.AdLoadListener;
import adload.AdRequest;

import storage.SignalHolder;

import loaders.BannerLoader;
import loaders.InterstitialLoader;
import loaders.QueryInfoLoader;

import app.signal.AdSignalProvider;

public class ScarAdapter extends k_2 {

    /**
     * Created with the instance and handed to the AdSignalProvider in the constructor, so both
     * refer to the same holder.
     */
    private SignalHolder<QueryInfo> queryInfos = new SignalHolder<>();

    public ScarAdapter(d_2<m_2> adCallback) {
        super(adCallback);
        a = new AdSignalProvider(queryInfos);
    }

    @Override
    public void c(final Context context, final AdRequest adRequest, final h_2 callback) {
        // All three request methods parse the ad unit through InterstitialLoader.parseAdUnit, the
        // banner path included.
        final InterstitialLoader loader =
                new InterstitialLoader(
                        context,
                        InterstitialLoader.parseAdUnit(adRequest.getAdUnitId()),
                        adRequest,
                        d,
                        callback
                );
        l_2.a(new Runnable() {
            @Override
            public void run() {
                loader.load(new AdLoadListener() {
                    @Override
                    public void onAdLoaded() {
                        // Only reached when the loader reports a successful load, so a failed load
                        // adds nothing to b_3 for this request.
                        b_3.put(adRequest.getAdUnitId(), loader);
                    }
                });
            }
        });
    }

    @Override
    public void e(final Context context, final RelativeLayout container, final AdRequest adRequest, final int width, final int height, final g callback) {
        BannerLoader loader =
                new BannerLoader(
                        context,
                        InterstitialLoader.parseAdUnit(adRequest.getAdUnitId()),
                        container,
                        adRequest,
                        width, height,
                        d,
                        callback
                );
        l_2.a(new Runnable() {
            @Override
            public void run() {
                // A null listener means the banner loader is not recorded in b_3 after it loads.
                loader.load(null);
            }
        });
    }

    @Override
    public void f(final Context context, final AdRequest adRequest, final i_2 callback) {
        final QueryInfoLoader loader =
                new QueryInfoLoader(
                        context,
                        InterstitialLoader.parseAdUnit(adRequest.getAdUnitId()),
                        adRequest,
                        d,
                        callback
                );
        l_2.a(new Runnable() {
            @Override
            public void run() {
                loader.load(new AdLoadListener() {
                    @Override
                    public void onAdLoaded() {
                        b_3.put(adRequest.getAdUnitId(), loader);
                    }
                });
            }
        });
    }
}
