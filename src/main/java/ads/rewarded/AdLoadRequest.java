/*
 * Load request that hands an ad unit and a retry flag to its base, adding nothing of its own.
 */
package ads.rewarded;

import analytics.AdUnit;

import ads.manager.LoadRequest;

public class AdLoadRequest extends LoadRequest
{
    public AdLoadRequest(AdUnit adUnit, boolean isRetry)
    {
        super(adUnit, isRetry);
    }
}
