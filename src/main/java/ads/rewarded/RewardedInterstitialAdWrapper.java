/*
 * Load result wrapping a RewardedInterstitialAd, the counterpart of RewardedAdWrapper for that ad
 * format.
 */
package ads.rewarded;

import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;

public class RewardedInterstitialAdWrapper extends AdWrapper<RewardedInterstitialAd>
{
    public RewardedInterstitialAdWrapper(RewardedInterstitialAd ad)
    {
        super(ad);
    }
}
