/*
 * Routes the four SDK interaction events to AdCallbackDispatcher, whose methods are empty, so
 * subclasses override these to react; the load results and house banners stay abstract for each
 * subclass.
 */
package app.ads.banner;

import ads.manager.AdCallbackDispatcher;
import ads.manager.AdInteractionListener;

import com.google.android.gms.ads.AdView;

public abstract class BannerCallback implements AdInteractionListener<AdView> {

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
