/*
 * Adds a default ad unit placement and a cache flag, both unset at first, to the inherited feature
 * settings.
 */
package ads.rewarded;

import ads.manager.AdFeatureBase;
import analytics.AdUnit;

public abstract class AdConfig extends AdFeatureBase
{
    public AdUnit placement = null;
    public boolean cacheEnabled = false;
    
    public AdUnit getPlacement()
    {
        return placement;
    }
    
    public boolean isCacheEnabled()
    {
        return cacheEnabled;
    }
}
