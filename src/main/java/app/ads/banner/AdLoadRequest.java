/*
 * Preload request for one banner unit: the unit set on the inherited field, a size and an optional
 * ad request; isInvalid flags entries that have no size.
 */
package app.ads.banner;

import androidx.annotation.Nullable;

import ads.manager.AdRequestItem;

import analytics.AdUnit;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

/**
 * A banner preloaded into the cache. Without an ad request of its own it is loaded with the
 * default one.
 */
public class AdLoadRequest extends AdRequestItem {

    public AdSize adSize;
    public AdRequest adRequest;

    public AdLoadRequest(AdUnit adUnit, AdSize adSize, @Nullable AdRequest adRequest) {
        this.adUnit = adUnit;
        this.adSize = adSize;
        this.adRequest = adRequest;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public AdRequest getAdRequest() {
        return adRequest;
    }

    // A banner cannot be made without a size.
    public boolean isInvalid() {
        // A null adRequest alone does not make the request invalid.
        return adSize == null;
    }
}
