/*
 * Forwards the click, close, impression and open callbacks for native ads to AdCallbackDispatcher,
 * passing this adapter itself. Subclasses inherit this forwarding and can override any single
 * event on its own.
 */
package app.ads.nativead;

import ads.manager.AdCallbackDispatcher;
import ads.manager.AdInteractionListener;

import com.google.android.gms.ads.nativead.NativeAd;

public abstract class NativeAdEventAdapter implements AdInteractionListener<NativeAd> {

    @Override
    public void onAdClicked() {
        AdCallbackDispatcher.dispatchClicked(this);
    }

    @Override
    public void onAdClosed() {
        AdCallbackDispatcher.dispatchClosed(this);
    }

    @Override
    public void onAdImpression() {
        AdCallbackDispatcher.dispatchImpression(this);
    }

    @Override
    public void onAdOpened() {
        AdCallbackDispatcher.dispatchOpened(this);
    }

}
