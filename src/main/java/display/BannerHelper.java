/*
 * Keeps the remote config key of the house banner list in a public, settable field. It also asks
 * the application, through AdsManager, to fetch remote config again.
 */
package display;

import analytics.AdsManager;

/**
 * House banner settings.
 */
public class BannerHelper {

    // The remote config key of the house banner list (a JSON array).
    public String remoteKey = "house_banners";

    public String getRemoteKey() {
        return remoteKey;
    }

    // Fetches the remote config again once banners have been handed to a view.
    public void fetchRemoteConfig() {
        AdsManager.getInstance().getApplication().fetchRemoteConfig();
    }
}
