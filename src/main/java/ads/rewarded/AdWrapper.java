/*
 * Wraps a loaded ad object as a load result for delivery to callbacks.
 */
package ads.rewarded;

import ads.manager.LoadResult;

public abstract class AdWrapper<A> extends LoadResult<A>
{
    public AdWrapper(A value)
    {
        super(value);
    }
}
