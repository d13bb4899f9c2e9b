// Stand-in for the Google Mobile Ads SDK class InterstitialAdLoadCallback: lets the project's code run (no real ads).
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class InterstitialAdLoadCallback extends AdLoadCallback<InterstitialAd> {
}
