/*
 * Wraps a loaded banner AdView in the shared LoadResult type.
 */
package app.ads.banner;

import ads.manager.LoadResult;

import com.google.android.gms.ads.AdView;

public class AdViewResult extends LoadResult<AdView> {

    public AdViewResult(AdView adView) {
        super(adView);
    }
}
