// Stand-in for the Google Mobile Ads SDK class RewardedInterstitialAd: lets the project's code run (no real ads).
package com.google.android.gms.ads.rewardedinterstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.StandInAds;

public class RewardedInterstitialAd {

    private FullScreenContentCallback fullScreenContentCallback;
    private boolean immersiveMode;

    private RewardedInterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedInterstitialAdLoadCallback callback) {
        StandInAds.answerLoad(adUnitId, () -> callback.onAdLoaded(new RewardedInterstitialAd()), callback::onAdFailedToLoad);
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    public void setImmersiveMode(boolean immersiveMode) {
        this.immersiveMode = immersiveMode;
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        // Nothing is drawn and the activity is ignored; the real SDK shows a full-screen ad.
        StandInAds.showFullScreen(fullScreenContentCallback, rewardListener);
    }
}
