// Stand-in for the Google Mobile Ads SDK class InterstitialAd: lets the project's code run (no real ads).
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.StandInAds;

public class InterstitialAd {

    private FullScreenContentCallback fullScreenContentCallback;
    private boolean immersiveMode;

    private InterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        StandInAds.answerLoad(adUnitId, () -> callback.onAdLoaded(new InterstitialAd()), callback::onAdFailedToLoad);
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    public void setImmersiveMode(boolean immersiveMode) {
        this.immersiveMode = immersiveMode;
    }

    public void show(Activity activity) {
        // Nothing is drawn and the activity is ignored; the real SDK shows a full-screen ad.
        StandInAds.showFullScreen(fullScreenContentCallback, null);
    }
}
