/*
 * Pairs an ad unit with its auto-reload flag for one interstitial load, built by
 * InterstitialHandler.createLoadRequest.
 */
package app.ads.interstitial;

import analytics.AdUnit;

import ads.manager.LoadRequest;

public class InterstitialLoadRequest extends LoadRequest {
    public InterstitialLoadRequest(AdUnit adUnit, boolean autoReloadEnabled) {
        super(adUnit, autoReloadEnabled);
    }
}
