/*
 * Base interstitial callback that forwards each load outcome and each ad event to
 * AdShowDispatcher, passing itself as the first argument. Subclasses such as the wrapper built in
 * InterstitialHandler.checkAndShow override these methods, and an override replaces the dispatcher
 * routing for that event.
 */
package app.ads.interstitial;

import ads.manager.AdShowDispatcher;
import ads.manager.LoadError;
import ads.manager.LoadResult;
import ads.manager.TypedAdListener;

import com.google.android.gms.ads.interstitial.InterstitialAd;

public abstract class InterstitialCallback
        implements TypedAdListener<InterstitialAd> {
    @Override
    public void onLoaded(LoadResult<InterstitialAd> interstitialAdLoadResult) {
        AdShowDispatcher.dispatchLoaded(this, interstitialAdLoadResult);
    }

    @Override
    public void onFailed(LoadError interstitialAdLoadError) {
        AdShowDispatcher.dispatchFailed(this, interstitialAdLoadError);
    }

    @Override
    public void onAdClicked() {
        AdShowDispatcher.dispatchClicked(this);
    }

    @Override
    public void onAdClosed() {
        AdShowDispatcher.dispatchClosed(this);
    }

    @Override
    public void onAdImpression() {
        AdShowDispatcher.dispatchImpression(this);
    }

    @Override
    public void onAdShowed() {
        AdShowDispatcher.dispatchShown(this);
    }
}
