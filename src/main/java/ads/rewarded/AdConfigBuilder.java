/*
 * Configuration with chainable setters that each return this; RewardedAdManager reads its
 * placement, enabled flag and timeout through getConfig.
 */
package ads.rewarded;

import analytics.AdUnit;

public class AdConfigBuilder extends AdConfig
{
    @Override
    public long getTimeout()
    {
        return 3000000L;
    }
    
    public AdConfigBuilder setRetryEnabled(boolean enabled)
    {
        // Writes the inherited enabled flag, which requestAd passes into each ShowRequest as its
        // allowed value.
        this.enabled = enabled;
        return this;
    }
    
    public AdConfigBuilder setCacheEnabled(boolean enabled)
    {
        this.cacheEnabled = enabled;
        return this;
    }
    
    public AdConfigBuilder setPlacement(AdUnit placement)
    {
        this.placement = placement;
        return this;
    }
}
