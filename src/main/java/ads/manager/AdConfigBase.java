/*
 * Subclasses give the ad lifetime, while the request timeout always comes from the shared ads
 * settings.
 */
package ads.manager;

import analytics.AdsManager;

/**
 * Settings shared by every kind of full-screen ad.
 */
public abstract class AdConfigBase {

    // How long a loaded ad stays usable.
    public abstract long getTimeout();

    // The network timeout of each ad request: the one the settings keep, which remote config updates.
    public int getHttpTimeoutMillis() {
        // The long setting is narrowed to int, so a value above Integer.MAX_VALUE would wrap.
        return (int) AdsManager.getInstance().getSettings().getTimeoutMillis();
    }
}
