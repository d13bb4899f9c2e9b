/*
 * Load result wrapping a RewardedAd, passed to load callbacks and to listeners' onLoaded.
 */
package ads.rewarded;

import com.google.android.gms.ads.rewarded.RewardedAd;

public class RewardedAdWrapper extends AdWrapper<RewardedAd>
{
    public RewardedAdWrapper(RewardedAd ad)
    {
        super(ad);
    }
}
