/*
 * Holds the interstitial settings that InterstitialHandler reads through AdsManager: the primary
 * and fallback ad units, tried in that order, a list of activity classes, and the expiry returned
 * by getTimeout.
 */
package app.ads.interstitial;

import android.app.Activity;

import ads.manager.AdFeatureConfig;

import analytics.AdUnit;

import java.util.ArrayList;

public class InterstitialConfig extends AdFeatureConfig {

    @Override
    public long getTimeout() {
        // 3000 * 1000 is 3,000,000 ms, that is fifty minutes. The handler stamps it onto each unit
        // as its expiry, and load uses the same number when no config exists.
        return 3000 * 1000;
    }

    // List of activity classes
    public final ArrayList<Class<? extends Activity>> activityClasses = new ArrayList<>();
    public AdUnit primaryAd = null;
    public AdUnit fallbackAd = null;
    public long timeoutMillis = 1 * 1000;

    public AdUnit getPrimaryAd() {
        return primaryAd;
    }

    public AdUnit getFallbackAd() {
        return fallbackAd;
    }

    public InterstitialConfig setPrimaryAd(AdUnit primaryAd) {
        this.primaryAd = primaryAd;
        return this;
    }
}
