// Stand-in for the Google Mobile Ads SDK interface OnUserEarnedRewardListener: lets the project's
// code run (no real ads).
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {

    void onUserEarnedReward(RewardItem reward);
}
