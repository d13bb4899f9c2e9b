/*
 * Takes the preload list and timeout from ViewAdConfig and adds two public switches, both on by
 * default, that callers may flip directly.
 */
package app.ads.nativead;

import ads.manager.ViewAdConfig;

/**
 * Native ad settings.
 */
public class LoaderConfig extends ViewAdConfig<NativeAdOptionsHolder> {

    // Loaded native ads are kept and served to the next request of their unit.
    public boolean cacheEnabled = true;
    // A failed load of a placement is retried.
    public boolean fallbackEnabled = true;

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public boolean isFallbackEnabled() {
        return fallbackEnabled;
    }
}
