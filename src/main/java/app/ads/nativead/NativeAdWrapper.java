/*
 * Wraps a loaded NativeAd as a LoadResult by passing it straight to the superclass constructor.
 */
package app.ads.nativead;

import ads.manager.LoadResult;

import com.google.android.gms.ads.nativead.NativeAd;

public class NativeAdWrapper extends LoadResult<NativeAd> {

    public NativeAdWrapper(NativeAd ad) {
        super(ad);
    }
}
