// Stand-in for the Google Mobile Ads SDK class RewardedAd: lets the project's code run (no real ads).
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.StandInAds;

public class RewardedAd {

    private FullScreenContentCallback fullScreenContentCallback;
    private boolean immersiveMode;

    private RewardedAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        StandInAds.answerLoad(adUnitId, () -> callback.onAdLoaded(new RewardedAd()), callback::onAdFailedToLoad);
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
