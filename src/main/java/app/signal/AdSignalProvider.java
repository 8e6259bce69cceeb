/*
 * Produces ad signals by asking the Google Mobile Ads SDK to generate QueryInfo for an ad format.
 * Collecting without a placement is refused through onOperationNotSupported. Collecting for a
 * placement builds a default AdRequest and passes the result to a QueryInfoCallback built from
 * genId and a SignalCallbackAdapter over the listener, signalHolder and callback.
 */
package app.signal;

import android.content.Context;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.query.QueryInfo;
import com.unity3d.scar.adapter.common.a_2;

import ads.AdType;

import signalcore.SignalCallback;
import signalcore.SignalCallbackAdapter;
import signalcore.SignalHolder;
import signalcore.SignalProvider;

public class AdSignalProvider extends SignalProvider {

    private SignalHolder<QueryInfo> signalHolder;

    public AdSignalProvider(SignalHolder<QueryInfo> signalHolder) {
        this.signalHolder = signalHolder;
    }

    @Override
    public void collectSignal(final Context context,
                       final AdType adType,
                       final a_2 adapterListener, SignalCallback callback) {
        // No signal is generated on this path; the unsupported case is passed to
        // onOperationNotSupported together with both listeners.
        onOperationNotSupported(
                "GMA v2000 - SCAR signal retrieval without a placementId not relevant",
                adapterListener,
                callback);
    }

    @Override
    public void collectPlacementSignal(final Context context,
                       final String genId,
                       final AdType adType,
                       final a_2 adapterListener, SignalCallback callback) {
        AdRequest adRequest = new AdRequest.Builder().build();
        QueryInfoCallback queryInfoCallback =
                new QueryInfoCallback(
                        genId, new SignalCallbackAdapter<>(adapterListener, signalHolder, callback));
        // Generation runs asynchronously in the SDK, so the result arrives through
        // queryInfoCallback and not as a return value.
        QueryInfo.generate(context, toAdFormat(adType), adRequest, queryInfoCallback);
    }

    public AdFormat toAdFormat(AdType adType) {
        // Maps the three known types one to one, and any other AdType falls back to BANNER; a null
        // adType throws NullPointerException at the switch.
        switch (adType) {
            case BANNER:
                return AdFormat.BANNER;
            case INTERSTITIAL:
                return AdFormat.INTERSTITIAL;
            case REWARDED:
                return AdFormat.REWARDED;
            default:
                return AdFormat.BANNER;
        }
    }
}
