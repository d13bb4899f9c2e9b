// Stand-in for the Google Mobile Ads SDK class RewardedAdLoadCallback: lets the project's code run (no real ads).
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class RewardedAdLoadCallback extends AdLoadCallback<RewardedAd> {
}
