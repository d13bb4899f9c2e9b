/*
 * Wraps a loaded AppOpenAd in the shared LoadResult type.
 */
package app.ads.openad;

import com.google.android.gms.ads.appopen.AppOpenAd;

import ads.manager.LoadResult;

public class AppOpenAdResult extends LoadResult<AppOpenAd> {
    public AppOpenAdResult(AppOpenAd ad) {
        super(ad);
    }
}
