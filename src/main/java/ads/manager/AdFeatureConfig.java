/*
 * Adds a minimum gap between shows, 30000 ms unless the public field is changed.
 */
package ads.manager;

/**
 * Settings of an ad kind whose shows are kept apart by an interval.
 */
public abstract class AdFeatureConfig extends AdFeatureBase {

    public long showIntervalMillis = 30 * 1000L;

    public long getShowIntervalMillis() {
        return showIntervalMillis;
    }
}
