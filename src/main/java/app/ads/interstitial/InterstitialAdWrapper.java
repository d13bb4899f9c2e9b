/*
 * Wraps a loaded InterstitialAd in the LoadResult type that this package's listeners and callbacks
 * receive.
 */
package app.ads.interstitial;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import ads.manager.LoadResult;

public class InterstitialAdWrapper extends LoadResult<InterstitialAd> {
    public InterstitialAdWrapper(InterstitialAd ad) {
        super(ad);
    }
}
