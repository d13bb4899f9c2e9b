/*
 * Subclass constructors set the public adUnit field directly, and the getter just reads it.
 */
package ads.manager;

import analytics.AdUnit;

/**
 * A load or show of one ad unit.
 */
public abstract class AdRecord {

    public AdUnit adUnit;

    public AdUnit getAdUnit() {
        return adUnit;
    }
}
