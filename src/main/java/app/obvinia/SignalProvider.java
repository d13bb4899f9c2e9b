/*
 * Produces ad query signals for a placement. It builds a default AdRequest and calls
 * QueryInfo.generate, and the result reaches the caller through SignalCallbackAdapter wrapping a
 * SignalCallbackBridge. That bridge holds the caller's listener, the stored query callback and the
 * signal handler. A request without a placement id never generates anything and is answered with
 * an error through the inherited reportError.
 */
package app.obvinia;

import android.content.Context;

import app.ads.model.AdFormat2;

import app.signal.SignalCallback;
import app.signal.SignalCallbackBridge;
import app.signal.SignalHandler;
import app.signal.SignalProviderBase;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.query.QueryInfo;
import com.unity3d.scar.adapter.common.a_2;

public class SignalProvider extends SignalProviderBase {

    public SignalCallback<QueryInfo> queryCallback;

    public SignalProvider(SignalCallback<QueryInfo> callback) {
        this.queryCallback = callback;
    }

    @Override
    public void generateSignalWithoutPlacementId(final Context context, final AdFormat2 format, final a_2 listener, final SignalHandler signalHandler) {
        // A fixed message is reported on every call to this path.
        String error = "GMA v2000 - SCAR signal retrieval without a placementId not relevant";
        reportError(error, listener, signalHandler);
    }

    @Override
    public void generateSignal(final Context context, final String adUnitId, final AdFormat2 format, final a_2 listener, final SignalHandler signalHandler) {
        // A default request with no extras set; the signal is generated for this plain request.
        AdRequest adRequest = new AdRequest.Builder().build();
        SignalCallbackAdapter queryCallbackAdapter = new SignalCallbackAdapter(
                adUnitId,
                new SignalCallbackBridge<>(listener, queryCallback, signalHandler)
        );
        QueryInfo.generate(context, toAdFormat(format), adRequest, queryCallbackAdapter);
    }

    public AdFormat toAdFormat(AdFormat2 format) {
        // Any AdFormat2 value besides these three falls through to the BANNER return below, and a
        // null format throws NullPointerException at the switch.
        switch (format) {
            case BANNER:
                return AdFormat.BANNER;
            case INTERSTITIAL:
                return AdFormat.INTERSTITIAL;
            case REWARDED:
                return AdFormat.REWARDED;
        }
        return AdFormat.BANNER;
    }

}
