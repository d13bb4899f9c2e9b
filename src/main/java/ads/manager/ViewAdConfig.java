/*
 * Subclasses fill the public requests list, which BaseAdManager.processQueue preloads in order;
 * entries added later are loaded only when it runs again.
 */
package ads.manager;

import java.util.ArrayList;
import java.util.List;

import analytics.AdsManager;

/**
 * Settings shared by the view ads: the requests preloaded once the ads layer has started, and the
 * network timeout of each request.
 */
public abstract class ViewAdConfig<R extends AdRequestItem> {

    public final List<R> requests = new ArrayList<>();

    public List<R> getRequests() {
        return requests;
    }

    // The one the settings keep, which remote config updates.
    public int getHttpTimeout() {
        // The long setting is narrowed to int.
        return (int) AdsManager.getInstance().getSettings().getTimeoutMillis();
    }
}
