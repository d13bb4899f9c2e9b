/*
 * Fixes the show listener to AppOpenAd; subclasses implement every callback.
 */
package app.ads.openad;

import ads.manager.TypedAdListener;

import com.google.android.gms.ads.appopen.AppOpenAd;

public abstract class ShowCallback
        implements TypedAdListener<AppOpenAd> {
}
