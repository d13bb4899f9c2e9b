/*
 * Adapts a QueryInfo generation callback to a SignalListener. A failure passes its error string
 * straight through. A success reports the stored ad unit id along with the generated query string
 * and the QueryInfo object itself.
 */
package app.obvinia;

import app.signal.SignalListener;

import com.google.android.gms.ads.query.QueryInfo;
import com.google.android.gms.ads.query.QueryInfoGenerationCallback;

public class SignalCallbackAdapter extends QueryInfoGenerationCallback {

    public String adUnitId;
    public SignalListener listener;

    public SignalCallbackAdapter(String adUnitId, SignalListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    @Override
    public void onFailure(final String error) {
        listener.onFailure(error);
    }

    @Override
    public void onSuccess(final QueryInfo queryInfo) {
        // The ad unit id comes from the constructor, not from queryInfo, so it ties the signal to
        // the placement it was requested for.
        listener.onSignalGenerated(adUnitId, queryInfo.getQuery(), queryInfo);
    }
}
