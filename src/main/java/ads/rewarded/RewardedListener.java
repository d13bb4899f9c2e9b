/*
 * Show listener for RewardedAd that RewardedAdManager notifies; implementers supply onReward.
 */
package ads.rewarded;

import com.google.android.gms.ads.rewarded.RewardedAd;

public abstract class RewardedListener extends RewardedListenerBase<RewardedAd>
{
}
