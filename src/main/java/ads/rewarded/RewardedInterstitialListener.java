/*
 * Show listener for RewardedInterstitialAd objects; implementers must supply onReward.
 */
package ads.rewarded;

import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;

public abstract class RewardedInterstitialListener extends RewardedListenerBase<RewardedInterstitialAd>
{
}
