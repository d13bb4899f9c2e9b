/*
 * Holds banner switches and the refresh interval as public fields, which the banner code reads
 * through plain getters. With the default of 60 * 1000 = 60000 ms, a placement resumed 45 s after
 * its last request keeps its banner, and one resumed at 61 s loads a new one. Setting forceRefresh
 * makes every resume load.
 */
package banner;

import ads.manager.ViewAdConfig;

import app.ads.banner.AdLoadRequest;

/**
 * Banner settings.
 */
public class AdsConfig extends ViewAdConfig<AdLoadRequest> {

    // Banners may be preloaded, and are kept and shared between placements.
    public boolean enabled = true;
    // A failed load of a placement is retried.
    public boolean retryEnabled = true;
    // A resumed placement always loads a new banner.
    public boolean forceRefresh = false;
    // A resumed placement loads a new banner once this long has passed since the last request.
    public long refreshIntervalMs = 60 * 1000L;
    // Loaded banners are attached to their group.
    public boolean attachEnabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isRetryEnabled() {
        return retryEnabled;
    }

    public boolean isForceRefresh() {
        return forceRefresh;
    }

    public long getRefreshIntervalMs() {
        return refreshIntervalMs;
    }

    public boolean isAttachEnabled() {
        return attachEnabled;
    }
}
