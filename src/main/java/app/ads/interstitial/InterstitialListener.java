/*
 * Load listener type for interstitials, receiving InterstitialAd results through onLoaded and
 * failures through onError.
 */
package app.ads.interstitial;

import ads.manager.TypedAdLoadListener;

import com.google.android.gms.ads.interstitial.InterstitialAd;

public abstract class InterstitialListener
        implements TypedAdLoadListener<InterstitialAd> {
}
